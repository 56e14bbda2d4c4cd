package app.form;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.dranomex.cemat_russia.R;
import com.google.android.material.tabs.TabLayout;

import app.expo.screens.ExpoGalleryFragment;
import app.session.AppSession;

/**
 * Row of the main menu (FeedAdapter). Each row layout has only some of these views; the others
 * stay null. A tap on the row reports its position to the listener.
 */
public class MenuViewHolder extends RecyclerView.ViewHolder {

    /**
     * What the menu rows need from the menu screen.
     */
    public interface MenuAdapterListener {
        void onItemClick(int position);

        /** Pages of the carousel row. */
        ExpoGalleryFragment.ItemPagerAdapter createGalleryAdapter();

        AppSession getSession();

        /** The ticket button of the barcode row. */
        void openTicketPdf();

        /** EAN-13 image of the ticket id for the barcode row. */
        Bitmap createBarcodeBitmap();

        RecyclerView getRecyclerView();
    }

    public ConstraintLayout rootLayout;
    public View badgeLayout;
    public ImageView iconImage;
    public ImageView flagImage;
    public TextView titleText;
    public TextView subtitleText;
    public View actionButton;
    public View secondaryButton;
    public ViewPager2 viewPager;
    public TabLayout tabLayout;

    /**
     * Row layouts contain only some of these ids; findViewById leaves the missing ones null, so
     * callers must null-check before use. With a null listener, taps do nothing.
     */
    public MenuViewHolder(View itemView, MenuAdapterListener listener) {
        super(itemView);
        rootLayout = itemView.findViewById(R.id.root_layout);
        badgeLayout = itemView.findViewById(R.id.badge_layout);
        iconImage = itemView.findViewById(R.id.icon);
        flagImage = itemView.findViewById(R.id.item_icon);
        titleText = itemView.findViewById(R.id.title);
        subtitleText = itemView.findViewById(R.id.subtitle);
        actionButton = itemView.findViewById(R.id.action_button);
        secondaryButton = itemView.findViewById(R.id.secondary_button);
        viewPager = itemView.findViewById(R.id.view_pager);
        tabLayout = itemView.findViewById(R.id.tab_layout);
        itemView.setOnClickListener(v -> {
            // getAdapterPosition() returns RecyclerView.NO_POSITION (-1) while the row is being
            // removed or is not yet laid out, and the listener receives that value unchanged.
            if (listener != null) listener.onItemClick(getAdapterPosition());
        });
    }
}
