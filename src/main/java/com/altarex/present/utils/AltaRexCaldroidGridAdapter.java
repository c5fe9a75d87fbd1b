/*
 * Draws each day cell of a Caldroid month grid, reusing recycled cells through a ViewHolder kept
 * in the view tag. getView applies the base look first: a background, the day number, orange text
 * for today and an underline when the date's formatted string is in the extraData list
 * "datesWithDuties". When the context is exactly one of six activities, isSelected compares the
 * cell with that activity's selected date and restyles the holder through setViewAttributes. A
 * selected cell's date string and view are then handed back to the activity via setPreviousView.
 * Days outside the shown month are made transparent last, overriding all earlier colors.
 */
package com.altarex.present.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.altarex.present.R;
import com.altarex.present.activities.AddEditDutyActivity;
import com.altarex.present.activities.AddEditNoteActivity;
import com.altarex.present.activities.DutiesActivity;
import com.altarex.present.activities.EditProfileActivity;
import com.altarex.present.activities.NewPlayerActivity;
import com.altarex.present.activities.SearchActivity;
import com.heapanalytics.android.internal.HeapInternal;
import com.roomorama.caldroid.CaldroidGridAdapter;
import com.roomorama.caldroid.CalendarHelper;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Class responsible to providing necessary views to the Caldroid grid view.
 *
 */
public class AltaRexCaldroidGridAdapter extends CaldroidGridAdapter {
    private String LOG_TAG = AltaRexCaldroidGridAdapter.class.getSimpleName();

    public AltaRexCaldroidGridAdapter(Context context, int month, int year,
                                        Map<String, Object> caldroidData,
                                        Map<String, Object> extraData) {
        super(context, month, year, caldroidData, extraData);
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Only a freshly inflated view gets a new holder. A recycled view already carries its
        // holder in the tag, so findViewById runs once per inflated cell.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.cell_calendar, null);
            holder = new ViewHolder();

            holder.dateTextView = (TextView) convertView.findViewById(R.id.dateTextView);
            holder.dateUnderline = convertView.findViewById(R.id.dateUnderline);
            holder.orangeCircle = (ImageView) convertView.findViewById(R.id.orange_circle);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The background is set on every call because a recycled view may have been styled for
        // another cell.
        convertView.setBackgroundResource(R.drawable.duty_cell_bg);

        // datetimeList and month are not declared here, so they come from CaldroidGridAdapter.
        // position indexes the grid, which can include padding days from the neighbouring months.
        DateTime dateTime = datetimeList.get(position);

        // Indicates whether this date is today
        boolean isToday = dateTime.equals(getToday());

        // Resources to get colors and drawables
        Resources resources = context.getResources();

        Date date = CalendarHelper.convertDateTimeToDate(dateTime);
        // This string is the lookup key for datesWithDuties and also the "date" value handed to
        // the activity. Duty dates only match if they were written with the same
        // Constants.monthDateYearFormatter pattern.
        String dateString = Constants.monthDateYearFormatter.format(date);

        // The cast is unchecked. If the key is missing, the list is null and no underline is
        // shown.
        ArrayList<String> datesWithDuties = (ArrayList<String>) extraData.get("datesWithDuties");
        boolean hasDuty = datesWithDuties != null && datesWithDuties.contains(dateString);
        // INVISIBLE rather than GONE keeps the underline's space, so cells with and without duties
        // keep the same layout.
        holder.dateUnderline.setVisibility(hasDuty ? View.VISIBLE : View.INVISIBLE);
        HeapInternal.suppress_android_widget_TextView_setText(holder.dateTextView, dateTime
                .getDay().toString());

        // Determine the text color of main date text and colored date square.
        int textColor = resources.getColor(isToday ? R.color.orange : R.color.black);
        holder.dateTextView.setTextColor(textColor);
        // The underline shares the text color, so it is orange for today and black otherwise until
        // selection or the out-of-month step changes it.
        holder.dateUnderline.setBackgroundColor(textColor);

        // month and DateTime.getMonth() are compared directly, so both are 1-based (January is 1).
        boolean isDateInCurrentMonth = (dateTime.getMonth() == month);

        boolean selected;

        // Context may be DutiesActivity, AddEditDutyActivity, EditProfileActivity,
        // NewPlayerActivity, SearchActivity, AddEditNoteActivity, or another class.
        if (context.getClass().equals(DutiesActivity.class)) {
            DutiesActivity activityContext = (DutiesActivity) context;
            // The selected date goes into Calendar.setTime inside isSelected, so a null date from
            // the activity would throw there.
            selected = isSelected(activityContext.getSelectedDate(), dateTime, holder);
            if (selected) {
                // The map passed on holds this cell's date string under "date" and its view under
                // "view".
                activityContext.setPreviousView(dateViewHashMap(dateString, convertView));
            }
        }
        else if (context.getClass().equals(AddEditDutyActivity.class)) {
            AddEditDutyActivity activityContext = (AddEditDutyActivity) context;
            selected = isSelected(activityContext.getSelectedDate(), dateTime, holder);
            if (selected) {
                activityContext.setPreviousView(dateViewHashMap(dateString, convertView));
            }
        }
        else if (context.getClass().equals(EditProfileActivity.class))
        {
            EditProfileActivity activityContext = (EditProfileActivity) context;
            selected = isSelected(activityContext.getSelectedDate(), dateTime, holder);
            if (selected)
            {
                activityContext.setPreviousView(dateViewHashMap(dateString, convertView));
            }
        }
        else if (context.getClass().equals(NewPlayerActivity.class))
        {
            NewPlayerActivity activityContext = (NewPlayerActivity) context;
            selected = isSelected(activityContext.getSelectedDate(), dateTime, holder);
            if (selected)
            {
                activityContext.setPreviousView(dateViewHashMap(dateString, convertView));
            }
        }
        else if (context.getClass().equals(SearchActivity.class))
        {
            SearchActivity activityContext = (SearchActivity) context;
            selected = isSelected(activityContext.getSelectedDate(), dateTime, holder);
            if (selected)
            {
                activityContext.setPreviousView(dateViewHashMap(dateString, convertView));
            }
        }
        else if (context.getClass().equals(AddEditNoteActivity.class))
        {
            AddEditNoteActivity activityContext = (AddEditNoteActivity) context;
            selected = isSelected(activityContext.getSelectedDate(), dateTime, holder);
            if (selected)
            {
                activityContext.setPreviousView(dateViewHashMap(dateString, convertView));
            }
        }

        // This runs last, so days outside the shown month have no visible text or underline even
        // when today; they are never selected.
        if (!isDateInCurrentMonth) {

            holder.dateTextView.setTextColor(Color.TRANSPARENT);
            holder.dateUnderline.setBackgroundColor(Color.TRANSPARENT);
        }

        return convertView;
    }

    /**
     * Year, month and day are compared, and only days of the shown month count. Calendar.MONTH is
     * 0-based, hence the +1. For example, 5 March gives MONTH 2, and 2 + 1 = 3 matches getMonth()
     * 3. This also restyles the holder as a side effect.
     */
    private boolean isSelected(Date date, DateTime dateTime, ViewHolder holder) {
        // Calendar.getInstance uses the device's default time zone, so the day and month read from
        // the selected Date follow that zone.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int selectedMonth = calendar.get(Calendar.MONTH);
        int selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
        // The final month check excludes padding cells. For example, with 31 March selected and
        // April shown, the 31 March padding cell fails dateTime.getMonth() == month (3 vs 4), so
        // it is not selected.
        boolean isSelected = dateTime.getMonth() == selectedMonth + 1
                && dateTime.getDay() == selectedDay
                && dateTime.getYear() == calendar.get(Calendar.YEAR) && dateTime.getMonth() == month;

        // This runs for every cell that reaches isSelected. Unselected cells therefore get their
        // circle hidden and their color reset, clearing styling left over from recycling.
        setViewAttributes(isSelected, dateTime, holder);

        return isSelected;
    }

    private void setViewAttributes(boolean isSelected, DateTime dateTime, ViewHolder holder) {
        boolean isToday = dateTime.equals(getToday());

        // Determine the dateTextView and dateUnderline text color, and determine orangeCircle visibility.
        int textColor = resources.getColor(isSelected ? R.color.white : (isToday ? R.color
                .orange : R.color.black));
        // Text color priority is white when selected (drawn over the orange circle), then orange
        // for today, then black. The underline follows the same color.
        holder.orangeCircle.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
        holder.dateTextView.setTextColor(textColor);
        holder.dateUnderline.setBackgroundColor(textColor);
        }

    /**
     * Each call builds a new map with exactly two keys: "date" (the formatted string) and "view"
     * (the cell view).
     */
    private HashMap<String, Object> dateViewHashMap (String dateString, View view)
    {
        HashMap<String, Object> previousView = new HashMap<>();
        previousView.put("date", dateString);
        previousView.put("view", view);

        return previousView;
    }

    /**
     * The fields are bound once when a cell is inflated and reused for every later date drawn in
     * that view.
     */
    private class ViewHolder {
        TextView dateTextView;
        View dateUnderline;
        ImageView orangeCircle;
    }
}
