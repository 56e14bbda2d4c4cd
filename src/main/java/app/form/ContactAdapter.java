/*
 * Binds ContactPerson entries from a plain ArrayList into ContactViewHolder rows inflated from
 * item_contact. Each bind loads a circular avatar through Glide, shows or hides the email, phone,
 * messenger and mobile rows, and wires the expand and details buttons to the shared
 * ContactActionListener. It then adjusts button margins to match which buttons are visible. The
 * adapter keeps the list reference it was given rather than a copy, so caller changes to that list
 * show up on the next rebind.
 */
package app.form;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.db2.ContactPerson;
import app.format.AppPrefs;

import com.bumptech.glide.Glide;
import com.dranomex.cemat_russia.R;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class ContactAdapter extends RecyclerView.Adapter {
    private final Context context;

    /**
     * Elements are cast to ContactPerson in bindItem, so any other element type throws
     * ClassCastException there.
     */
    private ArrayList items;
    /**
     * Read once in the constructor and used as the prefix for relative avatar paths, so a later
     * change in AppPrefs is not seen by this adapter.
     */
    private String baseUrl;
    /**
     * Called without a null check from both button click handlers, so it must be non-null whenever
     * rows can be clicked.
     */
    private ContactActionListener listener;
    /**
     * 66dp converted to pixels, used as the details button's right margin when the expand button
     * is visible; at density 2.0 this is 132 px, and at 1.5 it is 99 px.
     */
    int imageSize;
    /**
     * Set only in the constructor, so every row of one adapter takes the same branch for the
     * details button and the expand button margin.
     */
    private boolean showActions;

    /**
     * Both callbacks receive the ContactPerson captured when the row was bound, not a position.
     */
    public interface ContactActionListener {
        void onDetailsClick(ContactPerson item);
        void onMenuClick(ContactPerson item);
    }

    public ContactAdapter(Context context, ArrayList items, ContactActionListener listener, boolean showActions) {
        this.context = context;

        this.items = items;

        this.baseUrl = AppPrefs.getInstance(this.context).getBaseUrl();

        this.listener = listener;
        this.showActions = showActions;
        // applyDimension returns a float; intValue truncates toward zero rather than rounding.
        this.imageSize = ((Float)TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 66f, context.getResources().getDisplayMetrics())).intValue();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        android.view.View view = android.view.LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_contact, parent, false);

        return new ContactViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates ContactViewHolder instances.
        bindItem((ContactViewHolder)holder, position);
    }

    /**
     * Holders are recycled, so each branch below sets both the visible and the gone state;
     * otherwise a row would keep rows or listeners left over from the contact it showed before.
     */
    public void bindItem(ContactViewHolder holder, int position) {
        ContactPerson item = (ContactPerson) items.get(position);

        String avatar = item.getAvatar();
        if(!TextUtils.isEmpty(avatar)) {
            // Plain concatenation with no separator inserted, so the slash must come from either
            // baseUrl or the avatar path.
            Glide.with(this.context)
                    .load(baseUrl + avatar)
                    .fitCenter()
                    .circleCrop()
                    .into(holder.avatarView);
        } else {
            Resources resources = this.context.getResources();
            // The placeholder also goes through Glide so it gets the same circle crop and replaces
            // any load still pending for this recycled view.
            Glide.with(this.context)
                    .load(resources.getDrawable(R.drawable.ic_profile))
                    .fitCenter()
                    .circleCrop()
                    .into(holder.avatarView);
        }

        holder.expandButton.setOnClickListener(v -> {
            listener.onMenuClick(item);
        });

        holder.detailsButton.setVisibility(this.showActions ? View.VISIBLE : View.GONE);
        if(!this.showActions) {
            // Shifts the expand button to the start when the details button is gone.
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)holder.expandButton.getLayoutParams();
            layoutParams.leftMargin = 0;
        }

        holder.detailsButton.setOnClickListener(v -> {
            listener.onDetailsClick(item);
        });

        holder.nameView.setText(item.getFullName());
        holder.roleView.setText(item.getPost());

        // Becomes true if any of email, phone, WhatsApp, Telegram or mobile number is present; it
        // controls the divider below.
        boolean hasDivider = false;
        if(!TextUtils.isEmpty(item.getEmail())) {
            hasDivider = true;
            holder.emailRow.setVisibility(View.VISIBLE);
        } else {
            holder.emailRow.setVisibility(View.GONE);
        }
        if(!TextUtils.isEmpty(item.getPhone())) {
            hasDivider = true;
            holder.phoneRow.setVisibility(View.VISIBLE);
        } else {
            holder.phoneRow.setVisibility(View.GONE);
        }
        if(!TextUtils.isEmpty(item.getWhatsapp())) {
            holder.whatsappRow.setVisibility(View.VISIBLE);
            holder.whatsappView.setText(item.getWhatsapp());

            // Copied into a local so the click lambda keeps this contact's number after the holder
            // is rebound.
            String messangerNumber = item.getWhatsapp();
            holder.whatsappView.setOnClickListener(v -> {
                // The number is appended without encoding, so it must already be in the form the
                // messenger link expects.
                String uri = "https://api.whatsapp.com/send?phone=" + messangerNumber;
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(uri));
                    context.startActivity(intent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            });
            hasDivider = true;
        } else {
            holder.whatsappRow.setVisibility(View.GONE);
        }
        if(!TextUtils.isEmpty(item.getTelegram())) {
            holder.telegramView.setText(item.getTelegram());
            holder.telegramRow.setVisibility(View.VISIBLE);

            // Captured for the lambda for the same reason as the WhatsApp number.
            String telegram = item.getTelegram();
            holder.telegramView.setOnClickListener(v -> {
                String uri = "https://t.me/" + telegram;
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(uri));
                    context.startActivity(intent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            });
            hasDivider = true;
        } else {
            holder.telegramRow.setVisibility(View.GONE);
        }

        if(!TextUtils.isEmpty(item.getMobilePhone())) {
            holder.callView.setText(item.getMobilePhone());
            holder.callRow.setVisibility(View.VISIBLE);

            Pattern pattern = Pattern.compile(".*", Pattern.CASE_INSENSITIVE);
            Linkify.addLinks(holder.callView, pattern, "tel://");
            hasDivider = true;
        } else {
            holder.callRow.setVisibility(View.GONE);
        }

        // Texts are set even when their rows are hidden, so hidden rows simply hold empty or null
        // text.
        holder.addressView.setText(item.getEmail());
        holder.phoneView.setText(item.getPhone());

        // Only the phone and mobile rows count here. A contact with just an email or messenger
        // gets no expand button.
        if(holder.phoneRow.getVisibility() == View.GONE && holder.callRow.getVisibility() == View.GONE) {
            holder.expandButton.setVisibility(View.GONE);
        } else {
            holder.expandButton.setVisibility(View.VISIBLE);
        }

        Pattern pattern = Pattern.compile(".*", Pattern.CASE_INSENSITIVE);
        // Same whole-text link as the mobile row, applied on every bind whether or not the phone
        // row is visible.
        Linkify.addLinks(holder.phoneView, pattern, "tel://");

        // Disable divider if necessary
        holder.dividerView.setVisibility(hasDivider ? View.VISIBLE : View.GONE);

        // Leaves room for the expand button: the margin is 0 when it is gone and imageSize (66dp)
        // when it is shown.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)holder.detailsButton.getLayoutParams();
        if(holder.expandButton.getVisibility() == View.GONE) {
            layoutParams.rightMargin = 0;
        } else {
            layoutParams.rightMargin = imageSize;
        }
    }
}
