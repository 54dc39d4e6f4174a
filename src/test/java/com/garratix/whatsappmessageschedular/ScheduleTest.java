package com.garratix.whatsappmessageschedular;

import static com.garratix.whatsappmessageschedular.TestDevice.alarmIntent;
import static com.garratix.whatsappmessageschedular.TestDevice.alarms;
import static com.garratix.whatsappmessageschedular.TestDevice.app;
import static com.garratix.whatsappmessageschedular.TestDevice.confirmLatestDialog;
import static com.garratix.whatsappmessageschedular.TestDevice.insertRow;
import static com.garratix.whatsappmessageschedular.TestDevice.row;
import static com.garratix.whatsappmessageschedular.TestDevice.rowCount;
import static com.garratix.whatsappmessageschedular.TestDevice.scheduledAlarm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.garratix.whatsappmessageschedular.Common.Contract;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import nl.changer.polypicker.ImagePickerActivity;

/** Saved schedules, picking a contact, scheduling a message, the store. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {
    private static final long FUTURE = System.currentTimeMillis() + 86400000L;

    private static EditActivity openEdit(String type, String id, String name, String messageType) {
        Intent intent = new Intent(app(), EditActivity.class).putExtra("type", type).putExtra("id", id)
                .putExtra("name", name).putExtra("messagetype", messageType);
        return Robolectric.buildActivity(EditActivity.class, intent).setup().get();
    }

    /** Fills the form for tomorrow at 10:30, as the pickers and the message field do. */
    private static void fill(EditActivity activity, String message) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 1);
        ((EditText) activity.findViewById(R.id.text)).setText(message);
        activity.onDateSet(null, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        activity.onTimeSet(null, 10, 30, 0);
    }

    private static void save(Activity activity) {
        activity.findViewById(R.id.save).performClick();
    }

    private static RecyclerView list(Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.recyclerview);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void alarmFor(long rowId) {
        PendingIntent pending = PendingIntent.getBroadcast(app(), (int) rowId, new Intent(app(), AlarmReceiver.class), 0);
        app().getSystemService(AlarmManager.class).set(AlarmManager.RTC, FUTURE, pending);
    }

    @Test
    public void providerInsertsQueriesWithArgumentsUpdatesAndDeletes() {
        insertRow("5", "Ann", "hi", FUTURE, "0", "normal");
        insertRow("6", "Ben", "yo", FUTURE, "0", "normal");
        Cursor cursor = app().getContentResolver().query(Contract.schedularUri, null, "contactid = ?", new String[]{"6"}, null);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("Ben", cursor.getString(cursor.getColumnIndex("name")));
        cursor.close();
        cursor = app().getContentResolver().query(Contract.schedularUri, null, null, null, "name DESC");
        cursor.moveToFirst();
        assertEquals("Ben", cursor.getString(cursor.getColumnIndex("name")));
        cursor.close();

        ContentValues values = new ContentValues();
        values.put("message", "changed");
        app().getContentResolver().update(Contract.schedularUri, values, "contactid = ?", new String[]{"5"});
        assertEquals(1, rowCount("message = 'changed'"));
        app().getContentResolver().delete(Contract.schedularUri, "contactid = ?", new String[]{"5"});
        assertEquals(1, rowCount(null));
    }

    @Test
    public void schedulingAMessageStoresItSetsItsAlarmAndListsIt() {
        EditActivity activity = openEdit("first", "5", "Ann", "normal");
        assertEquals(View.GONE, activity.findViewById(R.id.image).getVisibility());
        activity.findViewById(R.id.date).performClick();
        activity.findViewById(R.id.time).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getFragmentManager().findFragmentByTag("Datepickerdialog") instanceof DatePickerDialog);
        assertTrue(activity.getFragmentManager().findFragmentByTag("Timepickerdialog") instanceof TimePickerDialog);
        activity.onTimeSet(null, 0, 30, 0);
        assertEquals("12:30 AM", ((TextView) activity.findViewById(R.id.time)).getText().toString());
        activity.onTimeSet(null, 12, 5, 0);
        assertEquals("12:5 PM", ((TextView) activity.findViewById(R.id.time)).getText().toString());
        fill(activity, "hello");
        assertEquals("10:30 AM", ((TextView) activity.findViewById(R.id.time)).getText().toString());
        save(activity);
        fill(activity, "again");
        save(activity);

        Cursor cursor = app().getContentResolver().query(Contract.schedularUri, null, null, null, null);
        assertEquals(2, cursor.getCount());
        cursor.moveToFirst();
        long first = cursor.getLong(cursor.getColumnIndex("id"));
        assertEquals("hello", cursor.getString(cursor.getColumnIndex("message")));
        cursor.moveToNext();
        long second = cursor.getLong(cursor.getColumnIndex("id"));
        cursor.close();

        Intent alarm = alarmIntent(first);
        assertEquals("hello", alarm.getStringExtra("message"));
        assertEquals("5", alarm.getStringExtra("id"));
        assertEquals("normal", alarm.getStringExtra("messagetype"));
        assertEquals("one", alarm.getStringExtra("type"));
        assertEquals("again", alarmIntent(second).getStringExtra("message"));

        assertEquals(2, list(activity).getAdapter().getItemCount());
        View row = row(list(activity), 0);
        assertEquals("Pending", text(row, R.id.status));
        assertEquals("hello", text(row, R.id.message));
        row.findViewById(R.id.delete).performClick();
        confirmLatestDialog();
        assertNull(alarmIntent(first));
        assertNotNull(alarmIntent(second));
        assertEquals(1, rowCount(null));
        assertEquals(1, list(activity).getAdapter().getItemCount());
    }

    @Test
    public void saveRefusesMissingMessageDateTimeAndRepeatChoice() {
        EditActivity activity = openEdit("first", "5", "Ann", "normal");
        Calendar day = Calendar.getInstance();
        save(activity);
        assertEquals("Please Enter Message", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.text)).setText("hi");
        save(activity);
        assertEquals("Please Select Date", ShadowToast.getTextOfLatestToast());
        activity.onDateSet(null, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        save(activity);
        assertEquals("Please Select Time", ShadowToast.getTextOfLatestToast());
        activity.onTimeSet(null, 10, 0, 0);
        activity.findViewById(R.id.isrepeat).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.spinner_time).getVisibility());
        save(activity);
        assertEquals("Please Select Repeat Time", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rowCount(null));
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void repeatLabelsBecomeIntervalsInMilliseconds() {
        EditActivity activity = openEdit("first", "5", "Ann", "normal");
        activity.findViewById(R.id.isrepeat).performClick();
        Spinner spinner = (Spinner) activity.findViewById(R.id.spinner_time);
        String[] labels = {"15 Min", "2 Hour", "3 Day"};
        long[] millis = {900000L, 7200000L, 259200000L};
        for (int i = 0; i < labels.length; i++) {
            spinner.setSelection(activity.repeatOptions.indexOf(labels[i]));
            fill(activity, "hi");
            save(activity);
            long id = i + 1;
            Intent alarm = alarmIntent(id);
            assertEquals("repeat", alarm.getStringExtra("type"));
            assertEquals(millis[i], alarm.getLongExtra("time", 0));
            assertEquals(id, alarm.getIntExtra("alarmid", 0));
            assertEquals(millis[i], scheduledAlarm(id).interval);
        }
        assertEquals(3, rowCount("repeat = '1'"));
    }

    @Test
    public void scheduleListShowsSendForPastRowsAndMarksRepeats() {
        insertRow("5", "Ann", "old", 1000L, "1", "normal");
        insertRow("5", "Ann", "new", FUTURE, "0", "normal");
        EditActivity activity = openEdit("edit", "5", "Ann", "normal");
        assertEquals("Send - Repeat", text(row(list(activity), 0), R.id.status));
        assertEquals("Pending", text(row(list(activity), 1), R.id.status));
    }

    @Test
    public void groupImageNeedsPermissionsThenTravelsWithTheAlarm() {
        EditActivity activity = openEdit("first", "Family", "Family", "group");
        View image = activity.findViewById(R.id.image);
        assertEquals(View.VISIBLE, image.getVisibility());
        image.performClick();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
        assertEquals(Manifest.permission.CAMERA, asked[1]);
        activity.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals("Permission Denied", TestDevice.latestDialog().getTitleText());

        shadowOf(app()).grantPermissions(asked);
        image.performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImagePickerActivity.class.getName(), picker.getComponent().getClassName());
        Uri uri = Uri.parse("android.resource://" + app().getPackageName() + "/" + R.drawable.logo);
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(ImagePickerActivity.EXTRA_IMAGE_URIS, new Uri[]{uri}));
        fill(activity, "photo");
        save(activity);
        Intent alarm = alarmIntent(1);
        assertEquals(uri.toString(), alarm.getStringExtra("imageUri"));
        assertEquals("group", alarm.getStringExtra("messagetype"));
    }

    @Test
    public void savedSchedulesListOneItemPerContactAndPerGroupRow() throws Exception {
        long ann1 = insertRow("5", "Ann", "hi", FUTURE, "0", "normal");
        long ann2 = insertRow("5", "Ann", "hey", FUTURE, "0", "normal");
        long fam1 = insertRow("Family", "Family", "yo", FUTURE, "0", "group");
        long fam2 = insertRow("Family", "Family", "sup", FUTURE, "0", "group");
        for (long id : new long[]{ann1, ann2, fam1, fam2}) alarmFor(id);

        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        RecyclerView list = list(activity);
        assertEquals(3, list.getAdapter().getItemCount());
        View ann = row(list, 0);
        assertEquals("Ann (2)", text(ann, R.id.name));
        assertEquals("Family (1)", text(row(list, 1), R.id.name));

        ann.findViewById(R.id.linear).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("edit", edit.getStringExtra("type"));
        assertEquals("5", edit.getStringExtra("id"));

        // a group item stands for its own row only
        row(list, 1).findViewById(R.id.delete).performClick();
        confirmLatestDialog();
        assertNull(alarmIntent(fam1));
        assertNotNull(alarmIntent(fam2));
        assertEquals(3, rowCount(null));

        // a contact item stands for all of the contact's rows
        row(list, 0).findViewById(R.id.delete).performClick();
        confirmLatestDialog();
        assertNull(alarmIntent(ann1));
        assertNull(alarmIntent(ann2));
        assertEquals(1, rowCount(null));
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void mainActivityOpensContactsPasswordAndTheChatAppForAGroup() throws Exception {
        TestDevice.installChatApp();
        MainActivity.launchedWhatsApp = false;
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(R.id.add_contact).performClick();
        assertEquals(AddContactActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.change_password).performClick();
        assertEquals(ChangePasswordActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.add_group).performClick();
        assertEquals("com.whatsapp", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
        assertTrue(MainActivity.launchedWhatsApp);
    }

    @Test
    public void contactsWithTheChatAppAreListedSortedAndFilteredByPrefix() {
        TestDevice.registerContacts();
        AddContactActivity activity = Robolectric.setupActivity(AddContactActivity.class);
        RecyclerView list = list(activity);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Alice", text(row(list, 0), R.id.name));
        assertEquals("15550001", text(row(list, 0), R.id.message));

        ((EditText) activity.findViewById(R.id.text)).setText("B");
        assertEquals(1, list.getAdapter().getItemCount());
        row(list, 0).findViewById(R.id.linear).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("first", edit.getStringExtra("type"));
        assertEquals("2", edit.getStringExtra("id"));
        assertEquals("bob", edit.getStringExtra("name"));
        assertEquals("normal", edit.getStringExtra("messagetype"));
        assertTrue(activity.isFinishing());
    }
}
