/*
 * Builds a list of contacts that WhatsApp has synced and narrows it as the user types a name
 * prefix. onResume reads raw contacts of account type "com.whatsapp", takes the first phone row
 * for each contact id, sorts the result by name ignoring case, and copies it into filteredContacts
 * before binding a fresh AddListAdapter. The search box's watcher rebuilds filteredContacts from
 * contacts on each change and binds a new adapter. onCreate also starts MyAccessibilityService
 * each time the screen is created.
 */
package com.garratix.whatsappmessageschedular;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.garratix.whatsappmessageschedular.adapter.AddListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Lists contacts that have a raw contact of account type "com.whatsapp" and filters them by name.
 * Each entry is a ScheduledMessage: name holds the display name, contactId the contact id and
 * number the phone number.
 */
public class AddContactActivity extends AppCompatActivity {
    RecyclerView recyclerView;
    AddListAdapter adapter;

    /**
     * contacts is the full list, rebuilt on every onResume; filteredContacts is the subset the
     * adapter shows and is rebuilt from contacts, so contacts must be filled first.
     */
    ArrayList<ScheduledMessage> contacts = new ArrayList<>();
    ArrayList<ScheduledMessage> filteredContacts = new ArrayList<>();

    EditText searchBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Full screen without a title bar; must be set before setContentView
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Both window calls come before super.onCreate and setContentView; a window feature
        // requested after the content is set is rejected by the platform.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add);
        startService( new Intent(getApplicationContext(),MyAccessibilityService.class));

        searchBox = (EditText) findViewById(R.id.text);
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing first keeps results from the previous keystroke from piling up, since
                // the list is rebuilt from scratch on each change.
                filteredContacts.clear();
                if (s.equals("")) {
                    filteredContacts.addAll(contacts);
                } else {
                    // The match is a case-insensitive prefix test on the display name, so "jo"
                    // keeps "John" and "joan" but not "Mojo".
                    for (int i = 0; i < contacts.size(); i++) {
                        if (contacts.get(i).getName().toLowerCase().startsWith(s.toString().toLowerCase())) {
                            filteredContacts.add(contacts.get(i));
                        }
                    }
                }

                // A new adapter is bound on every keystroke instead of notifying the existing one
                // of changes.
                adapter = new AddListAdapter(AddContactActivity.this, filteredContacts);
                recyclerView.setAdapter(adapter);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The watcher above reads recyclerView only when text changes, so assigning it after the
        // listener is registered still gives it a value in time.
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);


    }

    @Override
    protected void onResume() {
        ContentResolver cr = getApplicationContext().getContentResolver();
        // The selection keeps only raw contacts whose account_type is "com.whatsapp"; each row
        // supplies a contact_id for the phone lookup below.
        Cursor cur2 = cr.query(ContactsContract.RawContacts.CONTENT_URI, new String[]{ContactsContract.RawContacts._ID, ContactsContract.Data.CONTACT_ID}, "account_type= ?", new String[]{"com.whatsapp"}, null);

        // onResume runs again each time the screen returns, so the list is cleared to avoid adding
        // the same contacts twice.
        contacts.clear();

        if (cur2 != null && cur2.getCount() > 0) {
            if (cur2.moveToFirst()) {
                do {
                    String contactId = cur2.getString(cur2.getColumnIndex("contact_id"));//contact_id
                    if (contactId != null) {
                        Cursor cur1 = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.DATA, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME}, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);
                        if (cur1 != null) {
                            // A contact with no phone row is left out.
                            if (!cur1.moveToFirst()) { cur1.close(); continue; }
                            // Only the first phone row of the contact is read; "data1" is the
                            // Phone.DATA column, the number itself.
                            String id = cur1.getString(cur1.getColumnIndex("contact_id"));
                            String profileName = cur1.getString(cur1.getColumnIndex("display_name"));
                            String number = cur1.getString(cur1.getColumnIndex("data1"));
                            cur1.close();
                            Log.e("", " WhatsApp contact id  :  " + id);
                            Log.e("", " WhatsApp contact name :  " + profileName);
                            Log.e("", " WhatsApp contact number :  " + number);

                            ScheduledMessage scheduledMessage = new ScheduledMessage();
                            scheduledMessage.setName(profileName);
                            scheduledMessage.setContactId(id);
                            scheduledMessage.setNumber(number);
                            contacts.add(scheduledMessage);
                        }
                    }
                } while (cur2.moveToNext());

            }
        }
        if (cur2 != null) {
            cur2.close();
        }


        // Sorting ignores case, so "alice" comes before "Bob" rather than after it.
        Collections.sort(contacts, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {

                ScheduledMessage contacts1 = (ScheduledMessage) o1;
                ScheduledMessage contacts2 = (ScheduledMessage) o2;
                return contacts1.getName().compareToIgnoreCase(contacts2.getName());
            }
        });

        // After a reload the full list is shown again; any text left in the search box is not
        // reapplied until it changes.
        filteredContacts.clear();
        filteredContacts.addAll(contacts);
        adapter = new AddListAdapter(AddContactActivity.this, filteredContacts);
        recyclerView.setAdapter(adapter);

        super.onResume();
    }
}
