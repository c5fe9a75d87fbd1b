/*
 * Binds a mixed list of profile items to RecyclerView rows: traits, ratings, videos, key stats and
 * plain text messages. getItemViewType maps each item's exact class to a number from 0 to 4,
 * onCreateViewHolder inflates the matching cell, and onBindViewHolder casts the item back and
 * fills that holder. Trait values can become tappable links: setTextViewHTML turns HTML anchors
 * into spans, and makeLinkClickable swaps each span for one whose tap sends email, calls, opens a
 * URL or opens a map, going by the prefix of the href. The pixel margin and display metrics are
 * cached when holders are created and read later when rows are bound.
 */
package com.altarex.present.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.altarex.present.R;
import com.altarex.present.activities.ProfileActivity;
import com.altarex.present.activities.VideoPlayerActivity;
import com.altarex.present.models.KeyStat;
import com.altarex.present.models.PlayerTrait;
import com.altarex.present.models.Rating;
import com.altarex.present.models.Video;
import com.altarex.present.utils.Constants;
import com.altarex.present.utils.URLSpanNoUnderline;
import com.heapanalytics.android.internal.HeapInternal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayerTraitAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final String LOG_TAG = "PlayerTraitAdapter";

    /**
     * Items of several classes in display order; the class of each item picks its row type. A null
     * list gives zero rows.
     */
    private List<Object> mPlayerTrait;
    private Context mContext;
    private String mAddress;
    private boolean mIsContact;
    /**
     * Assigned only when a video holder is inflated; video binding reads it, so it relies on a
     * video holder having been created first.
     */
    private DisplayMetrics displayMetrics;
    /**
     * 16dp in pixels, set when a rating or video holder is inflated; rating rows use it as
     * padding.
     */
    private int margin;

    // region Overrides
    public PlayerTraitAdapter(boolean isContact, List<Object> playerTrait, Context context, String address) {
        mIsContact = isContact;
        mPlayerTrait = playerTrait;
        mContext = context;
        mAddress = address;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // These numbers must match getItemViewType; any other number gives a null holder.
        switch (viewType) {
            case 0:
                RelativeLayout playerProfileRelativeLayout = (RelativeLayout ) LayoutInflater
                        .from(viewGroup.getContext())
                        .inflate(R.layout.cell_player_profile, viewGroup, false);

                return new ViewHolderTrait(playerProfileRelativeLayout);

            case 1:
                margin = Constants.densityPixelsToPixels(mContext, 16);
                RelativeLayout ratingRelativeLayout = (RelativeLayout) LayoutInflater
                        .from(viewGroup.getContext())
                        .inflate(R.layout.cell_rating, viewGroup, false);

                return new ViewHolderRating(ratingRelativeLayout);

            case 2:
                Resources resources = mContext.getResources();
                displayMetrics = resources.getDisplayMetrics();
                margin = Constants.densityPixelsToPixels(mContext, 16);


                RelativeLayout videoRelativeLayout = (RelativeLayout ) LayoutInflater
                        .from(viewGroup.getContext())
                        .inflate(R.layout.cell_video, viewGroup, false);

                return new ViewHolderVideo(videoRelativeLayout);

            case 3:
                RelativeLayout measurableLayout = (RelativeLayout) LayoutInflater
                        .from(viewGroup.getContext())
                        .inflate(R.layout.cell_key_stat, viewGroup, false);

                return new PlayerTraitAdapter.ViewHolderKeyStat(measurableLayout);

            case 4:
                RelativeLayout messageContainer = (RelativeLayout) LayoutInflater
                        .from(viewGroup.getContext())
                        .inflate(R.layout.cell_empty_state, viewGroup, false);

                return new PlayerTraitAdapter.ViewHolderEmptyState(messageContainer);

            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

        // Items are told apart by exact class equality, not instanceof, in the same order as
        // getItemViewType.
        Object item = mPlayerTrait.get(position);

        if (item.getClass().equals(PlayerTrait.class)) {
            ViewHolderTrait traitViewHolder = (ViewHolderTrait) viewHolder;
            PlayerTrait playerTrait = (PlayerTrait) mPlayerTrait.get(position);

            // Visibility is set in both branches because holders are recycled and may still show a
            // previous row's state.
            if (Constants.isNull(playerTrait.getFieldName())) {
                traitViewHolder.headingTextView.setVisibility(View.GONE);
            } else {
                traitViewHolder.headingTextView.setVisibility(View.VISIBLE);
                HeapInternal.suppress_android_widget_TextView_setText(traitViewHolder.headingTextView, playerTrait.getFieldName());
            }

            // Hidden on every bind; only lastEmailImage shows it again.
            traitViewHolder.traitImageView.setVisibility(View.GONE);

            String fieldValue = playerTrait.getAnswer();

            // With no answer and no links the value is cleared, so a recycled row shows no old
            // text.
            if (Constants.isNull(fieldValue) && playerTrait.getLinks() == null) {
                HeapInternal.suppress_android_widget_TextView_setText(traitViewHolder.valueTextView, "");
            } else {
                String fieldName = playerTrait.getFieldName();

                if (fieldName != null && fieldName.equals("Last Email")) {
                    /**
                     * Special case for 'Last Email'. Possible scan values:
                     * 2: Unopened Email
                     * 1: Opened Email
                     * 0: Bounced Email
                     * 5: Unsubscribed
                     */

                    String scanValue = playerTrait.getAnswer();

                    lastEmailImage(scanValue, traitViewHolder);

                } else {
                    String component = "";

                    // A href prefix is built only when there are no links. Checks run in order:
                    // field name "Email Address", field type "L", a phone-number pattern, then an
                    // address field ID; the first match wins.
                    if (playerTrait.getLinks() == null) {
                        if ("Email Address".equals(fieldName)) {
                            component = "Email" + "-" + fieldValue;
                        } else if (playerTrait.getFieldType().equals("L")) {
                            component = "Link" + "-" + fieldValue;
                        } else if (isPhoneNumber(fieldValue)) {
                            component = "Phone" + "-" + fieldValue;
                        } else if (isAddressComponent(playerTrait.getGeneralID())) {
                            // For address fields the href carries mAddress, while the visible link
                            // text is still the field's own answer.
                            component = "Address" + "-" + mAddress;
                        }
                    }

                    // For example, a phone answer "123.456.7890" becomes an anchor with href
                    // "Phone-123.456.7890" and that number as its text.
                    if (component.length() > 0) {
                        String anchor = "<a href='" + component + "'>" + fieldValue + "</a>";
                        setTextViewHTML(traitViewHolder.valueTextView, anchor);
                    } else if (playerTrait.getLinks() != null) {
                        /*
                         * Links are objects with either "URL", "Name" and "Notes"
                         * or "PressLink", "PressTitle" and "PressNote" keys.
                         */
                        String links = "";

                        // Each link becomes an anchor whose href starts with "Link-", followed by
                        // " - notes" when notes are set. Only the last entry has no trailing
                        // "<br>", so two entries give two lines.
                        for (int ix = 0; ix < playerTrait.getLinks().length(); ix++) {
                            boolean notLast = ix != playerTrait.getLinks().length() - 1;
                            try {
                                JSONObject link = playerTrait.getLinks().getJSONObject(ix);
                                boolean hasURL = link.has("URL");
                                String url = link.getString(hasURL ? "URL" : "PressLink");
                                String linkName = link.getString(hasURL ? "Name" : "PressTitle");
                                String notes = link.getString(hasURL ? "Notes" : "PressNote");
                                notes = Constants.isNull(notes) ? "" : " - " + notes;
                                links += "<a href='Link-" + url + "'>" + linkName + "</a>" + notes + (notLast ? "<br>" : "");
                            } catch (JSONException e) {
                                Log.e(LOG_TAG, "JSON Exception: " + e);
                            }
                        }

                        setTextViewHTML(traitViewHolder.valueTextView, links);
                    } else {
                        HeapInternal.suppress_android_widget_TextView_setText(traitViewHolder.valueTextView, fieldValue);
                    }
                }
            }

        } else if (item.getClass().equals(Rating.class)) {
            Rating rating = (Rating) mPlayerTrait.get(position);
            ViewHolderRating ratingViewHolder = (ViewHolderRating) viewHolder;

            String coachName = rating.getCoachName();
            boolean isCoachName = !Constants.isNull(coachName);
            // Top padding is added only when a coach name is shown; the other sides always get the
            // margin.
            ratingViewHolder.ratingContainerLayout.setPadding(margin, isCoachName ? margin : 0, margin, margin);
            // The coach ID is compared with the saved "coachID" preference, which reads as "" when
            // it is unset.
            boolean currentCoach = rating.getCoachID().equals(getSavedPreferenceData("coachID"));

            if (isCoachName) {
                HeapInternal.suppress_android_widget_TextView_setText(ratingViewHolder.coachNameTextView, coachName);
                ratingViewHolder.coachNameTextView.setVisibility(View.VISIBLE);
            } else {
                ratingViewHolder.coachNameTextView.setVisibility(View.GONE);
            }

            HeapInternal.suppress_android_widget_TextView_setText(ratingViewHolder.titleTextView, rating.getRatingName());
            // The value must be a numeric string; parseInt throws on anything else. Zero is shown
            // as "NR".
            int ratingValue = Integer.parseInt(rating.getRatingValue());
            HeapInternal.suppress_android_widget_TextView_setText(ratingViewHolder.valueTextView, ratingValue == 0 ? "NR" : Integer.toString(ratingValue));

            int resourceID;

            // Values 1 to 5 pick a green slider for the saved coach and a gray one for others. For
            // example, 3 from another coach gives the gray 3 image. Zero and any value out of
            // range use the zero image.
            switch (ratingValue) {
                case 0:
                    resourceID = R.drawable.rating_value_0;
                    break;
                case 1:
                    resourceID = currentCoach ? R.drawable.rating_green_value_1 : R.drawable.rating_gray_value_1;
                    break;
                case 2:
                    resourceID = currentCoach ? R.drawable.rating_green_value_2 : R.drawable.rating_gray_value_2;
                    break;
                case 3:
                    resourceID = currentCoach ? R.drawable.rating_green_value_3 : R.drawable.rating_gray_value_3;
                    break;
                case 4:
                    resourceID = currentCoach ? R.drawable.rating_green_value_4 : R.drawable.rating_gray_value_4;
                    break;
                case 5:
                    resourceID = currentCoach ? R.drawable.rating_green_value_5 : R.drawable.rating_gray_value_5;
                    break;
                default:
                    resourceID = R.drawable.rating_value_0;
            }

            ratingViewHolder.sliderImageView.setBackground(ContextCompat.getDrawable(mContext, resourceID));
        } else if (item.getClass().equals(Video.class)) {
            final Video video = (Video) mPlayerTrait.get(position);
            ViewHolderVideo videoViewHolder = (ViewHolderVideo) viewHolder;

            /*
             ** Set video thumbnail layout parameters
             */
            Resources resources = mContext.getResources();
            // In landscape the height is used, so the thumbnail keeps the screen's short side as
            // its width.
            int orientation = resources.getConfiguration().orientation;
            int deviceWidth = orientation == Configuration.ORIENTATION_PORTRAIT ? displayMetrics.widthPixels : displayMetrics.heightPixels;
            // For example, 1080 pixels at density 3.0 gives 360 dp.
            float thumbnailWidth = deviceWidth / displayMetrics.density;


            // The dp width goes back through densityPixelsToPixels for the layout size. The height
            // is fixed at 200 before conversion.
            RelativeLayout.LayoutParams thumbnailImageLayoutParams = new RelativeLayout.LayoutParams(Constants.densityPixelsToPixels(mContext, (int) thumbnailWidth), Constants.densityPixelsToPixels(mContext, 200));

            // The thumbnail sits below the title and is centred in its parent.
            thumbnailImageLayoutParams.addRule(RelativeLayout.BELOW, R.id.title_text_view);
            thumbnailImageLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            /*
             ** Add bottom padding when the next item exists and is not a video.
             */
            if (position + 1 < mPlayerTrait.size() ? !mPlayerTrait.get(position + 1).getClass().equals(Video.class) : false) {
                // The bottom padding is set in both branches so that a recycled holder doesn't
                // keep a previous row's padding. The last row, and a video followed by another
                // video, get none.
                videoViewHolder.videoThumbnailView.setPadding(videoViewHolder.videoThumbnailView.getPaddingLeft(), videoViewHolder.videoThumbnailView.getPaddingTop(), videoViewHolder.videoThumbnailView.getPaddingRight(), Constants.densityPixelsToPixels(mContext, 12));
            } else {
                videoViewHolder.videoThumbnailView.setPadding(videoViewHolder.videoThumbnailView.getPaddingLeft(), videoViewHolder.videoThumbnailView.getPaddingTop(), videoViewHolder.videoThumbnailView.getPaddingRight(), 0);
            }

            videoViewHolder.videoThumbnailView.setLayoutParams(thumbnailImageLayoutParams);

            /*
             ** End setting video thumbnail layout parameters
             */

            String date = video.getDate();

            String location = video.getLocation();
            boolean isLocation = !Constants.isNull(location);

            // The parsed date is formatted and upper-cased; one that doesn't parse is shown as sent.
            // " - location" is appended only when a location is present.
            String dateLoc = (video.formatRawDate(date) == null ? date : Constants.timeDateYearFormatter.format(video.formatRawDate(date)).toUpperCase()) + (isLocation ? " - " + location : "");
            HeapInternal.suppress_android_widget_TextView_setText(videoViewHolder.dateLocationTextView, dateLoc);

            String providerTitle = providerNameFromSource(video.getVideoSource());
            // For example, source "CoachPacket" with title "Game" gives "Coach Packet" in orange
            // and " - Game" in black. An unknown source leaves just the title.
            String title = (providerTitle.length() > 0 ? " - " : "") + video.getTitle();
            String videoTitle = "<font color=" + ContextCompat.getColor(mContext, R.color.orange) + ">" + providerTitle + "</font> <font color=" + ContextCompat.getColor(mContext, R.color.black) + ">" + title + "</font>";
            HeapInternal.suppress_android_widget_TextView_setText(videoViewHolder.titleTextView, Html.fromHtml(videoTitle));
            videoViewHolder.videoThumbnailView.setVisibility(View.VISIBLE);

            // A new listener is set on every bind, so a tap plays the link of the video now bound
            // to this row.
            videoViewHolder.videoThumbnailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HeapInternal.capture_android_view_View_OnClickListener_onClick(view);
                    VideoPlayerActivity.showRemoteVideo(mContext, video.getLink());
                }
            });
        } else if (item.getClass().equals(KeyStat.class)) {
            KeyStat keyStat = (KeyStat) mPlayerTrait.get(position);
            PlayerTraitAdapter.ViewHolderKeyStat keyStatHolder = (PlayerTraitAdapter.ViewHolderKeyStat) viewHolder;

            HeapInternal.suppress_android_widget_TextView_setText(keyStatHolder.measurableLabelTextView, keyStat.getStatLabel());
            HeapInternal.suppress_android_widget_TextView_setText(keyStatHolder.measurableValueTextView, keyStat.getStatValue());

            // INVISIBLE rather than GONE keeps the badge's space, so the layout doesn't shift.
            keyStatHolder.verifiedImageView.setVisibility(keyStat.isNcsaVerified() ? View.VISIBLE : View.INVISIBLE);
        } else {
            // Any item of another class is taken to be a String message, matching view type 4.
            String message = (String) mPlayerTrait.get(position);
            PlayerTraitAdapter.ViewHolderEmptyState emptyStateHolder = (PlayerTraitAdapter.ViewHolderEmptyState) viewHolder;

            HeapInternal.suppress_android_widget_TextView_setText(emptyStateHolder.textView, message);
        }
    }

    /**
     * Maps known video sources to display labels; any other source gives "", which drops the " - "
     * separator from the title.
     */
    private String providerNameFromSource(String source) {
        switch (source) {
            case "NCSA":
                return "NCSA";
            case "CoachPacket":
                return "Coach Packet";
            case "Recruit Spot":
                return "Recruit Spot";
            default:
                return "";
        }
    }

    /**
     * Sets the trait image and value text from the scan value. Opened and unopened show only an
     * image, with empty text. Bounced and unsubscribed show an image and an explanation. Any other
     * value shows "NA" with no image.
     */
    private void lastEmailImage(String scanValue, PlayerTraitAdapter.ViewHolderTrait traitViewHolder) {
        Drawable drawable = null;
        String value = "";

        switch (scanValue) {
            case "2":
                /*
                 ** Unopened Email
                 */
                drawable = ContextCompat.getDrawable(mContext, R.drawable.unopened_email_envelope);
                break;
            case "1":
                /*
                 ** Opened Email
                 */
                drawable = ContextCompat.getDrawable(mContext, R.drawable.open_email_envelope_without_count);
                break;
            case "0":
                /*
                 ** Bounced Email
                 */
                drawable = ContextCompat.getDrawable(mContext, R.drawable.bounced_email);
                value = "The last email to this person bounced. Please update the email address to send again.";
                break;
            case "5":
                /*
                 ** Unsubscribed email
                 */
                drawable = ContextCompat.getDrawable(mContext, R.drawable.unsubscribed);
                value = "This person unsubscribed from receiving emails.";
                break;
            default:
                value = "NA";
                break;
        }

        // With no drawable the image stays hidden, as set earlier in the bind.
        if (drawable != null) {
            traitViewHolder.traitImageView.setVisibility(View.VISIBLE);
            traitViewHolder.traitImageView.setImageDrawable(drawable);
        }

        HeapInternal.suppress_android_widget_TextView_setText(traitViewHolder.valueTextView, value);
    }

    private boolean isPhoneNumber(String fieldValue) {
        // Finds 3+3+4 digits with optional dots anywhere in the text. For example, "123.456.7890"
        // and "1234567890" match, but "123-456-7890" does not.
        Pattern p = Pattern.compile("\\b\\d{3}[.]?\\d{3}[.]?\\d{4}\\b");
        Matcher m = p.matcher(fieldValue);

        return m.find();
    }

    private boolean isAddressComponent(String fieldID) {
        // The address field IDs differ for contacts and non-contacts; for example, "-11" counts
        // only when mIsContact is true.
        List<String> components = new ArrayList<>(mIsContact ? Arrays.asList("-9", "-11", "-12", "-13") : Arrays.asList("-4", "-6", "-7", "-8"));
        return components.contains(fieldID);
    }

    private Uri prependURL(String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }

        return Uri.parse(url);
    }

    /**
     * Replaces one URLSpan with a clickable span over the same range and with the same flags.
     * Every tap casts the context to ProfileActivity, so the adapter must be hosted by one.
     */
    protected void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span) {
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan clickable = new URLSpanNoUnderline() {
            @Override
            public void onClick(View view) {
                HeapInternal.capture_android_text_style_ClickableSpan_onClick(this, view);
                // The limit of 2 splits only at the first dash, so "Link-my-site.com" gives "Link"
                // and "my-site.com".
                String[] components = span.getURL().split("-", 2);
                ProfileActivity profileActivity = (ProfileActivity) mContext;
                switch (components[0]) {
                    case "Email":
                        // The email and phone actions don't use the text after the dash; the
                        // activity is called with null.
                        profileActivity.newEmail(null);
                        break;
                    case "Phone":
                        profileActivity.newPhoneCall(null);
                        break;
                    case "Link":
                        Uri url = prependURL(components[1]);

                        Intent intent = new Intent(Intent.ACTION_VIEW, url);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                        break;
                    case "Address":
                        // The address is passed as a geo query, and the intent is limited to the
                        // maps package named here.
                        Uri addressUrl = Uri.parse("geo:0,0?q=" + components[1]);
                        Intent addressIntent = new Intent(Intent.ACTION_VIEW, addressUrl);
                        addressIntent.setPackage("com.google.android.apps.maps");
                        addressIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(addressIntent);
                        break;
                }
            }
        };

        strBuilder.setSpan(clickable, start, end, flags);
        // The original span is removed so that only the new span handles the tap.
        strBuilder.removeSpan(span);
    }


    protected void setTextViewHTML(TextView text, String html) {
        CharSequence sequence = Html.fromHtml(html);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        // All URLSpans produced by Html.fromHtml are collected over the whole text and each is
        // replaced.
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);

        for (URLSpan span : urls) {
            makeLinkClickable(strBuilder, span);
        }

        HeapInternal.suppress_android_widget_TextView_setText(text, strBuilder);
        // LinkMovementMethod is needed for the clickable spans to receive taps.
        text.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public int getItemViewType(int position) {
        // Exact class match: PlayerTrait 0, Rating 1, Video 2, KeyStat 3, anything else 4.
        Object item = mPlayerTrait.get(position);
        if (item.getClass().equals(PlayerTrait.class)) {
            return  0;
        }
        else if (item.getClass().equals(Rating.class)) {
            return 1;
        }
        else if (item.getClass().equals(Video.class)) {
            return 2;
        } else if (item.getClass().equals(KeyStat.class)) {
            return 3;
        }

        return 4;
    }

    @Override
    public int getItemCount() {
        return mPlayerTrait != null ? mPlayerTrait.size() : 0;
    }

    /**
     * Reads a string from the default shared preferences and returns "" when the key is absent.
     */
    public String getSavedPreferenceData(String setting) {
        SharedPreferences setPreference;

        setPreference = PreferenceManager.getDefaultSharedPreferences(mContext);

        return setPreference.getString(setting, "");
    }
    // endregion

    // region static classes
    static class ViewHolderTrait extends RecyclerView.ViewHolder {
        TextView headingTextView, valueTextView;
        ImageView traitImageView;

        /**
         * Looks up the heading, value and image views of a trait cell once, so binds don't search
         * the layout again.
         */
        ViewHolderTrait(RelativeLayout view) {
            super(view);

            headingTextView = (TextView) view.findViewById(R.id.headingTextView);
            valueTextView = (TextView) view.findViewById(R.id.valueTextView);
            traitImageView = (ImageView) view.findViewById(R.id.trait_image_view);
        }
    }

    static class ViewHolderRating extends RecyclerView.ViewHolder {
        RelativeLayout ratingContainerLayout;
        TextView coachNameTextView, titleTextView, valueTextView;
        ImageView sliderImageView;

        /**
         * Holds the container, which gets padding on bind, along with the text and slider views of
         * a rating cell.
         */
        ViewHolderRating(RelativeLayout view) {
            super(view);

            ratingContainerLayout = (RelativeLayout) view.findViewById(R.id.rating_container_layout);
            coachNameTextView = (TextView) view.findViewById(R.id.coachNameTextView);
            titleTextView = (TextView) view.findViewById(R.id.titleTextView);
            valueTextView = (TextView) view.findViewById(R.id.valueTextView);
            sliderImageView = (ImageView) view.findViewById(R.id.sliderImageView);
        }
    }

    static class ViewHolderVideo extends RecyclerView.ViewHolder {
        TextView dateLocationTextView, titleTextView;
        RelativeLayout videoThumbnailView;

        /**
         * The thumbnail container is resized and given a click listener on every bind.
         */
        ViewHolderVideo(RelativeLayout view) {
            super(view);

            dateLocationTextView = (TextView) view.findViewById(R.id.date_location_text_view);
            titleTextView = (TextView) view.findViewById(R.id.title_text_view);
            videoThumbnailView = (RelativeLayout) view.findViewById(R.id.video_thumbnail_view);
        }
    }

    static class ViewHolderKeyStat extends RecyclerView.ViewHolder {
        TextView measurableLabelTextView;
        TextView measurableValueTextView;
        ImageView verifiedImageView;

        ViewHolderKeyStat(RelativeLayout view) {
            super(view);

            measurableLabelTextView = (TextView) view.findViewById(R.id.measurable_label_text_view);
            measurableValueTextView = (TextView) view.findViewById(R.id.measurable_value_text_view);
            verifiedImageView = (ImageView) view.findViewById(R.id.verified_image_view);
        }
    }

    static class ViewHolderEmptyState extends RecyclerView.ViewHolder {
        TextView textView;

        ViewHolderEmptyState(RelativeLayout view) {
            super(view);

            textView = (TextView) view.findViewById(R.id.text_view);
        }
    }
    // endregion
}
