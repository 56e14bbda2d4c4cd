/*
 * Shows one gallery image and lets the user share it. newInstance stores an optional expo or comp
 * gallery id and a user guid as fragment arguments. onCreateView uses them to open the per-user
 * database, look up the media item and pass it to showImage. showImage loads the item's full URL
 * into the image view and sets the share button to fetch the same URL as a bitmap. Context is
 * captured in onAttach, so it must run before any lookup or load.
 */
package app.expo.screens;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.bumptech.glide.Glide;
import com.dranomex.cemat_russia.R;
import com.dranomex.cemat_russia.ui.TouchImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import app.db2.CompGalleryStore;
import app.db2.GalleryDao;
import app.db2.MediaItem;
import app.format.AppPrefs;
import app.format.DatabaseManager;

public class ImageFragment extends TrackedFragment {

    /**
     * Set in onAttach; the database lookup, prefs and both Glide loads read it.
     */
    Context context;
    private View rootView;
    private TouchImageView imageView;

    private void showImage(MediaItem image) {
        ImageButton button = rootView.findViewById(R.id.imageButton);
        if (button != null) {
            // The share bitmap is fetched only on tap, as a separate request from the display
            // load; onLoadCleared has nothing to release because the bitmap is only handed on.
            button.setOnClickListener(v ->
                    Glide.with(context).asBitmap().load(image.getFullUrl(context)).into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            ShareImageDialog.shareImage(context, resource, null, null);
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                        }
                    }));
        }
        // Glide.with(this) ties the display request to this fragment's lifecycle, and
        // DiskCacheStrategy.ALL keeps the image on disk for repeat views.
        Glide.with(this)
                .load(image.getFullUrl(context))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(new ColorDrawable(-3355444))
                .into(imageView);
    }

    public static ImageFragment newInstance(Long expoGalleryId, Long compGalleryId, String userGuid) {
        ImageFragment result = new ImageFragment();
        Bundle bundle = new Bundle();
        // Null ids are left out entirely, so onCreateView picks the store by key presence rather
        // than by value.
        if (expoGalleryId != null) {
            bundle.putLong("expoGalleryId", expoGalleryId);
        }
        if (compGalleryId != null) {
            bundle.putLong("compGalleryId", compGalleryId);
        }
        // Always written, even when null, so containsKey("userGuid") is true for any instance
        // built here.
        bundle.putString("userGuid", userGuid);
        result.setArguments(bundle);
        return result;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and reused if the fragment's view is recreated.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_gallery_image, container, false);
        }
        imageView = rootView.findViewById(R.id.touchImageView);
        Bundle args = getArguments();
        if (args == null) {
            return rootView;
        }
        boolean containsKey = args.containsKey("userGuid");
        MediaItem image = null;
        DatabaseManager storage;
        if (containsKey) {
            storage = DatabaseManager.getInstance(context, args.getString("userGuid"));
        } else {
            storage = null;
        }
        // Without a guid or database the view is returned blank, with no share listener.
        if (storage == null) {
            return rootView;
        }
        // Checked first, so a comp id wins when both ids are present; the -1 default is never used
        // because the key exists.
        if (args.containsKey("compGalleryId")) {
            image = new CompGalleryStore(storage.getDatabase(), AppPrefs.getInstance(context).getDesiredLanguage())
                    .findById(args.getLong("compGalleryId", -1L));
        } else if (args.containsKey("expoGalleryId")) {
            image = new GalleryDao(storage.getDatabase(), AppPrefs.getInstance(context).getDesiredLanguage())
                    .getById(args.getLong("expoGalleryId", -1L));
        }
        if (image == null) {
            return rootView;
        }
        showImage(image);
        return rootView;
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
