package app.expo.screens;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Receives the loaded Bitmap and hands it to ShareImageDialog.shareImage.
 */
class ShareImageTarget extends CustomTarget<Bitmap> {

    final ShareImageDialog dialog;

    ShareImageTarget(ShareImageDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {
    }

    @Override
    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
        shareLoadedBitmap(resource, transition);
    }

    public void shareLoadedBitmap(Bitmap bitmap, Transition<? super Bitmap> transition) {
        // Reads dialog.context at delivery time. That field is null if the dialog was detached in
        // the meantime, and then nothing is shared.
        if (dialog.context != null)
            ShareImageDialog.shareImage(dialog.context, bitmap, null, null);
    }
}
