/*
 * Holds the views of one list row and routes its taps to a listener; the two constructors serve
 * different row layouts. The ResultListener form looks up the text, image, badge and favourite
 * views, and it sends favourite taps as selections and row taps as opens. The ActionListener form
 * looks up a wider set of views. Any of these views may be absent from the layout, in which case
 * it stays null. That form sends detail-button taps as info clicks, and it sends row taps as item
 * clicks unless the layout has a photo pager. Each callback receives getBindingAdapterPosition(),
 * which is RecyclerView.NO_POSITION when the holder is not bound.
 */
package app.form;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.dranomex.cemat_russia.R;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import app.expo.screens.ExpoGalleryFragment;

public class BaseResultsAdapter extends RecyclerView.ViewHolder {
    /**
     * Set only by the ActionListener constructor; the click lambdas there read that constructor's
     * parameter, not this field.
     */
    private ActionListener listener; //Event capture
    /**
     * Set only by the ResultListener constructor and read by its click lambdas at tap time, so a
     * null listener turns taps into no-ops.
     */
    private ResultListener selectionListener; //Event capture

    public ConstraintLayout container;
    public ConstraintLayout bannerLayout;
    public View stub;
    public TextView title;
    public TextView subtitle;
    public TextView description;
    public ImageView image;
    public ImageView badge;
    public ImageView flag;

    public CheckBox checkBox;

    public Button detailsButton;
    public AppCompatButton actionButton;
    public ImageButton favoriteButton;

    public ViewPager2 pager;
    public TabLayout tabs;

    /**
     * Callbacks for item events of this holder.
     */
    public interface ActionListener {

        public ExpoGalleryFragment.ItemPagerAdapter createBannerAdapter(ArrayList items);

        void onItemClick(int position);
        void onInfoClick(final int position);
        void onFavoriteChanged(int position, boolean isSelected);

        void onEmptyChanged(boolean isEmpty);

        public RecyclerView getRecyclerView();
    }

    public interface ResultListener {

        void onItemOpen(int position);
        void onItemSelected(int position);

        void onResultsEmptyChanged(boolean isEmpty);
    }

    public BaseResultsAdapter(@NonNull View itemView, ResultListener listener) {
        super(itemView);
        this.selectionListener = listener;

        this.title = itemView.findViewById(R.id.item_title);
        this.subtitle = itemView.findViewById(R.id.item_info);
        this.description = itemView.findViewById(R.id.item_description);

        this.image = itemView.findViewById(R.id.info_image);
        this.badge = itemView.findViewById(R.id.badge_view);

        this.favoriteButton = itemView.findViewById(R.id.favorite_button);
        // The layout given to this constructor must contain favorite_button, because the click
        // listener is attached here without a null check.
        this.favoriteButton.setOnClickListener(view -> {
            if (selectionListener == null) {
                return;
            }
            selectionListener.onItemSelected(getBindingAdapterPosition());
        });

        itemView.setOnClickListener(view -> { //click = open
            if (selectionListener ==null) {return; }

            selectionListener.onItemOpen(getBindingAdapterPosition());
        });

        itemView.forceLayout();
    }

    public BaseResultsAdapter(@NonNull View itemView, ActionListener listener) {
        super(itemView);

        this.listener = listener;
        this.container = itemView.findViewById(R.id.root_container);
        // The banner layout is the same view object as the root container, not a separate lookup.
        this.bannerLayout = this.container;
        this.stub = itemView.findViewById(R.id.stub_view);

        this.title = itemView.findViewById(R.id.item_title);
        this.subtitle = itemView.findViewById(R.id.item_info);
        this.description = itemView.findViewById(R.id.item_description);

        this.checkBox = itemView.findViewById(R.id.select_checkbox);

        this.image = itemView.findViewById(R.id.info_image);
        this.badge = itemView.findViewById(R.id.badge_view);
        this.flag = itemView.findViewById(R.id.flag_view);

        this.actionButton = itemView.findViewById(R.id.add_button);

        this.detailsButton =itemView.findViewById(R.id.action_extra);
        // The details button is optional in this layout; rows without it get no info-click
        // handling.
        if (this.detailsButton!=null) {
            this.detailsButton.setOnClickListener(view -> {
                if (listener ==null) {return; }
                listener.onInfoClick(getBindingAdapterPosition());
            });
        }

        this.pager =itemView.findViewById(R.id.photo_pager);
        this.tabs =itemView.findViewById(R.id.detail_tabs);

        // Row taps fire onItemClick only for layouts without photo_pager; rows that have a pager
        // get no row click listener at all.
        if (this.pager ==null){
            itemView.setOnClickListener(view -> { //click = open
                if (listener ==null) {return; }

                listener.onItemClick(getBindingAdapterPosition());
            });
        }

        itemView.forceLayout();
    }
}
