/*
 * Shows a web page full screen when an open-screen ad opens its link, and turns the remote's back
 * key into the listener's onAdJumpBack call. The constructor builds and configures the WebView;
 * setLoadUrl then stores the listener, takes focus and starts loading. When a page finishes
 * loading, a script passes the page's html to a JavaScript object on window named localObj; the
 * other client callbacks only log.
 */
package com.adsdk.openscreen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

/**
 * desc: 加载H5页的View
 */

public class WebPageView extends RelativeLayout {

    private static final String TAG = "FocusWebView";

    private WebView mWebView;
    private OpenScreenManager.OpenScreenAdListener mAdListener;

    public WebPageView(Context context) {
        super(context);
        initWebView(context);
    }

    /**
     * Focus is requested before loading so back presses reach dispatchKeyEvent in this view rather
     * than another one.
     */
    public void setLoadUrl(String url, OpenScreenManager.OpenScreenAdListener listener) {
        Log.d(TAG, "setLoadUrl : url = " + url);
        mAdListener = listener;
        requestFocus();
        mWebView.loadUrl(url);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                // Back is consumed only when a listener is set; otherwise it falls through to the
                // default dispatch and the host handles it.
                case KeyEvent.KEYCODE_BACK:
                    if (mAdListener != null) {
                        mAdListener.onAdJumpBack();
                        return true;
                    }
                    return super.dispatchKeyEvent(event);
                default:
                    return super.dispatchKeyEvent(event);
            }
        }
        return super.dispatchKeyEvent(event);
    }

    private void initWebView(Context context) {
        setFocusable(true);
        mWebView = new WebView(context);
        addView(mWebView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        WebSettings settings = mWebView.getSettings();
        // JavaScript and DOM storage are enabled so scripted pages work, and the call made in
        // onPageFinished depends on JavaScript.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAppCacheEnabled(true);
        // The application cache is limited to 5 * 1024 * 1024 = 5242880 bytes and, like the
        // database path, lives in the app's cache directory.
        settings.setAppCacheMaxSize(5 * 1024 * 1024);
        settings.setAllowFileAccess(true);
        String appCachePath = getContext().getCacheDir().getAbsolutePath();
        settings.setAppCachePath(appCachePath);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDatabasePath(appCachePath);
        // A transparent background lets whatever sits behind this view show until the page paints.
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        mWebView.setWebViewClient(mWebViewClient);
        mWebView.setWebChromeClient(mWebChromeClient);
        try {
            mWebView.setHorizontalScrollBarEnabled(false);//水平不显示小方块
            mWebView.setVerticalScrollBarEnabled(false); //垂直不显示小方块
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private WebViewClient mWebViewClient = new WebViewClient() {

        @Override
        public void onPageFinished(WebView webView, String s) {
            Log.d(TAG, "onPageFinished");
            if (mWebView == null) {
                return;
            }
            // The script reads the html element's innerHTML, wraps it in head tags and passes it
            // to showSource on window.localObj.
            webView.loadUrl("javascript:window.localObj.showSource('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
            mWebView.setVisibility(VISIBLE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.d(TAG, "onPageStarted");
            if (mWebView == null) {
                return;
            }
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView webView, int i, String s, String s1) {
            Log.d(TAG, "onReceivedError");
            if (mWebView == null) {
                return;
            }
        }

    };

    private WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            Log.d(TAG, "onConsoleMessage");
            if (mWebView == null) {
                // Returning true here marks the message as handled; otherwise the default result
                // is returned.
                return true;
            }
            Log.d(TAG, "onConsoleMessage : " + consoleMessage.message());
            if ("Web Console: exit web page exception".equals(consoleMessage.message())) {

            } else if ("Exception: Android.log is undefined".equals(consoleMessage.message())) {

            }
            return super.onConsoleMessage(consoleMessage);
        }

        @Override
        public void onReceivedTitle(WebView webView, String s) {
            super.onReceivedTitle(webView, s);
            Log.d(TAG, "onReceivedTitle");
            if (s != null && (s.contains("找不到网页") || s.contains("404") || s.contains("500") || s.contains("Error"))) {

            } else if (s != null) {

            }
        }

    };

}
