/*
 * The "target" extra decides the content. For "pdf", OurMenu is placed in menuContainer and
 * onCreate returns before the WebView is configured. For the other known targets, a URL is taken
 * from a string resource and loaded in the WebView with JavaScript and DOM storage enabled.
 * CustomWebViewClient shows the progress spinner for each page while it loads.
 */
package com.draranor.dotbnc.Activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.draranor.dotbnc.Fragments.OurMenu;
import com.draranor.dotbnc.R;

/**
 * Shows the page named by the "target" extra ("bookonline", "whatsapp") in a WebView, or for
 * "pdf" the OurMenu fragment with the "_menuURL" asset, under a toolbar whose back arrow closes
 * the screen. The "Title" extra is the toolbar title.
 */
public class WebViewWithBack extends AppCompatActivity {

    private WebView webview;
    private ProgressBar spinner;
    FrameLayout menuContainer;
    String Url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_with_back);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle(getIntent().getCharSequenceExtra("Title"));

        webview = findViewById(R.id.backWebView);
        spinner = findViewById(R.id.backProgress);
        menuContainer = findViewById(R.id.menuContainer);

        String target = getIntent().getStringExtra("target");
        switch (target) {
            case "pdf":
                // The spinner is hidden here because no page load will run, so onPageFinished
                // would never hide it.
                webview.setVisibility(View.GONE);
                spinner.setVisibility(View.GONE);
                menuContainer.setVisibility(View.VISIBLE);
                OurMenu ourMenu = new OurMenu(this, getIntent().getStringExtra("_menuURL"));
                getSupportFragmentManager().beginTransaction().replace(R.id.menuContainer, ourMenu).commit();
                return;
            case "bookonline":
                Url = getText(R.string.bookonline_url).toString();
                break;
            case "whatsapp":
                Url = getText(R.string.whatsapp_url).toString();
                break;
        }

        // The client is set before loadUrl so that onPageStarted fires for the first page, and so
        // that links followed inside the page stay in this WebView.
        webview.setWebViewClient(new CustomWebViewClient());
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setDomStorageEnabled(true);
        webview.loadUrl(Url);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    private class CustomWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // This runs for every page start, including links and redirects, so the spinner
            // reappears on each navigation.
            spinner.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Hiding the spinner here pairs with onPageStarted and leaves it hidden once the last
            // page has loaded.
            spinner.setVisibility(View.GONE);
            super.onPageFinished(view, url);
        }
    }
}
