/*
 * Acts on a scheduled alarm by handing its message to WhatsApp, choosing the path from the
 * "messagetype" extra. A "group" alarm records groupName and raises groupMessageSent, then opens
 * WhatsApp's share screen with the text, or with the image from "imageUri" plus the text. Any
 * other type looks up the contact's phone number by the "id" extra, puts the text in
 * Contract.pendingMessage, posts a notification, unlocks and wakes the screen, and opens the
 * WhatsApp chat for that number. The static fields are shared state that other code reads after
 * this receiver returns.
 */
package com.garratix.whatsappmessageschedular;

import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.ContactsContract;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneNumberUtils;
import android.util.Log;

import com.garratix.whatsappmessageschedular.Common.Contract;

import java.util.Calendar;
import java.util.Locale;

public class AlarmReceiver extends WakefulBroadcastReceiver {

    /**
     * groupName and groupMessageSent are set on each group alarm and never reset here, so they
     * keep the last group's values until other code changes them.
     */
    public static String groupName = "";
    public static boolean groupMessageSent = false;
    /** Held from a contact alarm until MyAccessibilityService has tapped Send. */
    public static PowerManager.WakeLock wakeLock;
    /**
     * Kept static so the keyguard disabled during a contact alarm can be re-enabled by other code
     * once the message is out.
     */
    public static KeyguardManager.KeyguardLock keyguardLock;
    @Override
    public void onReceive(Context context, Intent intent) {
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        if (alarmSound == null) {
            alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }


        if ((intent.getExtras() != null)) {

            Log.e("ID", intent.getExtras().getString("id") + "");

            String name = intent.getExtras().getString("name");

            // Senders must set "messagetype"; any value other than "group", compared ignoring
            // case, takes the contact path below.
            if (intent.getExtras().getString("messagetype").equalsIgnoreCase("group")) {

                groupName = name;
                groupMessageSent = true;

                // An empty "imageUri" means text only; BootReceiver always sets it empty, so
                // rescheduled group alarms take this branch.
                if (intent.getExtras().getString("imageUri").equalsIgnoreCase("")) {
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    sendIntent.setType("text/plain");
                    String text = intent.getExtras().getString("message");


                    // setPackage limits the share to WhatsApp, so no app chooser is shown.
                    sendIntent.setPackage("com.whatsapp");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                    context.startActivity(sendIntent);

                } else {
                    Uri uri = Uri.parse(intent.getExtras().getString("imageUri"));

                    Intent share = new Intent();
                    share.setAction(Intent.ACTION_SEND);
                    share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    share.setPackage("com.whatsapp");
                    share.putExtra(Intent.EXTRA_TEXT, intent.getExtras().getString("message"));
                    share.putExtra(Intent.EXTRA_STREAM, uri);
                    share.setType("image/jpeg");

                    // The read grant lets WhatsApp open the content URI of the image, which it
                    // could not read without it.
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    try {
                        context.startActivity(share);
                    } catch (ActivityNotFoundException ex) {
                        // if whatsapp not installed
                    }
                }


            } else {

                ContentResolver cr = context.getContentResolver();
                // The "id" extra is the contact id, matched against the CONTACT_ID of the phone
                // rows.
                Cursor cur1 = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.DATA, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME}, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{intent.getExtras().getString("id")}, null);

                if (cur1 != null) {
                    // A contact with no phone row gives an empty number, so nothing is sent.
                    String number = cur1.moveToFirst() ? cur1.getString(cur1.getColumnIndex("data1")) : "";
                    if (!number.equalsIgnoreCase("")) {
                        Log.e("name", intent.getExtras().getString("name") + "");
                        Log.e("NUMBERRR", number + "");
                        // The message text reaches other code through Contract.pendingMessage, not
                        // through the intent.
                        Contract.pendingMessage = intent.getExtras().getString("message");

                        //Write out notification to notification bar
                        Calendar cal = Calendar.getInstance();
                        // HOUR is 12-hour (0–11), shown as 12 for 0, and minutes are not padded,
                        // so 12:05 PM shows as "12:5 PM".
                        String s =  (cal.get(Calendar.HOUR) == 0 ? 12 : cal.get(Calendar.HOUR))+":"+cal.get(Calendar.MINUTE);
                        if(cal.get(Calendar.AM_PM) == Calendar.AM){
                            s = s + " AM";
                        }else{
                            s = s + " PM";
                        }

                        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        // Tapping the notification opens MainActivity; with request code 0 and no
                        // flags, every alarm reuses the same PendingIntent.
                        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), 0);
                                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context).setContentTitle("Whatsapp Message schedular")
                                .setSmallIcon(R.drawable.logo).setStyle(new NotificationCompat.BigTextStyle().bigText(name + " - "+ intent.getExtras().getString("message")+"   Time: "+ s))
                                .setContentText(name + " - "+ intent.getExtras().getString("message")+"   Time: "+ s);

                        mBuilder.setContentIntent(contentIntent);

                        // The notification id is fixed at 1, so a later alarm replaces the earlier
                        // notification instead of adding a second one.
                        notificationManager.notify(1, mBuilder.build());
                        Log.e("AlarmService", "Notification sent.");

                        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                        keyguardLock =  keyguardManager.newKeyguardLock("keyguard");
                        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                        // FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on at once,
                        // and acquire() sets no timeout, so the lock stays held until other code
                        // releases it.
                        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");

                        // Dismisses the keyguard and wakes the screen so the WhatsApp chat can
                        // open on a locked device; both are undone once the message is sent.
                        keyguardLock.disableKeyguard();
                        wakeLock.acquire();

                        // The number in international form for the device's country, so
                        // (201) 555-0123 gives "smsto:+12015550123" in the US; one that does not
                        // parse keeps its own "+" or gets one, so 15551234567 gives
                        // "smsto:+15551234567".
                        String international = PhoneNumberUtils.formatNumberToE164(number, Locale.getDefault().getCountry());
                        if (international == null) international = number.startsWith("+") ? number : "+" + number;
                        Uri uri = Uri.parse("smsto:" + international);
                        Intent waIntent = new Intent(Intent.ACTION_SENDTO, uri);
                        waIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        waIntent.setPackage("com.whatsapp");
                        waIntent.putExtra(Intent.EXTRA_TEXT, "I m the body.");
                        waIntent.putExtra("chat", true);
                        context.startActivity(waIntent);

                    }
                    // The cursor is closed whether or not a number was found.
                    cur1.close();

                }
            }

        } else {
            // An alarm with no extras carries no message or contact, so it is only logged.
            Log.e("ID NULL", "CANCLE ALARM");
        }
    }
}
