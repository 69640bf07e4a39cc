package com.mobile.android.siamsport.news;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.mobile.android.siamsport.news.shares.AppSharedPreferences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.BooleanSupplier;

import newsapi.NewsApiServer;

/**
 * Does the host's part under Robolectric: starts the activities that the app asks for and lets
 * the app's looper, timers and HTTP callbacks run.
 */
public final class AppHost {

    private static final List<ActivityController<? extends Activity>> RUNNING = new ArrayList<>();

    /** The stub news API, INTERNET, and the app's per-process singletons as a new process has them. */
    public static Application boot() {
        NewsApiServer.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        setStatic(AppSharedPreferences.class, "instance", null);
        RUNNING.clear();
        return app;
    }

    public static Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            RUNNING.add(controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The activity that the app started last, started by the host; null when none was. */
    public static Activity next() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null ? null : start(intent);
    }

    /** Runs the main looper, 100 ms of app time a step, until the condition holds (30 s at most). */
    public static boolean runUntil(BooleanSupplier condition) {
        for (int i = 0; i < 300; i++) {
            if (condition.getAsBoolean()) return true;
            step();
        }
        return false;
    }

    /** Runs the app until it starts another activity, and starts that one; null when it doesn't. */
    public static Activity awaitNext() {
        Activity[] started = {null};
        runUntil(() -> (started[0] = next()) != null);
        return started[0];
    }

    /** 100 ms of app time, finished activities destroyed, and a moment for the app's background threads. */
    public static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // as the system does, an activity that finished goes away
        for (Iterator<ActivityController<? extends Activity>> it = RUNNING.iterator(); it.hasNext(); ) {
            ActivityController<? extends Activity> controller = it.next();
            if (controller.get().isFinishing()) {
                controller.pause().stop().destroy();
                it.remove();
            }
        }
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** From the launcher to the home screen, as a user's first start goes; its first page holds rows. */
    public static HomeActivity openHome() {
        boot();
        launch();
        HomeActivity home = (HomeActivity) awaitNext();
        runUntil(() -> texts(home.findViewById(R.id.home_content_frame)).size() > 1);
        return home;
    }

    /** Taps the side-menu row with that Thai title, as a user does, and runs the app until its page holds rows. */
    public static void openMenuRow(HomeActivity home, String title) {
        tapMenuRow(home, title);
        runUntil(() -> texts(home.findViewById(R.id.home_content_frame)).size() > 1);
    }

    /** Taps the side-menu row with that Thai title, without waiting for its page (web pages hold no rows). */
    public static void tapMenuRow(HomeActivity home, String title) {
        ListView menu = home.findViewById(R.id.home_left_menu_drawer);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            View row = menu.getAdapter().getView(i, null, menu);
            if (texts(row).contains(title)) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no menu row " + title);
    }

    /** The texts of the dialog shown last, or an empty list when none is showing. */
    public static List<String> dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? new ArrayList<>() : texts(dialog.getWindow().getDecorView());
    }

    /** The texts of the shown TextViews under a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** The value of a field that type declares, read from owner (null for a static one). */
    public static Object field(Class<?> type, String name, Object owner) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
