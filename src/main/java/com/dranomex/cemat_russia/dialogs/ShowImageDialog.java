/*
 * Shows the image of one stored meeting attachment record in a title-less AlertDialog and lets the
 * user share it. onCreateDialog reads the record id from the arguments and loads the record
 * through the database provider. It loads the local file with Glide when that file exists, and the
 * record's url otherwise. The share button makes the same choice and loads a Bitmap.
 * shareImageAndText then has getImageToShare write it to a cache file and opens the system chooser
 * with a FileProvider uri. mContext is set in onAttach and cleared in onDetach, and the async
 * share callback checks it.
 */
package com.dranomex.cemat_russia.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dranomex.cemat_russia.R;
import com.dranomex.cemat_russia.providers.ManagerMeetExt;
import com.dranomex.cemat_russia.providers.ManagerMeetExtProvider;
import com.dranomex.cemat_russia.userProfile.UserProfile;
import com.dranomex.cemat_russia.utils.AuxManager;
import com.dranomex.cemat_russia.utils.DatabaseManager;

import java.io.File;
import java.io.FileOutputStream;

public class ShowImageDialog extends AppCompatDialogFragment {

    /**
     * Argument key for the record's local id, read with getLong, which gives 0 when the key is
     * absent.
     */
    public static final String MEET_EXT_LOCAL_ID = "meet_ext_local_id";


    private Context mContext;

    public static ShowImageDialog newInstance(
            Bundle args
    ) {
        ShowImageDialog fragment = new ShowImageDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        if (mContext == null)
            return super.onCreateDialog(savedInstanceState);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        // Get the layout inflater
        LayoutInflater inflater = LayoutInflater.from(mContext);

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View layout = inflater.inflate(R.layout.dialog_show_image, null);

        ImageView imgView = layout.findViewById(R.id.imageView);

        // Both stay empty when there are no arguments, and the share button then uses these empty
        // values.
        String filePath = "";
        String fileUrl = "";

        // Read the image record id from the arguments
        final Bundle arguments = getArguments();
        if (arguments != null) {

            long meetExtLocalId = arguments.getLong(MEET_EXT_LOCAL_ID);
            UserProfile userProfile = UserProfile.getInstance();

            DatabaseManager databaseManager = DatabaseManager.getInstance(mContext, userProfile.getUserGuid());
            ManagerMeetExtProvider managerMeetExtProvider = new ManagerMeetExtProvider(
                    databaseManager.getDb(),
                    AuxManager.getInstance(mContext).getDesiredLanguage()
            );

            ManagerMeetExt meetExt = managerMeetExtProvider.selectByInternalMeetExtId(meetExtLocalId);

            filePath = meetExt.getFilePath();

            fileUrl = meetExt.getFileUrl();

            // Local path: use the file if it exists, otherwise fall back to the url
            if (filePath.startsWith(mContext.getFilesDir().toString()) || filePath.startsWith("/")) {
                File imgFile = new File(filePath);

                if (imgFile.exists()) {
                    // override(1280, 1280) with fitCenter decodes the image at most 1280 px on
                    // each side, keeping its aspect ratio. no_image shows while loading and when
                    // the load fails.
                    Glide.
                            with(mContext).
                            load(imgFile).
                            placeholder(R.drawable.no_image).
                            override(1280, 1280).
                            fitCenter().
                            error(R.drawable.no_image).
                            into(imgView);
                } else {
                    Glide.
                            with(mContext).
                            load(fileUrl).
                            placeholder(R.drawable.no_image).
                            override(1280, 1280).
                            fitCenter().
                            error(R.drawable.no_image).
                            into(imgView);
                }
            } else {
                Glide.
                        with(mContext).
                        load(fileUrl).
                        placeholder(R.drawable.no_image).
                        override(1280, 1280).
                        fitCenter().
                        error(R.drawable.no_image).
                        into(imgView);

            }
        }

        // Final copies so the click listener below can capture the values chosen above.
        final String fimgPath = filePath;
        final String fimgUrl = fileUrl;

        ImageButton shareImageButton = layout.findViewById(R.id.shareImageButton);

        shareImageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Glide delivers the decoded bitmap later, when the dialog may already be
                // detached, so mContext is checked before sharing.
                CustomTarget<Bitmap> bitmapGlideImageTarget = new CustomTarget<Bitmap>() {
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }

                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        if (mContext != null)
                            shareImageAndText(mContext, resource, null, null);
                    }

                };

                // Same local-file-or-url choice as the display code above, so the shared image is
                // the one shown.
                if (fimgPath.startsWith(mContext.getFilesDir().toString()) || fimgPath.startsWith("/")) {
                    File imgFile = new File(fimgPath);

                    if (imgFile.exists()) {
                        // No override here, so the bitmap is decoded at Glide's default size
                        // rather than the 1280 px limit used for display.
                        Glide.
                                with(mContext).
                                asBitmap().
                                load(imgFile).
                                into(bitmapGlideImageTarget);
                    } else {
                        Glide.
                                with(mContext).
                                asBitmap().
                                load(fimgUrl).
                                into(bitmapGlideImageTarget);
                    }
                } else {
                    Glide.
                            with(mContext).
                            asBitmap().
                            load(fimgUrl).
                            into(bitmapGlideImageTarget);


                }
            }
        });

        // The empty handler still closes the dialog, because AlertDialog dismisses itself after a
        // button click.
        builder.setView(layout)
                // Add action buttons
                .setPositiveButton(getResources().getString(R.string.agree),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        }
                );

        AlertDialog dialog = builder.create();

        // Requested before the dialog is shown, as window features must be requested before
        // content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    /**
     * The dialog passes null for both title and text, so only the image stream is filled. If
     * getImageToShare failed, the stream uri is null and the chooser still opens.
     */
    public static void shareImageAndText(Context context, Bitmap image, String title, String text) {
        Uri uri = getImageToShare(context, image);
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);

        // Put image to share
        intent.putExtra(Intent.EXTRA_STREAM, uri);

        // Put text to share
        intent.putExtra(Intent.EXTRA_TEXT, text);

        // Add subject Here
        intent.putExtra(Intent.EXTRA_SUBJECT, title);

        // Matches the PNG format written by getImageToShare.
        intent.setType("image/png");

        // Launch sharing dialog for image
        context.startActivity(Intent.createChooser(
                intent,
                context.getResources().getString(R.string.share)
        ));
    }

    /**
     * Always writes to the same file name under the cache's images folder, so each share
     * overwrites the previous image. The authority string must match the FileProvider declared for
     * the app.
     */
    public static Uri getImageToShare(Context context, Bitmap bitmap) {
        Uri imageUri = null;

        File imagefolder = new File(context.getCacheDir(), "images");

        try {

            imagefolder.mkdirs();
            File file = new File(imagefolder, "shared_image.png");

            FileOutputStream outputStream = new FileOutputStream(file);

            // PNG is lossless, so Bitmap.compress ignores the quality value 90 here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, outputStream);

            outputStream.flush();

            outputStream.close();

            imageUri = FileProvider.getUriForFile(context, "com.dranomex.cemat_russia.provider", file);
        } catch (Exception ex) {
            // On any failure the exception message is shown in a toast and imageUri stays null.
            Toast.makeText(context, "" + ex.getMessage(), Toast.LENGTH_LONG).show();
        }

        return imageUri;
    }

}
