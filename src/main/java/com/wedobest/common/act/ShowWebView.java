/*
 * Shows one web page full screen: start puts a title and URL into the intent, and onCreate reads
 * both back to set the title and load the URL into a WebView used as the whole content view.
 */
package com.wedobest.common.act;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

public class ShowWebView extends Activity {

    public static void start(Context context, String title, String url) {
        Intent intent = new Intent(context, ShowWebView.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("title"));
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
