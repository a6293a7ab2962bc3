/*
 * Loads one of two hosted documents into a WebView, chosen by the "content" extra:
 * "privacy_policy" or "user_agreement". A missing extra or any other value leaves the WebView
 * empty.
 */
package com.cyvirex.piccompress;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

public class PrivacyWebView extends AppCompatActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_webview);

        Intent intent = getIntent();
        String htmlName = intent.getStringExtra("content");
        if (htmlName==null) return;

        WebView webView = findViewById(R.id.privacy_webview);
        // With a WebViewClient set, links followed inside the page load in this WebView rather
        // than being handed to another app.
        webView.setWebViewClient(new WebViewClient());

        if (htmlName.equals("privacy_policy")) {
            String url = "http://policy.example/privacyPolicy.html";
            webView.loadUrl(url);
        }else if (htmlName.equals("user_agreement")){
            String url = "http://policy.example/userAgreement.html";
            webView.loadUrl(url);
        }
    }
}
