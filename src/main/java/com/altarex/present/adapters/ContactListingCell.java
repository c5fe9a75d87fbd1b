/*
 * Holds the views of one contact row, looked up once by id when the cell is created, so
 * ContactListAdapter can fill them on each bind without searching the layout again. The fields are
 * protected so the adapter in the same package can write to them directly.
 */
package com.altarex.present.adapters;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.altarex.present.R;

public class ContactListingCell extends RecyclerView.ViewHolder {

    protected TextView name;
    protected TextView relationship;
    protected TextView email;
    protected TextView mainPhone;
    protected TextView secondaryPhone;
    protected TextView cellPhone;
    protected LinearLayout primaryLayout;

    /*
    Constructor
     */
    public ContactListingCell(View view) {
        super(view);

        name = view.findViewById(R.id.name_text_view);
        relationship = view.findViewById(R.id.relationship_text_view);
        email = view.findViewById(R.id.email_text_view);
        mainPhone = view.findViewById(R.id.main_phone_text_view);
        secondaryPhone = view.findViewById(R.id.secondary_phone_text_view);
        cellPhone = view.findViewById(R.id.cell_phone_text_view);
        primaryLayout = view.findViewById(R.id.primary_contact_layout);
    }
}
