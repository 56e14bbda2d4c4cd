/*
 * Holds references to the views of one list row, looked up by id, and sends its clicks to an
 * ItemListener. Any id missing from the inflated layout leaves its field null, so callers have to
 * check fields before use. Rows whose layout contains a pager get no click handlers and skip the
 * flag, net, footnote and buy-button lookups. Other rows report the row's position as it stands at
 * the moment of the click.
 */
package app.form;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.dranomex.cemat_russia.R;
import com.dranomex.cemat_russia.ui.GradientButton;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import app.config.FeatureFlags;
import app.expo.screens.ExpoGalleryFragment;

public class ItemViewHolder extends RecyclerView.ViewHolder {
    public ConstraintLayout rootLayout;
    public TextView titleText;
    public CardView cardView;
    public ImageView iconImage;
    public TextView subtitleText;
    public TextView timeText;
    public TextView priceText;
    public TextView detailText;
    public TextView statusText;
    public LinearLayout badgeLayout;
    public TextView badgeText;
    public TextView labelText;
    public Button firstButton;
    public Button secondaryButton;
    public TextView hintText;
    public WebView webView;
    public CheckBox checkBox;
    public View dividerTop;
    public View dividerBottom;
    public ImageView thumbImage;
    public TextView tagText;
    public Button actionButton;
    /**
     * May be null; every click handler checks it before calling.
     */
    private ItemListener listener;
    public ViewPager2 viewPager;
    public TabLayout tabLayout;
    public ImageView flagImage;
    public TextView captionText;
    public TextView footnoteText;
    public GradientButton gradientButton;

    public ItemViewHolder(@NonNull View itemView, ItemListener listener) {
        super(itemView);
        this.listener = listener;
        rootLayout = itemView.findViewById(R.id.constraintLayout);
        titleText = itemView.findViewById(R.id.headline);
        cardView = itemView.findViewById(R.id.cardView);
        iconImage = itemView.findViewById(R.id.icon);
        subtitleText = itemView.findViewById(R.id.caption);
        timeText = itemView.findViewById(R.id.time);
        priceText = itemView.findViewById(R.id.price);
        detailText = itemView.findViewById(R.id.info);
        statusText = itemView.findViewById(R.id.status);
        badgeLayout = itemView.findViewById(R.id.badgeLayout);
        badgeText = itemView.findViewById(R.id.badge);
        labelText = itemView.findViewById(R.id.label);
        firstButton = itemView.findViewById(R.id.edit);
        secondaryButton = itemView.findViewById(R.id.del);
        hintText = itemView.findViewById(R.id.hint);
        webView = itemView.findViewById(R.id.description);
        checkBox = itemView.findViewById(R.id.selected);
        dividerTop = itemView.findViewById(R.id.divider_top);
        dividerBottom = itemView.findViewById(R.id.divider_bottom);
        thumbImage = itemView.findViewById(R.id.thumb);
        tagText = itemView.findViewById(R.id.tag);
        actionButton = itemView.findViewById(R.id.action);
        viewPager = itemView.findViewById(R.id.pager);
        tabLayout = itemView.findViewById(R.id.tabs);
        // Layouts with a pager skip everything inside this block, so the fields assigned here stay
        // null for them.
        if (viewPager == null) {
            if (secondaryButton != null)
                secondaryButton.setOnClickListener(v -> {
                    // getAdapterPosition is read when the click happens, so it reflects the row's
                    // current place, or NO_POSITION if the row is no longer bound.
                    if (listener != null)
                        listener.onSecondaryClick(getAdapterPosition());
                });
            if (actionButton != null)
                actionButton.setOnClickListener(v -> {
                    // Clicks are ignored in two cases. In break mode the lower-cased status only
                    // has to contain the fixed word. In meal mode, matches requires the whole
                    // status to equal one of the listed words.
                    if (FeatureFlags.isBreakMode() && statusText != null && statusText.getText().toString().toLowerCase().contains("перерыв"))
                        return;
                    if (FeatureFlags.isMealMode() && statusText != null && statusText.getText().toString().toLowerCase().matches("перерыв|обед|гала-ужин|кофе-брейк"))
                        return;
                    if (listener != null)
                        listener.onItemClick(getAdapterPosition());
                });
            // The whole row applies the same status filters as the action button, so tapping
            // either one on a filtered row does nothing.
            itemView.setOnClickListener(v -> {
                if (FeatureFlags.isBreakMode() && statusText != null && statusText.getText().toString().toLowerCase().contains("перерыв"))
                    return;
                if (FeatureFlags.isMealMode() && statusText != null && statusText.getText().toString().toLowerCase().matches("перерыв|обед|гала-ужин|кофе-брейк"))
                    return;
                if (listener != null)
                    listener.onItemClick(getAdapterPosition());
            });
            // These four lookups run only for layouts without a pager.
            flagImage = itemView.findViewById(R.id.flag);
            captionText = itemView.findViewById(R.id.net);
            footnoteText = itemView.findViewById(R.id.footnote);
            gradientButton = itemView.findViewById(R.id.buyBtn);
            if (gradientButton != null)
                gradientButton.setOnClickListener(v -> {
                    if (listener != null)
                        listener.onItemClick(getAdapterPosition());
                });
        }
    }

    /**
     * Callbacks between a row and its owner. This holder itself calls only onItemClick and
     * onSecondaryClick; createAdapter builds a gallery pager adapter from a list, and
     * getRecyclerView returns the hosting list.
     */
    public interface ItemListener {
        void onItemClick(int pos);

        void onSecondaryClick(int pos);

        void onItemToggle(int pos, boolean checked);

        void onCheckedChange(boolean checked);

        ExpoGalleryFragment.ItemPagerAdapter createAdapter(ArrayList items);

        RecyclerView getRecyclerView();
    }

}
