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

/**
 * Holder with two constructors for two row layouts. Only the listener its constructor receives is
 * set; the other stays null.
 */
public class BaseResultsAdapter extends RecyclerView.ViewHolder {
    private ExpoListener listener; //Event capture
    private ResultListener selectionListener; //Event capture

    public ConstraintLayout itemLayout;
    public TextView titleView;
    public TextView subtitleView;
    public TextView dateView;
    public ImageView imageView;
    public ImageView badgeView;

    public CheckBox selectBox;

    public Button detailsButton;
    public AppCompatButton actionButton;
    public ImageButton favoriteButton;

    public ViewPager2 photoPager;
    public TabLayout tabs;

    /**
     * Callbacks for item events of this holder.
     */
    public interface ExpoListener {

        public ExpoGalleryFragment.ItemPagerAdapter filterItems(ArrayList items);

        void onItemOpen(int position);
        void onDetailsClicked(final int position);
        void onItemSelected(int position, boolean isSelected);

        void onToggleAll(boolean isAll);

        public RecyclerView getRecyclerView();
    }

    public interface ResultListener {

        void onItemOpen(int position);
        void onItemSelected(int position);

        void onToggleAll(boolean isAll);
    }

    /**
     * Whole-row clicks open the item and the favorite button selects it. The layout must contain
     * favorite_button, since it is used without a null check.
     */
    public BaseResultsAdapter(@NonNull View itemView, ResultListener listener) {
        super(itemView);
        this.selectionListener = listener;

        this.titleView = itemView.findViewById(R.id.item_title);
        this.subtitleView = itemView.findViewById(R.id.item_info);

        this.imageView = itemView.findViewById(R.id.info_image);

        this.favoriteButton = itemView.findViewById(R.id.favorite_button);
        this.favoriteButton.setOnClickListener(view -> {
            // Without a listener, clicks are ignored.
            if (selectionListener == null) {
                return;
            }
            selectionListener.onItemSelected(l());
        });

        itemView.setOnClickListener(view -> { //click = open
            if (selectionListener ==null) {return; }

            selectionListener.onItemOpen(l());
        });

        itemView.forceLayout();
    }

    /**
     * Every view lookup here may return null, since different layouts share this constructor.
     */
    public BaseResultsAdapter(@NonNull View itemView, ExpoListener listener) {
        super(itemView);

        this.listener = listener;
        this.itemLayout = itemView.findViewById(R.id.root_container);

        this.titleView = itemView.findViewById(R.id.item_title);
        this.subtitleView = itemView.findViewById(R.id.item_info);
        this.dateView = itemView.findViewById(R.id.item_description);

        this.selectBox = itemView.findViewById(R.id.select_checkbox);

        this.imageView = itemView.findViewById(R.id.info_image);
        this.badgeView = itemView.findViewById(R.id.badge_view);

        this.actionButton = itemView.findViewById(R.id.add_button);

        this.detailsButton =itemView.findViewById(R.id.action_extra);
        // Only wired when the layout has a details button.
        if (this.detailsButton!=null) {
            this.detailsButton.setOnClickListener(view -> {
                if (listener ==null) {return; }
                listener.onDetailsClicked(l());
            });
        }

        this.photoPager =itemView.findViewById(R.id.photo_pager);
        this.tabs =itemView.findViewById(R.id.detail_tabs);

        // Rows with a photo pager get no row-level open handler; only rows without one open on
        // click.
        if (this.photoPager ==null){
            itemView.setOnClickListener(view -> { //click = open
                if (listener ==null) {return; }

                listener.onItemOpen(l());
            });
        }

        itemView.forceLayout();
    }
}
