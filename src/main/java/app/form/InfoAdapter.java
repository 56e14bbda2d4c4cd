/*
 * Shows a single question's title as a list row. t inflates a row layout into a new
 * TitleViewHolder, r casts whatever holder it receives to TitleViewHolder and hands it to bind,
 * and bind writes the question's title, formatted with the AppPrefs instance fetched in the
 * constructor.
 */
package app.form;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.db2.Question;
import app.format.AppPrefs;

public class InfoAdapter extends RecyclerView.h_2 {

    private int count;
    private final Context context;
    private Question item;
    private AppPrefs preferences;

    public InfoAdapter(Context context, Question item) {
        this.count = 7;
        this.context = context;
        this.preferences = AppPrefs.getInstance(context);
        this.item = item;
    }

    public void bind(TitleViewHolder holder, int position) {
        // The position is ignored, so every bound row shows the same title.
        holder.titleView.setText(this.item.formatTitle(preferences));
    }

    @Override
    public TitleViewHolder t(ViewGroup parent, int viewType) {
        // Create a new view.
        View messageView = LayoutInflater.from(parent.getContext())
                .inflate(2131558657, parent, false);

        return new TitleViewHolder(messageView);
    }

    @Override
    public int g() {
        return 1;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void r(RecyclerView.G_2 holder, int position) {
        bind((TitleViewHolder) holder, position);
    }
}
