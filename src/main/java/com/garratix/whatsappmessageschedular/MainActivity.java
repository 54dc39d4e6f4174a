package com.garratix.whatsappmessageschedular;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.garratix.whatsappmessageschedular.Common.Contract;
import com.garratix.whatsappmessageschedular.adapter.ListAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the saved schedules: one item per contact, standing for all of its rows, and one item per
 * row for group messages. Columns go into the same setters as in EditActivity.refreshAlarmList.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Set when this screen opens WhatsApp for picking a group; MyAccessibilityService then takes
     * the next tapped chat row as the group to schedule for.
     */
    public static boolean launchedWhatsApp = false;

    RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshList();
    }

    /**
     * scheduleCount counts the rows an item stands for; a group item stands for its one row, which
     * ListAdapter deletes by rowId.
     */
    public void refreshList() {
        ArrayList<ScheduledMessage> items = new ArrayList<>();
        HashMap<String, ScheduledMessage> byContact = new HashMap<>();
        Cursor cursor = getContentResolver().query(Contract.schedularUri, null, null, null, null);
        while (cursor.moveToNext()) {
            String contactId = cursor.getString(cursor.getColumnIndex("contactid"));
            String type = cursor.getString(cursor.getColumnIndex("types"));
            boolean group = "group".equalsIgnoreCase(type);
            ScheduledMessage item = group ? null : byContact.get(contactId);
            if (item == null) {
                item = new ScheduledMessage();
                items.add(item);
                if (!group) byContact.put(contactId, item);
            }
            item.setName(cursor.getString(cursor.getColumnIndex("name")));
            item.setContactId(contactId);
            item.setMessage(cursor.getString(cursor.getColumnIndex("message")));
            item.setTime(cursor.getString(cursor.getColumnIndex("time")));
            item.setRowId(cursor.getString(cursor.getColumnIndex("id")));
            item.setMessageType(type);
            item.setScheduleCount(item.getScheduleCount() + 1);
        }
        cursor.close();
        recyclerView.setAdapter(new ListAdapter(this, items));
    }

    public void addContact(View view) {
        startActivity(new Intent(this, AddContactActivity.class));
    }

    public void changePassword(View view) {
        startActivity(new Intent(this, ChangePasswordActivity.class));
    }

    public void pickGroup(View view) {
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.whatsapp");
        if (launchIntent == null) {
            Toast.makeText(getApplicationContext(), "WhatsApp is not installed", Toast.LENGTH_SHORT).show();
            return;
        }
        launchedWhatsApp = true;
        startActivity(launchIntent);
    }
}
