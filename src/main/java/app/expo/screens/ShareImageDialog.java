/*
 * Shows a stored meeting attachment image in a dialog and lets the user share it. onCreateDialog
 * looks up the MeetExt record by the "meet_ext_local_id" argument and loads its image with Glide.
 * It uses the local file when that path looks local and the file exists, and the full path
 * otherwise. The share button loads the same source as a bitmap into a ShareImageTarget, which
 * calls shareImage. shareImage writes the bitmap as a PNG to the cache, exposes it through a
 * FileProvider URI and offers it in a chooser. The context kept from onAttach, and cleared on
 * detach, is read by that target.
 */
package app.expo.screens;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.dranomex.cemat_russia.R;

import java.io.File;
import java.io.FileOutputStream;

import app.db2.MeetExt;
import app.db2.MeetExtDao;

import app.format.AppPrefs;
import app.format.DatabaseManager;

import app.session.AppSession;

public class ShareImageDialog extends TrackedDialogFragment {

    /**
     * Package-private so that ShareImageTarget can read it; it is null once the dialog is
     * detached.
     */
    Context context = null;

    /**
     * Always writes the same file name, so each share overwrites the previous image. On any
     * failure it shows a toast with the exception message and returns null.
     */
    public static Uri saveAndGetShareUri(@NonNull Context context, @NonNull Bitmap bitmap) {

        File imagesCacheFolder = new File(context.getCacheDir(), "images");

        try {
            imagesCacheFolder.mkdirs();

            File file = new File(imagesCacheFolder, "shared_image.png");

            FileOutputStream out = new FileOutputStream(file);

            // PNG is lossless, so Android ignores the quality value of 90.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);

            out.flush();
            out.close();

            // FileProvider throws if the authority or the file's folder is not configured, and
            // that exception is handled by the catch below.
            Uri uri = FileProvider.getUriForFile(context,
                    "com.dranomex.cemat_russia.provider", file);
            return uri;
        } catch (Exception ex) {
            Toast.makeText(context, "" + ex.getMessage(), Toast.LENGTH_LONG).show();
        }

        return null;
    }

    public static ShareImageDialog newInstance(Bundle arguments) {
        ShareImageDialog instance = new ShareImageDialog();
        instance.setArguments(arguments);
        return instance;
    }

    public static void shareImage(@NonNull Context context, @NonNull Bitmap bitmap, @Nullable String subject, @Nullable String text) {
        // The URI may be null, and the intent is still sent in that case.
        Uri uri = saveAndGetShareUri(context, bitmap);

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.setType("image/png");

        context.startActivity(Intent.createChooser(intent, context.getResources().getString(R.string.send_to)));
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.context = null;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (context == null)
            return super.onCreateDialog(savedInstanceState);
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.popup_image_show, null);

        ImageView imageShow = view.findViewById(R.id.ivImageShow);
        String localFilePath = "";
        String filePath = "";

        Bundle bundle = getArguments();

        if (bundle != null) {
            // getLong returns 0 when the key is absent.
            long id = bundle.getLong("meet_ext_local_id");
            MeetExtDao meetExtDao;
            AppSession session = AppSession.getInstance();
            DatabaseManager databaseManager = DatabaseManager.getInstance(context, session.getDatabaseName());
            meetExtDao = new MeetExtDao(databaseManager.getDatabase(), AppPrefs.getInstance(context).getDesiredLanguage());
            MeetExt me = meetExtDao.findById(id);
            localFilePath = me.getFilePath();
            filePath = me.getFullFilePath();
            // A path counts as local when it starts with the app files directory or with "/". A
            // local path to a missing file, or any other path, loads from the full path instead.
            if (localFilePath.startsWith(context.getFilesDir().toString()) || localFilePath.startsWith("/")) {
                File imageFile = new File(localFilePath);
                if (imageFile.exists()) {
                    // override caps the decoded size at 1280 by 1280, fitCenter keeps the aspect
                    // ratio, and the broken-image drawable is shown while loading and on error.
                    Glide.with(context).load(imageFile).placeholder(R.drawable.ic_broken_image).override(1280, 1280).fitCenter()
                            .error(R.drawable.ic_broken_image).into(imageShow);
                } else {
                    Glide.with(context).load(filePath).placeholder(R.drawable.ic_broken_image).override(1280, 1280).fitCenter()
                            .error(R.drawable.ic_broken_image).into(imageShow);
                }
            } else {
                Glide.with(context).load(filePath).placeholder(R.drawable.ic_broken_image).override(1280, 1280).fitCenter()
                        .error(R.drawable.ic_broken_image).into(imageShow);
            }
        }

        // Effectively final copies for the lambda. Without arguments both are empty, so sharing
        // loads an empty path.
        String finalFilePath = filePath;
        String finalLocalFilePath = localFilePath;
        ImageButton imageButton = view.findViewById(R.id.btnShare);
        imageButton.setOnClickListener(v -> {
            // A new target is created on every tap. Sharing happens later, when Glide delivers the
            // bitmap.
            ShareImageTarget target = new ShareImageTarget(this);
            if (finalLocalFilePath.startsWith(context.getFilesDir().toString()) || finalLocalFilePath.startsWith("/")) {
                File imageFile = new File(finalLocalFilePath);
                if (imageFile.exists()) {
                    Glide.with(context).asBitmap().load(imageFile).into(target);
                } else {
                    Glide.with(context).asBitmap().load(finalFilePath).into(target);
                }
            } else {
                Glide.with(context).asBitmap().load(finalFilePath).into(target);
            }
        });
        dialog.setView(view);
        // This button only closes the dialog, despite its position.
        dialog.setPositiveButton(getResources().getString(R.string.cancel), (dialog1, which) -> {
        });
        AlertDialog alertDialog = dialog.create();
        // The no-title feature is requested before the dialog is shown, which is when Android
        // allows it.
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return alertDialog;
    }
}
