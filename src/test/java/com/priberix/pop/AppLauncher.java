/*
 * Runs the app under Robolectric instead of asserting anything: it starts the StubServer, grants
 * every permission the package requests and turns location and GPS on, then loops in 100 ms steps.
 * In each step it builds the next activity if that intent targets the app's own package, advances
 * the main looper, sleeps, and takes the next intent Robolectric recorded from the activity on
 * top. It then prints the page stack and the view tree, and renders the top activity's decor view
 * at 1080x1920 to a PNG. NATIVE graphics mode is what lets the drawing produce real pixels; when
 * drawing fails the run still completes and prints why.
 */
package com.priberix.pop;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.priberix.garouter.navigator.GANavigator;
import com.priberix.garouter.navigator.PageHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command's host: starts the app as Android would under Robolectric (the activity
 * named by -Dstart.activity, the manifest's launcher by default, with the runtime permissions
 * granted and location on), lets it run for -Dstart.seconds, starting each activity of the app
 * that the one on top starts (Robolectric only records them), then prints the page stack where
 * there is one and the view tree, and writes a screenshot of the activity on top where the
 * machine can draw one. It never destroys an activity (MainActivity.onDestroy ends the process).
 * Run: mvn -B test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        // Only starts the shared server before the app makes requests; the returned server is not
        // needed here.
        StubServers.get();
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Grants exactly the permissions listed in the package's requestedPermissions.
        Shadows.shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Shadows.shadowOf(location).setLocationEnabled(true);
        Shadows.shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // -Dstart.activity names the first activity by class name, and MainActivity is the
        // default.
        Intent next = new Intent().setClassName(app.getPackageName(),
                System.getProperty("start.activity", MainActivity.class.getName()));
        Activity activity = null;
        // Each loop round is 100 ms, so the default of 5 seconds gives 50 rounds.
        int seconds = Integer.getInteger("start.seconds", 5);
        for (int i = 0; i < seconds * 10; i++) {
            // Intents with no component or one in another package are not started, and the current
            // activity stays on top.
            if (next != null && next.getComponent() != null
                    && next.getComponent().getPackageName().equals(app.getPackageName())) {
                System.out.println("Start: " + next.getComponent().getClassName());
                // The recorded intent is passed in so its extras reach the new activity; earlier
                // activities are left as they are and never destroyed.
                activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
            }
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
            // getNextStartedActivity hands over each recorded intent once and gives null when
            // there is none, so an activity is started only once.
            next = Shadows.shadowOf(activity).getNextStartedActivity();
        }
        GANavigator navigator = GANavigator.getInstance();
        // The page stack is printed only when a navigator exists.
        if (navigator != null) {
            System.out.println("== Page stack (top last) ==");
            for (PageHolder holder : navigator.getPageStack()) {
                System.out.println("  " + holder.pageUrl);
            }
        }
        System.out.println("== Views ==");
        View root = activity.getWindow().getDecorView();
        printTree(root, "  ");
        try {
            // The window has no real screen size here, so the tree is measured and laid out at
            // exactly 1080x1920 before it is drawn.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
            root.draw(new android.graphics.Canvas(bitmap));
            // -Dstart.screenshot sets the output file, and target/app-start.png is the default.
            File out = new File(System.getProperty("start.screenshot", "target/app-start.png")).getAbsoluteFile();
            try (FileOutputStream stream = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("Screenshot: " + out);
        } catch (Throwable e) {
            System.out.println("No screenshot on this machine: " + e);
        }
    }

    /**
     * Prints one line per view, depth first with two more spaces for each level: class name, "
     * #entry" for a resource id, " tag=" for a String tag, the quoted text of a TextView, and "
     * (hidden)" for INVISIBLE or GONE.
     */
    private static void printTree(View view, String indent) {
        // Only positive ids are looked up; NO_ID (-1) and other non-positive ids print no name.
        String id = view.getId() != View.NO_ID && view.getId() > 0 ? safeName(view) : "";
        String text = view instanceof android.widget.TextView ? " \"" + ((android.widget.TextView) view).getText() + "\"" : "";
        String tag = view.getTag() instanceof String ? " tag=" + view.getTag() : "";
        System.out.println(indent + view.getClass().getName() + id + tag + text
                + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTree(group.getChildAt(i), indent + "  ");
            }
        }
    }

    /**
     * An id with no resource entry, such as one made at run time, makes the lookup throw, and then
     * no name is printed.
     */
    private static String safeName(View view) {
        try {
            return " #" + view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return "";
        }
    }
}
