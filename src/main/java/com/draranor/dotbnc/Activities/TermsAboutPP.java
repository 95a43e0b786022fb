/*
 * Displays one web page in a WebView, picking its title and URL from the "target" intent extra:
 * five targets map to fixed string-resource URLs, "webview" takes title and url extras from the
 * caller, and any other value loads the privacy URL without setting a title. CustomWebViewClient
 * keeps the WebView invisible while the first page loads, then removes the spinner and reveals the
 * page when loading finishes.
 */
package com.draranor.dotbnc.Activities;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.draranor.dotbnc.R;

public class TermsAboutPP extends AppCompatActivity {
    private WebView webview;
    private ProgressBar spinner;
    /**
     * ShowOrHideWebViewInitialUse starts as "show" so that only the first page load hides the
     * WebView; the target default is replaced in onCreate.
     */
    String ShowOrHideWebViewInitialUse = "show", target = "about";
    SharedPreferences sp;
    String Url;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mywebview);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);


        sp = getApplicationContext().getSharedPreferences("program_178", MODE_PRIVATE);
        // The extra must be present, because a switch on a null String throws
        // NullPointerException.
        target = getIntent().getStringExtra("target");
        switch (target) {
            case "about":
                setTitle(getText(R.string.About));
                Url = getText(R.string.aboutwebview).toString();
                break;
            case "terms":
                setTitle(getText(R.string.Terms));
                Url = getText(R.string.termswebview).toString();
                break;
            case "privacy":
                setTitle(getText(R.string.Privacy));
                Url = getText(R.string.policywebview).toString();
                break;
            case "faq":
                setTitle(getText(R.string.FAQ));
                Url = getText(R.string.faqWebview).toString();

                break;
            case "benefits":
                setTitle(getText(R.string.Benefits));
                Url = getText(R.string.benifitsWebView).toString();

                break;
            case "webview":
                setTitle(getIntent().getStringExtra("title"));
                Url = getIntent().getStringExtra("url");
                break;
            default:
                Url = getText(R.string.policywebview).toString();
        }



        webview = findViewById(R.id.webView);

        spinner = findViewById(R.id.progressBar1);

        webview.setWebViewClient(new CustomWebViewClient());
        // JavaScript and DOM storage are enabled so pages that script their content or use
        // localStorage can run.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setDomStorageEnabled(true);
        webview.setOverScrollMode(View.OVER_SCROLL_NEVER);
        webview.loadUrl(Url);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow reuses the back handling, and returning true reports the
        // navigation as handled.
        onBackPressed();
        return true;
    }

    private class CustomWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Once onPageFinished has set the flag to "hide", later link navigations keep the page
            // visible instead of blanking it.
            if (ShowOrHideWebViewInitialUse.equals("show")) {
                view.setVisibility(View.INVISIBLE);

            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            ShowOrHideWebViewInitialUse = "hide";
            spinner.setVisibility(View.GONE);

            view.setVisibility(View.VISIBLE);

            super.onPageFinished(view, url);
        }
    }

}
