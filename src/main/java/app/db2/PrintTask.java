/*
 * Holds the fields of a badge print job and renders a badge HTML template into a PNG file.
 * renderBadge fills the template from a UserProfile and loads it into the given WebView as base64
 * data. After the page finishes it captures the view, scales it to 590×366 pixels and writes it to
 * the path from getBadgeFile. The outcome is reported through BadgeCallback, with null when
 * nothing is rendered. Because the file name comes from buildBadgeName, cartKey12 and expoId must
 * be set before rendering.
 */
package app.db2;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.TypedValue;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dranomex.cemat_russia.MainActivity;

import app.format.PrintManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Locale;

public class PrintTask {
    private Integer recordId;
    /**
     * Cartkey
     */
    private String cartKey12;
    private Long expoId;
    private String visitorStatus;
    /**
     * Company
     */
    private String company;
    private String fullName;
    private boolean registrationPrint;
    private String lastName;
    private String firstName;
    private String secondName;


    /**
     * Стартовый метод для рендеринга PNG-файла бейджика - исходя из данных htmlBadge, record
     *
     * @param context   - виртуальный контекст
     * @param htmlBadge - HTML код бейджика
     * @param record    - Человек
     */
    public void renderBadge(final Context context, String htmlBadge, final WebView mWebView, UserProfile record, BadgeCallback callback) {
        // records whose value is in this set get no badge
        final HashSet<Long>  firstNotFoundXML = new HashSet<>();
        firstNotFoundXML.add(6270L);
        firstNotFoundXML.add(6142L);
        firstNotFoundXML.add(6216L);
        firstNotFoundXML.add(6208L);
        firstNotFoundXML.add(5757L);
        firstNotFoundXML.add(5754L);
        firstNotFoundXML.add(6154L);

        // A null or empty template, or a record whose getLastSentTime value is in the set, reports
        // null at once with nothing rendered. A null record gets past this check but fails at
        // fillTemplate below, and that failure reports null.
        if (TextUtils.isEmpty((htmlBadge)) || (record != null && firstNotFoundXML.contains(record.getExpositionId()))) {
            callback.onBadgeReady(null);
            return;
        }
        // Any earlier badge with the same name is removed first. If the capture below fails, the
        // callback still receives this File, which then may not exist.
        final File beadgeFile = getBadgeFile(context);
        if (beadgeFile.exists()) {
            beadgeFile.delete();
        }
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            /**
             * Рендеринг изображения с задержкой
             * @param view контекст WebView
             */
            @Override
            public void onPageFinished(final WebView view, String url) {
                super.onPageFinished(view, url);

                // The capture is posted to the main looper, where WebView calls must run, 500 ms
                // after the page finishes. Capture or write errors are printed, and the callback
                // is still called with the file.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    public void run() {
                        try {
                            // The capture size is 590×366 dp in device pixels, so at a density of
                            // 2.0 it is 1180×732. createScaledBitmap then brings it to a fixed
                            // 590×366, so the PNG size does not depend on the screen. PNG is
                            // lossless, so the quality value of 100 has no effect.
                            int badgeWidth = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 590, context.getResources().getDisplayMetrics())).intValue();
                            int badgeHeight = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 366, context.getResources().getDisplayMetrics())).intValue();
                            Bitmap bitmap = PrintManager.captureWebView(view, badgeWidth, badgeHeight);
                            Bitmap bitmapScaled = Bitmap.createScaledBitmap(bitmap, 590, 366, true);
                            try (FileOutputStream out = new FileOutputStream(beadgeFile)) {
                                bitmapScaled.compress(Bitmap.CompressFormat.PNG, 100, out);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (callback != null) {
                            callback.onBadgeReady(beadgeFile);
                        }
                    }
                }, 500);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning false keeps any navigation inside this WebView instead of handing it
                // to another app.
                return false;
            }
        });

        try {
            // The filled template is sent as base64 of its UTF-8 bytes, with a matching charset in
            // the MIME type, so that non-ASCII text survives loadData.
            String data = Base64.encodeToString(record.fillTemplate(htmlBadge).getBytes("UTF-8"), Base64.DEFAULT);
            String mime_type = "text/html; charset=utf-8";
            String encoding = "base64";

            mWebView.loadData(data, mime_type, encoding);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onBadgeReady(null);
            }
        }
    }

    /**
     * Falls back to the external cache directory when the badges directory is null, missing or not
     * writable.
     */
    public File getBadgeFile(Context context) {
        // filename: {buildBadgeName()}.png
        String imageName = buildBadgeName() + ".png";
        File mediaStorage = context.getExternalFilesDir("badges");
        if (mediaStorage == null || !mediaStorage.exists() || !mediaStorage.canWrite()) {
            mediaStorage = context.getExternalCacheDir();
        }
        return new File(mediaStorage, imageName);
    }

    public String getCartKey12() {
        return cartKey12;
    }

    /**
     * cartKey12 must not be null. A key containing a dash is used as is. A 12-character key gets
     * the result of MainActivity.checkDigit appended, then a dash and expoId. Any other key gets
     * just the dash and expoId, so "ABC" with expoId 7 gives "ABC-7", and a null expoId is written
     * as "null".
     */
    public String buildBadgeName() {
        if ((cartKey12).contains("-")) {
            return cartKey12;
        } else {
            if (cartKey12.length() == 12) {
                return String.format(Locale.ENGLISH, "%s%d-%s", cartKey12, MainActivity.checkDigit(cartKey12), expoId);
            } else {
                return String.format(Locale.ENGLISH, "%s-%s", cartKey12, expoId);
            }
        }
    }

    public String getCompany() {
        return company;
    }

    public Long getExpoId() {
        return expoId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getFullName() {
        return fullName;
    }

    public Integer getRecordId() {
        return recordId;
    }

    public String getLastName() {
        return lastName;
    }

    public String getSecondName() {
        return secondName;
    }

    public String getVisitorStatus() {
        return visitorStatus;
    }

    public boolean isRegistrationPrint() {
        return registrationPrint;
    }

    public void setCartKey12(String cartKey12) {
        this.cartKey12 = cartKey12;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setExpoId(Long expoId) {
        this.expoId = expoId;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setRegistrationPrint(boolean registrationPrint) {
        this.registrationPrint = registrationPrint;
    }

    public void setSecondName(String secondName) {
        this.secondName = secondName;
    }

    public void setVisitorStatus(String visitorStatus) {
        this.visitorStatus = visitorStatus;
    }

    public interface BadgeCallback {
        void onBadgeReady(File file);
    }
}
