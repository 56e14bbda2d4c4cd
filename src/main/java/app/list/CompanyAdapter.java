/*
 * Binds each EventCard of a list it keeps by reference to a cell showing a Glide-loaded logo and
 * the card's title parsed as HTML. A tap on a cell passes the item's current position to the
 * listener given to the constructor, and the caller looks the company up by that position.
 */
package app.list;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dranomex.cemat_russia.R;

import java.util.ArrayList;

import app.db2.EventCard;
import app.format.AppPrefs;

/**
 * Grid of the companies linked to an exhibitor in the company sheet: logo and name; a tap reports
 * the position.
 */
public class CompanyAdapter extends RecyclerView.Adapter<CompanyAdapter.CompanyViewHolder> {

    public interface OnCompanyClickListener {
        void onCompanyClick(int position);
    }

    private final Context context;
    private final ArrayList<EventCard> companies;
    private final OnCompanyClickListener listener;
    private final AppPrefs prefs;

    public CompanyAdapter(Context context, ArrayList<EventCard> companies, OnCompanyClickListener listener) {
        this.context = context;
        this.companies = companies;
        this.listener = listener;
        this.prefs = AppPrefs.getInstance(context);
    }

    @Override
    public CompanyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CompanyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_cell_linked_company, parent, false));
    }

    @Override
    public void onBindViewHolder(CompanyViewHolder holder, int position) {
        EventCard company = companies.get(position);
        String title = company.getDisplayTitle(prefs);
        // A null or empty title is set unchanged, so Html.fromHtml only gets text to parse.
        holder.name.setText(TextUtils.isEmpty(title) ? title : Html.fromHtml(title));
        String logo = company.getLogo();
        if (!TextUtils.isEmpty(logo)) {
            // Relative logo paths are joined to the base URL from AppPrefs, while absolute URLs,
            // whatever their case, load as given.
            if (!logo.toLowerCase().startsWith("http://") && !logo.toLowerCase().startsWith("https://"))
                logo = prefs.getBaseUrl() + logo;
            Glide.with(context).load(logo).fitCenter().into(holder.logo);
        } else {
            // The placeholder is always loaded, so a recycled cell never keeps the logo of the
            // company it showed before.
            Glide.with(context).load(R.drawable.no_logo).fitCenter().into(holder.logo);
        }
        // The position is read at tap time, so it stays right after items move; it is
        // RecyclerView.NO_POSITION if the cell is tapped while its item is being removed.
        holder.itemView.setOnClickListener(v -> listener.onCompanyClick(holder.getBindingAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return companies.size();
    }

    static class CompanyViewHolder extends RecyclerView.ViewHolder {
        final ImageView logo;
        final TextView name;

        CompanyViewHolder(View itemView) {
            super(itemView);
            logo = itemView.findViewById(R.id.logoImage);
            name = itemView.findViewById(R.id.titleText);
        }
    }
}
