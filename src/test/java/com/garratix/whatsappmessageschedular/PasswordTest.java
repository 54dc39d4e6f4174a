package com.garratix.whatsappmessageschedular;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;

import com.garratix.whatsappmessageschedular.Common.PrefStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The keypad password screens. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {
    private static final int[] KEYS = {R.id.key0, R.id.key1, R.id.key2, R.id.key3, R.id.key4,
            R.id.key5, R.id.key6, R.id.key7, R.id.key8, R.id.key9};

    private final Context app = RuntimeEnvironment.getApplication();

    static void type(Activity activity, int fieldId, String digits) {
        activity.findViewById(fieldId).requestFocus();
        for (char c : digits.toCharArray()) {
            activity.findViewById(KEYS[c - '0']).performClick();
        }
    }

    static void enter(Activity activity) {
        activity.findViewById(R.id.key_enter).performClick();
    }

    static EditText field(Activity activity, int id) {
        return (EditText) activity.findViewById(id);
    }

    static String dialogTitle() {
        return TestDevice.latestDialog().getTitleText();
    }

    private ChangePasswordActivity change(String current, String pass, String confirm, String hint) {
        ChangePasswordActivity activity = Robolectric.setupActivity(ChangePasswordActivity.class);
        type(activity, R.id.et_currentpass, current);
        type(activity, R.id.et_pass, pass);
        type(activity, R.id.et_confirmpass, confirm);
        type(activity, R.id.et_hint, hint);
        enter(activity);
        return activity;
    }

    @Test
    public void keypadWritesIntoTheFocusedFieldAndBackDeletes() {
        SavePasswordActivity activity = Robolectric.setupActivity(SavePasswordActivity.class);
        type(activity, R.id.et_pass, "123");
        type(activity, R.id.et_confirmpass, "45");
        activity.findViewById(R.id.key_back).performClick();
        assertEquals("123", field(activity, R.id.et_pass).getText().toString());
        assertEquals("4", field(activity, R.id.et_confirmpass).getText().toString());
    }

    @Test
    public void firstPasswordIsSavedAndMainActivityOpens() {
        SavePasswordActivity activity = Robolectric.setupActivity(SavePasswordActivity.class);
        type(activity, R.id.et_pass, "1234");
        type(activity, R.id.et_confirmpass, "1234");
        type(activity, R.id.et_hint, "42");
        enter(activity);
        assertEquals("1234", PrefStore.getPreference(app, "currentpass"));
        assertEquals("42", PrefStore.getPreference(app, "hintpass"));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void firstPasswordRefusesAnEmptyFieldAndAMismatch() {
        SavePasswordActivity activity = Robolectric.setupActivity(SavePasswordActivity.class);
        type(activity, R.id.et_pass, "12");
        enter(activity);
        assertEquals("Please Enter Confirm Password", field(activity, R.id.et_confirmpass).getError().toString());
        type(activity, R.id.et_confirmpass, "13");
        type(activity, R.id.et_hint, "1");
        enter(activity);
        assertEquals("Password Mismatch", dialogTitle());
        assertEquals("0", PrefStore.getPreference(app, "currentpass"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void changePasswordChecksFieldsInOrderThenStoresTheNewOne() {
        PrefStore.savePreference(app, "currentpass", "1111");
        ChangePasswordActivity activity = Robolectric.setupActivity(ChangePasswordActivity.class);
        int[] fields = {R.id.et_currentpass, R.id.et_pass, R.id.et_confirmpass, R.id.et_hint};
        String[] errors = {"Please Enter Current Password", "Please Enter New Password",
                "Please Enter Confirm Password", "Please Enter Hint Password"};
        String[] values = {"1111", "2222", "2222", "7"};
        for (int i = 0; i < fields.length; i++) {
            enter(activity);
            assertEquals(errors[i], field(activity, fields[i]).getError().toString());
            if (i + 1 < fields.length) assertNull(field(activity, fields[i + 1]).getError());
            type(activity, fields[i], values[i]);
        }
        enter(activity);
        assertEquals("Password Changed", dialogTitle());
        assertEquals("2222", PrefStore.getPreference(app, "currentpass"));
        assertEquals("7", PrefStore.getPreference(app, "hintpass"));
        TestDevice.confirmLatestDialog();
        assertTrue(activity.isFinishing());

        // the next change must give the new password as the current one
        change("1111", "3333", "3333", "1");
        assertEquals("Incorrect Password", dialogTitle());
        change("2222", "3333", "3333", "1");
        assertEquals("3333", PrefStore.getPreference(app, "currentpass"));
    }

    @Test
    public void changePasswordRefusesAMismatchBeforeAWrongCurrentPassword() {
        PrefStore.savePreference(app, "currentpass", "1111");
        change("9999", "2222", "3333", "1");
        assertEquals("Password Mismatch", dialogTitle());
        change("9999", "2222", "2222", "1");
        assertEquals("Incorrect Password", dialogTitle());
        assertEquals("1111", PrefStore.getPreference(app, "currentpass"));
        assertEquals("0", PrefStore.getPreference(app, "hintpass"));
    }
}
