/*
 * Builds a time picker from three spinners, hours 01 to 12, minutes 00 to 59 and am or pm, and
 * echoes the chosen time into timeEntryTextView in the form "02  :  05  pm"; getSelectedTime reads
 * that text back. The caller sets timeHeader, setDate and setTimerOff before the view is created,
 * since onCreateView is the only place they are read. A given date fills mHour, mMinute and
 * mMeridiem, which then pick the starting spinner positions. Each spinner's selection listener is
 * attached in a posted runnable, so none is registered yet when onCreateView calls setSelection;
 * later selections store their text in the matching field and rewrite the label.
 */
package com.altarex.present.activities;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.altarex.present.R;
import com.heapanalytics.android.internal.HeapInternal;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CalendarFragment extends Fragment {
    private String LOG_TAG = "CalendarFragment";
    /**
     * Hour, minute and meridiem held as the exact spinner texts, such as "07", "45" and "am"; null
     * until a date or a selection sets them.
     */
    private String mHour;
    private String mMeridiem;
    private String mMinute;
    private Date mSelectedDate;
    /**
     * Label holding the formatted time; getSelectedTime returns its text.
     */
    TextView timeEntryTextView;
    protected String timeHeader;
    public RelativeLayout timeView;
    /**
     * When true, onCreateView hides the text_container_relative_view layout.
     */
    boolean timerShowOff;

    public CalendarFragment() {
        this.timerShowOff = false;
    }

    @Override // android.app.Fragment
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override // android.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_calendar, container, false);
        // Two-digit hour texts: i = 7 gives "0" + "7" = "07", i = 12 gives "12", so the list runs
        // "01" through "12".
        List<String> hours = new ArrayList<String>() {
            {
                for (int i = 1; i <= 12; i++) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(i < 10 ? "0" : "");
                    sb.append(Integer.toString(i));
                    add(sb.toString());
                }
            }
        };
        // Same padding for minutes, "00" through "59".
        List<String> minutes = new ArrayList<String>() {
            {
                for (int i = 0; i < 60; i++) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(i < 10 ? "0" : "");
                    sb.append(Integer.toString(i));
                    add(sb.toString());
                }
            }
        };
        // Lower case, matching the lowercased "a" pattern output below, so getPosition can find
        // it.
        List<String> meridiems = new ArrayList<String>() {
            {
                add("am");
                add("pm");
            }
        };
        TextView timeTitleTextView = (TextView) rootView.findViewById(R.id.time_text_view);
        HeapInternal.suppress_android_widget_TextView_setText(timeTitleTextView, this.timeHeader);
        this.timeEntryTextView = (TextView) rootView.findViewById(R.id.time_entry_text_view);
        if (this.timerShowOff) {
            this.timeView = (RelativeLayout) rootView.findViewById(R.id.text_container_relative_view);
            // INVISIBLE hides the container but keeps its space in the layout.
            this.timeView.setVisibility(View.INVISIBLE);
        }
        final Spinner hourSpinner = (Spinner) rootView.findViewById(R.id.hour_spinner);
        final Spinner minuteSpinner = (Spinner) rootView.findViewById(R.id.minute_spinner);
        final Spinner meridiemSpinner = (Spinner) rootView.findViewById(R.id.meridiem_spinner);
        ArrayAdapter<String> hoursAdapter = new ArrayAdapter<>(rootView.getContext(), android.R.layout.simple_spinner_item, hours);
        ArrayAdapter<String> minuteAdapter = new ArrayAdapter<>(rootView.getContext(), android.R.layout.simple_spinner_item, minutes);
        ArrayAdapter<String> meridiemAdapter = new ArrayAdapter<>(rootView.getContext(), android.R.layout.simple_spinner_item, meridiems);
        // The open drop-down uses the custom row layout, while the closed spinner keeps
        // simple_spinner_item.
        hoursAdapter.setDropDownViewResource(R.layout.spinner_item_time_picker);
        minuteAdapter.setDropDownViewResource(R.layout.spinner_item_time_picker);
        meridiemAdapter.setDropDownViewResource(R.layout.spinner_item_time_picker);
        hourSpinner.setAdapter(hoursAdapter);
        minuteSpinner.setAdapter(minuteAdapter);
        meridiemSpinner.setAdapter(meridiemAdapter);
        // The listener is set from a posted runnable, which runs after onCreateView returns, so
        // the setSelection calls below happen before it is registered.
        hourSpinner.post(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                hourSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override // android.widget.AdapterView.OnItemSelectedListener
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        HeapInternal.capture_android_widget_AdapterView_OnItemSelectedListener_onItemSelected(view);
                        // Stores the chosen text and rebuilds the label from all three fields.
                        CalendarFragment.this.mHour = parent.getItemAtPosition(position).toString();
                        CalendarFragment.this.setTimeForView();
                    }

                    @Override // android.widget.AdapterView.OnItemSelectedListener
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
            }
        });
        minuteSpinner.post(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                minuteSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override // android.widget.AdapterView.OnItemSelectedListener
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        HeapInternal.capture_android_widget_AdapterView_OnItemSelectedListener_onItemSelected(view);
                        CalendarFragment.this.mMinute = parent.getItemAtPosition(position).toString();
                        CalendarFragment.this.setTimeForView();
                    }

                    @Override // android.widget.AdapterView.OnItemSelectedListener
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
            }
        });
        meridiemSpinner.post(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                meridiemSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override // android.widget.AdapterView.OnItemSelectedListener
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        HeapInternal.capture_android_widget_AdapterView_OnItemSelectedListener_onItemSelected(view);
                        CalendarFragment.this.mMeridiem = parent.getItemAtPosition(position).toString();
                        CalendarFragment.this.setTimeForView();
                    }

                    @Override // android.widget.AdapterView.OnItemSelectedListener
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
            }
        });
        // With a date, "hh" gives the 12-hour hour and "a" gives AM or PM in Locale.US, lowercased
        // to match the spinner; 14:05 gives "02", "05" and "pm", shown as "02  :  05  pm".
        if (this.mSelectedDate != null) {
            this.mHour = new SimpleDateFormat("hh", Locale.US).format(this.mSelectedDate);
            this.mMinute = new SimpleDateFormat("mm", Locale.US).format(this.mSelectedDate);
            this.mMeridiem = new SimpleDateFormat("a", Locale.US).format(this.mSelectedDate).toLowerCase();
            String selectedTime = this.mHour + "  :  " + this.mMinute + "  " + this.mMeridiem;
            HeapInternal.suppress_android_widget_TextView_setText(this.timeEntryTextView, selectedTime);
        }
        // Positions are found by text; with no date the fields are still null here and getPosition
        // returns -1.
        hourSpinner.setSelection(hoursAdapter.getPosition(this.mHour), true);
        minuteSpinner.setSelection(minuteAdapter.getPosition(this.mMinute), true);
        meridiemSpinner.setSelection(meridiemAdapter.getPosition(this.mMeridiem), true);
        return rootView;
    }

    /**
     * Only read in onCreateView, so a date set after the view exists does not move the spinners.
     */
    public void setDate(Date date) {
        this.mSelectedDate = date;
    }

    private void setTimeForView() {
        // Parts not set yet (no date was given, e.g. after recreation) are taken from what their
        // spinners show.
        if (this.mHour == null || this.mMinute == null || this.mMeridiem == null) {
            // When any part is null all three are reread, so values already set are replaced with
            // the spinners' current texts.
            View rootView = getView();
            this.mHour = ((Spinner) rootView.findViewById(R.id.hour_spinner)).getSelectedItem().toString();
            this.mMinute = ((Spinner) rootView.findViewById(R.id.minute_spinner)).getSelectedItem().toString();
            this.mMeridiem = ((Spinner) rootView.findViewById(R.id.meridiem_spinner)).getSelectedItem().toString();
        }
        // Same layout as in onCreateView: two spaces around the colon and two before the meridiem.
        String selectedTime = this.mHour + "  :  " + this.mMinute + "  " + this.mMeridiem;
        HeapInternal.suppress_android_widget_TextView_setText(this.timeEntryTextView, selectedTime);
    }

    public String getSelectedTime() {
        TextView textView = this.timeEntryTextView;
        // Before onCreateView the label does not exist, and "0" is returned instead of a time.
        if (textView == null) {
            return "0";
        }
        return textView.getText().toString();
    }

    /**
     * Read only in onCreateView, so it must be set before the view is created.
     */
    public void setTimerOff(boolean flag) {
        this.timerShowOff = flag;
    }
}
