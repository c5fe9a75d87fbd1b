/*
 * Fragment that lists contacts in a RecyclerView through a ContactListAdapter and shows a
 * placeholder text when the list is empty. Callers fill it through setters before it is attached.
 * setContacts and setContext must come before onCreate, because onCreate builds the adapter from
 * contacts and onCreateView reads both contacts and mContext.
 */
package com.altarex.present.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.altarex.present.R;
import com.altarex.present.adapters.ContactListAdapter;
import com.altarex.present.adapters.RecyclerItemClickListener;
import com.altarex.present.models.Contact;

import java.util.List;

public class ContactFragment extends AltaRexFragment {

    List<Contact> contacts;
    ContactListAdapter contactListAdapter;
    String playerID;
    RecyclerView recyclerView;
    TextView noContactsTextView;

    private String LOG_TAG = ContactFragment.class.getSimpleName();

    public ContactFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces any adapter given earlier through setAdapter, so setAdapter only takes effect
        // when called after onCreate and before onCreateView.
        contactListAdapter = new ContactListAdapter(contacts);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_contact_listing, container, false);

        v.setBackgroundColor(getResources().getColor(R.color.lightest_gray));
        noContactsTextView = v.findViewById(R.id.no_contacts_text_view);
        // contacts must be non-null here; an empty list shows the no-contacts text, and any other
        // list hides it with GONE so it takes no space.
        noContactsTextView.setVisibility(contacts.isEmpty() ? View.VISIBLE : View.GONE);
        recyclerView =  v.findViewById(R.id.recycler);
        recyclerView.setAdapter(contactListAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        recyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(mContext, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override public void onItemClick(View view, int position) {
                        // The position indexes the same contacts list the adapter was built from.
                        Contact contact = contacts.get(position);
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
        // Lets this fragment take part in the activity's options menu.
        setHasOptionsMenu(true);
    }

    public List<Contact> getContacts() {
        return contacts;
    }

    public void setContacts(List<Contact> contacts) {
        this.contacts = contacts;
    }

    public void setAdapter(ContactListAdapter adapter) {
        this.contactListAdapter = adapter;
    }

    public void setPlayerID(String playerID) {
        this.playerID = playerID;
    }

    public void setContext(Context context) {
        this.mContext = context;
    }
}
