/*
 * Shows one web page in a WebView, with a back button that closes the screen and a title bar that
 * follows the page title. Callers build the launching intent with createIntent, which stores the
 * URL under the extra key that onCreate reads back. onCreate turns on JavaScript, DOM storage,
 * databases and geolocation. It keeps http and https navigation inside the view and hands any
 * other scheme to the system as a browsable view intent.
 */
package com.dalneno.convenientcalerdar.activities.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dalneno.convenientcalerdar.R;

public class WebViewActivityForJS extends Activity{
    /**
     * onCreate loads whatever URL is stored under this extra key, so the screen expects to be
     * started with an intent built here or carrying the same key.
     */
    public static Intent createIntent(Context context, String url) {
        Intent intent = new Intent(context, WebViewActivityForJS.class);
        intent.putExtra("intent_key_url", url);
        return intent;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WebViewActivityForJS.this.finish();
            }
        });
        final TextView titleView = (TextView) findViewById(R.id.title);
        WebView webView = (WebView) findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setGeolocationEnabled(true);
        // Geolocation data is kept in the app-private directory that getDir returns for the name
        // database.
        String databasePath = this.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        webSettings.setGeolocationDatabasePath(databasePath);
        // Pins the page text zoom at 100 percent.
        webSettings.setTextZoom(100);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                // http and https links reload in this same WebView instead of opening a browser.
                if (uri.getScheme().equals("http") || uri.getScheme().equals("https")) {
                    view.loadUrl(url);
                } else {
                    try {
                        // Any other scheme is offered to other apps as a browsable VIEW intent. If
                        // no app can take it, the exception is only printed and the page stays
                        // where it is.
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        // Clearing the component leaves the target to the system's normal intent
                        // matching.
                        intent.setComponent(null);
                        view.getContext().startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Returning true tells the WebView that both branches have already handled the
                // navigation.
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // A null title leaves the previous title text in place.
                if (title != null) titleView.setText(title);
            }
        });
        // Reads the URL that createIntent stored.
        webView.loadUrl(getIntent().getExtras().getString("intent_key_url"));
    }
}
