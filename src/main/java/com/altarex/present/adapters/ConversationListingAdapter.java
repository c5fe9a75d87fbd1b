/*
 * Shows a conversation's text messages as RecyclerView rows, each either an incoming reply or an
 * outgoing message with its avatar, formatted date and a strip of photo or video thumbnails.
 * onBindViewHolder fills a row through setupConversationCell. When the top row is bound and the
 * adapter holds fewer messages than the total, it asks the hosting ConversationActivity to load
 * more. Media types come from determineMimeType, which can start a background DetermineMimeType
 * lookup whose completion rebinds every row. Tapping a thumbnail calls createMediaType to gather
 * every media item of the conversation and opens MediaDetailActivity at the tapped one.
 */
package com.altarex.present.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.altarex.present.R;
import com.altarex.present.activities.ConversationActivity;
import com.altarex.present.activities.MediaDetailActivity;
import com.altarex.present.models.TextMessage;
import com.altarex.present.utils.CircleTransformation;
import com.altarex.present.utils.Constants;
import com.heapanalytics.android.internal.HeapInternal;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConversationListingAdapter extends RecyclerView.Adapter<ConversationListingCell> {
    private final String LOG_TAG = ConversationListingAdapter.class.getSimpleName();
    private ArrayList<TextMessage> mTextMessages;
    private Context mContext;
    /**
     * Total number of messages in the conversation; while the list holds fewer, binding row 0
     * requests a reload. Stays 0 until setTotalMessages is called.
     */
    private int mTotalMessages;
    /**
     * Image address for incoming avatars; Picasso shows the player-type default image when loading
     * it fails.
     */
    private String mRecipientURL;
    /**
     * Resolved color ints for the rules warning and the message text, read once in the constructor
     * and used when building the rules HTML.
     */
    private int mRed;
    private int mDarkGray;
    /**
     * Incoming SMS ids of rows bound while their read flag is "No"; filled during binding and read
     * through getUnreadMessages.
     */
    private ArrayList<String> mUnreadMessages;
    /**
     * Index of the tapped media address in the list built by createMediaType; set there as a side
     * effect and read right afterwards as the start position.
     */
    private int clickedPosition;
    private String mPlayerName;
    private String mPlayerType;
    // The mime type lookup of each address without a known extension, started once.
    private HashMap<String, AsyncTask<String, String, String>> mMimeTypeLookups = new HashMap<>();

    /*
     Constructor for Conversation View
     */
    public ConversationListingAdapter(Context context, ArrayList<TextMessage> textMessages) {
        this.mTextMessages = textMessages;
        this.mContext = context;
        mUnreadMessages = new ArrayList<>();

        mRed = ContextCompat.getColor(mContext, R.color.red);
        mDarkGray = ContextCompat.getColor(mContext, R.color.dark_gray);
    }

    @Override
    public ConversationListingCell onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cell_conversation, parent, false);

        return new ConversationListingCell(view);
    }

    @Override
    public void onBindViewHolder(ConversationListingCell cell, final int position) {
        setupConversationCell(cell, position);

        // reload the conversation when at top of list and not all messages are loaded
        ConversationActivity conversationActivity = (ConversationActivity) mContext;
        // Reached only after the cast above, which requires the adapter's context to be a
        // ConversationActivity. For example, with 50 rows held and a total of 120, binding row 0
        // triggers a reload; with 120 of 120 it does not.
        if (position == 0 && getItemCount() != mTotalMessages) {
            conversationActivity.reloadConversation();
        }
    }

    /*
     * Public Methods
     */
    public String formatDate(String stringDate) {
        // Picks one of four formats by comparing the parsed date with now. The same day, week and
        // year gives "Today, " plus the short time; the same week and year gives weekday and time;
        // the same year gives weekday, date and time; anything else gives the date with the year.
        // A string that fails to parse is treated as now, so it shows as today.
        Date date = null;
        Date curDate = Calendar.getInstance().getTime();
        int curDay, curWeek, curYear, dateDay, dateWeek, dateYear;

        try {
            date = Constants.monthDateYearSecondsFormatter.parse(stringDate);
        } catch (ParseException pe) {
            Log.d(LOG_TAG, "Parse Exception: " + pe);
            date = curDate;
        }

        Calendar dateCal = Calendar.getInstance();
        dateCal.setTime((date != null) ? date : curDate);
        dateDay = dateCal.get(Calendar.DAY_OF_YEAR);
        dateWeek = dateCal.get(Calendar.WEEK_OF_YEAR);
        dateYear = dateCal.get(Calendar.YEAR);

        dateCal.setTime(curDate);
        curDay = dateCal.get(Calendar.DAY_OF_YEAR);
        curWeek = dateCal.get(Calendar.WEEK_OF_YEAR);
        curYear = dateCal.get(Calendar.YEAR);

        // For example, a message from two days ago in the current week fails the day check here
        // and takes the weekday-and-time branch.
        if (dateDay == curDay && dateWeek == curWeek && dateYear == curYear) {
            return "Today, " + Constants.shortTimeFormatter.format(date);
        } else if (dateWeek == curWeek && dateYear == curYear) {
            return Constants.weekdayTimeFormatter.format(date);
        } else if (dateYear == curYear) {
            return Constants.weekdayDateTimeFormatter.format(date);
        } else {
            return Constants.dateYearTimeFormatter.format(date);
        }
    }

    /**
     * Returns the field itself, so callers see ids added by later binds, and any change they make
     * affects the adapter's list.
     */
    public ArrayList<String> getUnreadMessages(){
        return mUnreadMessages;
    }

    /**
     * Flattens the media of all given messages into maps with "url", "mimeType" and "date" keys.
     * Messages keep their order, and within each message the media entries run from last to first.
     * The index of selectedURL is recorded in clickedPosition. For example, with messages holding
     * [a, b] and then [c], the result is b, a, c, and tapping a sets clickedPosition to 1. The
     * list must be non-empty and its first row must parse as an integer. If selectedURL matches
     * nothing, clickedPosition keeps its earlier value; if it matches twice, the later index wins.
     */
    private ArrayList<HashMap> createMediaType(ArrayList<TextMessage> textMessages, String selectedURL) {
        ArrayList<HashMap> mediaURLs = new ArrayList<>();

        // reverse the list unless it starts at row 0
        if (Integer.parseInt(textMessages.get(0).getRow()) != 0) {
            // A copy is reversed, so the adapter's own list keeps its order.
            textMessages = new ArrayList<>(textMessages);
            Collections.reverse(textMessages);
        }

        for (TextMessage message : textMessages) {

            // get array of all media urls
            JSONArray currentURLs = message.getMediaURLs();
            // Messages without media, or with an empty array, add nothing.
            boolean hasMedia = (currentURLs != null && currentURLs.length() > 0) ? true : false;

            if (hasMedia) {

                // loop backwards through the media urls
                for (int i = currentURLs.length() - 1; i >= 0; i--) {

                    try {
                        // get single media url object and determine date, mime type, and url
                        JSONObject jsonURL = (JSONObject) message.getMediaURLs().get(i);
                        // A message counts as incoming when its SMS id is neither null nor the
                        // text "null"; this picks the reply date over the create date.
                        boolean isIncoming = (message.getIncomingSmsID() != null && !message.getIncomingSmsID().equals("null"));
                        // The type may be a bare file extension, or null after a failed lookup, so
                        // the detail screen can receive those values too.
                        String mimeType = determineMimeType(jsonURL);
                        String url = jsonURL.getString("Url");
                        String date = isIncoming ? message.getReplyDate() : message.getCreateDate();

                        // if original selected url, note position in array
                        if (selectedURL.equals(url)) {
                            clickedPosition = mediaURLs.size();
                        }

                        // add item to list
                        HashMap<String, String> map = new HashMap<>();
                        map.put("url", url);
                        map.put("mimeType", mimeType);
                        map.put("date", date);
                        mediaURLs.add(map);

                    } catch (JSONException je) {
                        // A bad entry is skipped and the loop goes on, so every later entry's
                        // index shifts down by one.
                        Log.d(LOG_TAG, "JSONException: " + je);
                    }
                }
            }
        }

        return mediaURLs;
    }

    /**
     * Returns only the subtype or the file extension. For example, "image/jpeg" gives "jpeg", and
     * an empty MimeType with a Url ending in "clip.mp4" gives "mp4". Returns null on a JSON error
     * or a failed network lookup, and the extension while the lookup is still running.
     */
    private String determineMimeType(JSONObject jsonURL) {
        String mimeType = null;

        try {
            mimeType = jsonURL.getString("MimeType");

            if (mimeType.length() == 0) {
                String path = jsonURL.getString("Url");
                // Splitting on dots and taking the last piece gives the extension; an address with
                // no dot yields the whole address.
                String[] u = path.split("\\.");
                mimeType = u[u.length-1];

                // Only extensions outside the known image and video lists go to the network. The
                // lookup runs in the background; get() is called only once it has finished, and
                // the rows are bound again then.
                if (!Constants.IMAGE_TYPES.contains(mimeType) && !Constants.VIDEO_TYPES.contains(mimeType)) {
                    try {
                        String url = jsonURL.getString("Url");
                        if (!mMimeTypeLookups.containsKey(url)) {
                            mMimeTypeLookups.put(url, new DetermineMimeType().execute(url));
                        }
                        // For an extension outside both lists, this call returns that extension
                        // until the task finishes, and after that the fetched subtype or null.
                        if (mMimeTypeLookups.get(url).getStatus() == AsyncTask.Status.FINISHED) {
                            mimeType = mMimeTypeLookups.get(url).get();
                        }
                    } catch (InterruptedException | ExecutionException e) {
                        Log.d(LOG_TAG, "Exception: " + e);
                    }
                }
            } else {
                // A type without a slash is kept as it is; for example "jpeg" stays "jpeg".
                String[] u = jsonURL.getString("MimeType").split("/");
                if (u.length > 1) {
                    mimeType = u[1];
                }
            }
        } catch (JSONException e) {
            // On a missing key the method returns whatever it had set by then, which is null if
            // MimeType itself was absent.
            Log.d(LOG_TAG, "Json Exception");
        }

        return mimeType;
    }

    /**
     * Fills one recycled cell from the message at position. The visible side and the media strip
     * are set on every bind, because a reused cell keeps whatever the previous row set.
     */
    private void setupConversationCell(ConversationListingCell cell, int position) {
        TextMessage textMessage = mTextMessages.get(position);
        JSONArray mediaURLs = textMessage.getMediaURLs();
        boolean isIncoming = (textMessage.getIncomingSmsID() != null && !textMessage.getIncomingSmsID().equals("null"));
        // getError must be non-null; "1" marks a failed send, shown as an error avatar and a
        // resend prompt.
        boolean hasError = textMessage.getError().equals("1");
        boolean hasMedia = (mediaURLs != null && mediaURLs.length() > 0) ? true : false;
        // Besides a non-null incoming id, rules text counts only when it is not the text "null";
        // it is shown only in the outgoing branch.
        boolean hasRules = (textMessage.getIncomingSmsID() != null && !textMessage.getRulesMessage().equals("null"));

        // if unread message then add to array of unread message ids
        if (textMessage.getRead().equals("No")) {
            mUnreadMessages.add(textMessage.getIncomingSmsID());
        }

        // --- SET THE UI COMPONENTS ---

        // set the avatar
        if (hasError && !isIncoming) {
            // An outgoing message whose send failed shows the error icon in place of the coach
            // avatar.
            cell.avatarOutgoing.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.error));
        } else if (!isIncoming) {
            Picasso.get()
                    .load(R.drawable.default_coach)
                    .transform(new CircleTransformation())
                    .into(cell.avatarOutgoing);
        } else {
            // The fallback image is chosen from mPlayerType at bind time.
            final Drawable defaultImage = Constants.defaultProfileImage(mPlayerType, mContext, false);
            Picasso.get()
                    .load(mRecipientURL)
                    .error(defaultImage)
                    .fit()
                    .transform(new CircleTransformation())
                    .into(cell.avatarIncoming);
        }

        // show incoming or outgoing message
        if (isIncoming) {
            // Only one side is visible per row; both sides are set because the cell may have shown
            // the other side before.
            cell.getOutgoingView().setVisibility(View.GONE);
            cell.getIncomingView().setVisibility(View.VISIBLE);
            HeapInternal.suppress_android_widget_TextView_setText(cell.dateIncomingTextView, formatDate(textMessage.getReplyDate()));
            HeapInternal.suppress_android_widget_TextView_setText(cell.messageIncomingTextView, textMessage.getReplyMessage());
        } else {
            cell.getIncomingView().setVisibility(View.GONE);
            cell.getOutgoingView().setVisibility(View.VISIBLE);

            // message date
            if (hasError) {
                // A failed send replaces the date with a red resend prompt; the else branch
                // restores light gray, which a recycled cell needs.
                HeapInternal.suppress_android_widget_TextView_setText(cell.dateOutgoingTextView, "Tap to Resend");
                cell.dateOutgoingTextView.setTextColor(mContext.getResources().getColor(R.color.red));
            } else {
                HeapInternal.suppress_android_widget_TextView_setText(cell.dateOutgoingTextView, formatDate(textMessage.getCreateDate()));
                cell.dateOutgoingTextView.setTextColor(mContext.getResources().getColor(R.color.light_gray));
            }

            // message body
            String comment = textMessage.getComment();

            if (hasRules) {
                // The rules text sits in red above two line breaks, followed by the comment in
                // dark gray, and is rendered as HTML.
                String ruleBreakText = "<font color=" + mRed + ">" + textMessage.getRulesMessage() + "</font> <font color=" + mDarkGray + "><br><br>" + comment + "</font>";
                HeapInternal.suppress_android_widget_TextView_setText(cell.messageOutgoingTextView, Html.fromHtml(ruleBreakText));
            } else {
                HeapInternal.suppress_android_widget_TextView_setText(cell.messageOutgoingTextView, comment);
            }
        }

        // view containing photos/videos
        final int layoutType;
        if (isIncoming == true) {
            layoutType = R.id.incomingLinearLayout;
        } else {
            layoutType = R.id.outgoingLinearLayout;
        }
        // The media strip sits in the incoming or outgoing layout, matching the side shown above.
        LinearLayout layout = cell.itemView.findViewById(layoutType);

        // remove any views that may already be in the layout
        if (layout.getChildCount() > 0) {
            // A recycled cell still holds thumbnails from its previous row, so they are cleared
            // before this message's thumbnails are added.
            layout.removeAllViews();
        }

        // add media views to the layout
        if (hasMedia) {
            for (int i=0; i < textMessage.getMediaURLs().length(); i++) {

                // container for the image/video
                RelativeLayout rel = new RelativeLayout(mContext);

                // photo/video
                ImageButton imageView = new ImageButton(mContext);
                // Ids are the media index, so they repeat across rows and only tell entries apart
                // within one message.
                imageView.setId(i);
                imageView.setBackground(null);
                imageView.setPadding(0, 0, 0, 0);

                try {
                    JSONObject jsonURL = (JSONObject) textMessage.getMediaURLs().get(i);

                    // get mimetype
                    String mimeType = determineMimeType(jsonURL);
                    // Only outgoing videos get a thumbnail and play overlay; an incoming video
                    // falls to the placeholder below.
                    boolean isVideo = Constants.VIDEO_TYPES.contains(mimeType) && !isIncoming;

                    // set the image
                    final String mediaURL = jsonURL.get("Url").toString();
                    // Anything that is neither an image type nor a playable video, including an
                    // extension whose lookup is still pending, gets the static placeholder instead
                    // of a network load.
                    if (!Constants.IMAGE_TYPES.contains(mimeType) && !isVideo) {
                        imageView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.video_thumbnail));
                    } else {
                        // Videos load a thumbnail at the media address with "_thumb.jpg" appended;
                        // for example ".../clip.mp4" loads ".../clip.mp4_thumb.jpg".
                        String url = isVideo ? mediaURL + "_thumb.jpg" : mediaURL;
                        Picasso.get()
                                .load(url)
                                .fit()
                                .into(imageView);
                    }

                    // set up click listener
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // get list of all media urls and open to media detail
                            ArrayList mediaList = createMediaType(mTextMessages, mediaURL);
                            Intent mediaIntent = new Intent(mContext, MediaDetailActivity.class);
                            mediaIntent.putExtra("playerName", mPlayerName);
                            mediaIntent.putExtra("mediaURLs", mediaList);
                            mediaIntent.putExtra("startPosition", clickedPosition);
                            mContext.startActivity(mediaIntent);
                        }
                    });

                    // set up the layout parameters
                    RelativeLayout.LayoutParams viewParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);

                    imageView.setLayoutParams(viewParams);
                    // Changing the params object in place sizes the button; for example, at an
                    // xdpi of 320 both sides become 180 pixels.
                    imageView.getLayoutParams().height = convertPixelsToDisplayPixels(90);
                    imageView.getLayoutParams().width = convertPixelsToDisplayPixels(90);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);

                    rel.addView(imageView);

                    // add a play icon if playable video
                    if (isVideo) {
                        // add box around image to represent video
                        View lineView = new View(mContext);
                        lineView.setBackgroundColor(mContext.getResources().getColor(R.color.light_gray));
                        lineView.setAlpha(0.5f);
                        // This shares the thumbnail's params object, whose width and height are
                        // already set, so the translucent box covers the thumbnail exactly.
                        lineView.setLayoutParams(viewParams);
                        rel.addView(lineView);

                        // actual play icon
                        ImageView playImageView = new ImageView(mContext);
                        playImageView.setImageResource(R.drawable.play_button_filled);

                        RelativeLayout.LayoutParams playButtonParams = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);

                        // RelativeLayout.TRUE centres the play icon over the thumbnail.
                        playButtonParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        playImageView.setLayoutParams(playButtonParams);
                        playImageView.setScaleType(ImageView.ScaleType.FIT_XY);

                        rel.addView(playImageView);
                    }

                    // add the image/view parent to the main layout
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);

                    // Spacing between stacked thumbnails, scaled the same way as the thumbnail
                    // size.
                    layoutParams.bottomMargin = convertPixelsToDisplayPixels(10);
                    rel.setLayoutParams(layoutParams);
                    rel.requestLayout();
                    layout.addView(rel);

                } catch (JSONException je) {
                    // A bad media entry is skipped; its container is never added to the layout.
                    Log.d(LOG_TAG, "JSON Exception");
                }

            }
        }
    }

    /**
     * Opens the URL once, then reopens the URL the connection ended at and returns the
     * Content-Type subtype; for example, "video/mp4" gives "mp4". Returns null on any I/O error.
     * When it is done the rows are bound again, so they show what the lookup found.
     */
    private class DetermineMimeType extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            URL url = null;
            try {
                url = new URL(params[0]);
                URLConnection connection = url.openConnection();
                connection.connect();
                connection.getInputStream().close();
                // reconnect to the URL the first connection ended up at
                connection = connection.getURL().openConnection();
                connection.connect();
                // Parameters after the subtype stay in the result; for example "text/html;
                // charset=UTF-8" gives "html; charset=UTF-8".
                String type = connection.getContentType().split("/")[1];
                connection.getInputStream().close();
                return type;
            } catch (IOException e) {
                Log.d(LOG_TAG, "IO Exception: " + e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(String type) {
            // The result is ignored here. The rows rebind on a later layout pass, when
            // determineMimeType finds the task finished and reads the result through get().
            notifyDataSetChanged();
        }
    }

    /**
     * Scales by the screen's horizontal dpi over the default 160 dpi and rounds; for example, 90
     * at 480 xdpi gives 270.
     */
    private int convertPixelsToDisplayPixels(int pixels) {
        return Math.round((mContext.getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT) * pixels);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return (null != mTextMessages ? mTextMessages.size() : 0);
    }

    /*
     * Public methods
     */
    public void loadNewData(ArrayList<TextMessage> messageList) {
        // Replaces the list reference rather than its contents, then redraws every row. A later
        // bind of row 0 compares the new size with the total.
        mTextMessages = messageList;
        notifyDataSetChanged();
    }

    public void setTotalMessages(int messageCount) {
        mTotalMessages = messageCount;
    }

    public void setRecipientURL(String prospectURL) {
        this.mRecipientURL = prospectURL;
    }

    public void setPlayerName(String name) {
        mPlayerName = name;
    }

    public void setPlayerType(String type) {
        // Used only to pick the default image for incoming avatars.
        mPlayerType = type;
    }
}
