package com.garratix.whatsappmessageschedular;

import static com.garratix.whatsappmessageschedular.TestDevice.alarmIntent;
import static com.garratix.whatsappmessageschedular.TestDevice.alarms;
import static com.garratix.whatsappmessageschedular.TestDevice.app;
import static com.garratix.whatsappmessageschedular.TestDevice.insertRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.garratix.whatsappmessageschedular.Common.Contract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAccessibilityNodeInfo;
import org.robolectric.shadows.ShadowAccessibilityRecord;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowKeyguardManager;

import java.util.ArrayList;
import java.util.List;

/** The alarm fires, the accessibility service sends, alarms return after boot. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SendTest.ShadowWindowNode.class)
public class SendTest {

    /** The system's search of the chat app's window: descendants by view id or by text. */
    @Implements(AccessibilityNodeInfo.class)
    public static class ShadowWindowNode extends ShadowAccessibilityNodeInfo {
        @RealObject
        AccessibilityNodeInfo real;

        @Implementation
        protected List<AccessibilityNodeInfo> findAccessibilityNodeInfosByViewId(String viewId) {
            return find(real, viewId, true, new ArrayList<AccessibilityNodeInfo>());
        }

        @Implementation
        protected List<AccessibilityNodeInfo> findAccessibilityNodeInfosByText(String text) {
            return find(real, text, false, new ArrayList<AccessibilityNodeInfo>());
        }

        private static List<AccessibilityNodeInfo> find(AccessibilityNodeInfo node, String key, boolean byId, List<AccessibilityNodeInfo> found) {
            for (int i = 0; i < node.getChildCount(); i++) {
                AccessibilityNodeInfo child = node.getChild(i);
                CharSequence value = byId ? child.getViewIdResourceName() : child.getText();
                if (value != null && key.equalsIgnoreCase(value.toString())) found.add(child);
                find(child, key, byId, found);
            }
            return found;
        }
    }

    private static AccessibilityNodeInfo node(String className, AccessibilityNodeInfo... children) {
        AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
        node.setClassName(className);
        for (AccessibilityNodeInfo child : children) shadowOf(node).addChild(child);
        return node;
    }

    private static AccessibilityNodeInfo viewId(String id) {
        AccessibilityNodeInfo node = node("android.widget.ImageButton");
        node.setViewIdResourceName(id);
        return node;
    }

    private static AccessibilityEvent event(int type, String className, AccessibilityNodeInfo source) {
        AccessibilityEvent event = AccessibilityEvent.obtain(type);
        event.setPackageName("com.whatsapp");
        event.setClassName(className);
        ((ShadowAccessibilityRecord) Shadow.extract(event)).setSourceNode(source);
        return event;
    }

    private static List<Integer> actions(AccessibilityNodeInfo node) {
        return shadowOf(node).getPerformedActions();
    }

    private static String clipboard() {
        return app().getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** The activities started so far, oldest first. */
    private static List<Intent> startedActivities() {
        List<Intent> started = new ArrayList<>();
        for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; ) started.add(0, i);
        return started;
    }

    private static Intent alarm(String messageType, String imageUri) {
        return new Intent(app(), AlarmReceiver.class).putExtra("message", "hello").putExtra("id", "1")
                .putExtra("name", "Family").putExtra("messagetype", messageType).putExtra("imageUri", imageUri);
    }

    private static void deliver(Intent intent) {
        app().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void contactAlarmNotifiesWakesAndOpensTheChatWithTheMessageLeftForTheService() {
        TestDevice.registerContacts();
        Contract.pendingMessage = "";
        deliver(alarm("normal", ""));
        Intent chat = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, chat.getAction());
        assertEquals(Uri.parse("smsto:+15550001"), chat.getData());
        assertEquals("com.whatsapp", chat.getPackage());
        assertEquals("hello", Contract.pendingMessage);
        Notification notification = shadowOf(app().getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        PowerManager.WakeLock wakeLock = org.robolectric.shadows.ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());

        deliver(alarm("normal", "").putExtra("id", "5"));
        assertEquals(Uri.parse("smsto:+12015550123"), shadowOf(app()).getNextStartedActivity().getData());
        deliver(alarm("normal", "").putExtra("id", "6"));
        assertEquals(Uri.parse("smsto:+441212345678"), shadowOf(app()).getNextStartedActivity().getData());
        deliver(alarm("normal", "").putExtra("id", "4"));
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void groupAlarmSharesTheTextOrTheImageWithTheChatApp() {
        AlarmReceiver.groupMessageSent = false;
        deliver(alarm("group", ""));
        Intent text = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, text.getAction());
        assertEquals("text/plain", text.getType());
        assertEquals("com.whatsapp", text.getPackage());
        assertEquals("hello", text.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Family", AlarmReceiver.groupName);
        assertTrue(AlarmReceiver.groupMessageSent);

        deliver(alarm("group", "content://media/external/images/media/7"));
        Intent image = shadowOf(app()).getNextStartedActivity();
        assertEquals("image/jpeg", image.getType());
        assertEquals(Uri.parse("content://media/external/images/media/7"), image.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("hello", image.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void alarmWithoutExtrasSendsNothing() {
        deliver(new Intent(app(), AlarmReceiver.class));
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertTrue(shadowOf(app().getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
    }

    @Test
    public void serviceFillsTheChatEntryAndTapsSend() {
        TestDevice.registerContacts();
        deliver(alarm("normal", ""));
        shadowOf(app()).getNextStartedActivity();
        ShadowKeyguardManager.ShadowKeyguardLock keyguard = Shadow.extract(AlarmReceiver.keyguardLock);
        assertFalse(keyguard.isEnabled());
        AlarmReceiver.groupMessageSent = false;
        AccessibilityNodeInfo entry = viewId("com.whatsapp:id/entry");
        AccessibilityNodeInfo send = viewId("com.whatsapp:id/send");
        MyAccessibilityService service = Robolectric.setupService(MyAccessibilityService.class);
        service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, "com.whatsapp.Conversation",
                node("android.widget.FrameLayout", entry, send)));
        assertEquals("hello", clipboard());
        assertTrue(actions(entry).contains(AccessibilityNodeInfo.ACTION_PASTE));
        assertTrue(actions(send).contains(AccessibilityNodeInfo.ACTION_CLICK));
        assertEquals("", Contract.pendingMessage);
        assertTrue(startedActivities().get(0).hasCategory(Intent.CATEGORY_HOME));
        assertFalse(AlarmReceiver.wakeLock.isHeld());
        assertTrue(keyguard.isEnabled());
    }

    @Test
    public void serviceSearchesTheGroupOpensItsChatAndSends() throws Exception {
        TestDevice.installChatApp();
        Contract.pendingMessage = "";
        AlarmReceiver.groupName = "Family";
        AlarmReceiver.groupMessageSent = true;
        MyAccessibilityService service = Robolectric.setupService(MyAccessibilityService.class);

        AccessibilityNodeInfo search = node("android.widget.TextView");
        search.setContentDescription("Search");
        service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED, "android.widget.FrameLayout",
                node("android.widget.FrameLayout", search)));
        assertTrue(actions(search).contains(AccessibilityNodeInfo.ACTION_CLICK));
        assertFalse(AlarmReceiver.groupMessageSent);

        service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_VIEW_FOCUSED, "android.widget.EditText", null));
        AccessibilityNodeInfo field = node("android.widget.EditText");
        service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_VIEW_FOCUSED, "android.widget.EditText", field));
        assertTrue(actions(field).contains(AccessibilityNodeInfo.ACTION_PASTE));
        assertEquals("Family", clipboard());

        AccessibilityNodeInfo chat = node("android.widget.RelativeLayout");
        AccessibilityNodeInfo list = node("android.widget.ListView", chat);
        AccessibilityNodeInfo shareSend = node("android.widget.Button");
        shareSend.setText("Send");
        node("android.widget.FrameLayout", list, shareSend);
        service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED, "android.widget.ListView", list));
        assertTrue(actions(chat).contains(AccessibilityNodeInfo.ACTION_CLICK));
        assertTrue(actions(shareSend).contains(AccessibilityNodeInfo.ACTION_CLICK));

        AccessibilityNodeInfo send = viewId("com.whatsapp:id/send");
        service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, "com.whatsapp.Conversation",
                node("android.widget.FrameLayout", send)));
        assertTrue(actions(send).contains(AccessibilityNodeInfo.ACTION_CLICK));
        assertEquals("com.whatsapp", startedActivities().get(0).getComponent().getPackageName());
    }

    @Test
    public void tappedGroupAfterMainLaunchedTheChatAppIsScheduledAsAGroup() throws Exception {
        TestDevice.installChatApp();
        MainActivity.launchedWhatsApp = true;
        AlarmReceiver.groupMessageSent = false;
        AccessibilityEvent tap = event(AccessibilityEvent.TYPE_VIEW_CLICKED, "android.widget.RelativeLayout", null);
        tap.getText().add("Family");
        tap.getText().add("yo");
        Robolectric.setupService(MyAccessibilityService.class).onAccessibilityEvent(tap);

        List<Intent> started = startedActivities();
        Intent edit = started.get(started.size() - 1);
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("Family", edit.getStringExtra("id"));
        assertEquals("Family", edit.getStringExtra("name"));
        assertEquals("first", edit.getStringExtra("type"));
        assertEquals("group", edit.getStringExtra("messagetype"));
        assertFalse(MainActivity.launchedWhatsApp);
    }

    @Test
    public void bootRegistersFutureSchedulesAgainWithWhatTheAlarmReads() {
        TestDevice.registerContacts();
        long future = System.currentTimeMillis() + 86400000L;
        long contact = insertRow("1", "Alice", "hi", future, "0", "normal");
        long group = insertRow("Family", "Family", "yo", future + 1000, "0", "group");
        long past = insertRow("1", "Alice", "old", 1000L, "0", "normal");
        deliver(new Intent(Intent.ACTION_BOOT_COMPLETED));

        assertEquals(2, alarms().getScheduledAlarms().size());
        assertNull(alarmIntent(past));
        assertEquals("normal", alarmIntent(contact).getStringExtra("messagetype"));
        assertEquals("group", alarmIntent(group).getStringExtra("messagetype"));
        assertEquals("", alarmIntent(group).getStringExtra("imageUri"));

        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) alarms().fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> started = startedActivities();
        assertEquals(2, started.size());
        assertEquals(Uri.parse("smsto:+15550001"), started.get(0).getData());
        assertEquals("yo", started.get(1).getStringExtra(Intent.EXTRA_TEXT));
    }
}
