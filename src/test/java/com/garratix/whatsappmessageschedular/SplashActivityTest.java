package com.garratix.whatsappmessageschedular;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.garratix.whatsappmessageschedular.Common.PrefStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The launcher's SplashActivity, after its timer, opens the screen the password decides. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /** Launches SplashActivity as the launcher would and returns the class name of what it opens. */
    static String launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(splash.isFinishing());
        String opened = shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
        System.out.println("SplashActivity opened " + opened);
        return opened;
    }

    @Test
    public void withoutPasswordOpensSavePassword() {
        assertEquals(SavePasswordActivity.class.getName(), launch());
    }

    @Test
    public void withSavedPasswordOpensFirstPermission() {
        PrefStore.savePreference(RuntimeEnvironment.getApplication(), "currentpass", "1234");
        assertEquals(FirstPermission.class.getName(), launch());
    }

    @Test
    public void backCancelsTheTimer() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        controller.get().onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }
}
