/*
 * Robolectric tests for VideoPlayerActivity, each run after signing in as "coach". Launched
 * through showRemoteVideo, the activity writes the URL into an iframe in an HTML page and loads it
 * into its WebView with JavaScript on. On back it finishes, requesting portrait unless the
 * intent's "isLandscape" extra was true. A missing "url" extra makes creation throw
 * IllegalArgumentException.
 */
package com.altarex.present.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.webkit.WebView;

import com.altarex.present.R;
import com.altarex.present.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {

    @Before
    public void setUp() {
        TestSupport.signIn("coach");
    }

    @Test
    public void playsTheVideoInAnIframeAndGoesBackUpright() {
        // As the profile's video thumbnail starts it.
        android.app.Activity caller = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        VideoPlayerActivity.showRemoteVideo(caller, "https://videos.example/embed/101-1?a=1&b=2");
        // The test reuses the intent the helper actually started, so the activity gets the same
        // extras the app would send.
        Intent intent = shadowOf(caller).getNextStartedActivity();
        VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        WebView web = activity.findViewById(R.id.web_view);
        assertTrue(web.getSettings().getJavaScriptEnabled());
        String page = shadowOf(web).getLastLoadData().data;
        // The query's "&" appears as "&amp;" inside src, so the URL is HTML-escaped when it is
        // written into the page.
        assertTrue(page, page.contains("<iframe") && page.contains("src=\"https://videos.example/embed/101-1?a=1&amp;b=2\""));
        assertEquals("text/html", shadowOf(web).getLastLoadData().mimeType);

        activity.onBackPressed();
        // With no "isLandscape" extra, back requests portrait before finishing.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aCallerInLandscapeKeepsItsOrientation() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class)
                .putExtra("url", "https://videos.example/embed/101-1").putExtra("isLandscape", true);
        VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        activity.onBackPressed();
        // With "isLandscape" true, back leaves the requested orientation unspecified, so the
        // caller's orientation is not forced.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
    }

    @Test
    public void withoutAUrlItRefusesToStart() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class);
        // Only create() is needed, so the missing-URL check fails during onCreate.
        assertThrows(IllegalArgumentException.class, () -> Robolectric.buildActivity(VideoPlayerActivity.class, intent).create());
    }
}
