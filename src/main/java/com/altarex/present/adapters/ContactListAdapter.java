/*
 * Binds a list of contacts into RecyclerView rows. onCreateViewHolder inflates the contact cell
 * layout into a ContactListingCell, and onBindViewHolder hands each position to setupContactCell.
 * That method copies the contact's name, relationship, email and three phone numbers into the
 * cell's text views. The phone numbers pass through checkForNull first, and the primary-contact
 * layout is shown only for the primary contact.
 */
package com.altarex.present.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.altarex.present.R;
import com.altarex.present.models.Contact;

import java.util.List;

public class ContactListAdapter extends RecyclerView.Adapter<ContactListingCell> {
    private final String LOG_TAG = ContactListAdapter.class.getSimpleName();
    /**
     * May be null; getItemCount then reports zero rows.
     */
    private List<Contact> mContacts;

    public ContactListAdapter(List<Contact> contacts) {
        mContacts = contacts;
    }

    @Override
    public ContactListingCell onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cell_contact, null);

        return new ContactListingCell(view);
    }

    @Override
    public void onBindViewHolder(ContactListingCell cell, final int position) {
        setupContactCell(cell, position);
    }

    @Override
    public int getItemCount() {
        return (null != mContacts ? mContacts.size() : 0);
    }

    /*
    Private methods
     */
    private void setupContactCell(ContactListingCell cell, int position) {
        Contact contact = mContacts.get(position);

        String name = contact.getName();
        String relationship = contact.getRelationship();
        String email = contact.getEmail();
        String mainPhone = contact.getMainPhoneNumber();
        String secondaryPhone = contact.getSecondaryPhoneNumber();
        String cellPhone = contact.getCellPhoneNumber();

        cell.name.setText(name);
        cell.relationship.setText(relationship);
        cell.email.setText(email);
        cell.mainPhone.setText(checkForNull(mainPhone));
        cell.secondaryPhone.setText(checkForNull(secondaryPhone));
        cell.cellPhone.setText(checkForNull(cellPhone));

        // GONE rather than INVISIBLE, so the primary-contact layout takes no space in other rows.
        int visibility = contact.getPrimaryContact() ? View.VISIBLE : View.GONE;
        cell.primaryLayout.setVisibility(visibility);
    }

    /**
     * Maps the text "null" or an empty string to "N/A". For example, "" shows as N/A, while
     * "12345" passes through unchanged.
     */
    private String checkForNull(String contactInfo) {
        return (contactInfo.equals("null") || contactInfo.equals("")) ? "N/A" : contactInfo;
    }
}
