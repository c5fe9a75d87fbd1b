/*
 * Binds a list of text-message recipients to cells, one row per recipient. For each row it picks
 * the avatar, background, name, message preview and a date-plus-type detail line. A compliance
 * warning turns the message preview into styled HTML. Dates are shown relative to the current day.
 * When the last row is bound and the list is shorter than totalPlayers, it asks the hosting
 * TextMessagesActivity to load more. loadNewData replaces the list that the later binds read.
 */
package com.altarex.present.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.altarex.present.R;
import com.altarex.present.activities.TextMessagesActivity;
import com.altarex.present.models.TextMessageListingRecipient;
import com.altarex.present.utils.CircleTransformation;
import com.altarex.present.utils.Constants;
import com.heapanalytics.android.internal.HeapInternal;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TextMessageListingAdapter extends RecyclerView.Adapter<TextMessageListingCell> {
    private final String LOG_TAG = TextMessageListingAdapter.class.getSimpleName();

    private List<TextMessageListingRecipient> mTextMessageListingRecipients;
    private Context mContext;
    /**
     * Resolved once here and written into the font tags of compliance-warning previews.
     */
    private int mRed;
    private int mDarkGray;
    /**
     * Compared with the list size when the last row binds; it is 0 until setTotalPlayers is
     * called.
     */
    private int totalPlayers;

    public TextMessageListingAdapter(Context context, List<TextMessageListingRecipient> textMessageListingRecipients) {
        mTextMessageListingRecipients = textMessageListingRecipients;
        this.mContext = context;

        mRed = ContextCompat.getColor(context, R.color.red);
        mDarkGray = ContextCompat.getColor(mContext,R.color.dark_gray);
    }

    @Override
    public TextMessageListingCell onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cell_text_message_listing, viewGroup, false);
        TextMessageListingCell rcv = new TextMessageListingCell(view);
        return rcv;
    }

    @Override
    public void onBindViewHolder(TextMessageListingCell cell, final int i) {
        final TextMessageListingRecipient textMessageListingRecipient = mTextMessageListingRecipients.get(i);
        // Each flag is an exact, case-sensitive string match, and each getter must return non-null
        // or equals throws NullPointerException.
        boolean isReceived = textMessageListingRecipient.getLastSMSType().equals("received");
        boolean isError = textMessageListingRecipient.getErrorOccurred().equals("Yes");
        boolean isComplianceWarning = textMessageListingRecipient.getComplianceWarning().equals("Yes");
        boolean isUnread = textMessageListingRecipient.getRead().equals("No");

        // Only failed outgoing messages get the error icon; other rows load the profile image,
        // with a per-type placeholder shown if loading fails.
        if(isError && !isReceived){
            final Drawable placeholder = ContextCompat.getDrawable(mContext, R.drawable.error);
            cell.avatar.setImageDrawable(placeholder);
        } else {
            final Drawable placeholder = Constants.defaultProfileImage(textMessageListingRecipient.getReceiverType(), mContext, isUnread);
            // Unread rows pass the blue color to CircleTransformation, while read rows pass 0.
            int borderColor = isUnread ? mContext.getResources().getColor(R.color.blue) : 0;
            Picasso.get().load(textMessageListingRecipient.getProfileImage()).error(placeholder).fit().transform(new CircleTransformation(borderColor)).into(cell.avatar);
        }

        int color = mContext.getResources().getColor(isUnread ? R.color.light_blue : R.color.white);
        cell.itemView.setBackgroundColor(color);

        // Expects "Last, First", so "Smith, Ann" shows as "Ann Smith". A name without ", " splits
        // into one token, and nameTokens[1] then throws ArrayIndexOutOfBoundsException.
        String[] nameTokens = textMessageListingRecipient.getName().split(", ");
        String name = nameTokens[1] + " " + nameTokens[0];
        HeapInternal.suppress_android_widget_TextView_setText(cell.nameTextView, name);
        if(isComplianceWarning) { //set message text to red with the Potential Violation and comment
            // The comment is HTML-encoded so that markup inside it shows as text. A null comment
            // becomes the text "null" through String.valueOf.
            String messageText = "<font color=" + mRed + ">Potential Violation </font> <font color=" + mDarkGray + ">" + TextUtils.htmlEncode(String.valueOf(textMessageListingRecipient.getLastSMSComment())) + "</font>";
            HeapInternal.suppress_android_widget_TextView_setText(cell.messageTextView, Html.fromHtml(messageText));
        } else {
            String messageText = textMessageListingRecipient.getLastSMSComment();
            HeapInternal.suppress_android_widget_TextView_setText(cell.messageTextView, messageText);
        }

        String dateTimeText = textMessageListingRecipient.getLastSMSCreateDate();
        String typeText = getFullTypeName(textMessageListingRecipient.getReceiverType());

        HeapInternal.suppress_android_widget_TextView_setText(cell.detailTextView, formatDate(dateTimeText) + " - " + typeText);
        // While totalPlayers is 0, every bind of the last row of a non-empty list asks for more
        // rows, using the activity's current selection and search query. The cast requires the
        // adapter's context to be a TextMessagesActivity.
        if(i == getItemCount() - 1 && getItemCount() != totalPlayers){
            TextMessagesActivity activity = ((TextMessagesActivity)mContext);
            activity.populateTextMessageList(activity.getSelection(), activity.getSearchQuery());
        }
    }

    /**
     * Same day gives the time, same week and year gives the weekday, and anything else gives a
     * short date. Unparseable text is logged and treated as now, so it shows as the current time.
     */
    private String formatDate(String dateText) {
        Date date = null;
        Date today = Calendar.getInstance().getTime();
        try {
            date = Constants.monthDateYearSecondsFormatter.parse(dateText);
        } catch (ParseException e) {
            Log.d(LOG_TAG, "Parse Exception: " + e);
        }

        Calendar calendarDate = Calendar.getInstance();
        if(date != null){
            calendarDate.setTime(date);
        } else {
            date = today;
            calendarDate.setTime(today);
        }

        int dateDayOfYear = calendarDate.get(Calendar.DAY_OF_YEAR);
        int dateWeek = calendarDate.get(Calendar.WEEK_OF_YEAR);
        int dateYear = calendarDate.get(Calendar.YEAR);

        // The same Calendar is reused for today's fields once the message's fields have been read.
        calendarDate.setTime(today);

        int todayDayOfYear = calendarDate.get(Calendar.DAY_OF_YEAR);
        int todayWeek = calendarDate.get(Calendar.WEEK_OF_YEAR);
        int todayYear = calendarDate.get(Calendar.YEAR);

        String formattedDateText = "";
        if(dateDayOfYear == todayDayOfYear && dateWeek == todayWeek && dateYear == todayYear){ // return time
            formattedDateText = Constants.shortTimeFormatter.format(date);
        } else if(dateWeek == todayWeek && dateYear == todayYear){ // return day of week
            formattedDateText = Constants.weekdayFormatter.format(date);
        } else { // return short date
            formattedDateText = Constants.monthDateShortYearFormatter.format(date);
        }
        return formattedDateText;
    }

    @Override
    public int getItemCount() {
        return mTextMessageListingRecipients != null ? mTextMessageListingRecipients.size() : 0;
    }

    /**
     * Any code other than R, O or A, including an empty string, becomes "Contacts", while a null
     * type throws NullPointerException.
     */
    public String getFullTypeName(String type) {
        String name = "";
        if(type.equals("R")){
            name = "Recruits";
        } else if(type.equals("O")){
            name = "Roster";
        } else if(type.equals("A")){
            name = "Alumni";
        } else {
            name = "Contacts";
        }
        return name;
    }

    /**
     * Swaps the list reference and redraws every row.
     */
    public void loadNewData(List<TextMessageListingRecipient> textMessageListingRecipients) {
        mTextMessageListingRecipients = textMessageListingRecipients;
        notifyDataSetChanged();
    }

    /**
     * Returns null when the list is null or the index is at or past the end; a negative index
     * still reaches get.
     */
    public TextMessageListingRecipient getTextMessageListingRecipient(int index) {
        if (mTextMessageListingRecipients != null && index < mTextMessageListingRecipients.size()) {
            return mTextMessageListingRecipients.get(index);
        }
        return null;
    }

    public void setTotalPlayers(int totalPlayers) {
        this.totalPlayers = totalPlayers;
    }
}
