/*
 * Displays one broadcast's link inside a WebView with an action bar titled by the broadcast's
 * localized name. onCreate reads the broadcastId extra and loads the Broadcast from the database
 * in the activity's language. It finishes at once when the id is missing, negative or not found.
 * It then configures the WebView and calls loadContent, which loads the link as a URL when it
 * starts with "http" and as inline HTML otherwise. The progress bar shown during setup is hidden
 * by the WebViewClient when a page finishes.
 */
package com.dranomex.cemat_russia;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import app.format.DatabaseManager;
import app.db2.Broadcast;
import app.db2.BroadcastDao;
import config.AppointmentType;

public class StreamingActivity extends BaseActivity {

    private Broadcast broadcast;
    private WebView webView;
    private ProgressBar progressBar;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_streaming);

        // FLAG_LAYOUT_NO_LIMITS lets the window lay out beyond the screen bounds, under the system
        // bars.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        // -1 is the "no broadcast" sentinel; getLongExtra also returns -1 when the extra is
        // absent, so a missing extra and a negative id both end in finish.
        long broadcastId = -1;

        // Get extras from intent
        final Intent data = getIntent();
        if (data != null)
            broadcastId = data.getLongExtra("broadcastId", -1);

        // The screen name and tracking id are set before the finish check, so they are set even
        // when the activity closes immediately.
        screenName = AppointmentType.BROADCASTS.name() + "Details";
        trackingId = broadcastId;

        boolean doFinish = broadcastId < 0;

        if (!doFinish) {
            DatabaseManager dbService = DatabaseManager.getInstance(this, apiClient.getDatabaseName());
            // Get broadcast from database
            BroadcastDao broadcastDao = new BroadcastDao(dbService.getDatabase(), language);
            broadcast = broadcastDao.getById(broadcastId);

            doFinish = (broadcast == null);
        }

        if (doFinish) {
            finish();
            return;
        }

        if (actionBar != null) {
            actionBar.setTitle(broadcast.localizedName(prefs));
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        //Create web view and load content
        webView = (WebView) findViewById(R.id.webView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);

        // JavaScript starts disabled here, but loadContent enables it again, along with DOM
        // storage and database, before any page is loaded.
        webView.getSettings().setJavaScriptEnabled(false);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        // Only onPageFinished does work, hiding the progress bar; the other overrides just call
        // super.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            // Returning false keeps every navigation inside this WebView instead of handing the
            // URL to another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return false;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }
        });

        webView.setWebChromeClient(new WebChromeClient());
        // Lets media in the page start playing without a user tap.
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);

        // Pinch zoom is enabled while the on-screen zoom buttons stay hidden.
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);

        loadContent();
    }

    private void loadContent() {
        try {
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();

            // Calculate screen size
            display.getSize(size);

            webView.getSettings().setBlockNetworkLoads(false);
            webView.getSettings().setBlockNetworkImage(false);
            webView.getSettings().setDatabaseEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setAllowContentAccess(true);
            webView.getSettings().setJavaScriptEnabled(true);

            // The link is resolved with the user's preferences; a null link returns without
            // loading anything.
            String data = broadcast.localizedLink(prefs);

            if (data == null)
                return;

            // Only a link that begins with "http" is loaded as a URL, which covers https too.
            // Anything else, for example an embed snippet like "<iframe ...>", is rendered as a
            // text/html page in UTF-8.
            if (data.indexOf("http") == 0) {
                webView.loadUrl(data);
            } else
                webView.loadData(data, "text/html", "utf-8");
            progressBar.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return true;
    }
}
