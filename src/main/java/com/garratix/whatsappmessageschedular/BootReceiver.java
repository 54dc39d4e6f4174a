/*
 * Registers an AlarmManager alarm again for each stored schedule when this broadcast arrives,
 * since alarms do not survive a device restart. Every row of Contract.schedularUri is read, and
 * only those whose timestamp is not yet past get an alarm, carrying the extras AlarmReceiver
 * reads.
 */
package com.garratix.whatsappmessageschedular;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import com.garratix.whatsappmessageschedular.Common.Contract;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Log.e("onReceive", "Dataaaa");

        Cursor cursor = context.getContentResolver().query(Contract.schedularUri, null, null, null, null);
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {

                // The timestamp column holds epoch milliseconds as text; a schedule due exactly
                // now still counts.
                if (Long.parseLong(cursor.getString(cursor.getColumnIndex("timestamp"))) >= System.currentTimeMillis()) {

                    Log.e("onReceive alarm set", "Dataaaa alarm set");

                    Intent intent1 = new Intent(context, AlarmReceiver.class);
                    intent1.putExtra("message", cursor.getString(cursor.getColumnIndex("message")));
                    intent1.putExtra("id", cursor.getString(cursor.getColumnIndex("contactid")));
                    intent1.putExtra("name", cursor.getString(cursor.getColumnIndex("name")));
                    intent1.putExtra("type", "one");
                    intent1.putExtra("messagetype", cursor.getString(cursor.getColumnIndex("types")));
                    // No column stores the image, so a group schedule is re-sent as text only.
                    intent1.putExtra("imageUri", "");

                    // The row id is the request code, so each schedule gets its own PendingIntent;
                    // two rows with the same id would overwrite each other.
                    PendingIntent pending = PendingIntent.getBroadcast(context, Integer.parseInt(cursor.getString(cursor.getColumnIndex("id"))), intent1, 0);
                    // RTC does not wake a sleeping device; the alarm is delivered the next time
                    // the device wakes.
                    am.set(AlarmManager.RTC, Long.parseLong(cursor.getString(cursor.getColumnIndex("timestamp"))), pending);

                }
            }
        }
        cursor.close();
    }
}
