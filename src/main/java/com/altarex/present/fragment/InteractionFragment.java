/*
 * Fragment that lists a player's interactions and opens a detail screen for the one that is
 * tapped. A tap passes the row position to showInteractionActivity. That method looks up the
 * interaction and picks a screen by its comment type, passing IDs and, for most screens, the
 * player as intent extras. interactions, mContext, player and sportID arrive through setters;
 * interactions and mContext must be set before onCreate because the adapter is built there.
 */
package com.altarex.present.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.altarex.present.R;
import com.altarex.present.activities.ConversationActivity;
import com.altarex.present.activities.DutyDetailActivity;
import com.altarex.present.activities.EmailDetailActivity;
import com.altarex.present.activities.NoteDetailActivity;
import com.altarex.present.adapters.InteractionListAdapter;
import com.altarex.present.adapters.RecyclerItemClickListener;
import com.altarex.present.models.Interaction;
import com.altarex.present.models.Player;
import com.altarex.present.models.TextMessageListingRecipient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class InteractionFragment extends AltaRexFragment {

    /**
     * Indexed by row position on each tap, so it must match the list the adapter shows.
     */
    List<Interaction> interactions;
    InteractionListAdapter interactionListAdapter;
    Player player;
    String sportID;
    RecyclerView recyclerView;

    private String LOG_TAG = InteractionFragment.class.getSimpleName();

    public InteractionFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captures mContext at creation, so setContext must come first; an adapter given to
        // setAdapter before this point is overwritten.
        interactionListAdapter = new InteractionListAdapter(interactions, mContext);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_player_listing, container, false);

        recyclerView =  v.findViewById(R.id.recycler);
        recyclerView.setAdapter(interactionListAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(mContext, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override public void onItemClick(View view, int position) {
                        showInteractionActivity(position);
                    }

                    @Override public void onItemLongClick(View view, int position) {
                    }
                })
        );

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    public List<Interaction> getInteractions() {
        return interactions;
    }

    public void setInteractions(List<Interaction> interactions) {
        this.interactions = interactions;
    }

    public void setAdapter(InteractionListAdapter interactionListAdapter) {
        this.interactionListAdapter = interactionListAdapter;
    }

    public void setContext(Context mContext) {
        this.mContext = mContext;
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    public void setSportID(String sportID) {
        this.sportID = sportID;
    }

    private void showInteractionActivity(int position) {
        Interaction interaction = interactions.get(position);
        String type = interaction.getCommentType();
        String id = interaction.getID();
        String coachName = interaction.getCoachName();
        String coachID = interaction.getCoachID();
        // Type "S" opens the conversation, "D" the duty, "L" the email, and every other type opens
        // a note that keeps the type code; a null type makes the switch throw
        // NullPointerException.
        switch (type) {
            case "S":
                showConversationActivity(id, coachID, coachName);
                break;
            case "D":
                showDutyActivity(id);
                break;
            case "L":
                showEmailActivity(id);
                break;
            default:
                showNoteActivity(id, type);
        }
    }

    /**
     * Builds a one-element recipient list from the player's receiver type, receiver ID, name and
     * profile image, and passes selectedID as scrollTo along with the coach's ID and name.
     */
    private void showConversationActivity(String selectedID, String coachID, String coachName) {
        Intent intent = new Intent(mContext, ConversationActivity.class);
        TextMessageListingRecipient recipient = new TextMessageListingRecipient(player.getReceiverType(),
                player.getReceiverID(), player.getName(), player.getProfileImage());
        // Wrapped in an ArrayList because putParcelableArrayListExtra needs one, and Arrays.asList
        // alone returns a fixed-size list that is not a java.util.ArrayList.
        ArrayList list = new ArrayList<>(Arrays.asList(recipient));
        intent.putParcelableArrayListExtra("recipients", list);
        intent.putExtra("scrollTo", selectedID);
        intent.putExtra("coachID", coachID);
        intent.putExtra("coachName", coachName);
        startActivity(intent);
    }

    /**
     * Needs player and sportID to be set; both go to the email screen along with the email ID.
     */
    private void showEmailActivity(String emailID) {
        Intent intent = new Intent(mContext, EmailDetailActivity.class);
        intent.putExtra("player", player);
        intent.putExtra("emailID", emailID);
        intent.putExtra("sportID", sportID);
        startActivity(intent);
    }

    /**
     * Unlike the other screens, only the interaction ID is passed, under the key dutyID.
     */
    private void showDutyActivity(String scheduledEventID) {
        Intent intent = new Intent(mContext, DutyDetailActivity.class);
        intent.putExtra("dutyID", scheduledEventID);
        startActivity(intent);
    }

    /**
     * The raw comment type is passed as noteType, together with the player and the interaction ID.
     */
    private void showNoteActivity(String interactionID, String commentType) {
        Intent intent = new Intent(mContext, NoteDetailActivity.class);
        intent.putExtra("player", player);
        intent.putExtra("noteID", interactionID);
        intent.putExtra("noteType", commentType);
        startActivity(intent);
    }
}
