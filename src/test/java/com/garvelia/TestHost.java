package com.garvelia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.smart.framework.SmartApplication;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;

import stub.server.StubServer;

/**
 * Plays the host's part for the tests: starts the server stand-in at domain_name, binds the player
 * service as the system would, runs the main looper until a result is there, and opens the screen
 * that an activity started.
 */
public final class TestHost {

    private TestHost() {
    }

    /** Starts the server stand-in (once a JVM) and puts its data back to the seed. */
    public static void startServer() {
        Application app = RuntimeEnvironment.getApplication();
        StubServer.start(Uri.parse(app.getString(R.string.domain_name)).getPort());
        StubServer.reset();
    }

    /** Creates MusicPlayerService and hands it to every bindService, as the system would. */
    public static MusicPlayerService bindPlayer() {
        MusicPlayerService service = Robolectric.setupService(MusicPlayerService.class);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicPlayerService.class),
                service.onBind(new Intent(app, MusicPlayerService.class)));
        return service;
    }

    /** The system's part of startService: hands every start the app asked of the player to it. */
    public static void startCommands(MusicPlayerService service) {
        Application app = RuntimeEnvironment.getApplication();
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (MusicPlayerService.class.getName().equals(started.getComponent().getClassName())) {
                service.onStartCommand(started, 0, 1);
            }
        }
    }

    /** The list's (or grid's) row at position as it shows it, laid out at a phone's size. */
    public static View row(AbsListView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Runs the main looper, letting background calls finish, until done is true (at most ~20 s). */
    public static boolean idleUntil(BooleanSupplier done) {
        for (int i = 0; i < 800; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /** idleUntil the list, grid or spinner has an adapter with n rows. */
    public static boolean idleUntilRows(AdapterView<?> view, int n) {
        return idleUntil(() -> view.getAdapter() != null && view.getAdapter().getCount() == n);
    }

    /** Keeps a login as SoltadexOauth keeps a successful one, so the next start logs in with it. */
    public static void saveLogin(String username, String password) throws Exception {
        JSONObject taskData = new JSONObject().put("username", username).put("password", password);
        JSONObject params = new JSONObject().put("extName", "garvelia").put("extView", "users").put("extTask", "login").put("taskData", taskData);
        SmartApplication.REF_SMART_APPLICATION.writeSharedPreferences("loginReqObject", params.toString());
        SmartApplication.REF_SMART_APPLICATION.writeSharedPreferences("isLoggedOut", false);
    }

    /** Waits for the next screen that from starts, checks its class and opens it. */
    public static <T extends Activity> T next(Activity from, Class<T> screen) {
        final Intent[] started = new Intent[1];
        if (!idleUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null)) {
            throw new AssertionError("no screen started from " + from.getClass().getSimpleName());
        }
        if (!screen.getName().equals(started[0].getComponent().getClassName())) {
            throw new AssertionError("started " + started[0].getComponent().getClassName() + ", not " + screen.getName());
        }
        return Robolectric.buildActivity(screen, started[0]).setup().get();
    }

    /** Taps the entry captioned caption in Home's menu and opens the screen that it starts. */
    public static <T extends Activity> T fromMenu(SoltadexHomeActivity home, int caption, Class<T> screen) {
        ViewGroup menu = home.findViewById(R.id.lnrHomeMenu);
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (((TextView) menu.getChildAt(i)).getText().toString().equals(home.getString(caption))) {
                menu.getChildAt(i).performClick();
            }
        }
        return next(home, screen);
    }
}
