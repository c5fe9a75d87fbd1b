/*
 * Runs MediaDetailActivity under Robolectric with a four-item media list: three images that share
 * one address, then one video. The tests check the pager's starting page, the action-bar title and
 * subtitle, the video's play and pause state, and the two share paths. setUp signs in and grants
 * storage permissions before any activity exists. open builds the intent the activity reads, with
 * the player name, the media list and the start position. The tests then inspect
 * activity.mediaViews, which is indexed by page position rather than by the order in which the
 * pager created its pages.
 */
package com.altarex.present.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.viewpager.widget.ViewPager;

import com.altarex.present.R;
import com.altarex.present.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class MediaDetailActivityTest {

    /**
     * The Robolectric application, used to build intents, grant permissions, reach the
     * DownloadManager and send broadcasts.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.signIn("coach");
        app = RuntimeEnvironment.getApplication();
        // The permissions are granted through the application shadow before any activity is built,
        // so the share tests run with storage access already held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Builds one media entry with the three keys the activity reads: url, mimeType (given as a
     * bare extension such as jpg or mp4) and date (month/day/year with 24-hour time).
     */
    private HashMap<String, String> media(String url, String mimeType, String date) {
        HashMap<String, String> media = new HashMap<>();
        media.put("url", url);
        media.put("mimeType", mimeType);
        media.put("date", date);
        return media;
    }

    /** Opens the pager as the conversation's media tap does (ConversationListingAdapter). */
    private MediaDetailActivity open(int start) throws Exception {
        // The order matters. Positions 0 to 2 are images and position 3 is the only video, so
        // open(3) lands on the video and swiping to page 2 reaches an image.
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        // The thread's picture, from the address the service gives it
        String picture = "https://api.example/media/sms/5003.jpg";
        list.add(media(picture, "jpg", "10/01/2026 09:15:00"));
        list.add(media(picture, "jpg", "10/02/2026 18:40:00"));
        list.add(media(picture, "jpg", "10/03/2026 07:05:00"));
        list.add(media("https://media.example/clip.mp4", "mp4", "10/04/2026 20:30:00"));
        // The list travels as a Serializable extra under "mediaURLs", and startPosition picks the
        // page the pager opens on.
        Intent intent = new Intent(app, MediaDetailActivity.class).putExtra("playerName", "Jordan Reyes")
                .putExtra("mediaURLs", list).putExtra("startPosition", start);
        // setup() drives create, start, resume and visible, so the pager has laid out its pages
        // before the activity is returned.
        MediaDetailActivity activity = Robolectric.buildActivity(MediaDetailActivity.class, intent).setup().get();
        TestSupport.waitFor(() -> true);
        return activity;
    }

    /**
     * Reads the subtitle TextView inside the action bar's custom view; the subtitle follows the
     * current page's date.
     */
    private static String subtitle(MediaDetailActivity activity) {
        return ((TextView) activity.getSupportActionBar().getCustomView().findViewById(R.id.subtitle_text_view)).getText().toString();
    }

    @Test
    public void aVideoStartedOnPlaysAndPausesWhenSwipedAway() throws Exception {
        MediaDetailActivity activity = open(3);
        ViewPager pager = activity.findViewById(R.id.media_view_pager);
        assertEquals(3, pager.getCurrentItem());
        assertEquals("Jordan Reyes", ((TextView) activity.getSupportActionBar().getCustomView().findViewById(R.id.title_text_view)).getText().toString());
        // The subtitle shows the entry's date as an abbreviated month, a two-digit day, then
        // 12-hour time with AM/PM; here it is the fourth entry's date.
        assertEquals("Oct 04, 8:30 PM", subtitle(activity));
        // The view of page 3 is the video, whatever order the pager made its pages in.
        VideoView video = (VideoView) activity.mediaViews.get(3);
        // START shows that the activity called start() on the VideoView of the page it opened on,
        // with no user tap.
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        assertEquals("https://media.example/clip.mp4", shadowOf(video).getVideoURIString());

        // Leaving the video page must pause it and move the subtitle to the third entry's date.
        pager.setCurrentItem(2);
        TestSupport.waitFor(() -> true);
        assertEquals(ShadowVideoView.PAUSE, shadowOf(video).getCurrentVideoState());
        assertEquals("Oct 03, 7:05 AM", subtitle(activity));
        // Page 2 holds an ImageView, so only the video entry gets a VideoView.
        assertTrue(activity.mediaViews.get(2) instanceof ImageView);
    }

    @Test
    public void theImageInViewIsShared() throws Exception {
        // Page 1 is the second image entry.
        MediaDetailActivity activity = open(1);
        ImageView image = (ImageView) activity.mediaViews.get(1);
        // Picasso hands finished images over in timed batches.
        TestSupport.waitFor(() -> {
            // Each poll advances the main looper by 250 ms so that delayed posts run, and polling
            // stops once the view holds a decoded BitmapDrawable.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(250));
            return image.getDrawable() instanceof BitmapDrawable;
        });

        // The picture goes into the media store (Robolectric needs java.io opened to the tests for it).
        shadowOf(activity).clickMenuItem(R.id.action_share_media);
        // getNextStartedActivity pops the chooser; the real share intent is wrapped inside it as
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().startsWith("content://media/"));
    }

    @Test
    public void aPictureThatDidNotLoadIsNotShared() throws Exception {
        // The test builds a single image entry and does not wait for any bitmap, so sharing must
        // start nothing while the view lacks a decoded image.
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        list.add(media("https://api.example/media/sms/0.jpg", "jpg", "10/01/2026 09:15:00"));
        Intent intent = new Intent(app, MediaDetailActivity.class).putExtra("playerName", "Jordan Reyes").putExtra("mediaURLs", list);
        MediaDetailActivity activity = Robolectric.buildActivity(MediaDetailActivity.class, intent).setup().get();
        TestSupport.waitFor(() -> true);
        shadowOf(activity).clickMenuItem(R.id.action_share_media);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aVideoIsDownloadedThenShared() throws Exception {
        // On the video page, sharing first queues a download instead of opening the chooser.
        MediaDetailActivity activity = open(3);
        shadowOf(activity).clickMenuItem(R.id.action_share_media);
        DownloadManager downloads = (DownloadManager) app.getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        // Exactly one request is queued, so a repeated tap path would show up here.
        assertEquals(1, shadowOf(downloads).getRequestCount());
        DownloadManager.Request request = null;
        // The request id is not returned to the test, so it probes ids 0 to 99 for the first
        // recorded request.
        for (long id = 0; request == null && id < 100; id++) {
            request = shadowOf(downloads).getRequest(id);
        }
        assertEquals(Uri.parse("https://media.example/clip.mp4"), shadowOf(request).getUri());
        // The download is titled with the player name passed in the intent.
        assertEquals("Jordan Reyes", shadowOf(request).getTitle().toString());

        // The completion broadcast reaches the activity's receiver, which only then opens the
        // chooser for the downloaded file.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        TestSupport.waitFor(() -> true);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", share.getType());
        // The shared stream ends in a fixed mp4 file name under a hidden folder, so the test
        // checks the path suffix, not the whole URI.
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/.AltaRex/altarex.mp4"));
    }
}
