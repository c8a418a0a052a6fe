/*
 * Drives the app under Robolectric from its launcher screen onward and records each screen it
 * reaches. start wraps run between starting and stopping a StandInServer. run builds the launch
 * intent, then loops: it idles the main looper half a second, sleeps briefly, and follows
 * whichever intent the current activity or the application started next. Failing that, it swipes
 * or taps through a lone pager, or falls back to an earlier activity once the current one
 * finishes. startActivity and show share the screens counter, which numbers both the printed
 * screens and the screenshot files.
 */
package com.welvidor.natives;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvidor.standin.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app the way its host does: the stand-in server on a loopback port behind the proxy
 * setting, the MAIN/LAUNCHER activity from the packaged manifest, then every activity the app
 * itself starts, idling the main looper as time passes. Prints each screen with its visible texts
 * and saves a screenshot of each under target/screens/. Not part of the default test run:
 *
 *   mvn -B test -Dtest=AppLauncher [-Dlaunch.roomId=N] [-Dlaunch.actUrl=URL] [-Dlaunch.deepLink=URI]
 *       [-Dlaunch.account=NAME:PASSWORD] [-Dlaunch.seconds=N]
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    /**
     * Count of screens shown so far; show increments it before use, so the first screenshot is
     * named 01-<ActivityName>.png.
     */
    private int screens;

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start();
        server.usePropertiesProxy();
        // The server is stopped in finally, so a run that throws does not leave it running.
        try {
            run();
        } finally {
            server.stop();
        }
    }

    private void run() throws Exception {
        // Screenshots from an earlier run are deleted first, since numbering restarts at 01 and
        // files with other activity names would otherwise mix in; listFiles returns null when the
        // folder does not exist yet, which the loop condition covers.
        File[] old = new File("target/screens").listFiles();
        for (int i = 0; old != null && i < old.length; i++) {
            old[i].delete();
        }
        // With -Dlaunch.log=true the app's log output goes to standard output.
        if (Boolean.getBoolean("launch.log")) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        Intent intent = launchIntent(app);
        // launch.seconds (default 12) bounds quiet time, not total time: the loop runs seconds*2
        // rounds of 500 ms of looper time, and waited drops back to 0 whenever a new screen starts
        // or a page turns, so with the default, 24 rounds without progress end the run.
        long seconds = Long.getLong("launch.seconds", 12);
        List<ActivityController<? extends Activity>> started = new ArrayList<>();
        Activity current = startActivity(intent, started);
        for (long waited = 0; waited < seconds * 2 && current != null; waited++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(200); // the app's request threads answer in real time
            // Starts made by the current activity are checked first, then starts made through the
            // application context.
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(app).getNextStartedActivity();
            }
            // Intents without a component, such as implicit ones, are not followed, because
            // startActivity loads the activity class by the component's name.
            if (next != null && next.getComponent() != null) {
                current = startActivity(next, started);
                waited = 0;
            } else if (turnPage(current.getWindow().getDecorView())) {
                waited = 0;
            } else if (current.isFinishing() && started.size() > 1) {
                current = started.get(started.size() - 2).get();
            }
        }
        // The final state is shown once more as "last", which prints its texts again and saves
        // another screenshot.
        if (current != null) {
            show(current, "last");
        }
    }

    /**
     * What a user does on a screen that offers nothing but a pager, such as the first-run guide:
     * swipes to the next page, and on the last page taps what the page offers. Returns whether it
     * did anything.
     */
    private boolean turnPage(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        // A pager is handled only when nothing outside it in the window has a click listener; a
        // screen with any other button is left alone.
        if (view instanceof ViewPager && clickablesOutside(view.getRootView(), view) == 0) {
            ViewPager pager = (ViewPager) view;
            // A pager without an adapter counts as 0 pages, so the swipe branch is skipped and the
            // code goes straight to tapping. Example: count 3 and current item 0 moves to item 1
            // and prints "page 2 of 3".
            int count = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
            if (pager.getCurrentItem() < count - 1) {
                pager.setCurrentItem(pager.getCurrentItem() + 1);
                System.out.println("   (swiped to page " + (pager.getCurrentItem() + 1) + " of " + count + ")");
                return true;
            }
            // On the last page the tap target is the last visible child in child order, starting
            // from the last child; getChildAt(-1) on an empty pager gives null, which the check
            // below turns into false.
            View page = pager.getChildAt(pager.getChildCount() - 1);
            for (int i = 0; i < pager.getChildCount(); i++) {
                if (pager.getChildAt(i).getVisibility() == View.VISIBLE) {
                    page = pager.getChildAt(i);
                }
            }
            return page != null && tapClickable(page);
        }
        // Otherwise the search goes depth first through the children and stops at the first
        // subtree that acted.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (turnPage(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Counts visible views with click listeners in the tree under view, leaving out the pager's
     * own subtree; a view that is not VISIBLE removes its whole subtree from the count.
     */
    private static int clickablesOutside(View view, View pager) {
        if (view == pager || view.getVisibility() != View.VISIBLE) {
            return 0;
        }
        int count = view.hasOnClickListeners() ? 1 : 0;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                count += clickablesOutside(group.getChildAt(i), pager);
            }
        }
        return count;
    }

    /**
     * Clicks the first visible view with a click listener in depth-first order and returns
     * performClick's result; children of a clickable view are not searched.
     */
    private boolean tapClickable(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view.hasOnClickListeners()) {
            System.out.println("   (tapped " + view.getClass().getSimpleName() + ")");
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (tapClickable(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The launcher activity as the packaged manifest declares it, with the launch arguments. */
    private Intent launchIntent(Application app) {
        // The query is limited to this app's package, and the first MAIN/LAUNCHER match is used.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) {
            throw new IllegalStateException("no MAIN/LAUNCHER activity in the manifest");
        }
        Intent intent = new Intent(main).setClassName(app, found.get(0).activityInfo.name);
        String deepLink = System.getProperty("launch.deepLink");
        // A deep link replaces the MAIN intent with ACTION_VIEW on the same activity; the extras
        // below are added afterwards, so they go with either intent.
        if (deepLink != null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink)).setClassName(app, found.get(0).activityInfo.name);
        }
        if (System.getProperty("launch.roomId") != null) {
            intent.putExtra("roomId", System.getProperty("launch.roomId"));
        }
        if (System.getProperty("launch.actUrl") != null) {
            intent.putExtra("actUrl", System.getProperty("launch.actUrl"));
        }
        String account = System.getProperty("launch.account");
        if (account != null) {
            // Splitting with limit 2 keeps any later colon in the password: "name:a:b" gives email
            // "name" and password "a:b", and with no colon the password is empty. commit writes
            // synchronously, before the first activity starts.
            String[] parts = account.split(":", 2);
            // Where the app keeps the account of its last login (CommonData.saveUserInfo).
            app.getSharedPreferences("UserInfoProfile", 0).edit()
                    .putString("email", parts[0]).putString("password", parts.length > 1 ? parts[1] : "")
                    .putInt("accType", 1).commit();
        }
        return intent;
    }

    @SuppressWarnings("unchecked")
    private Activity startActivity(Intent intent, List<ActivityController<? extends Activity>> started) throws Exception {
        // The activity class is loaded by the component's name, which is why run only follows
        // intents that have a component.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume and makes it visible; the
        // idle after it runs whatever those steps posted to the main looper before the screen is
        // recorded.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        started.add(controller);
        shadowOf(Looper.getMainLooper()).idle();
        show(controller.get(), "started");
        return controller.get();
    }

    private void show(Activity activity, String when) throws Exception {
        screens++;
        String name = activity.getClass().getSimpleName();
        System.out.println("== screen " + screens + " (" + when + "): " + name);
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        for (String text : texts) {
            System.out.println("   " + text);
        }
        if (activity.isFinishing()) {
            System.out.println("   (finishing)");
        }
        // ShadowToast keeps the latest toast of the whole run, so one toast can be printed under
        // several later screens.
        String toast = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        if (toast != null) {
            System.out.println("   toast: " + toast);
        }
        // Before layout the decor view can measure 0 by 0; a 480 by 800 bitmap is used in that
        // case, so draw still has a surface.
        int w = root.getWidth() > 0 ? root.getWidth() : 480;
        int h = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, String.format("%02d-%s.png", screens, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screenshot: " + file.getPath());
    }

    /**
     * Collects trimmed, non-blank texts of visible TextViews in depth-first order; a view that is
     * not VISIBLE skips its subtree, and TextView subclasses such as buttons and edit fields count
     * too.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
