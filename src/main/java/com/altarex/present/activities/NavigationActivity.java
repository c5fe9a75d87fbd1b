/*
 * Hosts the coach's main menu, which opens the player lists, duties and text messages, and handles
 * choosing a sport and logging out. When no sportID is saved, creation fetches the coach's sports
 * through ChooseSport. If there is one sport, it is saved directly. If there are several, a
 * ListFragment is shown over the content; onItemSelected saves the chosen sport and removes that
 * fragment. sportCount, kept in shared preferences, decides whether the choose-sport menu item is
 * shown, and logging out sends the device token through UserList before opening MainActivity.
 */
package com.altarex.present.activities;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.altarex.present.R;
import com.altarex.present.models.Sport;
import com.altarex.present.requests.GetSportsData;
import com.altarex.present.requests.GetUserData;
import com.altarex.present.utils.Constants;

import java.util.ArrayList;

import org.json.JSONObject;

public class NavigationActivity
    extends BaseActivity
    implements ListFragment.OnFragmentInteractionListener {

    private final String LOG_TAG = NavigationActivity.class.getSimpleName();
    private final String CHOOSE_SPORT_FRAGMENT_TAG = "ChooseSportFragment";
    private SharedPreferences mSharedPreferences;
    /**
     * Number of sports last fetched; read from preferences when a sport is already saved, and 0
     * otherwise until a fetch completes.
     */
    private int sportCount;
    /**
     * Null until onCreateOptionsMenu runs, which is why createFragment checks it before hiding the
     * item.
     */
    private Menu mMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("Welcome Coach!");
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // A missing saved sport, as judged by Constants.isNull, starts the sport fetch; otherwise
        // the stored count is used for the menu.
        if(Constants.isNull(getSavedPreferenceData("sportID"))) {
            showChooseSportMenu();
        } else {
            sportCount = mSharedPreferences.getInt("sportCount", 0);
        }

        setContentView(R.layout.activity_navigation);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_navigation, menu);
        mMenu = menu;
        // Choosing a sport is only offered when more than one is available.
        mMenu.findItem(R.id.choose_sport).setVisible(sportCount > 1);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if(id == R.id.logout) {
            logOutUser();
            return true;
        } else if(id == R.id.choose_sport) {
            showChooseSportMenu();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void logOutUser() {
        UserList userList = new UserList(getApplicationContext(), this);
        String deviceToken = getSavedPreferenceData("deviceToken");
        // An empty string is sent when no device token is saved.
        userList.LogOutUser(Constants.isNull(deviceToken) ? "" : deviceToken);
        userList.execute();
    }

    @Override
    public void onBackPressed() {
        // back navigation is disabled here
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void showChooseSportMenu() {
        new ChooseSport(getApplicationContext(), this).execute();
    }

    @Override
    public void onItemSelected(Object data) {
        Sport sport = (Sport) data;
        // Both values are saved; createFragment later compares the saved name to mark the current
        // sport in the list.
        setSavedPreferenceData("sportID", sport.getSportID());
        setSavedPreferenceData("sportName", sport.getSportName());

        // remove the fragment before re-establishing the content view
        FragmentManager fm = getFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        // Looks the fragment up by the tag it was added with in createFragment.
        fragmentTransaction.remove(fm.findFragmentByTag(CHOOSE_SPORT_FRAGMENT_TAG));
        fragmentTransaction.commit();

        setContentView(R.layout.activity_navigation);
        mMenu.findItem(R.id.choose_sport).setVisible(true);
    }

    public void showLoginActivity() {
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        Intent intent  = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    public void showDutiesActivity(View view) {
        Intent intent  = new Intent(this, DutiesActivity.class);
        startActivity(intent);
    }

    public void showRecruitsActivity(View view) {
        Intent intent  = new Intent(this, PlayersActivity.class);
        intent.putExtra("TYPE", "R"); // player type: R recruits, O roster, A alumni, C contacts
        startActivity(intent);
    }

    public void showRosterActivity(View view) {
        Intent intent  = new Intent(this, PlayersActivity.class);
        intent.putExtra("TYPE", "O");
        startActivity(intent);
    }

    public void showAlumniActivity(View view) {
        Intent intent  = new Intent(this, PlayersActivity.class);
        intent.putExtra("TYPE", "A");
        startActivity(intent);
    }

    public void showContactsActivity(View view) {
        Intent intent  = new Intent(this, PlayersActivity.class);
        intent.putExtra("TYPE", "C");
        startActivity(intent);
    }

    public void showTextMessagesActivity(View view) {
        Intent intent  = new Intent(this, TextMessagesActivity.class);
        startActivity(intent);
    }

    /**
     * Sends the logout request with the base class's execute and then runs ProcessData, whose
     * completion opens the login screen.
     */
    public class UserList extends GetUserData {

        public UserList(Context applicationContext, Context context) {
            super(applicationContext, context, "https://mobile-api.example/MobileService.svc/LogOutUser");
        }

        @Override
        public void execute() {
            super.execute();
            new ProcessData().execute();
        }

        public class ProcessData extends PostJsonData {
            public ProcessData() {
                super();
            }

            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                showLoginActivity();
            }
        }
    }

    /**
     * execute is overridden to run only ProcessData, without calling the base execute as UserList
     * does.
     */
    public class ChooseSport extends GetSportsData {

        public ChooseSport(Context applicationContext, Context context) {
            super(applicationContext, context, "https://mobile-api.example/MobileService.svc/GetSportsForCoaches");
        }

        public void execute() {
            new ProcessData().execute();
        }

        public void createFragment() {
            // check if it already exists to prevent two fragments with the same tag
            ListFragment chooseSportsFragment = (ListFragment) getFragmentManager().findFragmentByTag(CHOOSE_SPORT_FRAGMENT_TAG);

            if(chooseSportsFragment == null) {
                chooseSportsFragment = new ListFragment();
                chooseSportsFragment.mFetchedData = getSports(); // needed for knowing the name of sport which is selected
                chooseSportsFragment.fragmentListItemList = new ArrayList<>();
                chooseSportsFragment.title = "Choose Sport";
                chooseSportsFragment.hasCheckmarks = false;
                chooseSportsFragment.hideDismissBar = true;

                String currentSport = NavigationActivity.this.getSavedPreferenceData("sportName");
                for (Sport sport : getSports()) {
                    chooseSportsFragment.fragmentListItemList.add(
                            new FragmentListItem(sport.getSportName(), (currentSport.equals(sport.getSportName())))
                    );
                }
                // Hides the menu item while the list is up; onItemSelected shows it again after a
                // choice.
                if(mMenu != null) {
                    mMenu.findItem(R.id.choose_sport).setVisible(false);
                }

                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                // Replaces the activity's root content under the tag so that onItemSelected can
                // find and remove it.
                fragmentTransaction.replace(android.R.id.content, chooseSportsFragment, CHOOSE_SPORT_FRAGMENT_TAG);
                fragmentTransaction.commit();
            }
        }

        public class ProcessData extends PostJsonData {
            public ProcessData() {
                super();
            }

            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                sportCount = getSports().size();
                // The count is saved so a later start with a saved sport can set the menu item's
                // visibility without fetching.
                mSharedPreferences.edit().putInt("sportCount", sportCount).apply();

                // A single sport is saved without asking; with no sports, nothing is saved and no
                // list is shown.
                if(sportCount == 1) {
                    Sport sport = getSports().get(0);
                    NavigationActivity.this.setSavedPreferenceData("sportID", sport.getSportID());
                    NavigationActivity.this.setSavedPreferenceData("sportName", sport.getSportName());
                    setContentView(R.layout.activity_navigation);

                } else if(getSports().size() > 1) {
                    createFragment();
                }
            }
        }
    }
}
