/*
 * Shows a visitor's ticket for one exposition and can open a stored PDF on top of it. onCreate
 * reads the intent extras, looks the exposition up in the app database and finishes early when
 * either is missing. It then draws the visitor code as a QR image, wires the bottom navigation
 * with the ticket tab selected, and may hand a PDF to an outside viewer. The static openPdf needs
 * only a Context, so other screens can call it too.
 */
package com.dranomex.cemat_russia;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.dranomex.cemat_russia.ui.TouchImageView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.zxing.BarcodeFormat;

import java.io.File;
import java.util.List;

import app.db2.ExpoConfig;
import app.db2.ExpositionDao;
import app.format.DatabaseManager;
import app.qrcode.QrEncoder;
import config.AppointmentType;

/**
 * Ticket of the exposition "expoId": its ticket id as a QR code and the holder's name. With
 * "openPdf" the ticket PDF opens over it, with "vcardPdf" the vCard PDF. A bottom tab finishes it
 * with that tab's id as the result of request 901, which MainActivity opens.
 */
public class TicketActivity extends BottomNavActivity
{
    private static final String LOG_TAG = "TicketActivity";
    public final static String EXPOSITION_ID_BUNDLE_KEY = "expoId";

    private TouchImageView mTouchImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The no-action-bar theme must be set before super.onCreate inflates anything, so that the
        // layout's Toolbar can become the action bar on the next lines.
        setTheme(R.style.AppTheme_NoActionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mTouchImageView = (TouchImageView)findViewById(R.id.touchImageView);

        Bundle bundle = getIntent().getExtras();
        // Without the exposition there is no ticket to show.
        if (bundle == null) {
            finish();
            return;
        }
        boolean vcardPdf = bundle.getBoolean("vcardPdf", false);
        ActionBar actionBar = getSupportActionBar();
        // Not null here, because setSupportActionBar has just installed the toolbar; the up arrow
        // it enables is handled in onOptionsItemSelected.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(vcardPdf ? R.string.main_menu_item_vcardext : R.string.main_menu_item_ticket);

        DatabaseManager db = DatabaseManager.getInstance(this, apiClient.getDatabaseName());
        // A missing id is looked up as -1L; when no exposition comes back, the check below closes
        // the screen before anything else uses it.
        ExpoConfig expo = new ExpositionDao(db.getDatabase(), language).getById(bundle.getLong(EXPOSITION_ID_BUNDLE_KEY, -1L));
        if (expo == null) {
            finish();
            return;
        }
        showTicket(expo);
        BottomNavigationView navigationView = findViewById(R.id.bottom_navigation);
        // The ticket tab's index comes from this exposition's own config, so the highlighted tab
        // follows that exposition's menu order.
        setupNavigation(expo, db, navigationView, null, expo.getConfig(this).getBottomItemIndex(AppointmentType.TICKET), AppointmentType.TICKET);

        // The vCard flag wins: when both flags are true, only the vCard PDF opens. This runs after
        // showTicket, so the ticket is already drawn underneath when the viewer is closed.
        if (vcardPdf) openPdf(this, expo.getVcardFile(this), expo.getVcardUrl());
        else if (bundle.getBoolean("openPdf", false)) openPdf(this, expo.getTicketPdfFile(this), expo.getTicketUrl());
    }

    /** The ticket id as an 800-pixel QR code; encoding errors are only logged. */
    private void showTicket(ExpoConfig expo)
    {
        ((TextView) findViewById(R.id.ticket_holder)).setText(apiClient.getFullName());
        // Encodes the visitor code as a QR code, with 800 passed as the size.
        QrEncoder generator = new QrEncoder(expo.getVisitorCode(), null, "TEXT_TYPE", BarcodeFormat.QR_CODE.toString(), 800);
        try {
            Bitmap bmp = generator.encodeBitmap();
            mTouchImageView.setImageBitmap(bmp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a downloaded PDF (the ticket's or the vCard's), else its URL.
     */
    public static void openPdf(Context appContext, File file, String pdfUrl)
    {
        // Every failure is caught and only printed. This includes a file the provider cannot map,
        // no installed app that can open the intent, and a null file or URL.
        try {
            // A stored ticket PDF is opened through the FileProvider. Each app
            // that can take the intent is granted read and write access first,
            // because the content URI is private. Without a file, the ticket
            // URL opens instead.
            if (file.exists()) {
                Intent pdfOpenintent = new Intent(Intent.ACTION_VIEW);
                // The authority string must match the provider declared for this package, or
                // getUriForFile throws.
                Uri uri = FileProvider.getUriForFile(appContext,
                        "com.dranomex.cemat_russia.provider",
                        file);

                // The new-task flag is needed because appContext may not be an Activity.
                pdfOpenintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                List<ResolveInfo> resInfoList = appContext.getPackageManager()
                        .queryIntentActivities(pdfOpenintent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    appContext.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }

                pdfOpenintent.setDataAndType(uri, "application/pdf");
                appContext.startActivity(pdfOpenintent);
            } else {
                // Used when the PDF has not been downloaded; any app that handles the URL's scheme
                // may take it.
                Uri wb = Uri.parse(pdfUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, wb);
                appContext.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The up arrow only closes this screen and sets no result.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
