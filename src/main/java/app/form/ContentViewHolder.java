/*
 * Holds the views of one content row and forwards a tap on the whole row to the listener as
 * onItemOpen, with the row's adapter position. The views are looked up by id, so any view missing
 * from the layout stays null.
 */
package app.form;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.dranomex.cemat_russia.R;
import com.google.android.material.tabs.TabLayout;

import app.expo.screens.ExpoGalleryFragment;
import app.session.AppSession;

public class ContentViewHolder extends RecyclerView.ViewHolder {

    private ContentListener listener; //Event capture

    public ConstraintLayout rootLayout;

    public TextView titleView;
    public ImageView photoView;
    public TextView subtitleView;
    public ImageView logoView;
    public ImageView thumbnailView;

    public ImageButton menuButton;
    public Button actionButton;

    public ViewPager2 photoPager;
    public TabLayout tabs;

    /**
     * Callbacks supplied by the row's host; within this class only onItemOpen is invoked.
     */
    public interface ContentListener {

        AppSession getSession();
        RecyclerView getRecyclerView();
        ExpoGalleryFragment.ItemPagerAdapter getFilter();
        Bitmap getPhoto();

        void onReload();

        void onItemOpen(int position);
    }

    public ContentViewHolder(@NonNull View itemView, ContentListener listener) {
        super(itemView);
        this.rootLayout = itemView.findViewById(R.id.root_container);
        this.listener = listener;

        // titleView is looked up by the items_count id, not by an item title id.
        this.titleView = itemView.findViewById(R.id.items_count);
        this.photoView = itemView.findViewById(R.id.item_image);
        this.subtitleView = itemView.findViewById(R.id.item_subtitle);
        this.logoView = itemView.findViewById(R.id.logo_image);
        this.thumbnailView = itemView.findViewById(R.id.item_thumbnail);

        this.actionButton = itemView.findViewById(R.id.action_add);
        this.menuButton = itemView.findViewById(R.id.menu_button);

        this.photoPager =itemView.findViewById(R.id.photo_pager);
        this.tabs =itemView.findViewById(R.id.detail_tabs);

        // A null listener makes row taps a no-op. Otherwise the position is read at tap time, so
        // it reflects moves since binding, and it may be RecyclerView.NO_POSITION if the row has
        // left the adapter.
        itemView.setOnClickListener(view -> { //click = open
            if (listener ==null) { return; }

            listener.onItemOpen(getAdapterPosition());
        });
    }

}
