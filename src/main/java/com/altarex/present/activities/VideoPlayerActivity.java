/*
 * Plays a remote video in a full-screen WebView by loading a small HTML page that centres an
 * iframe pointing at the given URL. showRemoteVideo starts the activity with the URL and whether
 * the caller was in landscape. onCreate builds the page, and onBackPressed uses the landscape flag
 * to put the screen back in portrait when the caller was not in landscape. Starting it without a
 * "url" extra makes onCreate throw.
 */
package com.altarex.present.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.core.content.ContextCompat;

import com.altarex.present.R;
import com.altarex.present.utils.Constants;

public class VideoPlayerActivity extends Activity {
    private String LOG_TAG = "VideoPlayerActivity";
    WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_view_fullscreen);
        webview = (WebView) findViewById(R.id.web_view);

        String url = null;
        if (getIntent().getExtras() != null) {
            url = getIntent().getExtras().getString("url");
            if (url != null) {
                webview.setWebChromeClient(new WebChromeClient());
                WebSettings settings = webview.getSettings();
                // JavaScript is turned on for the page hosting the iframe player; on API 21 and
                // above mixed content is also allowed.
                settings.setJavaScriptEnabled(true);
                webview.setBackgroundColor(ContextCompat.getColor(this, R.color.black));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
                }

                // Block drag gestures on the player
                webview.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Move events are consumed so the page cannot be dragged; taps and other
                        // events still reach the player.
                        return (event.getAction() == MotionEvent.ACTION_MOVE);
                    }
                });

                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                // The screen width in pixels goes through Constants.pixelsToDensityPixels before
                // it sets the iframe size.
                int width = Constants.pixelsToDensityPixels(VideoPlayerActivity.this, displayMetrics.widthPixels);
                String iframe = "<html><head><style type='text/css'>html,body {margin: 0;padding: 0;width: 100%;height: 100%;}html {display: table;}body {display: table-cell;vertical-align: middle;text-align: center;}</style></head>" +
                        "<body><div><iframe frameborder=\"0\" margin=\"0\" allowsFullScreen=\"true\" width=\"100%\" height=" + (width * .5638888889) + "px src=\"" + TextUtils.htmlEncode(url) + "\"></iframe></div></body></html>";
                webview.loadData(iframe, "text/html", "utf-8");
            }
        }

        // Reached with a null url when there are no extras or no "url" extra; in both cases the
        // activity cannot play anything.
        if (url == null)
            throw new IllegalArgumentException("Must set url extra parameter in intent.");
    }

    public static void showRemoteVideo(Context context, String url) {
        boolean isLandscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putExtra("url", url);
        // Recorded so onBackPressed knows which orientation to restore.
        intent.putExtra("isLandscape", isLandscape);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        if (getIntent().getExtras() != null) {
            // A missing flag reads as false, which also forces portrait.
            boolean isLandscape = getIntent().getExtras().getBoolean("isLandscape");
            if (!isLandscape) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
        super.onBackPressed();
    }
}
