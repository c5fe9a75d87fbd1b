/*
 * Binds a list of PlayerTrait rows to an editable form in a RecyclerView. For each row it picks
 * what to show from the row's field type, its unEditable flag and a few exact field names: a plain
 * label, a free-text field, a picker button, a feet and inches pair or a school search box. Typed
 * text goes straight into the row's answer through a per-holder TextWatcher. Picker buttons open
 * full-screen list dialogs (single choice, multi choice, feet or inches, and a school list handed
 * in through passHighSchools) that write the chosen value back into the PlayerTrait and onto the
 * button. The context must implement CalendarShowAndClose: each dialog calls hideOrShow(false)
 * when it opens and hideOrShow(true) in each of its close handlers, and calendar, school lookup
 * and school fill-in are handed to it. The activeHS list of field ids is state shared between
 * binding and the school dialogs, and it decides whether a school row shows the search box or
 * manual entry.
 */
package com.altarex.present.adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.altarex.present.R;
import com.altarex.present.fragment.PopUpSelectFragmentListItem;
import com.altarex.present.interfaces.CalendarShowAndClose;
import com.altarex.present.interfaces.HighSchoolPasser;
import com.altarex.present.models.HighSchool;
import com.altarex.present.models.PlayerTrait;
import com.altarex.present.models.Position;
import com.altarex.present.utils.Constants;
import com.heapanalytics.android.internal.HeapInternal;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class EditAdapter extends RecyclerView.Adapter<EditAdapter.ViewHolder>  implements HighSchoolPasser  {

    /**
     * Host that the adapter casts to CalendarShowAndClose for every dialog, calendar and school
     * call, so it must implement that interface or the first such call throws ClassCastException;
     * setmContext can replace it after construction.
     */
    private Context mContext;
    /**
     * The rows being edited, held by reference rather than copied, so answers, feet and inches
     * written here are visible to whoever passed the list in and through getmPlayerTrait.
     */
    private ArrayList<PlayerTrait> mPlayerTrait ;
    private final String CALENDAR_FRAGMENT = "CalendarFragment";
    private Calendar mCalendar;
    private Date mSelectedDate;
    /**
     * Field ids of rows where the user chose to enter a school by hand; binding reads it for type
     * Z and NONE rows, the CEEB checkbox and the add-own-school dialog entry add to it, and
     * picking a listed school removes the id.
     */
    public List<String> activeHS;
    int day,month,year;
    /**
     * Holder of the last school row whose search was submitted with the Done key.
     */
    ViewHolder view;
    boolean showTrue = true;
    boolean check_mark = true;
    String mType;

    /**
     * Replaces the host used for all later dialog and callback casts; holders already bound keep
     * their listeners, which read mContext when they fire and so use the new host.
     */
    public void setmContext(Context mContext) {
        this.mContext = mContext;
    }

    // Provide a suitable constructor (depends on the kind of dataset)
    public EditAdapter(ArrayList<PlayerTrait> myDataset, String type, Context context) {
        // The list is kept by reference; a null list gives zero items from getItemCount, so no row
        // is bound.
        mPlayerTrait = myDataset;
        mType = type;
        mContext = context;
        // Starts with no manually entered schools.
        activeHS = new ArrayList<>();
    }
    /**
     * One watcher is created per holder and attached to its editField once; because holders are
     * recycled, the row it writes to is whatever updatePosition last set during binding.
     */
    private class MyCustomEditTextListener implements TextWatcher {
        private int position;

        public void updatePosition(int position) {
            this.position = position;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Overwrites the row's answer with the full current text on every change, including
            // changes made by setText while binding, so typed fields need no separate save step.
            mPlayerTrait.get(position).setAnswer(s.toString());
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
    // Create new views (invoked by the layout manager)
    @Override
    public EditAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                     int viewType) {
        // create a new view
        LinearLayout v = (LinearLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.edit_fragment, parent, false);
        // Each holder gets its own watcher so its position can be set independently of the other
        // holders.
        EditAdapter.ViewHolder vh = new EditAdapter.ViewHolder(v,new MyCustomEditTextListener());
        return vh;
    }
    /**
     * Resets the recyclable parts of the holder, points its watcher at this row, then chooses a
     * layout: a row whose unEditable is anything other than the string "false" becomes a read-only
     * label, and the rest are split by field type and, for some types, by exact field name. The
     * final copies pTrait and real_position are captured by the click listeners, so each listener
     * acts on the row it was bound for until the holder is bound again.
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        PlayerTrait pt = null;
        pt =mPlayerTrait.get(position);
        final PlayerTrait pTrait = pt;
        final int real_position = position;
        String type = pt.getFieldType();
        // Holders are reused, so views that only some branches show are hidden first; otherwise a
        // recycled holder could keep a height picker or search box from an earlier row.
        holder.signsField.setVisibility(View.INVISIBLE);
        holder.school_search.setVisibility(View.INVISIBLE);
        holder.height.setVisibility(View.INVISIBLE);
        // A type U row hides the whole row, so every other row shows it again.
        holder.cardView.setVisibility(View.VISIBLE);
        // Must run before any setText on editField below: the watcher also fires on programmatic
        // text changes, and with a stale position it would copy this row's answer into the
        // previous row's trait.
        holder.myCustomEditTextListener.updatePosition(real_position);
            if(pt.getUnEditable().equals("false"))
            {
                // The checkbox is only wanted on the CEEB Code row of type NONE, so this branch
                // hides it first.
                holder.check.setVisibility(View.GONE);
                // Types R and D use the single-choice picker; the row named "Created By" is shown
                // as a plain label instead.
                if(type.equals("R")||type.equals("D"))
                {
                    if(pt.getFieldName().equals("Created By"))
                    {
                        holder.titleView.setText(pt.getFieldName());
                        holder.editField.setVisibility(View.INVISIBLE);
                        holder.uneditable.setVisibility(View.VISIBLE);
                        HeapInternal.suppress_android_widget_TextView_setText(holder.uneditable, pt.getAnswer());
                        holder.buttonField.setVisibility(View.INVISIBLE);
                    }
                    else {
                        holder.titleView.setText(pt.getFieldName());
                        holder.editField.setVisibility(View.INVISIBLE);
                        HeapInternal.suppress_android_widget_TextView_setText(holder.buttonField, pt.getAnswer());
                        // Picker rows need a positions list; without one the row shows the
                        // uneditable label and hides the button.
                        final ArrayList<Position> positions = pt.getPositions();
                        if (positions != null) {
                            holder.uneditable.setVisibility(View.INVISIBLE);
                            holder.buttonField.setVisibility(View.VISIBLE);
                            holder.buttonField.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The row index passed here is what the dialog uses to read
                                    // and write the answer.
                                    single_choice(view, holder, positions, pTrait.getPosition(), real_position);
                                }
                            });
                        } else {
                            holder.uneditable.setVisibility(View.VISIBLE);
                            holder.buttonField.setVisibility(View.INVISIBLE);
                        }
                    }

                }
                else if(type.equals("U"))
                {
                    holder.cardView.setVisibility(View.GONE);
                }
                else if(type.equals("C"))
                {
                    // Type C rows follow the R and D layout except that the button opens the
                    // multi-choice dialog, whose answer is a comma-separated list of names.
                    if(pt.getFieldName().equals("Created By"))
                    {
                        holder.titleView.setText(pt.getFieldName());
                        holder.editField.setVisibility(View.INVISIBLE);
                        holder.uneditable.setVisibility(View.VISIBLE);
                        HeapInternal.suppress_android_widget_TextView_setText(holder.uneditable,pt.getAnswer());
                        holder.buttonField.setVisibility(View.INVISIBLE);
                    }
                    else {
                        holder.titleView.setText(pt.getFieldName());
                        holder.editField.setVisibility(View.INVISIBLE);
                        HeapInternal.suppress_android_widget_TextView_setText(holder.buttonField,pt.getAnswer());
                        final ArrayList<Position> positions = pt.getPositions();
                        if(positions !=null) {
                            holder.uneditable.setVisibility(View.INVISIBLE);
                            holder.buttonField.setVisibility(View.VISIBLE);
                            holder.buttonField.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    multi_choice(view,holder,positions,pTrait.getPosition(),real_position);
                                }
                            });
                        }
                        else
                        {
                            holder.uneditable.setVisibility(View.VISIBLE);
                            holder.buttonField.setVisibility(View.INVISIBLE);
                        }
                    }
                }
                else if(type.equals("Z")){
                    holder.check.setVisibility(View.GONE);
                    holder.titleView.setText(pt.getFieldName());
                    holder.editField.setVisibility(View.INVISIBLE);
                    holder.buttonField.setVisibility(View.INVISIBLE);
                    holder.uneditable.setVisibility(View.INVISIBLE);
                    if(activeHS.contains(pt.getField_id())){
                        holder.editField.setVisibility(View.VISIBLE);
                        // This plain setText fires the watcher, which writes the same answer back
                        // to this row because its position was updated above.
                        holder.editField.setText(pt.getAnswer());
                    }
                    else{
                        holder.school_search.setVisibility(View.VISIBLE);
                        holder.school_search.setText(pt.getAnswer());
                    }

                    // The listener is replaced on every bind; only IME_ACTION_DONE is consumed,
                    // and other actions return false so they keep their default handling.
                    holder.school_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            if(actionId==EditorInfo.IME_ACTION_DONE) {
                                // The host receives the typed query with this holder and row
                                // index; passHighSchools takes the same holder and index, which is
                                // how a result list is tied back to this row.
                                view=holder;
                                ((CalendarShowAndClose) mContext).getSchoolNames(holder.school_search.getText().toString(),holder,real_position);
                                return true;
                            }
                            return false;
                        }
                    });
                }
                else if(type.equals("NONE"))
                {
                    holder.check.setVisibility(View.GONE);
                    // Only the "CEEB Code" row whose id is not yet in activeHS gets the checkbox,
                    // and checking it switches the row to manual entry.
                    if(pt.getFieldName().equals("CEEB Code")&& !activeHS.contains(pt.getField_id())){
                        holder.check.setVisibility(View.VISIBLE);
                        HeapInternal.suppress_android_widget_TextView_setText(holder.check, "The School is not listed above");
                        holder.titleView.setText(pt.getFieldName());
                        holder.editField.setVisibility(View.INVISIBLE);
                        holder.buttonField.setVisibility(View.INVISIBLE);
                        holder.uneditable.setVisibility(View.VISIBLE);
                        HeapInternal.suppress_android_widget_TextView_setText(holder.uneditable,pt.getAnswer());
                        holder.check.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Only the checked state acts; unchecking leaves activeHS and the
                                // row as they are.
                                if(holder.check.isChecked()) {
                                    // The host's fillIn receives an empty HighSchool and false,
                                    // while passHighSchools passes the picked school and true.
                                    activeHS.add(pTrait.getField_id());
                                    ((CalendarShowAndClose) mContext).fillIn(pTrait, new HighSchool(),false);
                                    holder.titleView.setText(pTrait.getFieldName());
                                    holder.editField.setVisibility(View.VISIBLE);
                                    holder.buttonField.setVisibility(View.INVISIBLE);
                                    holder.uneditable.setVisibility(View.INVISIBLE);
                                    // Rebinds every row so each reads the new activeHS; on that
                                    // rebind this row no longer matches the checkbox case and
                                    // falls to the next branch, which shows editField.
                                    notifyDataSetChanged();
                                }
                            }
                        });
                    }
                    else if(showTrue&&activeHS.contains(pt.getField_id())) {
                        holder.titleView.setText(pt.getFieldName());
                        holder.editField.setVisibility(View.VISIBLE);
                        holder.buttonField.setVisibility(View.INVISIBLE);
                        holder.uneditable.setVisibility(View.INVISIBLE);
                        // A CEEB row already switched to manual entry shows its answer in
                        // editField, ready for typing.
                        HeapInternal.suppress_android_widget_TextView_setText(holder.editField, pt.getAnswer());
                    }
                    else {
                        // Any other NONE row is a read-only label, as is a CEEB row in activeHS
                        // when showTrue is false.
                        holder.titleView.setText(pt.getFieldName());
                        holder.editField.setVisibility(View.INVISIBLE);
                        holder.buttonField.setVisibility(View.INVISIBLE);
                        holder.uneditable.setVisibility(View.VISIBLE);
                        HeapInternal.suppress_android_widget_TextView_setText(holder.uneditable,pt.getAnswer());
                    }
                }
                else if(type.equals("Q")||type.equals("K")){
                    holder.check.setVisibility(View.GONE);
                    holder.titleView.setText(pt.getFieldName());
                    holder.editField.setVisibility(View.INVISIBLE);
                    HeapInternal.suppress_android_widget_TextView_setText(holder.buttonField, pt.getAnswer());
                    final ArrayList<Position> positions = pt.getPositions();
                    if(positions !=null) {
                        holder.uneditable.setVisibility(View.INVISIBLE);
                        holder.buttonField.setVisibility(View.VISIBLE);
                        holder.buttonField.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                single_choice(view,holder,positions,pTrait.getPosition(),real_position);
                            }
                        });
                    }
                    else
                    {
                        holder.uneditable.setVisibility(View.VISIBLE);
                        holder.buttonField.setVisibility(View.INVISIBLE);
                    }
                }
                else if(type.equals("A")||type.equals("X")){
                    holder.check.setVisibility(View.GONE);
                    if(pt.getFieldName().equals("Registration Date")||pt.getFieldName().equals("Last Contact Date")){
                        holder.titleView.setText(pt.getFieldName());
                        holder.editField.setVisibility(View.INVISIBLE);
                        holder.uneditable.setVisibility(View.VISIBLE);
                        HeapInternal.suppress_android_widget_TextView_setText(holder.uneditable,pt.getAnswer());
                        holder.buttonField.setVisibility(View.INVISIBLE);
                    }
                    else {
                        holder.titleView.setText(pt.getFieldName());
                        holder.editField.setVisibility(View.INVISIBLE);
                        holder.buttonField.setVisibility(View.VISIBLE);
                        HeapInternal.suppress_android_widget_TextView_setText(holder.buttonField, pt.getAnswer());
                        holder.uneditable.setVisibility(View.INVISIBLE);
                        holder.buttonField.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ((CalendarShowAndClose) mContext).showCalendar(view, holder, pTrait);
                            }
                        });
                    }
                }
                else if(type.equals("H")){
                    holder.titleView.setText(pt.getFieldName());
                    holder.editField.setVisibility(View.INVISIBLE);
                    holder.buttonField.setVisibility(View.INVISIBLE);
                    holder.uneditable.setVisibility(View.INVISIBLE);
                    holder.height.setVisibility(View.VISIBLE);
                    HeapInternal.suppress_android_widget_TextView_setText(holder.feet, pt.getFeet()+"ft");
                    HeapInternal.suppress_android_widget_TextView_setText(holder.inches, pt.getInches()+"in");
                    holder.feet.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // 0 opens the feet list; any other value opens the inches list.
                            displayFeetAndInches(0,pTrait,holder,view);
                        }
                    });
                    holder.inches.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            displayFeetAndInches(1,pTrait,holder,view);
                        }
                    });
                }
                else {
                    // Every remaining type is free text in editField, except the row named "Last
                    // Email", which is shown as a label.
                    holder.check.setVisibility(View.GONE);
                    if(pt.getFieldName().equals("Last Email")){
                        holder.titleView.setText(pt.getFieldName());
                        holder.editField.setVisibility(View.INVISIBLE);
                        holder.uneditable.setVisibility(View.VISIBLE);
                        HeapInternal.suppress_android_widget_TextView_setText(holder.uneditable,pt.getAnswer());
                        holder.buttonField.setVisibility(View.INVISIBLE);
                    }
                    else {
                        holder.buttonField.setVisibility(View.INVISIBLE);
                        holder.titleView.setText(pt.getFieldName());
                        holder.editField.setVisibility(View.VISIBLE);
                        holder.uneditable.setVisibility(View.INVISIBLE);
                        HeapInternal.suppress_android_widget_TextView_setText(holder.editField, pt.getAnswer());
                    }
                }
            }
            else
            {
                // A read-only row shows only its title and its answer as a label, whatever its
                // type.
                holder.check.setVisibility(View.GONE);
                holder.titleView.setText(pt.getFieldName());
                holder.editField.setVisibility(View.INVISIBLE);
                holder.buttonField.setVisibility(View.INVISIBLE);
                holder.uneditable.setVisibility(View.VISIBLE);
                HeapInternal.suppress_android_widget_TextView_setText(holder.uneditable,pt.getAnswer());
            }

    }
    /**
     * Opens a full-screen list of the numbers 0 to 11 for either feet (type 0) or inches (any
     * other type), marks the stored value as selected, and on a tap writes the choice to the trait
     * and the matching button, then closes. The stored value must be empty or a whole number from
     * 0 to 11 because it is parsed and used as a list index: feet "6" marks the seventh entry,
     * while "12" or "5.5" throws.
     */
    public void displayFeetAndInches(final int type, final PlayerTrait pt, final ViewHolder holder, View view){
        // The dialog is kept on the holder so each listener below can dismiss it; opening another
        // dialog from the same holder replaces the reference.
        holder.dialog = new Dialog(view.getContext(), android.R.style.Theme_Holo);
        holder.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        holder.dialog.setContentView(R.layout.file_choice);
        holder.dialog.setCancelable(true);
        holder.dialog.getWindow().setBackgroundDrawableResource(R.color.caldroid_transparent);
        TextView tv = (TextView) holder.dialog.findViewById(R.id.header_label);
        // Feet and inches share these twelve choices, so a list position equals its value.
        final String[] names_select = new String[]{"0","1","2","3","4","5","6","7","8","9","10","11"};
        ((CalendarShowAndClose)mContext).hideOrShow(false);
        final List<PopUpSelectFragmentListItem> listItemList = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            listItemList.add(new PopUpSelectFragmentListItem(names_select[i], false));
        }
        if(type==0){
            HeapInternal.suppress_android_widget_TextView_setText(tv, "Feet");
            // An empty stored value leaves nothing preselected.
            if(!pt.getFeet().equals(""))
                listItemList.get(Integer.parseInt(pt.getFeet())).setSelected(true);
        }
        else{
            HeapInternal.suppress_android_widget_TextView_setText(tv, "Inches");
            if(!pt.getInches().equals(""))
                listItemList.get(Integer.parseInt(pt.getInches())).setSelected(true);
        }
        holder.list_alert = (ListView) holder.dialog.findViewById(android.R.id.list);
        PopUpSelectAdapter customAdapter = new PopUpSelectAdapter(view.getContext(), listItemList);
        holder.list_alert.setAdapter(customAdapter);
        holder.list_alert.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(type==0)
                {
                    HeapInternal.suppress_android_widget_TextView_setText(holder.feet, names_select[position] + "ft");
                    // The trait keeps the chosen number as text, the same form the preselection
                    // step parses.
                    pt.setFeet(names_select[position]);
                }
                else
                {
                    HeapInternal.suppress_android_widget_TextView_setText(holder.inches, names_select[position] + "in");
                    pt.setInches(names_select[position]);
                }
                HeapInternal.suppress_android_widget_TextView_setText(holder.buttonField, names_select[position]);
                ((CalendarShowAndClose)mContext).hideOrShow(true);
                holder.dialog.dismiss();
            }
        });
        // Returning true consumes every key, so the back key is handled only here, and the host is
        // told to show its views again before the dialog closes.
        holder.dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    ((CalendarShowAndClose)mContext).hideOrShow(true);
                    holder.dialog.dismiss();
                }
                return true;
            }
        });
        RelativeLayout dismiss  = (RelativeLayout) holder.dialog.findViewById(R.id.dismiss_bar);
        TextView confirm = (TextView) dismiss.findViewById(R.id.confirm_button);
        TextView cancel = (TextView) dismiss.findViewById(R.id.cancel_button);
        // Confirm and cancel both just close: a value is saved as soon as it is tapped, and
        // closing without a tap keeps the old value.
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CalendarShowAndClose)mContext).hideOrShow(true);
                holder.dialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CalendarShowAndClose)mContext).hideOrShow(true);
                holder.dialog.dismiss();
            }
        });
        holder.dialog.show();


    }

    /**
     * Shows the schools found for a search row and applies the choice to the row at real_position;
     * the list has one more entry than hs. With three schools, the schools sit at 0 to 2 and the
     * extra entry at 3; with an empty result the extra entry alone appears, at 0. Returns true.
     */
    @Override
    public boolean passHighSchools(final ArrayList<HighSchool> hs, final ViewHolder holder, final int real_position, Context context) {
        final PlayerTrait pt = mPlayerTrait.get(real_position);
        String[] names_select = new String[hs.size()+1];
        int spot = 0;
        // The loop leaves spot equal to hs.size(), which is the index of the extra entry.
        for(; spot < hs.size(); spot++)
        {
            names_select[spot] = hs.get(spot).getmDisplayName();
        }
        names_select[spot] = "--My school is not here, I want to add it--";
        // The dialog and its list adapter use the passed context, while host callbacks still go
        // through mContext.
        holder.dialog = new Dialog(context, android.R.style.Theme_Holo);
        holder.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        holder.dialog.setContentView(R.layout.file_choice);
        holder.dialog.getWindow().setBackgroundDrawableResource(R.color.caldroid_transparent);
        holder.dialog.setCancelable(true);
        TextView tv = (TextView) holder.dialog.findViewById(R.id.header_label);
        ((CalendarShowAndClose)mContext).hideOrShow(false);
        HeapInternal.suppress_android_widget_TextView_setText(tv, "High Schools");
        final List<PopUpSelectFragmentListItem> listItemList = new ArrayList<>();
        for (int i = 0; i < names_select.length; i++) {
            String temp = names_select[i];
            listItemList.add(new PopUpSelectFragmentListItem(temp, false));
        }
        holder.list_alert = (ListView) holder.dialog.findViewById(android.R.id.list);
        PopUpSelectAdapter customAdapter = new PopUpSelectAdapter(context, listItemList);
        holder.list_alert.setAdapter(customAdapter);
        // The last entry lets the user add a school that is not in the results
        final int new_school_spot = spot;
        holder.list_alert.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tapped position indexes both names_select and hs, since the first hs.size()
                // names were built in hs order. A listed school sets the search text and the
                // answer to its display name, takes the id out of activeHS and passes the
                // HighSchool to the host's fillIn. The extra entry keeps whatever was typed in the
                // search box as the answer, puts the id into activeHS so the row binds as manual
                // entry, and calls the host's changeEdit.
                if(position!=new_school_spot) {
                    HeapInternal.suppress_android_widget_TextView_setText(holder.school_search, names_select[position]);
                    pt.setAnswer(names_select[position]);
                    activeHS.remove(pt.getField_id());
                    ((CalendarShowAndClose) mContext).fillIn(pt, hs.get(position), true);
                }
                else{
                    pt.setAnswer(holder.school_search.getText().toString());
                    activeHS.add(pt.getField_id());
                    ((CalendarShowAndClose) mContext).changeEdit();
                }
                ((CalendarShowAndClose)mContext).hideOrShow(true);
                holder.dialog.dismiss();
            }
        });
        holder.dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    ((CalendarShowAndClose)mContext).hideOrShow(true);
                    holder.dialog.dismiss();
                }
                return true;
            }
        });
        RelativeLayout dismiss  = (RelativeLayout) holder.dialog.findViewById(R.id.dismiss_bar);
        TextView confirm = (TextView) dismiss.findViewById(R.id.confirm_button);
        TextView cancel = (TextView) dismiss.findViewById(R.id.cancel_button);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CalendarShowAndClose)mContext).hideOrShow(true);
                holder.dialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CalendarShowAndClose)mContext).hideOrShow(true);
                holder.dialog.dismiss();
            }
        });
        holder.dialog.show();

        return true;
    }

    /**
     * Opens a list of the row's positions with the names in the current answer preselected; a tap
     * saves that one name as the answer and the button text and closes the dialog at once.
     */
    public boolean single_choice(View view,final ViewHolder holder,final ArrayList<Position> positions,String[] names_select,final int position)
    {
        holder.dialog = new Dialog(view.getContext(), android.R.style.Theme_Holo);
        holder.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        holder.dialog.setContentView(R.layout.file_choice);
        holder.dialog.getWindow().setBackgroundDrawableResource(R.color.caldroid_transparent);
        holder.dialog.setCancelable(true);
        TextView tv = (TextView) holder.dialog.findViewById(R.id.header_label);
        // The header is the field name of the row being edited.
        HeapInternal.suppress_android_widget_TextView_setText(tv, mPlayerTrait.get(position).getFieldName());
        ((CalendarShowAndClose)mContext).hideOrShow(false);
        final List<PopUpSelectFragmentListItem> listItemList = new ArrayList<>();
        for(Position temp:positions)
        {
            listItemList.add(new PopUpSelectFragmentListItem(temp.getName(),false));
        }
        PlayerTrait temp = mPlayerTrait.get(position);
        String temp1 = temp.getAnswer();
        if(!Constants.isNull(temp1)) {
            // The stored answer is split on commas and each trimmed name is looked up in the
            // trait's position names; the match's index is used in both listItemList and
            // positions, so getPositionNames must list the names in the same order as the
            // positions list. For "Guard, Center" both pieces are looked up, and each one found is
            // marked.
            String[] split_answer = temp1.split(",");
            ArrayList<String> positionNames = temp.getPositionNames();
            for (String name : split_answer) {
                name = name.trim().replace(",", "");
                if (positionNames.contains(name)) {
                    int spot = positionNames.indexOf(name);
                    listItemList.get(spot).setSelected(true);
                    Position p = positions.get(spot);
                    holder.chosenPositions.add(p);
                }
            }
        }
        holder.list_alert = (ListView) holder.dialog.findViewById(android.R.id.list);
        PopUpSelectAdapter customAdapter = new PopUpSelectAdapter(mContext, listItemList);
        holder.list_alert.setAdapter(customAdapter);

        holder.list_alert.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position1, long id) {
                // A tap replaces the answer with the single tapped name, even if several names
                // were preselected.
                Position p = positions.get(position1);
                holder.chosenPositions.add(p);
                String holder_text = p.getName();
                mPlayerTrait.get(position).setAnswer(p.getName());
                HeapInternal.suppress_android_widget_TextView_setText(holder.buttonField, holder_text);
                ((CalendarShowAndClose)mContext).hideOrShow(true);
                holder.dialog.dismiss();
            }
        });
        holder.dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    ((CalendarShowAndClose)mContext).hideOrShow(true);
                    holder.dialog.dismiss();
                }
                return true;
            }
        });
        RelativeLayout dismiss  = (RelativeLayout) holder.dialog.findViewById(R.id.dismiss_bar);
        TextView confirm = (TextView) dismiss.findViewById(R.id.confirm_button);
        TextView cancel = (TextView) dismiss.findViewById(R.id.cancel_button);
        // Confirm and cancel only close; the answer is saved when an item is tapped.
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CalendarShowAndClose)mContext).hideOrShow(true);
                holder.dialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CalendarShowAndClose)mContext).hideOrShow(true);
                holder.dialog.dismiss();
            }
        });
        holder.dialog.show();
        return true;
    }

    /**
     * Opens the row's positions as a checklist seeded from the stored comma-separated answer; taps
     * toggle entries in holder.chosenPositions, and only confirm writes them back to the answer
     * and the button.
     */
    public boolean multi_choice(View view,final ViewHolder holder,final ArrayList<Position> positions,String[] names_select,final int position)
    {
        holder.dialog = new Dialog(view.getContext(), android.R.style.Theme_Holo);
        holder.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        holder.dialog.setContentView(R.layout.file_choice);
        holder.dialog.getWindow().setBackgroundDrawableResource(R.color.caldroid_transparent);
        holder.dialog.setCancelable(true);
        TextView tv = (TextView) holder.dialog.findViewById(R.id.header_label);
        ((CalendarShowAndClose)mContext).hideOrShow(false);
        HeapInternal.suppress_android_widget_TextView_setText(tv, mPlayerTrait.get(position).getFieldName());
        final List<PopUpSelectFragmentListItem> listItemList = new ArrayList<>();
        for(Position temp:positions)
        {
            listItemList.add(new PopUpSelectFragmentListItem(temp.getName().trim(),false));
        }
        // A fresh list on each opening, so choices from a cancelled session or from another row do
        // not carry over.
        holder.chosenPositions = new ArrayList<Position>();
        PlayerTrait pt = mPlayerTrait.get(position);
        String tempString = pt.getAnswer();
        if(!Constants.isNull(tempString)) {
            String[] temp = tempString.split(",");
            ArrayList<String> posStrings = pt.getPositionNames();
            for (String name : temp) {
                name = name.trim().replace(",", "");
                // indexOf returns the first match, so duplicate position names always mark the
                // first of them.
                if (posStrings.contains(name)) {
                    int spot = posStrings.indexOf(name);
                    listItemList.get(spot).setSelected(true);
                    Position p = positions.get(spot);
                    holder.chosenPositions.add(p);
                }
            }
        }
        holder.list_alert = (ListView) holder.dialog.findViewById(android.R.id.list);
        PopUpSelectAdapter customAdapter = new PopUpSelectAdapter(view.getContext(), listItemList);
        holder.list_alert.setAdapter(customAdapter);
        holder.list_alert.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position1, long id) {
                // The check mark is looked up in the tapped row view, so the rows drawn by
                // PopUpSelectAdapter must contain fragment_check_mark_marked.
                ImageView removeImage = view.findViewById(R.id.fragment_check_mark_marked);
                Position p = positions.get(position1);
                // Each tap toggles membership, flips the check mark on the tapped row and keeps
                // the item's selected flag with it, so a row drawn again after scrolling shows the
                // same mark; nothing is saved until confirm.
                if(holder.chosenPositions.contains(p))
                {
                    holder.chosenPositions.remove(p);
                    removeImage.setVisibility(View.INVISIBLE);
                }
                else
                {
                    holder.chosenPositions.add(p);
                    removeImage.setVisibility(View.VISIBLE);
                }
                listItemList.get(position1).setSelected(holder.chosenPositions.contains(p));
            }
        });
        holder.dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    ((CalendarShowAndClose)mContext).hideOrShow(true);
                    holder.dialog.dismiss();
                }
                return true;
            }
        });
        RelativeLayout dismiss  = (RelativeLayout) holder.dialog.findViewById(R.id.dismiss_bar);
        TextView confirm = (TextView) dismiss.findViewById(R.id.confirm_button);
        TextView cancel = (TextView) dismiss.findViewById(R.id.cancel_button);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Names are joined in their order in chosenPositions: seeded names first in answer
                // order, then taps in tap order, so picking Guard and then Center gives "Guard,
                // Center". An empty selection saves an empty answer.
                String holderText = "";
                for (Position p : holder.chosenPositions) {
                    holderText += (holderText.length()>0?", ":"")+p.getName().trim();
                }
                pt.setAnswer(holderText);
                HeapInternal.suppress_android_widget_TextView_setText(holder.buttonField, holderText);
                ((CalendarShowAndClose)mContext).hideOrShow(true);
                holder.dialog.dismiss();
            }
        });
        // Cancel and back close without touching the answer; the toggled list is replaced the next
        // time the dialog opens.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CalendarShowAndClose)mContext).hideOrShow(true);
                holder.dialog.dismiss();
            }
        });
        holder.dialog.show();
        return true;

    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mPlayerTrait != null ? mPlayerTrait.size() : 0;
    }

    /**
     * Returns the adapter's own list, including every answer edited so far.
     */
    public ArrayList<PlayerTrait> getmPlayerTrait() {
        return mPlayerTrait;
    }

    /**
     * Copies holder.date onto the picker button as it is; only the button text changes, not the
     * PlayerTrait.
     */
    public void setTimeForHolder(EditAdapter.ViewHolder holder)
    {
        HeapInternal.suppress_android_widget_TextView_setText(holder.buttonField, holder.date);
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class ViewHolder extends RecyclerView.ViewHolder{

        /**
         * Holds the feet and inches buttons; shown only for type H rows.
         */
        LinearLayout height;
        CheckBox check;
        Button feet,inches,buttonField;
        EditText school_search,editField;
        LinearLayout cardView,signsField;
        TextView titleView,uneditable;
        ImageView imageView;
        /**
         * Text that setTimeForHolder shows on buttonField.
         */
        public String date;
        /**
         * The dialog most recently opened from this row; each picker method overwrites it, and its
         * listeners close it through this field.
         */
        Dialog dialog;
        ListView list_alert;
        public MyCustomEditTextListener myCustomEditTextListener;
        /**
         * Positions picked in the single- or multi-choice dialog for this row; multi_choice resets
         * it on each opening.
         */
        ArrayList<Position> chosenPositions;
        /**
         * The row's root layout doubles as cardView, so hiding it hides the whole row; the watcher
         * is attached once here, and later binds only change its position.
         */
        public ViewHolder(LinearLayout v, MyCustomEditTextListener myCustomEditTextListener) {
            super(v);
            cardView = v;
            height = (LinearLayout) v.findViewById(R.id.heights_new);
            check = (CheckBox) v.findViewById(R.id.chkIos);
            feet = (Button) v.findViewById(R.id.feet_select);
            inches = (Button) v.findViewById(R.id.inches_select);
            school_search = (EditText) v.findViewById(R.id.edit_message2);
            titleView = (TextView) v.findViewById(R.id.text1);
            editField = (EditText) v.findViewById(R.id.edit_message1);
            imageView = (ImageView) v.findViewById(R.id.image);
            buttonField = (Button) v.findViewById(R.id.button_load);
            uneditable = (TextView) v.findViewById(R.id.undedit_able);
            signsField = (LinearLayout) v.findViewById(R.id.signs);
            chosenPositions = new ArrayList<>();
            this.myCustomEditTextListener = myCustomEditTextListener;
            editField.addTextChangedListener(myCustomEditTextListener);
        }
    }
}
