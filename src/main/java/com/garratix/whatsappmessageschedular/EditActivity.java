/*
 * Schedules messages to one contact, whose name, id and message type arrive as intent extras, and
 * lists that contact's existing schedules. Date and time pickers fill the day, month, year, hour
 * and minute fields, and an optional repeat interval is chosen from a spinner. click() validates
 * the inputs, inserts a row through the content provider at Contract.schedularUri and re-queries
 * that contact's rows. It then sets a one-shot or repeating AlarmManager broadcast to
 * AlarmReceiver, keyed by the newest row id. For group messages an image can be picked after
 * storage and camera permissions are granted, and its URI travels in the alarm intent. The list is
 * rebuilt from the provider in onResume and after each save.
 */
package com.garratix.whatsappmessageschedular;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.garratix.whatsappmessageschedular.Common.Contract;
import com.garratix.whatsappmessageschedular.adapter.EditListAdapter;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;

import nl.changer.polypicker.ImagePickerActivity;

public class EditActivity extends AppCompatActivity implements com.wdullaer.materialdatetimepicker.date.DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    TextView timeText, dateText, nameText, timeLabel;
    String timeValue, messageValue, messageType;
    EditText messageText;
    String contactName, contactId;
    /**
     * Stays "" unless an image is picked, and is then put into the alarm intent as is; it is not
     * written to the database row.
     */
    String selectedTime, imageUri = "";
    String dateValue;

    /**
     * Zero until the pickers run. month is the picker's 0-based month, and hour is 0 to 23.
     * click() builds the alarm time straight from these values.
     */
    int day = 0, month = 0, year = 0, hour = 0, minute = 0;
    private TimePicker timePicker;
    CheckBox repeatCheckBox;
    Spinner repeatSpinner;
    /**
     * Filled once by setupRepeatSpinner; a second call would append duplicates, because the list
     * is a field.
     */
    ArrayList repeatOptions = new ArrayList();
    RecyclerView recyclerView;
    ImageView imagePreview;
    /**
     * Matched in onActivityResult to recognise the image picker's result.
     */
    private static final int POLY_IMAGE_PICKER_REQUEST_CODE = 1;


    /**
     * True only when both storage and camera are granted; if either is missing, the image preview
     * click asks for both.
     */
    private boolean checkPermissions() {
        int r_permissionCheck = android.support.v4.content.ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE");
        int c_permissionCheck = android.support.v4.content.ContextCompat.checkSelfPermission(this, "android.permission.CAMERA");
        if (r_permissionCheck == PackageManager.PERMISSION_GRANTED && c_permissionCheck == PackageManager.PERMISSION_GRANTED) {
            Log.e("PERMISSSION GRANTED", "PERMISSSION");

            return true;
        } else {
            Log.e("PERMISSSION Denied", "PERMISSSION Denied");

            return false;
        }
    }

    /**
     * Request code 1 is what onRequestPermissionsResult switches on.
     */
    private void askForPermissions() {
        android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA"}, 1);
    }


    private void showPermissionGrantedAlert() {
        new cn.pedant.SweetAlert.SweetAlertDialog(EditActivity.this, cn.pedant.SweetAlert.SweetAlertDialog.SUCCESS_TYPE)
                .setTitleText("Permission Granted")
                .setContentText("Now you can access images, can send image to contact")
                .setConfirmText("Ok")
                .setConfirmClickListener(new cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(cn.pedant.SweetAlert.SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                    }
                })
                .showCancelButton(false)
                .show();
    }

    private void showPermissionDeniedAlert() {
        new cn.pedant.SweetAlert.SweetAlertDialog(EditActivity.this, cn.pedant.SweetAlert.SweetAlertDialog.ERROR_TYPE)
                .setTitleText("Permission Denied")
                .setContentText("You can't access complete images, Please Allow permission from settings")
                .setConfirmText("Ok")
                .setConfirmClickListener(new cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(cn.pedant.SweetAlert.SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                    }
                })
                .showCancelButton(false)
                .show();
    }

    /**
     * The selection limit of 1 means onActivityResult receives at most one image URI. A failure to
     * start the picker is only logged.
     */
    private void openImagePicker() {
        try {
            Intent intent = new Intent(this, ImagePickerActivity.class);
            ImagePickerActivity.setConfig(new nl.changer.polypicker.Config.Builder()
                    .setTabBackgroundColor(R.color.white)
                    .setTabSelectionIndicatorColor(R.color.blue)
                    .setCameraButtonColor(R.color.green)
                    .setSelectionLimit(1)
                    .build());
            startActivityForResult(intent, POLY_IMAGE_PICKER_REQUEST_CODE);
        } catch (Exception e) {
            Log.e("CAPTUREE", "" + e.getMessage());
        }
    }

    /**
     * monthOfYear is 0-based, so it gets +1 only for display: monthOfYear 2 and day 5 show as
     * "5/3/<year>", while month keeps 2 for Calendar.MONTH in click().
     */
    @Override
    public void onDateSet(com.wdullaer.materialdatetimepicker.date.DatePickerDialog datePickerDialog, int year, int monthOfYear, int dayOfMonth) {
        String date = "You picked the following date: " + dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
        dateValue = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
        dateText.setText(dateValue);
        Log.e("Date", "" + date);
        day = dayOfMonth;
        month = monthOfYear;
        this.year = year;
    }

    /**
     * hour keeps the 24-hour value used for scheduling, and the label uses 12-hour form. For
     * example, 14:05 shows "2:5 PM" with minutes not padded and sets hour to 14. Hours 0 and 12
     * show as 12, so 0:30 shows "12:30 AM". The local calendar here is only logged.
     */
    @Override
    public void onTimeSet(RadialPickerLayout radialPickerLayout, int hourOfDay, int minuteOfHour, int second) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR, hourOfDay % 12);
        calendar.set(Calendar.MINUTE, minuteOfHour);
        if (hourOfDay >= 12) {
            calendar.set(Calendar.AM_PM, Calendar.PM);
            selectedTime = (hourOfDay % 12 == 0 ? 12 : hourOfDay % 12) + ":" + minuteOfHour + " PM";
        } else {
            calendar.set(Calendar.AM_PM, Calendar.AM);
            selectedTime = (hourOfDay % 12 == 0 ? 12 : hourOfDay % 12) + ":" + minuteOfHour + " AM";
        }
        hour = hourOfDay;
        minute = minuteOfHour;
        timeText.setText(selectedTime);
        Log.e("TIME", "" + calendar.getTimeInMillis());
    }

    /**
     * Checks run in order and stop at the first failure with a toast. The date and time labels
     * still reading "Select Date" or "Select Time" count as unset. A checked repeat box needs a
     * spinner choice other than the placeholder at position 0.
     */
    public void click(View view) {
        if (messageText.getText().toString().equalsIgnoreCase(""))
            Toast.makeText(getApplicationContext(), "Please Enter Message", Toast.LENGTH_SHORT).show();
        else if (dateText.getText().toString().equalsIgnoreCase("Select Date"))
            Toast.makeText(getApplicationContext(), "Please Select Date", Toast.LENGTH_SHORT).show();
        else if (timeText.getText().toString().equalsIgnoreCase("Select Time"))
            Toast.makeText(getApplicationContext(), "Please Select Time", Toast.LENGTH_SHORT).show();
        else if (repeatCheckBox.isChecked() && repeatSpinner.getSelectedItemPosition() == 0)
            Toast.makeText(getApplicationContext(), "Please Select Repeat Time", Toast.LENGTH_SHORT).show();
        else {

            AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

            Intent intent = new Intent(this, AlarmReceiver.class);


            // Starts from the current instant and overwrites the date and time fields, so the
            // alarm time is the picked local date and time.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.DAY_OF_MONTH, day);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            // Seconds and milliseconds are set to 1 so the stored timestamp lands 1.001 s after
            // the picked minute, not at whatever second "now" had.
            calendar.set(Calendar.SECOND, 1);
            calendar.set(Calendar.MILLISECOND, 1);


            ContentValues value = new ContentValues();
            value.put("name", contactName);
            value.put("contactid", contactId);
            // The readable time uses 1-based months and unpadded values; day 5, month 2, hour 14
            // and minute 5 give "5-3-<year> 14:5".
            value.put("time", day + "-" + (month + 1) + "-" + year + " " + hour + ":" + minute);
            value.put("message", messageText.getText().toString());
            value.put("timestamp", calendar.getTimeInMillis());
            value.put("types", messageType);
            // Stored as text "1" or "0", matching what refreshAlarmList reads back as a string.
            value.put("repeat", repeatCheckBox.isChecked() ? "1" : "0");
            getContentResolver().insert(Contract.schedularUri, value);
            // Re-reads this contact's rows after the insert and takes the last one's "id" as the
            // PendingIntent request code. If no row comes back, the request code stays 0.
            Cursor cursor = getContentResolver().query(Contract.schedularUri, null, "contactid = ?", new String[]{String.valueOf(contactId)}, null);
            Log.e("count", "" + cursor.getCount());
            // The newest row for this contact gives the alarm's request code
            int id = 0;
            if (cursor.getCount() > 0) {
                cursor.moveToLast();
                id = cursor.getInt(cursor.getColumnIndex("id"));
            }
            cursor.close();
            Log.e("alarmid", "" + id);


            // These extras are what AlarmReceiver gets when the alarm fires, with imageUri empty
            // when nothing was picked.
            intent.putExtra("message", messageText.getText().toString());
            intent.putExtra("id", contactId);
            intent.putExtra("name", contactName);
            intent.putExtra("messagetype", messageType);
            intent.putExtra("imageUri", imageUri);


            // A choice such as "15 Min" splits into "15" and "Min", giving 15 * 60 * 1000 = 900000
            // ms. "3 Hour" gives 10800000 ms and "7 Day" gives 604800000 ms. parseLong keeps the
            // arithmetic in long.
            if (repeatCheckBox.isChecked()) {
                Long selectTime = null;
                String selectedTimevalue = repeatSpinner.getSelectedItem().toString();
                String[] split = selectedTimevalue.split(" ");
                if (split[1].equalsIgnoreCase("Min"))
                    selectTime = Long.parseLong(split[0]) * 60 * 1000;
                if (split[1].equalsIgnoreCase("Hour"))
                    selectTime = Long.parseLong(split[0]) * 60 * 60 * 1000;
                if (split[1].equalsIgnoreCase("Day"))
                    selectTime = Long.parseLong(split[0]) * 24 * 60 * 60 * 1000;
                Log.e("ELSE time", "" + split[1]);
                Log.e("ELSE cal time", "" + calendar.getTimeInMillis());
                Log.e("ELSE select time", "" + selectTime);

                // The receiver gets the interval, the first trigger time and the row id, in
                // addition to the shared extras.
                intent.putExtra("type", "repeat");
                intent.putExtra("time", selectTime);
                intent.putExtra("datetime", calendar.getTimeInMillis());
                intent.putExtra("alarmid", id);

                // Distinct row ids give distinct request codes, so each saved schedule has its own
                // PendingIntent rather than replacing another contact row's alarm.
                PendingIntent displayIntent = PendingIntent.getBroadcast(this, id, intent, 0);
                // The alarm fires again every selectTime milliseconds until it is cancelled.
                am.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), selectTime, displayIntent);


            } else {
                // Fires once at the picked time. RTC does not wake a sleeping device, so delivery
                // can wait until the device wakes.
                intent.putExtra("type", "one");

                PendingIntent displayIntent = PendingIntent.getBroadcast(this, id, intent, 0);
                am.set(AlarmManager.RTC, calendar.getTimeInMillis(), displayIntent);

            }
            Toast.makeText(getApplicationContext(), "Alarm Save Successfully", Toast.LENGTH_SHORT).show();
            // Rebuilds the list so the row just inserted appears at once.
            refreshAlarmList();
        }
    }

    /**
     * Builds 44 entries: the placeholder, 1 and 2 Min, 5 to 55 Min in steps of 5, 1 to 23 Hour and
     * 1 to 7 Day. Every real entry is "<number> <unit>", which click() depends on when it splits
     * on the space.
     */
    public void setupRepeatSpinner() {
        repeatOptions.add("Select Repeat Time");
        repeatOptions.add("1 Min");
        repeatOptions.add("2 Min");
        for (int i = 5; i <= 55; i += 5) {
            repeatOptions.add(i + " Min");
        }
        for (int i = 1; i < 24; i++) {
            repeatOptions.add(i + " Hour");
        }
        for (int i = 1; i <= 7; i++) {
            repeatOptions.add(i + " Day");
        }
        ArrayAdapter arrayAdapter = new ArrayAdapter(getApplicationContext(), R.layout.custom_spinner, repeatOptions);
        repeatSpinner.setAdapter(arrayAdapter);
    }

    /**
     * Opens on today's date; the chosen date comes back through onDateSet.
     */
    public void showDatePicker() {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        com.wdullaer.materialdatetimepicker.date.DatePickerDialog dpd = com.wdullaer.materialdatetimepicker.date.DatePickerDialog.newInstance(this, year, month, day);
        dpd.show(getFragmentManager(), "Datepickerdialog");
    }

    /**
     * The false argument selects 12-hour mode; the result comes back through onTimeSet, which
     * still receives a 24-hour hourOfDay.
     */
    public void showTimePicker() {
        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        TimePickerDialog tpd = TimePickerDialog.newInstance(EditActivity.this, hour, minute, false);
        tpd.setThemeDark(true);
        tpd.show(getFragmentManager(), "Timepickerdialog");
    }

    /**
     * Rebuilds the list from every row for this contact. An empty result leaves the previous
     * adapter in place. Each column goes into the setter of its name, and "id" into setRowId.
     */
    public void refreshAlarmList() {
        Cursor cursor = getContentResolver().query(Contract.schedularUri, null, "contactid = ?", new String[]{String.valueOf(contactId)}, null);
        Log.e("CUSDDD", "" + cursor.getCount());
        if (cursor.getCount() > 0) {
            ArrayList<ScheduledMessage> scheduledData = new ArrayList<>();
            while (cursor.moveToNext()) {
                Log.e("IN cursor", "" + cursor.getString(cursor.getColumnIndex("name")));
                ScheduledMessage scheduledMessage = new ScheduledMessage();
                scheduledMessage.setName(cursor.getString(cursor.getColumnIndex("name")));
                scheduledMessage.setContactId(cursor.getString(cursor.getColumnIndex("contactid")));
                scheduledMessage.setMessage(cursor.getString(cursor.getColumnIndex("message")));
                scheduledMessage.setTime(cursor.getString(cursor.getColumnIndex("time")));
                scheduledMessage.setRowId(cursor.getString(cursor.getColumnIndex("id")));
                scheduledMessage.setTimestamp(cursor.getString(cursor.getColumnIndex("timestamp")));
                scheduledMessage.setRepeat(cursor.getString(cursor.getColumnIndex("repeat")));
                scheduledMessage.setMessageType(cursor.getString(cursor.getColumnIndex("types")));
                scheduledData.add(scheduledMessage);

            }
            recyclerView.setAdapter(new EditListAdapter(EditActivity.this, scheduledData));

        }
        cursor.close();
    }

    /**
     * The picker's URIs arrive as a Parcelable array under the given extra key and are copied into
     * a Uri array. A cancelled result, or a missing array, leaves imageUri and the preview
     * unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("", "requestCode ---> " + requestCode);
        switch (requestCode) {
            case POLY_IMAGE_PICKER_REQUEST_CODE:

                if (resultCode == RESULT_OK) {
                    Parcelable[] parcelableUris = data.getParcelableArrayExtra("nl.changer.changer.nl.polypicker.extra.selected_image_uris");
                    if (parcelableUris == null) {
                        return;
                    }
                    Uri[] uris = new Uri[parcelableUris.length];
                    System.arraycopy(parcelableUris, 0, uris, 0, parcelableUris.length);
                    if (uris.length > 0) {
                        if (uris != null) {
                            // With the selection limit of 1 this runs at most once; if there were
                            // more, the last URI would win.
                            for (Uri uri : uris) {
                                Log.e("URRRRRRRR", " uri: " + uri);
                                imageUri = "" + uri;
                                imagePreview.setImageURI(uri);
                            }
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "Select Atleast One Image", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    /**
     * The repeat spinner is filled before the checkbox listener is attached, and that listener
     * only toggles the spinner's visibility.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        timePicker = (TimePicker) findViewById(R.id.alarmTimePicker);
        imagePreview = (ImageView) findViewById(R.id.image);
        repeatCheckBox = (CheckBox) findViewById(R.id.isrepeat);
        repeatSpinner = (Spinner) findViewById(R.id.spinner_time);
        setupRepeatSpinner();
        repeatCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (repeatCheckBox.isChecked()) {
                    repeatSpinner.setVisibility(View.VISIBLE);
                } else {
                    repeatSpinner.setVisibility(View.GONE);
                }
            }
        });
        nameText = (TextView) findViewById(R.id.user);
        timeLabel = (TextView) findViewById(R.id.timetext);
        dateText = (TextView) findViewById(R.id.date);
        timeText = (TextView) findViewById(R.id.time);
        dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });
        timeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker();
            }
        });
        messageText = (EditText) findViewById(R.id.text);
        // The extras "name", "id", "messagetype" and "type" are all read without defaults, so
        // callers must supply every one of them.
        contactName = getIntent().getExtras().getString("name");
        contactId = getIntent().getExtras().getString("id");
        nameText.setText(contactName);
        Log.e("TYPE", "" + getIntent().getExtras().getString("type"));
        Log.e("messagetype", "" + getIntent().getExtras().getString("messagetype"));
        Log.e("ididid", "" + contactId);

        messageType = getIntent().getExtras().getString("messagetype");
        // The image preview, and with it image picking, is shown only for the "group" message
        // type.
        if (messageType.equalsIgnoreCase("group")) {
            imagePreview.setVisibility(View.VISIBLE);
        } else {
            imagePreview.setVisibility(View.GONE);
        }
        imagePreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With permissions already granted the picker opens; otherwise the first tap only
                // asks, and the user must tap again after granting.
                if (checkPermissions()) {
                    openImagePicker();
                } else {
                    askForPermissions();
                }
            }
        });


        // In edit mode the previous message and time are shown, but the date and time fields stay
        // zero until the pickers are used again.
        if (getIntent().getExtras().getString("type").equalsIgnoreCase("edit")) {
            timeValue = getIntent().getExtras().getString("time", "");
            messageValue = getIntent().getExtras().getString("message", "");
            messageText.setText(messageValue);
            timeLabel.setText(timeValue);
        }
        else{
            timeValue="";
            messageValue="";
        }
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(EditActivity.this, LinearLayoutManager.VERTICAL, false));
        Log.e("phoneCursor", "ddfgsg");
    }


    /**
     * Case 1 matches askForPermissions. Both results must be granted for the success dialog;
     * otherwise the user is told to allow them in settings.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {

                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                    showPermissionGrantedAlert();
                } else {
                    showPermissionDeniedAlert();
                }
                return;
            }
        }
    }

    @Override
    protected void onResume() {
        // Runs after onCreate as well, so the list is filled on first display and refreshed on
        // every return to this screen.
        refreshAlarmList();
        super.onResume();
    }

}
