/*
 * Binds a list of PlayerTrait search criteria to RecyclerView rows and writes the user's entries
 * back into those same PlayerTrait objects. onBindViewHolder reads each trait's field type code
 * and shows one widget set: a free text field, a sign picker with text, a height picker, a date
 * range, or a button that opens a single- or multi-choice list. Typed text reaches the trait
 * through a per-holder TextWatcher that is told the row position on each bind, while picks made in
 * the popup dialogs are written in their click handlers. Each dialog calls hideOrShow(true) on the
 * hosting context, which must implement CalendarShowAndClose, before it closes.
 */
package com.altarex.present.adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import com.altarex.present.models.PlayerTrait;
import com.altarex.present.models.Position;
import com.altarex.present.utils.Constants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.ViewHolder> {
    private final String LOG_TAG = "SearchAdapter";
    /**
     * The backing list; the text watchers and the dialog handlers write answers, signs, feet,
     * inches and the single-choice answer straight into its elements.
     */
    private ArrayList<PlayerTrait> mPlayerTrait;
    /**
     * Every dialog handler and the date buttons cast this to CalendarShowAndClose, so a context
     * that does not implement it throws ClassCastException on the first such call.
     */
    private Context mContext;
    /**
     * Only read in the "T"/"L" branch of onBindViewHolder, where the value "C" picks which group
     * of negative field ids is left out of the sign picker.
     */
    private String mPlayerType;

    public SearchAdapter(ArrayList<PlayerTrait> playerTraits, Context context, String type) {
        this.mPlayerTrait = playerTraits;
        this.mPlayerType = type;
        this.mContext = context;
    }

    @Override
    public SearchAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        LinearLayout v = (LinearLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.edit_fragment, parent, false);

        // Each holder gets its own watcher, which stays with the holder while it is recycled;
        // onBindViewHolder points it at the current row.
        ViewHolder vh = new ViewHolder(v, new MyCustomEditTextListener());
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        final PlayerTrait player_trait = mPlayerTrait.get(position);
        final String field_type = player_trait.getFieldType();
        holder.titleView.setText(player_trait.getFieldName());
        // Holders are recycled, so every optional widget is reset to hidden on each bind;
        // otherwise a widget shown for an earlier row would stay visible on this one.
        holder.check.setVisibility(View.GONE);
        holder.school_search.setVisibility(View.INVISIBLE);
        // This must come before any setText below: setText fires onTextChanged, and with a stale
        // position the watcher would copy this row's answer into the previously bound trait.
        holder.myCustomEditTextListener.updatePosition(position);
        holder.time_range.setVisibility(View.INVISIBLE);
        holder.signsField.setVisibility(View.INVISIBLE);
        holder.height.setVisibility(View.INVISIBLE);
        // The "Last Contact Date" row collapses the whole row view, so every row shows it again.
        holder.cardView.setVisibility(View.VISIBLE);

        // Field type codes pick the layout: "T"/"L" text or sign plus text, "C"/"R"/"D" multi
        // choice, "Q"/"K" single choice, "Z" text, "H" height, "X"/"A" date range, and any other
        // code plain text.
        if (field_type.equals("T") || field_type.equals("L")) {

            final String field_id = player_trait.getGeneralID();
            final String validation = player_trait.getValidation();
            // Inside this branch field_type is only "T" or "L", so of the first group only
            // validation "N" can pass. The second group leaves out ids "-6", "-7" and "-8" when
            // mPlayerType is "C", and ids "-9", "-10" and "-11" otherwise. Rows that pass get the
            // sign picker plus a text field, and the rest get a plain text field.
            if ((validation.equals("N") || field_type.equals("S") || field_type.equals("H") || field_type.equals("E")) && ((
                    (mPlayerType.equals("C") && !(field_id.equals("-6") || field_id.equals("-7") || field_id.equals("-8"))) ||
                            !(mPlayerType.equals("C") || field_id.equals("-9") || field_id.equals("-10") || field_id.equals("-11")))
            )) {
                holder.signsField.setVisibility(View.VISIBLE);
                holder.titleView.setText(player_trait.getFieldName());
                holder.editField.setVisibility(View.INVISIBLE);
                holder.buttonField.setVisibility(View.INVISIBLE);
                holder.uneditable.setVisibility(View.INVISIBLE);
                // signs_text shares the row's watcher, so this setText also writes the same answer
                // back into the trait.
                holder.signs_text.setText(player_trait.getAnswer());

                String sign_set = player_trait.getSign_set();
                // An empty sign is stored as "=" in the trait itself, so a later setUpSign call
                // finds "=" and pre-selects the first entry.
                if (sign_set.equals("")) {
                    player_trait.setSign_set("=");
                    sign_set = "=";
                }
                holder.signs_button.setText(sign_set);
                holder.signs_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The holder and trait are captured at bind time, so the picked sign goes
                        // to the trait that was bound when the listener was set.
                        setUpSign(v, holder,  player_trait);
                    }
                });

            } else {
                holder.titleView.setText(player_trait.getFieldName());
                holder.editField.setVisibility(View.VISIBLE);
                holder.buttonField.setVisibility(View.INVISIBLE);
                holder.uneditable.setVisibility(View.INVISIBLE);
                holder.editField.setText(player_trait.getAnswer());
            }

        } else if (field_type.equals("C") || field_type.equals("R") || field_type.equals("D")) {
            holder.titleView.setText(player_trait.getFieldName());
            holder.editField.setVisibility(View.INVISIBLE);
            // The text is set before the null check, so the hidden button still carries the answer
            // when no position list exists.
            holder.buttonField.setText(player_trait.getAnswer());
            // With no position list there is nothing to choose from, so the row shows the
            // uneditable text view instead of the button.
            if (player_trait.getPositions() != null) {
                holder.buttonField.setVisibility(View.VISIBLE);
                holder.uneditable.setVisibility(View.INVISIBLE);
                holder.buttonField.setText(player_trait.getAnswer());

                holder.buttonField.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is the bind-time index; multi_choice uses it to read and write
                        // mPlayerTrait.get(p).
                        multi_choice(v, holder, player_trait.getPositions(), player_trait.getPosition(), position);
                    }
                });
            } else {
                holder.buttonField.setVisibility(View.INVISIBLE);
                holder.uneditable.setVisibility(View.VISIBLE);
            }
        } else if (field_type.equals("Q") || field_type.equals("K")) {

            holder.titleView.setText(player_trait.getFieldName());
            holder.editField.setVisibility(View.INVISIBLE);
            if (player_trait.getPositions() != null) {
                holder.buttonField.setVisibility(View.VISIBLE);
                holder.uneditable.setVisibility(View.INVISIBLE);
                holder.buttonField.setText(player_trait.getAnswer());

                holder.buttonField.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same as the multi-choice row, but single_choice saves on the first tap.
                        single_choice(v, holder, player_trait.getPositions(), player_trait.getPosition(), position);
                    }
                });
            } else {
                holder.buttonField.setVisibility(View.INVISIBLE);
                holder.uneditable.setVisibility(View.VISIBLE);
            }
        } else if (field_type.equals("Z")) {
            holder.titleView.setText(player_trait.getFieldName());
            holder.editField.setVisibility(View.VISIBLE);
            holder.buttonField.setVisibility(View.INVISIBLE);
            holder.uneditable.setVisibility(View.INVISIBLE);
            holder.editField.setText(player_trait.getAnswer());

        } else if (field_type.equals("H")) {
            // Height
            holder.titleView.setText(player_trait.getFieldName());
            holder.editField.setVisibility(View.INVISIBLE);
            holder.buttonField.setVisibility(View.INVISIBLE);
            holder.uneditable.setVisibility(View.INVISIBLE);

            holder.height.setVisibility(View.VISIBLE);
            // With an empty feet value the button reads just "ft"; the value itself is only set
            // through displayFeetAndInches.
            holder.feet.setText(player_trait.getFeet() + "ft");
            holder.inches.setText(player_trait.getInches() + "in");
            holder.feet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The first argument picks the list being edited: 0 for feet, 1 for inches.
                    displayFeetAndInches(0, player_trait, holder, v);
                }
            });
            holder.inches.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    displayFeetAndInches(1, player_trait, holder, v);
                }
            });

            // Same "=" default as the text sign row, so setUpSign always finds a sign in the
            // trait.
            String sign_set = player_trait.getSign_set();
            if (sign_set.equals("")) {
                player_trait.setSign_set("=");
                sign_set = "=";
            }
            holder.height_sign.setText(sign_set);
            holder.height_sign.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // setUpSign updates both signs_button and height_sign, so the same method
                    // serves this height row.
                    setUpSign(v, holder, player_trait);
                }
            });

        } else if (field_type.equals("X") || field_type.equals("A")) {
            // The name test is an exact, case-sensitive string match; any other "X"/"A" field
            // shows the date range.
            if (player_trait.getFieldName().equals("Last Contact Date")) {
                holder.cardView.setVisibility(View.GONE);
            } else {
                // DATE
                holder.titleView.setText(player_trait.getFieldName());
                holder.editField.setVisibility(View.INVISIBLE);
                holder.buttonField.setVisibility(View.INVISIBLE);
                holder.uneditable.setVisibility(View.INVISIBLE);
                // editField stays hidden here, but setText still fires the watcher, which writes
                // the answer back unchanged.
                holder.editField.setText(player_trait.getAnswer());

                holder.time_range.setVisibility(View.VISIBLE);
                holder.time_from.setText(player_trait.getTime1());
                holder.time_from.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((CalendarShowAndClose)mContext).showCalendar(v, holder, 0, player_trait);
                    }
                });
                holder.time_to.setText(player_trait.getTime2());
                holder.time_to.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((CalendarShowAndClose)mContext).showCalendar(v, holder, 1, player_trait);
                    }
                });
            }
        } else {
            holder.titleView.setText(player_trait.getFieldName());
            holder.editField.setVisibility(View.VISIBLE);
            holder.buttonField.setVisibility(View.INVISIBLE);
            holder.uneditable.setVisibility(View.INVISIBLE);
            holder.editField.setText(player_trait.getAnswer());
        }
    }

    /**
     * Opens a three-entry list of "=", ">" and "<" for the trait's comparison sign and saves a
     * tapped entry at once. The confirm and cancel buttons only close the dialog, since saving
     * happens on the tap.
     */
    public boolean setUpSign(View v, final ViewHolder holder, final PlayerTrait pt) {
        final Context context = v.getContext();
        // The dialog is stored on the holder so the click and key listeners below can dismiss it;
        // opening another dialog on the same holder replaces it.
        holder.dialog = new Dialog(v.getContext(), android.R.style.Theme_Holo);
        holder.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        holder.dialog.getWindow().setBackgroundDrawableResource(R.color.caldroid_transparent);
        holder.dialog.setContentView(R.layout.file_choice);
        holder.dialog.setCancelable(true);

        String sign_set = pt.getSign_set();
        ((CalendarShowAndClose)mContext).hideOrShow(false);

        final String[] statues = new String[]{"=", ">", "<"};
        List<PopUpSelectFragmentListItem> items = new ArrayList<PopUpSelectFragmentListItem>();
        for (int i = 0; i < 3; i++) {
            items.add(new PopUpSelectFragmentListItem(statues[i], false));
        }

        if (!sign_set.equals("")) {
            // The stored sign must be one of the three symbols: for example ">" gives index 1,
            // while any other non-empty value gives -1 and get throws IndexOutOfBoundsException.
            int index = Arrays.asList(statues).indexOf(sign_set);
            items.get(index).setSelected(true);
        }

        Log.d(LOG_TAG, ">>SETTING UP SIGN");
        holder.list_alert = (ListView) holder.dialog.findViewById(android.R.id.list);
        holder.list_alert.setAdapter(new PopUpSelectAdapter(v.getContext(), items));

        holder.list_alert.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Both sign buttons are set because this method serves the text sign row and the
                // height row; the one hidden on this row is unaffected visually.
                holder.signs_button.setText(statues[position]);
                holder.height_sign.setText(statues[position]);
                // Persisting into the trait makes the choice survive recycling, since
                // onBindViewHolder reads the sign back from the trait.
                pt.setSign_set(statues[position]);

                ((CalendarShowAndClose)mContext).hideOrShow(true);
                holder.dialog.dismiss();
            }
        });

        // Returning true consumes every key event the dialog gets, so Back only closes it through
        // this handler, which also calls hideOrShow(true) first.
        holder.dialog.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    ((CalendarShowAndClose)mContext).hideOrShow(true);
                    holder.dialog.dismiss();
                }
                return true;
            }
        });

        RelativeLayout dismiss_bar = (RelativeLayout) holder.dialog.findViewById(R.id.dismiss_bar);
        TextView confirmButton = (TextView) dismiss_bar.findViewById(R.id.confirm_button);
        TextView cancelButton = (TextView) dismiss_bar.findViewById(R.id.cancel_button);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CalendarShowAndClose)context).hideOrShow(true);
                holder.dialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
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
     * Lets the user pick 0 to 11 for feet (type 0) or inches (any other type) and stores the
     * tapped value as a string in the trait. Confirm and cancel only close the dialog.
     */
    public void displayFeetAndInches(final int type, final PlayerTrait pt, final ViewHolder holder, View v) {
        holder.dialog = new Dialog(v.getContext(), android.R.style.Theme_Holo);
        holder.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        holder.dialog.getWindow().setBackgroundDrawableResource(R.color.caldroid_transparent);
        holder.dialog.setContentView(R.layout.file_choice);
        ((CalendarShowAndClose)mContext).hideOrShow(false);
        holder.dialog.setCancelable(true);

        // Entry i has label String.valueOf(i), so a stored number is also its list index.
        final String[] statues = new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11"};
        List<PopUpSelectFragmentListItem> items = new ArrayList<PopUpSelectFragmentListItem>();
        for (int i = 0; i < 12; i++) {
            items.add(new PopUpSelectFragmentListItem(statues[i], false));
        }


        if (type == 0) {
            // feet
            if (!pt.getFeet().equals("")) {
                // The stored value must parse to 0 through 11; for example "6" selects the seventh
                // entry, while "12" or a non-number throws.
                int index = Integer.parseInt(pt.getFeet());
                items.get(index).setSelected(true);
            }
        } else {
            // inches
            if (!pt.getInches().equals("")) {
                int index = Integer.parseInt(pt.getInches());

                items.get(index).setSelected(true);
            }
        }

        holder.list_alert = (ListView) holder.dialog.findViewById(android.R.id.list);
        holder.list_alert.setAdapter(new PopUpSelectAdapter(v.getContext(), items));

        holder.list_alert.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (type == 0) {
                    // The unit suffix is only added for display; the trait keeps the bare number,
                    // for example "5".
                    holder.feet.setText(statues[position] + "ft");
                    pt.setFeet(statues[position]);
                } else {
                    holder.inches.setText(statues[position] + "in");
                    pt.setInches(statues[position]);
                }

                // buttonField is hidden on height rows, so this text change does not show there.
                holder.buttonField.setText(statues[position]);

                ((CalendarShowAndClose)mContext).hideOrShow(true);
                holder.dialog.dismiss();
            }
        });

        holder.dialog.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    ((CalendarShowAndClose)mContext).hideOrShow(true);
                    holder.dialog.dismiss();
                }
                return true;
            }
        });

        RelativeLayout dismiss_bar = (RelativeLayout) holder.dialog.findViewById(R.id.dismiss_bar);
        TextView confirmButton = (TextView) dismiss_bar.findViewById(R.id.confirm_button);
        TextView cancelButton = (TextView) dismiss_bar.findViewById(R.id.cancel_button);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CalendarShowAndClose)mContext).hideOrShow(true);
                holder.dialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CalendarShowAndClose)mContext).hideOrShow(true);
                holder.dialog.dismiss();
            }
        });

        holder.dialog.show();

    }

    /**
     * Shows the trait's positions as a list, pre-marks those named in the answer, and on the first
     * tap stores that one name as the answer and closes. The returned value is always true.
     */
    public boolean single_choice(View v, final ViewHolder holder, ArrayList<Position> positions, String[] supply_positions, int p) {
        holder.dialog = new Dialog(v.getContext(), android.R.style.Theme_Holo);
        holder.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        holder.dialog.getWindow().setBackgroundDrawableResource(R.color.caldroid_transparent);
        holder.dialog.setContentView(R.layout.file_choice);
        holder.dialog.setCancelable(true);
        ((CalendarShowAndClose)mContext).hideOrShow(false);

        List<PopUpSelectFragmentListItem> items = new ArrayList<PopUpSelectFragmentListItem>();
        for (Position pos : positions) {
            items.add(new PopUpSelectFragmentListItem(pos.getName(), false));
        }

        // pre-select the items named in the current answer
        PlayerTrait pt = mPlayerTrait.get(p);
        String prechoices = pt.getAnswer();

        // Pre-selection is skipped when Constants.isNull(prechoices) holds, so an empty answer
        // opens with nothing marked.
        if (!Constants.isNull(prechoices)) {
            // An answer such as "QB, WR" splits to "QB" and " WR", and trim turns these into the
            // names matched below.
            String[] pres = prechoices.split(",");
            ArrayList<String> all_positions = pt.getPositionNames();
            for (String pre : pres) {
                String fixed_pre = pre.trim().replace(",", "");
                // The index found in getPositionNames is used in both items and positions, so that
                // list must be in the same order as positions.
                if (all_positions.contains(fixed_pre)) {
                    int index = all_positions.indexOf(fixed_pre);
                    items.get(index).setSelected(true);
                    Position temp_index = positions.get(index);
                    // chosenPositions is not cleared in this method, so pre-selected and tapped
                    // entries are appended to whatever the holder held before.
                    holder.chosenPositions.add(temp_index);
                }
            }
        }

        holder.list_alert = (ListView) holder.dialog.findViewById(android.R.id.list);
        holder.list_alert.setAdapter(new PopUpSelectAdapter(v.getContext(), items));

        holder.list_alert.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // A single tap saves the answer and closes the dialog. The confirm button closes it
                // without saving.
                Position choice = positions.get(position);
                // Only the tapped name becomes the answer; chosenPositions is not read again in
                // this method.
                holder.chosenPositions.add(choice);

                String temp = choice.getName();

                // necessary to save current position of single choice
                mPlayerTrait.get(p).setAnswer(temp);

                // The button shows the same text now stored as the answer, so a rebind shows the
                // same value.
                holder.buttonField.setText(temp);
                ((CalendarShowAndClose)mContext).hideOrShow(true);
                holder.dialog.dismiss();
            }
        });

        holder.dialog.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    ((CalendarShowAndClose)mContext).hideOrShow(true);
                    holder.dialog.dismiss();
                }
                return true;
            }
        });

        RelativeLayout dismiss_bar = (RelativeLayout) holder.dialog.findViewById(R.id.dismiss_bar);
        TextView confirmButton = (TextView) dismiss_bar.findViewById(R.id.confirm_button);
        TextView cancelButton = (TextView) dismiss_bar.findViewById(R.id.cancel_button);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CalendarShowAndClose)mContext).hideOrShow(true);
                holder.dialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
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
     * Multi-select version of single_choice: taps toggle marks on a working set in
     * holder.chosenPositions, and only the confirm button writes that set back as a
     * comma-separated answer.
     */
    public boolean multi_choice(View v, final ViewHolder holder, ArrayList<Position> positions, String[] supply_positions, int p) {
        holder.dialog = new Dialog(v.getContext(), android.R.style.Theme_Holo);

        holder.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        holder.dialog.getWindow().setBackgroundDrawableResource(R.color.caldroid_transparent);
        holder.dialog.setContentView(R.layout.file_choice);

        holder.dialog.setCancelable(true);

        List<PopUpSelectFragmentListItem> items = new ArrayList<PopUpSelectFragmentListItem>();
        for (Position pos : positions) {
            // Display names are trimmed here, but matching below still uses getPositionNames,
            // which must follow the order of positions.
            items.add(new PopUpSelectFragmentListItem(pos.getName().trim(), false));
        }

        // pre-select the items named in the current answer
        final PlayerTrait playerTrait = mPlayerTrait.get(p);
        String prechoices = playerTrait.getAnswer();
        // The answer is split without a null check, so the trait must hold a non-null answer here;
        // an empty answer matches no name.
        String[] pres = prechoices.split(",");
        ArrayList<String> all_positions = playerTrait.getPositionNames();
        // The working set is rebuilt from the saved answer on every open, so toggles from a
        // cancelled session are dropped here.
        holder.chosenPositions.clear();
        for (String pre : pres) {
            String fixed_pre = pre.trim().replace(",", "");
            if (all_positions.contains(fixed_pre)) {
                int index = all_positions.indexOf(fixed_pre);
                items.get(index).setSelected(true);
                Position temp_index = positions.get(index);
                // Pre-selected entries are added in answer order, and taps are appended after
                // them, which sets the order confirm writes them in.
                holder.chosenPositions.add(temp_index);
            }
        }

        holder.list_alert = (ListView) holder.dialog.findViewById(android.R.id.list);
        holder.list_alert.setAdapter(new PopUpSelectAdapter(v.getContext(), items));

        holder.list_alert.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The check mark on the tapped row view is flipped directly, and the item's selected
                // flag follows it, so a row drawn again after scrolling shows the same mark.
                ImageView marked = (ImageView) view.findViewById(R.id.fragment_check_mark_marked);

                Position temp_position = positions.get(position);
                // Both the set and this lookup take their objects from the same positions list, so
                // contains and remove find the entry even by identity.
                if (holder.chosenPositions.contains(temp_position)) {
                    holder.chosenPositions.remove(temp_position);
                    marked.setVisibility(View.INVISIBLE);
                } else {
                    holder.chosenPositions.add(temp_position);
                    marked.setVisibility(View.VISIBLE);
                }
                // Syncing the flag keeps the item's state equal to the set, whichever branch ran.
                items.get(position).setSelected(holder.chosenPositions.contains(temp_position));
            }
        });


        holder.dialog.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    ((CalendarShowAndClose)mContext).hideOrShow(true);
                    holder.dialog.dismiss();
                }
                return true;
            }
        });

        RelativeLayout dismiss_bar = (RelativeLayout) holder.dialog.findViewById(R.id.dismiss_bar);
        TextView confirmButton = (TextView) dismiss_bar.findViewById(R.id.confirm_button);
        TextView cancelButton = (TextView) dismiss_bar.findViewById(R.id.cancel_button);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Names are joined with ", ", so choosing "QB" then "WR" gives "QB, WR", which
                // multi_choice splits and trims again next time.
                String temp = "";
                for (Position pos: holder.chosenPositions) {
                    temp += (temp.length() > 0 ? ", " : "") + pos.getName().trim();
                }
                playerTrait.setAnswer(temp);
                holder.buttonField.setText(temp);
                ((CalendarShowAndClose)mContext).hideOrShow(true);
                holder.dialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CalendarShowAndClose)mContext).hideOrShow(true);
                holder.dialog.dismiss();
            }
        });

        holder.dialog.show();
        return true;
    }

    @Override
    public int getItemCount() {
        // A null list shows as an empty list instead of throwing.
        return (mPlayerTrait != null) ? mPlayerTrait.size() : 0;
    }

    /**
     * Copies holder.date into the start button when which is 0 and into the end button otherwise;
     * holder.date must be set before the call, and only the button text changes here.
     */
    public void setTimeForHolder(ViewHolder holder, int which) {
        if (which == 0) {
            holder.time_from.setText(holder.date);
        } else {
            holder.time_to.setText(holder.date);
        }
    }

    public ArrayList<PlayerTrait> getmPlayerTrait() {
        // Returns the adapter's own list, so callers see every answer written by the watchers and
        // dialogs.
        return mPlayerTrait;
    }

    /**
     * Holds every widget any row type might use; onBindViewHolder shows only the ones that row's
     * field type needs.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public MyCustomEditTextListener myCustomEditTextListener;
        TextView titleView;
        EditText signs_text;
        EditText editField;
        EditText school_search;
        Button buttonField;
        ImageView imageView;
        LinearLayout cardView;
        /**
         * Working set of picked positions for the choice dialogs; it lives as long as the holder,
         * so it is carried across rows when the holder is recycled.
         */
        ArrayList<Position> chosenPositions;
        /**
         * Replaced each time a dialog opens on this holder; listeners close whichever dialog is
         * stored here.
         */
        Dialog dialog;
        ListView list_alert;

        LinearLayout signsField;
        LinearLayout height;
        Button signs_button;
        Button height_sign;
        Button feet;
        Button inches;
        TextView uneditable;
        CheckBox check;
        LinearLayout time_range;
        Button time_to;
        Button time_from;
        /**
         * Set from outside and then read by setTimeForHolder; this class never assigns it.
         */
        public String date;

        public ViewHolder(LinearLayout v, MyCustomEditTextListener cel) {
            super(v);
            // The root layout is kept so onBindViewHolder can collapse or restore the whole row.
            cardView = v;
            height = (LinearLayout) v.findViewById(R.id.heights);
            feet = (Button) v.findViewById(R.id.feet);
            height_sign = (Button) v.findViewById(R.id.height_select);
            inches = (Button) v.findViewById(R.id.inches);

            time_range = (LinearLayout) v.findViewById(R.id.time_range);
            time_to = (Button) v.findViewById(R.id.time_to);
            time_from = (Button) v.findViewById(R.id.time_from);
            check = (CheckBox) v.findViewById(R.id.chkIos);
            titleView = (TextView) v.findViewById(R.id.text1);
            signs_button = (Button)v.findViewById(R.id.signs_button);
            signs_text = (EditText) v.findViewById(R.id.edit_message3);
            editField = (EditText) v.findViewById(R.id.edit_message1);
            imageView = (ImageView) v.findViewById(R.id.image);
            school_search = (EditText) v.findViewById(R.id.edit_message2);
            buttonField = (Button) v.findViewById(R.id.button_load);
            signsField = (LinearLayout) v.findViewById(R.id.signs);
            uneditable = (TextView) v.findViewById(R.id.undedit_able);
            chosenPositions = new ArrayList<Position>();
            myCustomEditTextListener = cel;
            // Both text fields share one watcher, so whichever of them changes overwrites the same
            // trait answer.
            editField.addTextChangedListener(myCustomEditTextListener);
            signs_text.addTextChangedListener(myCustomEditTextListener);
        }

    }

    /**
     * Writes every change in a row's text fields into the answer of the trait at the stored
     * position. The position is set on each bind, before any setText there.
     */
    private class MyCustomEditTextListener implements TextWatcher {
        private int position;
        public void updatePosition(int position) {
            this.position = position;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int before, int count) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
            // The full current text replaces the answer on each change, so the trait always holds
            // the field's latest text.
            mPlayerTrait.get(position).setAnswer(s.toString());

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
