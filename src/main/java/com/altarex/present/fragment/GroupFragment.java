/*
 * Fragment that lists groups with a check mark per row and lets a tap toggle whether the player
 * belongs to a group. Each tap flips the group's added flag and updates the check mark. It then
 * sends the new state, with the group's list ID and playerID, to the web service through the inner
 * PlayerList request. groups, playerID and mContext come in through setters and must be set before
 * the fragment is created.
 */
package com.altarex.present.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.altarex.present.R;
import com.altarex.present.adapters.GroupListAdapter;
import com.altarex.present.adapters.RecyclerItemClickListener;
import com.altarex.present.models.Group;
import com.altarex.present.requests.GetPlayerData;

import java.util.List;

import org.json.JSONObject;

public class GroupFragment extends AltaRexFragment {

    List<Group> groups;
    GroupListAdapter groupListAdapter;
    String playerID;
    RecyclerView recyclerView;

    private String LOG_TAG = GroupFragment.class.getSimpleName();

    public GroupFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses groups as set at this point; an adapter given to setAdapter before onCreate is
        // overwritten.
        groupListAdapter = new GroupListAdapter(groups);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_player_listing, container, false);

        recyclerView =  v.findViewById(R.id.recycler);
        recyclerView.setAdapter(groupListAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        recyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(mContext, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override public void onItemClick(View view, int position) {
                        Group group = groups.get(position);
                            // Toggle the group membership and its check mark
                            boolean checked = Integer.parseInt(group.getAdded()) == 1;
                            group.setAdded(checked ? "0" : "1");
                            ImageButton checkmark = view.findViewById(R.id.fragment_check_mark);
                            checkmark.setVisibility(checked ? View.GONE : View.VISIBLE);
                            // Built with mContext and no activity context; AddPlayerAddToGroup
                            // fills in the request values before execute runs.
                            PlayerList listAndProcessData = new PlayerList(mContext, null, "https://service.example/MobileService.svc/AddPlayerAddToGroup");
                            listAndProcessData.AddPlayerAddToGroup(group.getListID(), group.getAdded(), playerID);
                            listAndProcessData.execute();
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

    public List<Group> getGroups() {
        return groups;
    }

    public void setGroups(List<Group> groups) {
        this.groups = groups;
    }

    public void setAdapter(GroupListAdapter adapter) {
        this.groupListAdapter = adapter;
    }

    public void setPlayerID(String playerID) {
        this.playerID = playerID;
    }

    public void setContext(Context context) {
        this.mContext = context;
    }

    public class PlayerList extends GetPlayerData {

        public PlayerList(Context context, Context activityContext, String url) {
            super(context, activityContext, url);
        }

        @Override
        public void execute() {
            super.execute();
            new ProcessData().execute();
        }

        public class ProcessData extends PostJsonData {
            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                // Only the base handling runs; the response does not change the list.
                super.onPostExecute(jsonObject);
                // Do nothing
            }
        }
    }
}
