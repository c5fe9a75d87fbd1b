/*
 * Shows players in a RecyclerView with a name, a details line, a rank, a circular avatar and an
 * optional check box. The Context passed in must be a PlayersActivity, because binding casts it to
 * report the selection count and to load more rows. mSelectedPlayers persists across rebinds and
 * sets each check box, and checkShow decides whether a tap selects the player or opens the
 * profile. Binding the last row requests another page until the list size reaches totalPlayers,
 * and loadNewData swaps in the longer list.
 */
package com.altarex.present.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.altarex.present.R;
import com.altarex.present.activities.PlayersActivity;
import com.altarex.present.activities.ProfileActivity;
import com.altarex.present.models.Player;
import com.altarex.present.utils.CircleTransformation;
import com.altarex.present.utils.Constants;
import com.heapanalytics.android.internal.HeapInternal;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class PlayerListingAdapter extends RecyclerView.Adapter<PlayerListingAdapter.ViewHolder> {
    private final String LOG_TAG = "PlayerListingAdapter";

    private Context mContext;
    private List<Player> mPlayers;
    private List<Player> mSelectedPlayers;
    /**
     * Expected full number of players, set from outside through setTotalPlayers; used only to
     * decide whether more rows remain to load.
     */
    private int totalPlayers;
    /**
     * When true, check boxes are shown and taps toggle selection instead of opening a profile.
     */
    boolean checkShow = false;

    public PlayerListingAdapter(List<Player> players, Context context) {
        super();
        mPlayers = players;
        mContext = context;
        mSelectedPlayers = new ArrayList<>();
    }

    @Override
    public PlayerListingAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cell_player_listing, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {
        final Player player = mPlayers.get(position);

        final PlayersActivity playersActivity = (PlayersActivity) mContext;

        HeapInternal.suppress_android_widget_TextView_setText(viewHolder.nameTextView, player.getName());

        String player_details;
        String receiverType = player.getReceiverType();
        // Receiver type "A" shows the graduation year, "C" shows the organization, and any other
        // type shows the year and the position joined by " | ", each with placeholder text when a
        // value is missing. Example: a valid year with no position gives the year followed by " |
        // No Position".
        if (receiverType.equals("A")) {
            player_details = Constants.isValidYear(player.getGraduationYear()) ? player.getGraduationYear() : "No Grad Year";
        } else if (receiverType.equals("C")) {
            player_details = player.getOrganization();
            player_details = Constants.isNull(player_details) ? "No Organization" : player_details;
        } else {
            player_details = Constants.isValidYear(player.getGraduationYear()) ? player.getGraduationYear() : "No Grad Year" ;
            String playerPosition = player.getPosition();
            player_details += " | " + (Constants.isNull(playerPosition) ? "No Position" : playerPosition);
        }

        HeapInternal.suppress_android_widget_TextView_setText(viewHolder.detailTextView, player_details);

        if (Constants.isNull(player.getRank()))
            viewHolder.rankTextView.setVisibility(View.GONE);
        else {
            viewHolder.rankTextView.setVisibility(View.VISIBLE);
            HeapInternal.suppress_android_widget_TextView_setText(viewHolder.rankTextView, player.getRank());
        }

        // Picasso uses this receiver-type default when the profile image fails to load; fit and
        // the circle transform size and crop the image to the avatar view.
        Drawable defaultImage = Constants.defaultProfileImage(player.getReceiverType(), mContext, false);

        Picasso.get().load(player.getProfileImage()).error(defaultImage).fit().transform(new CircleTransformation()).into(
                viewHolder.avatar);

        viewHolder.checkbox.setVisibility(checkShow? View.VISIBLE : View.GONE);
        // The check state is set from mSelectedPlayers on every bind, using Player equality, so a
        // recycled holder shows the selection of its new row.
        HeapInternal.instrument_android_widget_CompoundButton_setChecked(viewHolder.checkbox, mSelectedPlayers.contains(player));


        viewHolder.cell.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                HeapInternal.capture_android_view_View_OnClickListener_onClick(view);
                // In selection mode a tap toggles both list membership and the check box, then
                // asks the activity to refresh its count; otherwise the tap opens the player's
                // profile.
                if (checkShow) {
                    if (mSelectedPlayers.contains(player)) {
                        mSelectedPlayers.remove(player);
                        HeapInternal.instrument_android_widget_CompoundButton_setChecked(viewHolder.checkbox, false);
                    } else {
                        mSelectedPlayers.add(player);
                        HeapInternal.instrument_android_widget_CompoundButton_setChecked(viewHolder.checkbox, true);
                    }
                    playersActivity.setCount();
                }
                else
                    showPlayerProfile(player.getReceiverID(), player.getReceiverType());

            }
        });

        // Paging trigger: with 20 players loaded and totalPlayers at 50, binding position 19 asks
        // the activity to load more rows for its current search query; once the list holds 50
        // players, binding the last row loads nothing.
        if (position == getItemCount() - 1 && getItemCount() != totalPlayers)
            playersActivity.populatePlayerList(playersActivity.getSearchQuery());
    }

    /**
     * Empties the selection and turns off selection mode, so later taps open profiles again.
     */
    public void clearSelectedPlayers(){
        mSelectedPlayers.clear();
        this.setChecksAllTrue(false);
        this.setCheckShow(false);
    }

    public void addPlayerCheck(Player player){
        mSelectedPlayers.add(player);
    }

    /**
     * Starts ProfileActivity from the adapter's context, passing the player's ID and TYPE as
     * extras.
     */
    private void showPlayerProfile(String receiverID, String receiverType){
        Bundle bundle = new Bundle();
        bundle.putString("ID", receiverID);
        bundle.putString("TYPE", receiverType);
        mContext.startActivity(new Intent(mContext, ProfileActivity.class).putExtras(bundle));
    }

    @Override
    public int getItemCount() {
        return mPlayers != null ? mPlayers.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        View cell;

        TextView nameTextView;
        TextView detailTextView;
        TextView rankTextView;
        ImageView avatar;

        public CheckBox checkbox;

        public ViewHolder(View view) {
            super(view);
            cell = view;
            nameTextView = (TextView) view.findViewById(R.id.nameTextView);
            detailTextView = (TextView) view.findViewById(R.id.detailTextView);
            rankTextView = (TextView) view.findViewById(R.id.rankTextView);
            avatar = (ImageView) view.findViewById(R.id.avatar);
            checkbox = (CheckBox) view.findViewById(R.id.check_mark);
        }
    }

    /**
     * Both getters return the adapter's own lists rather than copies, so a caller's changes affect
     * this adapter.
     */
    public List<Player> getPlayers(){ return mPlayers; }

    public List<Player> getSelectedPlayers(){ return mSelectedPlayers; }

    public int getSelectedCount(){return mSelectedPlayers.size();}

    public void setCheckShow(boolean check){ checkShow = check; }

    public void setTotalPlayers(int total){ totalPlayers = total; }

    public int getTotalPlayers(){ return totalPlayers; }

    /**
     * Replaces the list reference and redraws all rows; the selection list is kept, so players
     * stay checked if the new list holds equal Player objects.
     */
    public void loadNewData(List<Player> players) {
        mPlayers = players;
        notifyDataSetChanged();
    }

    /**
     * Selecting all builds a new list copying every loaded player, so later changes to mPlayers do
     * not alter the selection; false empties the current selection.
     */
    public void setChecksAllTrue(boolean check){
        if(check)
            mSelectedPlayers = new ArrayList<>(mPlayers);
        else
            mSelectedPlayers.clear();
    }


}
