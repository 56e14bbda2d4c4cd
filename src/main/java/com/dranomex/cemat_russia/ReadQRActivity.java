/*
 * Runs a camera screen that decodes barcodes and QR codes continuously and hands the outcome back
 * to the caller as an activity result. Decoding starts in onResume and pauses in onPause. Each
 * decoded text goes to ScanCallback, which reads the regex fields here and calls returnBarcode or
 * capturePhotoWithBarcode. A photo button instead launches the system camera app to take a picture
 * with no code, returning its file path under "outputPhoto". Barcode results use the "barcode"
 * extra, and the home button ends the screen with RESULT_CANCELED.
 */
package com.dranomex.cemat_russia;

import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;
import com.journeyapps.barcodescanner.SourceData;

import com.journeyapps.barcodescanner.camera.CameraSettings;
import com.journeyapps.barcodescanner.camera.PreviewCallback;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;

import androidx.activity.result.contract.ActivityResultContracts;

import app.config.FeatureFlags;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;

import logging.Logger;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.dranomex.cemat_russia.ui.CustomBarcodeView;
import com.journeyapps.barcodescanner.BarcodeView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Pattern;

public class ReadQRActivity extends ToolbarActivity {

    /**
     * Read from the "visitorMode" intent extra; when true it sets the visitor status text and
     * photo button label, which the feature-flag branch in onCreate may then replace.
     */
    private boolean visitorMode = false;

    private BarcodeView barcodeView;
    private CustomBarcodeView customBarcodeView;
    private TextView statusText;
    private Button manualInputButton;
    private Button photoButton;
    private Long expoId;

    /**
     * Handles the return from the system camera app started by launchImageCapture. Only RESULT_OK
     * is acted on: the path stored in photoPath before launch is registered with MainActivity,
     * returned as "outputPhoto", and the screen finishes. A cancelled capture leaves the scanner
     * open.
     */
    ActivityResultLauncher<Intent> photoLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result.getResultCode() == RESULT_OK) {
                // если фото было сделано без штрих кода, отправляем путь к фото
                MainActivity.registerCapturedPhoto(photoPath);
                Intent returnIntent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("outputPhoto", photoPath);
                returnIntent.putExtras(bundle);
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        }
    });

    /**
     * Absolute path of the file passed to the camera app as EXTRA_OUTPUT; it stays null until
     * launchImageCapture creates the file.
     */
    private String photoPath = null;

    /**
     * Takes digits after exdc= and exactly six word characters after ecdr=, in that order; for
     * example, a URL ending in exdc=123&ecdr=a1b2c3 gives "123" and "a1b2c3".
     */
    Pattern exdcPattern = Pattern.compile("^http[s]?://.*exdc=(\\d*)&ecdr=(\\w{6})", Pattern.CASE_INSENSITIVE);
    /**
     * Under UNIX_LINES only \n ends a line, so the value must be followed by \r; "UID:ABC123\r\n"
     * yields "ABC123", while "UID:ABC123\n" does not match.
     */
    Pattern uidPattern = Pattern.compile("^UID:(.{1,50})\r$", Pattern.UNIX_LINES | Pattern.MULTILINE | Pattern.UNICODE_CASE);
    /**
     * The three ids must appear in this order, joined by &, with 1 to 10 digits each; for example,
     * comp_id=5&item_id=7&expo_id=9 yields 5, 7 and 9.
     */
    Pattern compPattern = Pattern.compile("^http[s]?://.*comp_id=(\\d{1,10})&item_id=(\\d{1,10})&expo_id=(\\d{1,10}).*", Pattern.CASE_INSENSITIVE);
    /**
     * Not anchored, so CODE: may appear anywhere; the value runs to the first hyphen or 50
     * characters, so "CODE:AB12-XY" yields "AB12".
     */
    Pattern codePattern = Pattern.compile("CODE:([^-]{1,50})", Pattern.UNIX_LINES | Pattern.MULTILINE | Pattern.UNICODE_CASE);
    /**
     * The digit group may be empty, as in questid= followed by no digits.
     */
    Pattern questPattern = Pattern.compile("^http[s]?://.*questid=(\\d*)", Pattern.UNIX_LINES | Pattern.MULTILINE | Pattern.UNICODE_CASE);
    /**
     * expo_id has 1 to 7 digits and from= may come anywhere later in the text; its digit group may
     * be empty.
     */
    Pattern diagramPattern = Pattern.compile("^http[s]?://.*interactive-diagram-share\\?expo_id=(\\d{1,7}).*from=(\\d*).*", Pattern.UNIX_LINES | Pattern.MULTILINE | Pattern.UNICODE_CASE);

    /**
     * Created once per activity and registered again on every resume through decodeContinuous.
     */
    private BarcodeCallback decodeCallback = new ScanCallback(this);

    /**
     * Only sets the result; callers must call finish themselves, and a later setResult replaces
     * this one.
     */
    final void returnBarcode(String code) {
        Intent returnIntent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("barcode", code);
        returnIntent.putExtras(bundle);
        setResult(RESULT_OK, returnIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_qr);
        screenName = "AddMeet";
        trackingId = expoId;
        this.setRequestedOrientation(getResources().getConfiguration().orientation);

        String title = null;

        Intent data = this.getIntent();

        // When extras are missing, the defaults apply: expoId -1, visitor mode off and no title.
        if (data != null) {
            expoId = data.getLongExtra("expoId", -1);
            visitorMode = data.getBooleanExtra("visitorMode", false);
            title = data.getStringExtra("title");
        }

        Toolbar toolbar = findViewById(R.id.secondary_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(title);
        }

        statusText = findViewById(R.id.status_view);
        barcodeView = findViewById(R.id.barcode_scanner);
        customBarcodeView = findViewById(R.id.cusom_barcode_scanner);
        // Replaced by the CONTINUOUS mode set further down, before scanning starts in onResume.
        barcodeView.getCameraSettings().setFocusMode(CameraSettings.FocusMode.AUTO);

        manualInputButton = findViewById(R.id.manual_input_button);

        photoButton = findViewById(R.id.photo_button);
        // Takes a picture with no decoded code; the argument is null because there is nothing to
        // attach.
        photoButton.setOnClickListener(v -> checkCameraAndCapture(null));

        if (visitorMode) {
            String text = getResources().getString(R.string.scanning_badge_text_visitor);
            statusText.setText(text);
            photoButton.setText(R.string.scan_add_visitor_photo_button_text);
        }

        // This runs after the visitor-mode branch, so the photo button text set here replaces the
        // visitor label in both cases.
        if (FeatureFlags.isCameraOnlyMode()) {
            manualInputButton.setVisibility(View.GONE);
            photoButton.setText(getResources().getString(R.string.scanning_only_camera_button_text));
            statusText.setText(getResources().getString(R.string.scanning_badge_label));
        } else {
            manualInputButton.setVisibility(View.VISIBLE);
            photoButton.setText(getResources().getString(R.string.scanning_take_photo_no_barcode_button_text));
        }

        // This hides the manual input button whatever the flag branch above chose, so its dialog
        // opens only if the button is made visible elsewhere.
        manualInputButton.setVisibility(View.GONE);
        manualInputButton.setOnClickListener(v -> {
            Activity ac = ReadQRActivity.this;
            AlertDialog.Builder builder = new AlertDialog.Builder(ac);
            builder.setTitle(getResources().getString(R.string.enter_barcode_title));
            final EditText input = new EditText(ac);
            input.setInputType(InputType.TYPE_CLASS_TEXT);
            builder.setView(input);
            builder.setPositiveButton(getResources().getString(R.string.ok_btn), (dialog, which) -> {
                // Empty input just closes the dialog and scanning continues; any non-empty text is
                // returned as the barcode and the screen closes.
                if (input.getText().length() > 0){
                    returnBarcode(input.getText().toString());
                    finish();
                } else {
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.cancel_btn), (dialog, which) -> dialog.cancel());

            builder.show();

        });

        // Limits decoding to these five symbologies; any other format is not reported to the
        // callback.
        List<BarcodeFormat> formats = Arrays.asList(
                BarcodeFormat.EAN_13, BarcodeFormat.UPC_A, BarcodeFormat.CODE_128,
                BarcodeFormat.CODE_39, BarcodeFormat.QR_CODE);


        barcodeView.getCameraSettings().setFocusMode(CameraSettings.FocusMode.CONTINUOUS);
        barcodeView.getCameraSettings().setContinuousFocusEnabled(true);
        barcodeView.getCameraSettings().setAutoFocusEnabled(true);

        // TRY_HARDER trades speed for accuracy, and UTF-8 is used to turn raw bytes into the text
        // that the patterns are matched against.
        Hashtable<DecodeHintType, Object> hints = new Hashtable<>();
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        barcodeView.setDecoderFactory(new DefaultDecoderFactory(formats, hints, "utf-8", 2));

        TextView statusView = findViewById(R.id.status_view);

        // Keeps the status text clear of the system bars by copying their insets into its margins.
        ViewCompat.setOnApplyWindowInsetsListener(statusView, (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();

            mlp.leftMargin = insets.left;
            // Adds 20dp on top of the bottom inset; with a 48px navigation bar at density 2.0,
            // that gives 48 + 40 = 88px.
            mlp.bottomMargin = insets.bottom
                    + Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    20, getResources().getDisplayMetrics())).intValue();
            mlp.rightMargin = insets.right;

            v.setLayoutParams(mlp);
            // Returning CONSUMED stops these insets from being passed on to the view's children.
            return WindowInsetsCompat.CONSUMED;
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow cancels explicitly, so the caller sees RESULT_CANCELED with no extras.
        if (item.getItemId() == android.R.id.home) {
            setResult(RESULT_CANCELED);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Stops the camera before the activity leaves the foreground, so it is free while the
        // activity is paused.
        stopScanning();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        startScanning();
    }

    private void stopScanning() {
        barcodeView.pause();
    }

    private void startScanning() {
        // Registers the callback before resume opens the camera; continuous mode keeps delivering
        // results until the screen finishes or pauses.
        barcodeView.decodeContinuous(decodeCallback);
        barcodeView.resume();

        barcodeView.getCameraInstance().changeCameraParameters(parameters -> {
            return parameters;
        });
    }

    /**
     * The barcode argument is not used; without permission, only a toast is shown and scanning
     * continues.
     */
    private void checkCameraAndCapture(String barcode) {
        if (MainActivity.hasCameraPermission(this)) {
            launchImageCapture();
        } else {
            Toast.makeText(this, R.string.permissions_no_camera, Toast.LENGTH_LONG).show();
        }
    }

    // сделать фото текущего кадра с найденным штрих кодом
    final void capturePhotoWithBarcode(String barcode) {
        // If the view or camera is not ready, nothing happens and the result set by the caller's
        // returnBarcode stays in place.
        try {
            if (barcodeView != null && barcodeView.getCameraInstance() != null) {
                // Asks the camera for one preview frame; the result arrives in onPreview or
                // onPreviewError instead of being returned here.
                barcodeView.getCameraInstance().requestPreview(new PreviewCallback() {
                    @Override
                    public void onPreview(SourceData capturedImage) {
                        // Sets the crop to the whole frame so that the saved bitmap is the full
                        // preview image.
                        capturedImage.setCropRect(new Rect(0, 0, capturedImage.getDataWidth(), capturedImage.getDataHeight()));
                        Bitmap bmp = capturedImage.getBitmap();
                        try {
                            File photo = MainActivity.createImageFile(ReadQRActivity.this);
                            String path = photo.getAbsolutePath();
                            FileOutputStream out = new FileOutputStream(path);
                            // Saves the frame as a JPEG at quality 100 to a new file from
                            // MainActivity.createImageFile.
                            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);

                            // отправляем путь к фото с заданным штрих кодом
                            Intent returnIntent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putString("outputPhoto", path);

                            // Adds the barcode only when it is non-empty; a null or "" code
                            // returns the photo alone.
                            if (!TextUtils.isEmpty(barcode)) {
                                bundle.putString("barcode", barcode);
                            }
                            returnIntent.putExtras(bundle);
                            setResult(RESULT_OK, returnIntent);
                            finish();

                        } catch (IOException e) {
                            // When the file cannot be created, the exception is logged and the
                            // activity stays open without a photo result.
                            e.printStackTrace();
                            Logger.log("ReadQRActivity", e.toString());
                        }
                    }

                    @Override
                    public void onPreviewError(Exception e) {
                        Logger.log("ReadQRActivity", e.toString());
                        // If the frame cannot be captured, the decoded code is still returned and
                        // the screen closes; with no code, scanning continues.
                        if (!TextUtils.isEmpty(barcode)) {
                            returnBarcode(barcode);
                            finish();
                        }

                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Same fallback as onPreviewError, applied when requesting the frame throws.
            if (!TextUtils.isEmpty(barcode)) {
                returnBarcode(barcode);
                finish();
            }
        }
    }

    // фото без штрих кода
    private void launchImageCapture() {

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Does nothing when no app can handle ACTION_IMAGE_CAPTURE.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = MainActivity.createImageFile(this);
                photoPath = photoFile.getAbsolutePath();

            } catch (IOException ex) {
                // Error occurred while creating the File
                Logger.e("LOG_TAG", "Error creating image file", ex);
            }

            if (photoFile != null) {
                Uri photoURI = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                        ? FileProvider.getUriForFile(this, "com.dranomex.cemat_russia.provider", photoFile) : Uri.fromFile(photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                photoLauncher.launch(takePictureIntent);
            }
        }
    }

}
