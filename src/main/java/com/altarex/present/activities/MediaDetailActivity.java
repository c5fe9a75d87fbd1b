/*
 * Shows a swipeable full-screen gallery of one player's images and videos and lets the user share
 * the one on screen. The media arrives as a list of maps with url, mimeType and date entries.
 * MediaPagerAdapter builds each page with insertImage or insertVideo and records the inner view in
 * mediaViews; the page-change listener uses that map to start a video on arrival and, through
 * preparePage, to pause the page being left. currentPosition, isImage and isVideo describe the
 * selected page and are read by setDate, shareMedia and deleteMedia. Sharing runs through
 * checkStoragePermission, shareMedia and, for videos, downloadVideo and the onComplete receiver,
 * with the temporary copy held in tempUri until deleteMedia removes it.
 */
package com.altarex.present.activities;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.altarex.present.R;
import com.altarex.present.utils.Constants;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.photoview.PhotoViewAttacher;

public class MediaDetailActivity extends BaseActivity {

    private String LOG_TAG = MediaDetailActivity.class.getSimpleName();

    ViewPager viewPager;
    ActionBar actionBar;
    View statusBar;
    /**
     * One map per pager position; values are read through toString(), so each entry only needs a
     * text form.
     */
    ArrayList<HashMap> media;
    /**
     * Position of the page treated as selected; set from the startPosition extra and replaced in
     * onPageSelected only after the old page has been prepared for leaving.
     */
    int currentPosition;

    /**
     * Kind of the selected page's media, taken from its mimeType; a type in neither Constants list
     * leaves both false, and then shareMedia builds and shares nothing.
     */
    boolean isImage;
    boolean isVideo;
    /**
     * Copy made for sharing: a MediaStore image Uri or the remote video Uri. While it is non-null,
     * shareMedia reuses it and deleteMedia has something to remove.
     */
    Uri tempUri;

    private String mPlayerName;
    /**
     * Request code matched in onRequestPermissionsResult to resume sharing after the permission
     * dialog.
     */
    private final int REQUEST_CODE_ASK_STORAGE = 1;
    private final String DATE = "date";
    private final String URL = "url";
    private final String MIME_TYPE = "mimeType";

    /**
     * Holds each page's image or video view by page position; a page created again replaces its
     * entry. Lookups check that the page's view has been created.
     */
    HashMap<Integer, Object> mediaViews;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_detail);

        // The player's name is used both as the action bar title and as the download title in
        // downloadVideo.
        mPlayerName = getExtras("playerName");

        // action bar shows the player's name and date media was posted
        actionBar = getSupportActionBar();
        View actionBarView = LayoutInflater.from(this).inflate(R.layout.action_bar_subtitle, null);
        actionBar.setCustomView(actionBarView);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        TextView playerNameTextView = (TextView) actionBarView.findViewById(R.id.title_text_view);
        final TextView mediaDateTextView = (TextView) actionBarView.findViewById(R.id.subtitle_text_view);
        playerNameTextView.setText(mPlayerName);
        actionBar.getCustomView();

        statusBar = getWindow().getDecorView();

        // media data in an ArrayList
        media = (ArrayList<HashMap>) getIntent().getSerializableExtra("mediaURLs");
        mediaViews = new HashMap<>(); // media (image or video) views

        currentPosition = getIntent().getExtras().getInt("startPosition");
        if(currentPosition == 0) { // only do this the first time we load, after that we instantiate before coming back
            setDate(mediaDateTextView);
        }

        // Sets the type flags for the start page before any pager callback, so the share menu
        // works on the first page too.
        String mimeType = getMediaValueForKeyAtPosition(MIME_TYPE, currentPosition);
        isImage = Constants.IMAGE_TYPES.contains(mimeType);
        isVideo = Constants.VIDEO_TYPES.contains(mimeType);

        viewPager = (ViewPager) findViewById(R.id.media_view_pager);
        final ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // currentPosition still names the page being left at this point, so it must be
                // prepared before being overwritten below.
                if(position != currentPosition) {
                    preparePage(currentPosition);
                }

                currentPosition = position;
                // Swiping brings back the action bar and status bar that a tap on an image may
                // have hidden.
                if(!actionBar.isShowing()) {
                    statusBar.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    actionBar.show();
                }
                setDate(mediaDateTextView);

                String mimeType = getMediaValueForKeyAtPosition(MIME_TYPE, position);
                isImage = Constants.IMAGE_TYPES.contains(mimeType);
                isVideo = Constants.VIDEO_TYPES.contains(mimeType);

                // Starts the video on arrival. The key check skips pages whose view has not been
                // created yet.
                if(isVideo && mediaViews.containsKey(position)) {
                    ((VideoView) mediaViews.get(position)).start();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };

        viewPager.setOnPageChangeListener(mOnPageChangeListener);
        viewPager.setAdapter(new MediaPagerAdapter());
        // Posted so it runs after the pager has laid out its first pages, when mediaViews can hold
        // the start page's view and a video there can begin; it also sets the date and type flags
        // for the current page.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                mOnPageChangeListener.onPageSelected(viewPager.getCurrentItem());
            }
        });
    }

    /*
        Pauses video before user leaves page and deletes temporary shared media
     */
    private void preparePage(int position) {
        // Called before onPageSelected updates isImage and isVideo, so deleteMedia below still
        // sees the type of the page being left, while the video check reads the page's own
        // mimeType.
        String mimeType = getMediaValueForKeyAtPosition(MIME_TYPE, position);
        boolean currentIsVideo = Constants.VIDEO_TYPES.contains(mimeType);

        // pauses video before going to next view page
        if(currentIsVideo && mediaViews.containsKey(position)) {
            VideoView currentVideo = ((VideoView) mediaViews.get(position));
            currentVideo.pause();
            // Rewinding means the video plays from the start when onPageSelected starts it again
            // on return.
            currentVideo.seekTo(0);
            currentVideo.clearFocus();
        }

        // delete the media that was prepared for sharing
        deleteMedia();
    }

    public String getMediaValueForKeyAtPosition(String key, int position) {
        // Returns the entry's text, or an empty string when position is past the end; for example,
        // with 3 items, position 3 gives "". A negative position is not checked.
        return (position < media.size()) ? media.get(position).get(key).toString() : "";
    }

    public void setDate(TextView textView) {
        // set posted date
        String formattedDate = getMediaValueForKeyAtPosition(DATE,currentPosition);
        try {
            // Converts a date in monthDateYearSecondsFormatter's form to monthDateTimeFormatter's
            // form.
            formattedDate = Constants.monthDateTimeFormatter.format(Constants.monthDateYearSecondsFormatter.parse(getMediaValueForKeyAtPosition(DATE,currentPosition)));
        } catch (ParseException e) {
            Log.d(LOG_TAG, "Parse Exception: " + e);
        }
        textView.setText(formattedDate);
    }

    private LinearLayout insertImage(String url) {
        // the image is shown here after asynchronously fetching it
        final ImageView imageView = new ImageView(this);
        // Zooming and tap handling are attached only after Picasso has loaded the image; a failed
        // load leaves a plain ImageView that ignores taps.
        Callback mCallback = new Callback() {
            @Override
            public void onSuccess() {
                PhotoViewAttacher photoAttacher = new PhotoViewAttacher(imageView);
                photoAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                    @Override
                    public void onViewTap(View arg0, float arg1, float arg2) {
                        // Each tap toggles full screen by hiding or showing the action bar
                        // together with the status bar.
                        if (actionBar.isShowing()) {
                            statusBar.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                            actionBar.hide();
                        } else {
                            statusBar.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                            actionBar.show();
                        }
                    }
                });
            }

            @Override
            public void onError(Exception e) {
            }
        };

        // fit() scales the image to the view's measured size, so the load waits until the view has
        // been laid out.
        Picasso
            .get()
            .load(url)
            .fit()
            .into(imageView, mCallback);

        imageView.setLayoutParams(new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.FILL_PARENT,
            LinearLayout.LayoutParams.FILL_PARENT)
        );

        // The image must stay the wrapper's first child, because instantiateItem records
        // getChildAt(0) as the page's view.
        LinearLayout scrollView = new LinearLayout(this);
        scrollView.setOrientation(LinearLayout.VERTICAL);
        scrollView.setLayoutParams(new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.FILL_PARENT,
            LinearLayout.LayoutParams.FILL_PARENT));
        scrollView.addView(imageView);

        return scrollView;
    }

    private LinearLayout insertVideo(String url) {
        VideoView videoView = new VideoView(this);
        videoView.setLayoutParams(new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.FILL_PARENT,
            LinearLayout.LayoutParams.FILL_PARENT)
        );

        // The VideoView must stay the first child, as instantiateItem records getChildAt(0) and
        // the listener casts it to VideoView.
        LinearLayout scrollView = new LinearLayout(this);
        scrollView.setOrientation(LinearLayout.VERTICAL);
        scrollView.setLayoutParams(new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.FILL_PARENT,
            LinearLayout.LayoutParams.FILL_PARENT));
        scrollView.addView(videoView);

        // A bad URL is only logged. The view is still kept for its page.
        try {
            MediaController mc = new MediaController(this);
            // The controller's playback buttons are anchored to this page's video.
            mc.setAnchorView(videoView);
            Uri video = Uri.parse(url);
            videoView.setMediaController(mc);
            videoView.setVideoURI(video);
        } catch (Exception e) {
            Log.e("Error playing video: ", e.getMessage());
        }

        return scrollView;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_media_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // Sharing goes through the permission check first; shareMedia runs now if both storage
        // permissions are held, or later from onRequestPermissionsResult.
        if(id == R.id.action_share_media) {
            checkStoragePermission();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Registered by downloadVideo and unregistered on its first broadcast, so each registration
     * opens the chooser once, or at destroy when no broadcast came. The file path must match the
     * destination set in downloadVideo.
     */
    boolean onCompleteRegistered;
    BroadcastReceiver onComplete=new BroadcastReceiver() {
        public void onReceive(Context ctxt, Intent intent) {
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);

            Uri videoUri = Uri.fromFile(new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "/.AltaRex/altarex.mp4")
            );
            share.putExtra(Intent.EXTRA_STREAM, videoUri);
            share.setType("video/*");
            startActivity(Intent.createChooser(share, "Share Media"));

            // Unregistered inside its own callback so one download opens one chooser; the flag
            // tells onDestroy there is nothing left to remove.
            unregisterReceiver(onComplete);
            onCompleteRegistered = false;
        }
    };

    private void shareMedia() {
       // An existing copy is reused; tempUri is cleared only by deleteMedia, so repeated shares on
       // one page before a page change or resume use the first copy.
       if(tempUri == null) {
           String mediaURL = getMediaValueForKeyAtPosition(URL, currentPosition);
           // only images need to be converted into a URI, and only one that has loaded
           if (isImage && mediaViews.containsKey(currentPosition) && ((ImageView) mediaViews.get(currentPosition)).getDrawable() != null) {
               // The bitmap Picasso loaded into the view is inserted into MediaStore with the URL
               // as its title, giving a content Uri that the receiving app can read.
               Bitmap bitmap = ((BitmapDrawable) ((ImageView) mediaViews.get(currentPosition)).getDrawable()).getBitmap();
               String bitmapPath = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, mediaURL, null);
               tempUri = Uri.parse(bitmapPath);

           } else if (isVideo) {
               // video is downloaded before it is shared
               tempUri = Uri.parse(mediaURL);
           }
        }

        if(tempUri != null) {
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);

            // Images go to the chooser right away; videos are downloaded first and shared from
            // onComplete once the download finishes.
            if(isImage) {
                share.putExtra(Intent.EXTRA_STREAM, tempUri);
                share.setType("image/*");
                startActivity(Intent.createChooser(share, "Share Media"));

            } else if(isVideo) {
                downloadVideo(tempUri);
            }
        }
    }

    private void checkStoragePermission() {
        List<String> permissions = new ArrayList<>();
        addPermission(permissions, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        addPermission(permissions, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // request the missing storage permissions
        if(permissions.size() > 0) {
            ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]), REQUEST_CODE_ASK_STORAGE);
        } else {
            // already have permission
            shareMedia();
        }
    }

    /**
     * Adds the permission to the list when it is not granted and then reports whether a rationale
     * should be shown; returns true when it is already granted.
     */
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            // Check for Rationale Option
            return ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
        }
        return true;
    }

    // Received permissions
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Both permissions start as currently checked, then the dialog's results overwrite them,
        // so each one ends up with its latest state.
        switch(requestCode) {
            case REQUEST_CODE_ASK_STORAGE: {
                Map<String, Integer> perms = new HashMap<>();
                // Initial: as they stand, for a permission missing from the results
                perms.put(android.Manifest.permission.READ_EXTERNAL_STORAGE, ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE));
                perms.put(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE));

                // Fill with results
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);

                // Check for storage permissions
                if (perms.get(android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && perms.get(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    // Both storage permissions must be granted; a partial grant or a denial shares
                    // nothing.
                    shareMedia();

                } else {
                    // storage permission was denied
                    return;
                }
            }
            break;

            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    // init the download for the video that will be shared
    private void downloadVideo(Uri mediaUri) {
        // The date text becomes the download's description and the player's name its title, as
        // shown in the download notification.
        DownloadManager.Request request = new DownloadManager.Request(mediaUri);
        request.setDescription(getMediaValueForKeyAtPosition(DATE,currentPosition));
        request.setTitle(mPlayerName);

        request.allowScanningByMediaScanner();
        // The destination must match the file that onComplete shares and deleteMedia removes.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/.AltaRex/altarex.mp4");

        // get download service and enqueue file
        DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        manager.enqueue(request);
        // Registered after enqueuing and flagged so that onDestroy can unregister it if no
        // completion broadcast arrives.
        registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        onCompleteRegistered = true;
    }

    private void deleteMedia() {
        if(tempUri != null) {
            // deletes image or downloaded video copy
            if(isImage) {
                // Deleting the MediaStore row removes the image inserted by shareMedia.
                getContentResolver().delete(tempUri,null, null);
            } else if(isVideo) {
                // Without write permission the downloaded file is left in place, but tempUri is
                // still cleared below.
                if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    // delete video from downloads
                    File video = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),"/.AltaRex/altarex.mp4");
                    video.delete();
                }
            }
            // Clearing it makes shareMedia build a fresh copy for the next share.
            tempUri = null;
        }
    }

    @Override
    public void onResume() {
        // Runs when returning from the share chooser and also on first start, when tempUri is
        // still null and nothing happens.
        super.onResume();
        // removes temporary downloaded or inserted media
        deleteMedia();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The flag prevents unregistering a receiver that was never registered or has already
        // removed itself, which would throw IllegalArgumentException.
        if (onCompleteRegistered)
            unregisterReceiver(onComplete);
    }

    public class MediaPagerAdapter extends PagerAdapter {

        /**
         * Lets finishUpdate jump to currentPosition only on the first update pass, so later passes
         * leave the user's swipes alone.
         */
        boolean finished;

        @Override
        public int getCount() {
            return media.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is the wrapper LinearLayout itself, so the view and the object are
            // the same instance.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Reads the type per position rather than using isImage and isVideo, which describe
            // only the selected page.
            String url = getMediaValueForKeyAtPosition(URL, position);
            String mimeType = getMediaValueForKeyAtPosition(MIME_TYPE, position);
            boolean mediaIsImage = Constants.IMAGE_TYPES.contains(mimeType);
            boolean mediaIsVideo = Constants.VIDEO_TYPES.contains(mimeType);

            LinearLayout scrollView = null;
            if(mediaIsImage) {
                scrollView = insertImage(url);
            } else if(mediaIsVideo) {
                scrollView = insertVideo(url);
            }

            // A type in neither list gives null: nothing is added to the container and no view is
            // recorded for that position.
            if(scrollView != null) {
                container.addView(scrollView);
                // Records the ImageView or VideoView, which the page listener and shareMedia cast
                // back to their types.
                mediaViews.put(position, scrollView.getChildAt(0));
            }

            return scrollView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The removed view stays in mediaViews until its page is created again.
            container.removeView((LinearLayout) object);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            if(!finished) {
                finished = true;
                // Moves to the start position only once the adapter has created its first pages.
                viewPager.setCurrentItem(currentPosition);
            }
        }
    }

    private String getExtras(String key) {
        // Reads a string extra from the launching intent.
        return getIntent().getExtras().getString(key);
    }

}
