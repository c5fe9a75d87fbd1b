/*
 * Shows a user's duties as a list in one of three modes kept in selection: day, month (with a
 * calendar) or all (grouped into dated sections). Each call to loadDuties sets which bars and
 * calendar are visible, then requests duties for mSelectedDate, the saved "sportID" and the mode
 * through mDutiesList. The response handler in DutiesList.ProcessData stores the duties and builds
 * the adapters, sections and calendar marks. Calendar taps, month paging, the day arrows and the
 * menu all change mSelectedDate or selection and then reload. A status-update reply with result
 * "1" also triggers a reload.
 */
package com.altarex.present.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.altarex.present.R;
import com.altarex.present.adapters.DutyListingAdapter;
import com.altarex.present.adapters.DutySectionAdapter;
import com.altarex.present.models.Duty;
import com.altarex.present.requests.GetDutiesData;
import com.altarex.present.utils.Constants;
import com.altarex.present.utils.AltaRexCaldroidFragment;
import com.heapanalytics.android.internal.HeapInternal;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DutiesActivity extends BaseActivity {

   private String LOG_TAG = DutiesActivity.class.getSimpleName();

   private TextView mSelectedDateTextView;
   private TextView mNoDutiesTextView;
   private RelativeLayout largeDateBar;
   private RelativeLayout landscapeCalendarView;

   private DutiesList mDutiesList;

   /**
    * Mode codes stored in selection, sent with each duty request and saved across recreation; the
    * day mode is the default.
    */
   final String ALL = "al";
   final String DAY = "da";
   final String MONTH = "mn";
   String selection = DAY;
   private DutyListingAdapter mDutyListingAdapter;
   private ArrayList<Duty> mDuties;
   /**
    * Duties grouped by their start date formatted with monthDateYearFormatter, in the order dates
    * first appear in mDuties; only rebuilt outside day mode.
    */
   private LinkedHashMap<String, ArrayList<Duty>> mSectionedDuties;
   private AltaRexCaldroidFragment mCaldroidFragment;
   private Date mSelectedDate;

   Resources resources;
   SharedPreferences sharedPref;

   private Calendar mCalendar;

   RecyclerView recyclerView;
   DutySectionAdapter mDutySectionAdapter;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_duties);
      setTitle("Duties");

      resources = getResources();

      final String dutyListingEndpoint = "https://mobile.example/MobileService.svc/GetDutyListing";

      mDutiesList = new DutiesList(getApplicationContext(), this, dutyListingEndpoint);

      mSelectedDateTextView = (TextView) findViewById(R.id.date_text_view);
      mNoDutiesTextView = (TextView) findViewById(R.id.noDutiesTextView);

      recyclerView = (RecyclerView) findViewById(R.id.duties_recycler_view);
      recyclerView.setLayoutManager(new LinearLayoutManager(this));

      sharedPref =  PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

      // Initialize variables
      mCalendar = Calendar.getInstance();
      // A new activity instance starts with no date, so this always falls back to the current
      // moment.
      if (mSelectedDate == null) {
         mSelectedDate = mCalendar.getTime();
      }
      largeDateBar = (RelativeLayout) findViewById(R.id.large_date_bar);
      landscapeCalendarView = (RelativeLayout) findViewById(R.id.landscape_calendar_view);

      mCaldroidFragment = new AltaRexCaldroidFragment();
      // On recreation the calendar state, mode and date come back from the keys written in
      // onSaveInstanceState; a date that fails to parse leaves the current time in place.
      if (savedInstanceState != null) {
         mCaldroidFragment.restoreStatesFromKey(savedInstanceState, "CALDROID_SAVED_STATE");
         selection = savedInstanceState.getString("selection");
         try {
            mSelectedDate = Constants.monthDateYearMeridian.parse(savedInstanceState.getString("selectedDate"));
         } catch (ParseException e) {
            Log.d(LOG_TAG, "Parse Exception: " + e);
         }
      } else {
         Bundle args = new Bundle();
         args.putInt(CaldroidFragment.THEME_RESOURCE, R.style.AltaRexCalendar);
         // Calendar.MONTH counts from 0 while the calendar fragment's MONTH argument counts from
         // 1, hence the +1.
         args.putInt(CaldroidFragment.MONTH, mCalendar.get(Calendar.MONTH) + 1);
         args.putInt(CaldroidFragment.YEAR, mCalendar.get(Calendar.YEAR));

         args.putBoolean(CaldroidFragment.SQUARE_TEXT_VIEW_CELL, false);
         args.putBoolean(CaldroidFragment.ENABLE_CLICK_ON_DISABLED_DATES, false);
         args.putBoolean(CaldroidFragment.SIX_WEEKS_IN_CALENDAR, false);
         mCaldroidFragment.setArguments(args);
      }

      FragmentTransaction t = getSupportFragmentManager().beginTransaction();
      t.replace(R.id.duty_calendar, mCaldroidFragment);
      t.commit();

      final CaldroidListener listener = new CaldroidListener() {

         @Override
         public void onSelectDate(Date date, View view) {
            Calendar selectedDate = Calendar.getInstance();
            selectedDate.setTime(date);
            int month = getSelectedMonth();

            // The month grid can show padding days from neighbouring months; taps on those change
            // nothing but the redraw below.
            if (selectedDate.get(Calendar.MONTH) == month) {
               mSelectedDate = date;
               final String selectedDateKey = Constants.monthDateYearFormatter.format(date);

               // The list comes from the grouping built by the last month-mode response, so no
               // request is made here; a date with no group shows an empty list and the "no
               // duties" text.
               if (mSectionedDuties.containsKey(selectedDateKey)) {
                  mDutyListingAdapter.loadNewData(mSectionedDuties.get(selectedDateKey));
               } else {
                  mDutyListingAdapter.loadNewData(new ArrayList<Duty>());
               }
               int sizeNum = mDutyListingAdapter.getItemCount();
               int visibility = (sizeNum == 0) ? View.VISIBLE : View.GONE;
               mNoDutiesTextView.setVisibility(visibility);

               final View finalView = view;
               HashMap<String, Object> params = new HashMap<String, Object>() {
                  {
                     put("date", selectedDateKey);
                     put("view", finalView);
                  }
               };
               // The tapped cell's date key and view go to selectDate, which restyles the
               // previously highlighted cell and the new one.
               selectDate(params);
            }

            mCaldroidFragment.refreshView();

         }

         @Override
         public void onChangeMonth(int month, int year)  {
            // getSelectedMonth is 0-based but the month passed in is 1-based, so one is added
            // before they are compared; paging to the month already selected does nothing.
            int currentMonth = getSelectedMonth() + 1;
            int todayMonth = mCalendar.get(Calendar.MONTH) + 1;
            int todayDay = mCalendar.get(Calendar.DAY_OF_MONTH);
            int todayYear = mCalendar.get(Calendar.YEAR);

            if (currentMonth != month) {
               String monthString = (month < 10) ? "0" + month : Integer.toString(month);
               String dayString = (todayDay < 10) ? "0" + todayDay : Integer.toString(todayDay);
               // Paging into the current month keeps today's day, any other month starts on its
               // 1st. Example: month 4 of this year with today being the 9th gives "04/09/"
               // followed by the year; month 5 gives "05/01/" followed by the year.
               String day = (month == todayMonth) && (year == todayYear) ? dayString : "01";
               String selectedDate = monthString + "/" + day + "/" + year;
               try {
                  mSelectedDate = Constants.monthDateYearFormatter.parse(selectedDate);
               } catch (ParseException e) {
                  Log.d(LOG_TAG, "Parse Exception: " + e);
               }
               // The reload asks for duties around the new mSelectedDate.
               loadDuties();
            }
         }

      };
      mCaldroidFragment.setCaldroidListener(listener);

   }

   @Override
   public void onSaveInstanceState(Bundle outState) {
      outState.putString("selection", selection);
      // Written with monthDateYearMeridian, the same formatter onCreate parses with, so the full
      // date survives recreation.
      outState.putString("selectedDate", Constants.monthDateYearMeridian.format(mSelectedDate));
      super.onSaveInstanceState(outState);

      if (mCaldroidFragment != null) {
         mCaldroidFragment.saveStatesToKey(outState, "CALDROID_SAVED_STATE");
      }
   }

   /**
    * The view exists only in layouts that contain it; otherwise findViewById left the field null
    * and the call is skipped.
    */
   private void hideCalendar(boolean isHidden) {
      if (landscapeCalendarView != null) {
         landscapeCalendarView.setVisibility(isHidden ? View.GONE : View.VISIBLE);
      }
   }

   private void hideLargeDateBar(boolean isHidden) {
      if (largeDateBar != null) {
         largeDateBar.setVisibility(isHidden ? View.GONE : View.VISIBLE);
      }
   }

   /**
    * Returns the 0-based Calendar month of mSelectedDate, e.g. 0 for January.
    */
   private int getSelectedMonth() {
      Calendar cal = Calendar.getInstance();
      cal.setTime(mSelectedDate);
      return cal.get(Calendar.MONTH);
   }

   public Date getSelectedDate() {
      return mSelectedDate;
   }

   /**
    * previousView must already have been set through setPreviousView, because its map is read here
    * with no null check; a stored entry without a view is skipped.
    */
   public void selectDate(HashMap<String, Object> args) {
      if (previousView.containsKey("view") && previousView.get("view") != null) {
         toggleDate(false, previousView);
      }
      toggleDate(true, args);
   }

   private HashMap<String, Object> previousView;

   public void setPreviousView(HashMap<String, Object> view) {
      previousView = view;
   }

   /**
    * Expects "view" to be a calendar cell holding orange_circle, dateTextView and dateUnderline,
    * and "date" to use monthDateYearFormatter so it can match today's key.
    */
   public void toggleDate(boolean selected, HashMap<String, Object> dateParams) {

      View view = (View) dateParams.get("view");
      Calendar calendarDate = Calendar.getInstance();
      String today = Constants.monthDateYearFormatter.format(calendarDate.getTime());
      boolean isToday = ((String) dateParams.get("date")).equals(today);

      ImageView orangeCircle = (ImageView) view.findViewById(R.id.orange_circle);
      TextView dateTextView = (TextView) view.findViewById(R.id.dateTextView);
      View dateUnderline = view.findViewById(R.id.dateUnderline);

      // A selected cell gets white text over the visible circle; an unselected cell gets orange if
      // it is today and black otherwise, and the underline takes the same colour.
      int textColor = selected ? R.color.white : (isToday ? R.color.orange : R.color.black);
      textColor = resources.getColor(textColor);
      orangeCircle.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
      dateTextView.setTextColor(textColor);
      dateUnderline.setBackgroundColor(textColor);
   }

   @Override
   public void onResume() {
      super.onResume();
      // Each return to the screen, including after adding a duty, repeats the request so the list
      // reflects any changes.
      loadDuties();
   }

   private void setupAdapter() {
      // In all mode the full list is shown through a section adapter; day and month modes get an
      // empty DutyListingAdapter that onPostExecute fills afterwards.
      if (selection.equals(ALL)) {

         DutyListingAdapter dutyListingAdapter = new DutyListingAdapter(this, mDuties);

         List<DutySectionAdapter.Section> sections = new ArrayList<DutySectionAdapter.Section>();

         int sectionPosition = 0;
         for (Map.Entry<String, ArrayList<Duty>> entry : mSectionedDuties.entrySet()) {

            String key = entry.getKey();
            List<Duty> value = entry.getValue();

            // Add entry
            sections.add(new DutySectionAdapter.Section(sectionPosition, key));
            // Each section starts at the running count of duties before it. Example: groups of 2
            // and 3 duties give sections at rows 0 and 2. These row numbers match the listing rows
            // only if mDuties lists each date's duties together.
            sectionPosition += value.size();
         }

         DutySectionAdapter.Section[] dummy = new DutySectionAdapter.Section[sections.size()];
         mDutySectionAdapter = new DutySectionAdapter(this, R.layout.section, R.id.section_text, dutyListingAdapter);
         mDutySectionAdapter.setSections(sections.toArray(dummy));

         recyclerView.setAdapter(mDutySectionAdapter);

      } else {
         // DAY / MONTH
         mDutyListingAdapter = new DutyListingAdapter(this, new ArrayList<Duty>());
         // mDutyListingAdapter is replaced only here, so in all mode it keeps the previous day or
         // month adapter.
         recyclerView.setAdapter(mDutyListingAdapter);
      }
   }

   /**
    * Collects each distinct start date (formatted with monthDateYearFormatter) under the
    * "datesWithDuties" extra-data key for the calendar fragment, then redraws. Because the loop is
    * inside one try, the first start date that fails to parse ends the scan.
    */
   public void setupCalendar() {
      // LOAD LIST OF DATES
      ArrayList<String> datesWithDuties = new ArrayList<String>();
      try {
         for (Duty duty : mDuties) {
            Date date = Constants.rawDateFormatter.parse(duty.getDutyStartDate());
            String dateKey = Constants.monthDateYearFormatter.format(date);
            if (!datesWithDuties.contains(dateKey)) {
               datesWithDuties.add(dateKey);
            }
         }
      } catch (ParseException e) {
         Log.d(LOG_TAG, "Parse Exception");
      }

      mCaldroidFragment.getExtraData().put("datesWithDuties", datesWithDuties);
      mCaldroidFragment.refreshView();
   }

   /**
    * Unlike setupCalendar, a start date that fails to parse skips only that duty.
    */
   private void createSections() {
      mSectionedDuties = new LinkedHashMap<>();

      for (Duty duty : mDuties) {
         try {
            Date dutyStartDate = Constants.rawDateFormatter.parse(duty.getDutyStartDate());
            String dateKey = Constants.monthDateYearFormatter.format(dutyStartDate);
            ArrayList<Duty> sectionDuties = mSectionedDuties.containsKey(dateKey) ? mSectionedDuties.get(dateKey) : new ArrayList<Duty>();
            sectionDuties.add(duty);
            mSectionedDuties.put(dateKey, sectionDuties);
         } catch (ParseException e) {
            Log.d(LOG_TAG, "Parse Exception");
         }
      }
   }

   private String getTodayDate() {
      // Two-digit day of the month, e.g. "07", shown on the day-mode menu button.
      SimpleDateFormat dateFormat = new SimpleDateFormat("dd", Locale.US);
      return dateFormat.format(Calendar.getInstance().getTime());
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      super.onCreateOptionsMenu(menu);
      getMenuInflater().inflate(R.menu.menu_duty, menu);

      final MenuItem dutyDaySelection = menu.findItem(R.id.duty_day_selection);
      View view = dutyDaySelection.getActionView();
      RelativeLayout relativeLayout = (RelativeLayout) view;
      TextView dutyMenuDayTextView = (TextView) relativeLayout.findViewById(R.id.duty_menu_day_textview);
      // The text is set through HeapInternal's wrapper around TextView.setText.
      HeapInternal.suppress_android_widget_TextView_setText(dutyMenuDayTextView, getTodayDate());
      ImageButton dutyMenuDayImageButton = (ImageButton) relativeLayout.findViewById(R.id.duty_menu_day_imagebutton);
      // The day item uses a custom action view, so its button forwards clicks to
      // onOptionsItemSelected itself.
      dutyMenuDayImageButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            HeapInternal.capture_android_view_View_OnClickListener_onClick(v);
            onOptionsItemSelected(dutyDaySelection);
         }
      });

      return true;
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      HeapInternal.capture_android_app_Activity_onOptionsItemSelected(this, item);
      switch (item.getItemId()) {
         case R.id.duty_day_selection:
            selection = DAY;
            break;
         case R.id.duty_month_selection:
            selection = MONTH;
            break;
         case R.id.duty_all_selection:
            selection = ALL;
            break;
         case R.id.new_duty:
            createNewDuty();
            break;
      }
      // Runs for every item, so creating a new duty or an unlisted item also reloads with the
      // current mode.
      loadDuties();
      return super.onOptionsItemSelected(item);
   }

   private void createNewDuty() {
      Bundle bundle = new Bundle();
      bundle.putBoolean("new", true);
      // The new duty screen receives the selected date in the same format that onSaveInstanceState
      // uses.
      bundle.putString("date", Constants.monthDateYearMeridian.format(mSelectedDate));
      Intent intent = new Intent(DutiesActivity.this, AddEditDutyActivity.class).putExtras(bundle);
      startActivity(intent);
   }

   public void markDutyComplete(String dutyID) {
      final String updateDutiesEndpoint = "https://mobile.example/MobileService.svc/UpdateDutyStatus";
      // A separate DutiesList with the status endpoint is used, so mDutiesList keeps its listing
      // endpoint; the reply's "Result" branch in ProcessData reloads the list when the result is
      // "1".
      DutiesList dutiesList = new DutiesList(getApplicationContext(), this, updateDutiesEndpoint);
      dutiesList.UpdateDutyStatus(dutyID, "C");
      dutiesList.execute();
   }

   private void updateActivity() {
      RelativeLayout dateBar = (RelativeLayout) findViewById(R.id.date_bar);
      RelativeLayout calendarView = (RelativeLayout) findViewById(R.id.duty_calendar);

      // Portrait switches between the small date bar and the calendar container; landscape always
      // hides the small bar and uses the large date bar and the side calendar instead.
      boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
      if (isPortrait) {
         switch (selection) {
            case ALL:
               calendarView.setVisibility(View.GONE);
               dateBar.setVisibility(View.GONE);
               break;
            case DAY:
               calendarView.setVisibility(View.GONE);
               dateBar.setVisibility(View.VISIBLE);
               // Only day mode shows the date bar, which is the only place getDateBarDate runs, so
               // its null return is never shown.
               HeapInternal.suppress_android_widget_TextView_setText(mSelectedDateTextView, getDateBarDate());
               break;
            case MONTH:
               calendarView.setVisibility(View.VISIBLE);
               dateBar.setVisibility(View.GONE);
               break;
         }
      } else {
         dateBar.setVisibility(View.GONE);
         switch (selection) {
            case ALL:
               hideLargeDateBar(true);
               hideCalendar(true);
               break;
            case DAY:
               hideLargeDateBar(false);
               hideCalendar(true);
               break;
            case MONTH:
               hideLargeDateBar(true);
               hideCalendar(false);
               break;
         }
      }


   }

   private String parsedDate() {
      return Constants.monthDateYearFormatter.format(mSelectedDate);
   }

   /**
    * Visibility is updated at once, before the request; the list itself changes only when the
    * response reaches ProcessData.onPostExecute.
    */
   public void loadDuties() {
      updateActivity();
      mDutiesList.GetDutiesList(parsedDate(), getSavedPreferenceData("sportID"), selection);
      mDutiesList.execute();
   }

   public void dateChanged(View v) {
      HeapInternal.capture_android_view_View_xml_onClick(this, v, "dateChanged");
      // The tapped view's tag holds a signed day offset such as "1" or "-1"; Calendar.add moves
      // across month and year ends, so the day after the 31st of one month is the 1st of the next.
      int days_to_add = Integer.parseInt(v.getTag().toString());

      Calendar cal = Calendar.getInstance();
      cal.setTime(mSelectedDate);
      cal.add(Calendar.DATE, days_to_add);
      mSelectedDate = cal.getTime();

      loadDuties();
   }

   private String getDateBarDate() {
      Calendar today = Calendar.getInstance();
      if (selection.equals(DAY)) {
         String selectedDate = Constants.monthDateYearFormatter.format(mSelectedDate);
         String todayDate = Constants.monthDateYearFormatter.format(today.getTime());
         // today is moved +1 for tomorrow, then -2 from there for yesterday.
         today.add(Calendar.DATE, 1);
         String tomorrow = Constants.monthDateYearFormatter.format(today.getTime());
         today.add(Calendar.DATE, -2);
         String yesterday = Constants.monthDateYearFormatter.format(today.getTime());
         if (selectedDate.equals(todayDate)) {
            return "Today";
         } else if (selectedDate.equals(tomorrow)) {
            return "Tomorrow";
         } else if (selectedDate.equals(yesterday)) {
            return "Yesterday";
         } else {
            // Dates other than yesterday, today and tomorrow are shown with weekdayDateFormatter.
            return Constants.weekdayDateFormatter.format(mSelectedDate);
         }
      } else if (selection.equals(MONTH)) {
         return Constants.monthYearFormatter.format(mSelectedDate);
      }

      return null;
   }

   /**
    * Adds response handling to GetDutiesData: every execute also starts a ProcessData, whose
    * onPostExecute runs on the activity with access to its fields and mode.
    */
   public class DutiesList extends GetDutiesData {

      public DutiesList(Context context, Context who, String endpoint) {
         super(context, who, endpoint);
      }

      @Override
      public void execute() {
         super.execute();

         // The base request is started first, then ProcessData, whose result is handled below.
         new ProcessData().execute();
      }

      public class ProcessData extends PostJsonData {

         @Override
         protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);

            if (jsonObject != null) {

               // A "DocumentElement" reply is a duty listing; a "Result" reply answers a status
               // update.
               if (jsonObject.has("DocumentElement")) {
                  mDuties = getDuties();

                  // Grouping is skipped in day mode, so mSectionedDuties can still hold the
                  // previous month or all grouping.
                  if (!selection.equals(DAY)) {
                     createSections();
                  }

                  // setupAdapter must run before the list is filled below, since it creates the
                  // mDutyListingAdapter that day and month modes fill.
                  setupAdapter();

                  if (selection.equals(MONTH)) {
                     setupCalendar();
                  }

                  int sizeNum;
                  if (selection.equals(ALL)) {
                     sizeNum = mDuties.size();
                  } else {
                     ArrayList<Duty> updateList;
                     if (selection.equals(MONTH)) {
                        // In month mode only the group for the selected date is shown, found by
                        // the same key that createSections used.
                        String key = parsedDate();
                        updateList = mSectionedDuties.get(key);
                     } else {
                        updateList = mDuties;
                     }
                     mDutyListingAdapter.loadNewData(updateList);
                     sizeNum = mDutyListingAdapter.getItemCount();
                  }
                  int visibility = (sizeNum == 0) ? View.VISIBLE : View.GONE;
                  mNoDutiesTextView.setVisibility(visibility);

               } else if (jsonObject.has("Result")) {
                  try {
                     JSONArray resultArray = jsonObject.getJSONArray("Result");
                     JSONObject resultObject = resultArray.getJSONObject(0);

                     // Only the first entry is checked; result "1" reloads the list so the
                     // completed duty shows its new status.
                     if (resultObject.getString("result").equals("1")) {
                        loadDuties();
                     }
                  } catch (JSONException e) {
                     Log.d(LOG_TAG, "JSON Exception: " + e);
                  }
               }
            }

         }
      }
   }



}
