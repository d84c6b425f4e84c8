/*
 * Gives each Robolectric test of the app a fresh RunnerServer backend, plus helpers that register
 * and log in a user over HTTP, open screens by clicking, and wait for answers that arrive on
 * background threads. The @Before method starts the server. Every activity opened through open,
 * whether directly or through clickOpens and next, is recorded and destroyed in @After before the
 * server stops, so those screens finish while the backend still answers. Subclasses drive screens
 * with clickOpens and wait with idleUntil or idleUntilToast.
 */
package com.jaldevo.paotui;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.jaldevo.paotui.utils.HttpUtils;
import com.jaldevo.paotui.utils.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.RunnerServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs each test against the backend stand-in, reached through the JVM's proxy setting. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Base URL for every request: the service name is appended here, and the parameters go as the
     * POST body, each starting with '&'.
     */
    protected static final String API = "http://api.example/PhalApi/Public/runner/?service=";
    protected RunnerServer server;
    /**
     * Controllers created by open, in opening order; activities built any other way (for example
     * Robolectric.setupActivity) are not destroyed by stopServer.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void startServer() {
        server = RunnerServer.start();
    }

    /** Destroys the screens a test opened, as the host does with finished ones (RechargeActivity leaves EventBus then). */
    @After
    public void stopServer() {
        for (ActivityController<?> controller : opened) {
            controller.destroy();
        }
        server.stop();
    }

    /** Runs the main looper until the condition holds (background threads answer meanwhile). */
    protected static void idleUntil(BooleanSupplier condition) {
        // Ten-second deadline; the condition is checked after each idle pass and before the
        // deadline, so a condition that holds on the last pass still succeeds.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Each pass runs the main-thread messages posted so far, including results that
            // background threads have handed back.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws an AssertionError, which is what ends the loop once the deadline has
                // passed.
                fail("condition not reached");
            }
            try {
                // The pause between passes gives background HTTP threads time to finish and post
                // their results.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static void idleUntilToast(String text) {
        idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Registers a user on the backend and saves its uid as the log-in screen does; returns the uid. */
    protected String loggedInUser(String mobile, String password) {
        HttpUtils.doPost(API + "User.DySmsPhoneCode", "&mobile=" + mobile + "&tplType=userRegister");
        // Registration needs the SMS code, which server.sms reads back for this mobile and
        // template, so the code request on the line above must come first.
        HttpUtils.doPost(API + "User.UserRegister", "&mobile=" + mobile + "&password=" + password + "&phoneCode=" + server.sms(mobile, "userRegister"));
        // The login answer's data.id is the uid; a missing data object makes the chained call
        // throw instead of returning null.
        String uid = JSON.parseObject(HttpUtils.doPost(API + "User.UserLogin", "&mobile=" + mobile + "&password=" + password))
                .getJSONObject("data").getString("id");
        assertNotNull(uid);
        SharedPreferencesUtils.saveString(RuntimeEnvironment.getApplication(), "uid", uid);
        return uid;
    }

    /** Clicks a view and opens the activity it started; fails when none was started. */
    protected <T extends Activity> T clickOpens(Activity from, int id, Class<T> expected) {
        from.findViewById(id).performClick();
        return next(from, expected);
    }

    protected <T extends Activity> T next(Activity from, Class<T> expected) {
        // getNextStartedActivity hands back each recorded start only once, so two calls to next
        // need two started activities.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        // Compares class names only; extras in the intent are passed through to open unchanged.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return open(expected, intent);
    }

    protected <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup drives the activity through create, start and resume, so the returned screen is
        // visible and has begun loading.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    protected static String text(Activity activity, int id) {
        // Throws ClassCastException when the id is not a TextView, and NullPointerException when
        // the view is absent.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void type(Activity activity, int id, String value) {
        ((TextView) activity.findViewById(id)).setText(value);
    }
}
