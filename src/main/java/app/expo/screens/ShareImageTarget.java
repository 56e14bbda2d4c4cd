package app.expo.screens;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import target.ImageTarget;

import transition.ImageTransition;

/**
 * Receives the loaded Bitmap and hands it to ShareImageDialog.shareImage.
 */
class ShareImageTarget extends ImageTarget {

    final ShareImageDialog dialog;

    ShareImageTarget(ShareImageDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {
    }

    @Override
    public void onResourceReady(@NonNull Object resource, @Nullable ImageTransition transition) {
        shareLoadedBitmap((Bitmap) resource, transition);
    }

    public void shareLoadedBitmap(Bitmap bitmap, ImageTransition transition) {
        // Reads dialog.context at delivery time. That field is null if the dialog was detached in
        // the meantime.
        ShareImageDialog.shareImage(dialog.context, bitmap, null, null);
    }
}
