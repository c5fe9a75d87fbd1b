/*
 * Binds a list of Interaction records into RecyclerView cells inflated from cell_interaction, each
 * showing a violation marker, a title, a date-and-coach line, a type icon or label, an open or
 * reply count and a paper-clip marker. onCreateViewHolder wraps each inflated view in an
 * InteractionListingCell, and onBindViewHolder fills it, calling getInteractionImage to pick the
 * icon. That call may also show a count view and widen the paper clip's right padding. Because
 * cells are recycled, onBindViewHolder hides both count views and clears that padding before the
 * call, so a reused cell keeps no values from an earlier row.
 */
package com.altarex.present.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.altarex.present.R;
import com.altarex.present.models.Interaction;
import com.altarex.present.utils.Constants;
import com.heapanalytics.android.internal.HeapInternal;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

public class InteractionListAdapter extends RecyclerView.Adapter<InteractionListingCell> {
    private final String LOG_TAG = "InteractionListAdapter";

    /**
     * Backing list, held as passed in; getItemCount treats a null list as empty.
     */
    private List<Interaction> mInteractions;
    private Context mContext;

    public InteractionListAdapter(List<Interaction> interactions, Context context) {
        mInteractions = interactions;
        mContext = context;
    }

    @Override
    public InteractionListingCell onCreateViewHolder(ViewGroup parent, int viewType) {
        View cell = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_interaction, parent, false);
        InteractionListingCell interactionListingCell = new InteractionListingCell(cell);
        return interactionListingCell;
    }


    @Override
    public void onBindViewHolder(InteractionListingCell holder, int position) {

    final Interaction interaction = mInteractions.get(position);

        // Hidden on every bind because getInteractionImage only ever makes these views visible;
        // without this reset a recycled cell would keep a count from an earlier row.
        holder.emailCountTextView.setVisibility(View.GONE);
        holder.smsCountTextView.setVisibility(View.GONE);
        // The email count's extra right padding on the paper clip is set again only with a count.
        holder.attachmentIcon.setPadding(0, 0, 0, 0);

        //Handle Violation Text View
        String rules = interaction.getRules();
        // A violation shows only for a rules string that is non-null, non-empty and not the
        // literal text "null".
        boolean showViolation = rules != null && rules.length() > 0 && !rules.equals("null") ? true : false;

        if(showViolation){
            holder.violationTextView.setVisibility(View.VISIBLE);
        }
        else{
            holder.violationTextView.setVisibility(View.GONE);
        }

        //Handle Title Text View
        TextView.BufferType bufferType = TextView.BufferType.SPANNABLE;
        HeapInternal.suppress_android_widget_TextView_setText(holder.titleTextView, interaction.getComment());

        //Handle Date and Coach Name
        String createDate = interaction.getCreateDate();

        // Reformats the stored timestamp to month/day/year; if parsing throws, the raw createDate
        // string is shown unchanged and only a debug log is written.
        try {
            Date date = Constants.monthDateYearSecondsFormatter.parse(createDate);
            createDate = Constants.monthDateYearFormatter.format(date);
        }catch (ParseException e){
            Log.d(LOG_TAG, "Parse Exception: " + e);
        }

        String coachName = interaction.getCoachName();
        String detailString = createDate + " | " + coachName;

        // Status "C" strikes through the coach name and colours it red. Example: a 10-character
        // date and a 5-character coachName give detailString length 10 + 3 + 5 = 18, so start is
        // 13 and both spans cover indices 13 to 18.
        if(interaction.getStatus().equals("C")){
            // Get the index where Coach name starts
            int start = detailString.length() - coachName.length();
            HeapInternal.suppress_android_widget_TextView_setText(holder.detailTextView, detailString, bufferType);
            // The cast depends on the text having been set with the SPANNABLE buffer type on the
            // line above.
            Spannable spannableString = (Spannable) holder.detailTextView.getText();
            spannableString.setSpan(new StrikethroughSpan(), start, detailString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.red)), start, detailString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        else{
            HeapInternal.suppress_android_widget_TextView_setText(holder.detailTextView, detailString);
        }



        //Handle Interaction Icon
        Drawable interactionDrawable = getInteractionImage(interaction, holder);
        String interactionType = interaction.getCommentType();
        // A null drawable means the comment type and message type matched neither the email case
        // nor the SMS case in getInteractionImage, so the full type name is shown in upper case
        // instead of an icon.
        if(interactionDrawable == null){
            HeapInternal.suppress_android_widget_TextView_setText(holder.interactionTextView, Constants.getFullCommentType(interactionType).toUpperCase());
            holder.interactionIcon.setVisibility(View.GONE);
            holder.interactionTextView.setVisibility(View.VISIBLE);
        }
        else{
            holder.interactionIcon.setBackground(interactionDrawable);
            holder.interactionIcon.setVisibility(View.VISIBLE);
            holder.interactionTextView.setVisibility(View.GONE);
        }

        //Handle Paper Clip Icon
        String attachments = interaction.getAttachmentCount();
        // The paper clip shows only for a count above zero; a value that Constants.isNull accepts,
        // or "0", hides it.
        boolean attachment = Constants.isNull(attachments) || Integer.parseInt(attachments) <= 0 ? false : true;
        holder.attachmentIcon.setVisibility(attachment ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns the icon for email (comment type "L" with message type "H") and for SMS (comment
     * type "S"), and null for every other combination. As a side effect it may fill and show the
     * cell's email or SMS count view.
     */
    private Drawable getInteractionImage(Interaction interaction, InteractionListingCell cell) {
        String messageType = interaction.getMessageType();
        String commentType = interaction.getCommentType();

        //Get Opened Count First
        String openedString = interaction.getOpened();
        // The literal text "null" counts as zero opens.
        int opened = openedString.equals("null") ? 0 : Integer.parseInt(interaction.getOpened());
        Drawable interactionImage = null;

        // Email Happy
        if(commentType.equals("L") && messageType.equals("H")){
            // Bounce
            int bounce = Integer.parseInt(interaction.getBounced());
            // Checks run in the order bounce, unsubscribe, then opens, so a bounced email shows
            // the bounce icon whatever its open count.
            if(bounce > 0){
                interactionImage = mContext.getResources().getDrawable(R.drawable.bounced_email);
            }
            else{
                // Unsubscribed
                int unsubscribe = Integer.parseInt(interaction.getUnsubscribed());
                if(unsubscribe > 0){
                    interactionImage = mContext.getResources().getDrawable(R.drawable.unsubscribed);
                }
                else{
                    //Check if interaction is opened
                    // Opened Once - No Count
                    if(opened == 1){
                        interactionImage = mContext.getResources().getDrawable(R.drawable.open_email_envelope_without_count);
                    }
                    // Open More - With Count
                    else if(opened > 1){
                        interactionImage = mContext.getResources().getDrawable(R.drawable.open_email_envelope_with_count);
                        //Set text of email count text view
                        String emailOpenCount = Integer.toString(opened);
                        HeapInternal.suppress_android_widget_TextView_setText(cell.emailCountTextView, emailOpenCount);
                        cell.emailCountTextView.setVisibility(View.VISIBLE);

                        //Adjust Padding of Attachment Icon to show proper padding between email count and paper clip
                        final float scale = mContext.getResources().getDisplayMetrics().density;
                        // Converts 8 dp to pixels, rounded to the nearest pixel: at density 2.0
                        // this is 16.5, truncated to 16 px; at density 1.5 it is 12.5, giving 12
                        // px.
                        int pixels = (int) (8 * scale + 0.5f);
                        cell.attachmentIcon.setPadding(0,0,pixels,0);
                    }
                    // Unopened
                    else{
                        interactionImage = mContext.getResources().getDrawable(R.drawable.unopened_email_envelope);
                    }
                }
            }
        }
        // SMS Happy
        else if(commentType.equals("S")){
            String totalSMS = interaction.getTotalReplies();
            // Replies arrive as two numbers joined by "!": a negative first number marks a send
            // error, and the second number is the reply count. A "null" value becomes "0!0", which
            // means no error and no replies, so the plain bubble shows.
            totalSMS = totalSMS.equals("null") ? "0!0" : totalSMS;
            String[] messageCounts = totalSMS.split("!");
            boolean error = Integer.parseInt(messageCounts[0]) < 0;
            int messageCount = Integer.parseInt(messageCounts[1]);


            // Error in SMS sending
            if(error){
                interactionImage = mContext.getResources().getDrawable(R.drawable.error_sms_speech_bubble);
            }
            else{
                // Show Conversation with count of number of replies
                if(messageCount > 0){
                    interactionImage = mContext.getResources().getDrawable(R.drawable.conversation_speech_bubbles);

                    //Set text of sms count text view
                    String smsReplyCount = Integer.toString(messageCount);
                    HeapInternal.suppress_android_widget_TextView_setText(cell.smsCountTextView, smsReplyCount);
                    cell.smsCountTextView.setVisibility(View.VISIBLE);
                }
                else{
                    interactionImage = mContext.getResources().getDrawable(R.drawable.sms_speech_bubble);
                }
            }
        }

        return interactionImage;
    }

    @Override
    public int getItemCount() {
        return mInteractions != null ? mInteractions.size() : 0;
    }



}
