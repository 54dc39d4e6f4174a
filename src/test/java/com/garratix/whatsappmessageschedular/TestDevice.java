package com.garratix.whatsappmessageschedular;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.garratix.whatsappmessageschedular.Common.Contract;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import cn.pedant.SweetAlert.SweetAlertDialog;

/** What the device around the app holds in the tests: contacts, the chat app, a home screen. */
class TestDevice {
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** {contact id, display name, number, account type} */
    static final String[][] CONTACTS = {
            {"2", "bob", "15550002", "com.whatsapp"},
            {"1", "Alice", "15550001", "com.whatsapp"},
            {"3", "Carl", "15550003", "com.google"},
            {"4", "Dan", null, "com.whatsapp"},
            {"5", "Eve", "(201) 555-0123", "com.google"},
            {"6", "Fay", "+44 121 234 5678", "com.google"},
    };

    /** The contacts provider: raw contacts by account type, phone rows by contact id; Dan has none. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            boolean raw = uri.getPath().startsWith("/raw_contacts");
            MatrixCursor cursor = new MatrixCursor(raw ? new String[]{"_id", "contact_id"} : new String[]{"contact_id", "data1", "display_name"});
            for (String[] c : CONTACTS) {
                if (raw && c[3].equals(args[0])) cursor.addRow(new Object[]{c[0], c[0]});
                if (!raw && c[0].equals(args[0]) && c[2] != null) cursor.addRow(new Object[]{c[0], c[2], c[1]});
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    static void registerContacts() {
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
    }

    /** Installs the chat app with a launcher activity, and a home screen. */
    static void installChatApp() throws Exception {
        addActivity(new ComponentName("com.whatsapp", "com.whatsapp.Main"), Intent.CATEGORY_LAUNCHER);
        addActivity(new ComponentName("com.example.home", "com.example.home.Home"), Intent.CATEGORY_HOME);
    }

    private static void addActivity(ComponentName name, String category) throws Exception {
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(category);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(name);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(name, filter);
    }

    static long insertRow(String contactId, String name, String message, long timestamp, String repeat, String types) {
        ContentValues values = new ContentValues();
        values.put("contactid", contactId);
        values.put("name", name);
        values.put("time", "1-1-2030 10:0");
        values.put("message", message);
        values.put("timestamp", timestamp);
        values.put("repeat", repeat);
        values.put("types", types);
        app().getContentResolver().insert(Contract.schedularUri, values);
        Cursor cursor = app().getContentResolver().query(Contract.schedularUri, null, null, null, null);
        cursor.moveToLast();
        long id = cursor.getLong(cursor.getColumnIndex("id"));
        cursor.close();
        return id;
    }

    static int rowCount(String selection) {
        Cursor cursor = app().getContentResolver().query(Contract.schedularUri, null, selection, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    static ShadowAlarmManager alarms() {
        return shadowOf(app().getSystemService(AlarmManager.class));
    }

    /** The alarm registered with this request code, or null. */
    static ShadowAlarmManager.ScheduledAlarm scheduledAlarm(long requestCode) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getRequestCode() == requestCode) {
                return alarm;
            }
        }
        return null;
    }

    /** The intent of the alarm registered with this request code, or null. */
    static Intent alarmIntent(long requestCode) {
        ShadowAlarmManager.ScheduledAlarm alarm = scheduledAlarm(requestCode);
        return alarm == null ? null : shadowOf(alarm.operation).getSavedIntent();
    }

    /** Binds the adapter's row at this position, as the list does when it shows it. */
    static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    static SweetAlertDialog latestDialog() {
        return (SweetAlertDialog) ShadowDialog.getLatestDialog();
    }

    static void confirmLatestDialog() {
        latestDialog().getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick();
    }
}
