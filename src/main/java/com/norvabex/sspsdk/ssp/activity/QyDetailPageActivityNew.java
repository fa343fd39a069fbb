/*
 * The in-app landing page: shows the ad's page URL in a WebView.
 */
package com.norvabex.sspsdk.ssp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norvabex.sspsdk.component.webview.DetailPageData;
import com.norvabex.sspsdk.internal.InsetsPaddingListener;

public class QyDetailPageActivityNew extends Activity {
    public WebView webView;
    public DetailPageData data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The page data arrives as the Serializable extra "dataBean"; when that extra is absent,
        // data stays null and the check below closes the screen.
        data = (DetailPageData) getIntent().getSerializableExtra("dataBean");
        webView = new WebView(this);
        // A plain WebViewClient keeps links that the page opens inside this WebView instead of
        // handing them to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setOnApplyWindowInsetsListener(new InsetsPaddingListener(this));
        setContentView(webView);
        // Without a URL there is nothing to load, so the screen finishes at once.
        if (data == null || data.url == null) {
            finish();
            return;
        }
        if (data.title != null) {
            setTitle(data.title);
        }
        webView.loadUrl(data.url);
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView's own history, and only at its first page does it close the
        // activity.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
