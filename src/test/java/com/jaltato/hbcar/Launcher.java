package com.jaltato.hbcar;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltato.hbcar.activitys.SplashActivity;
import com.jaltato.hbcar.stubs.FtpStandIn;
import com.jaltato.hbcar.stubs.Jt808Server;
import com.jaltato.hbcar.stubs.PlatformServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric is the app's host here. Starts the stand-ins from stubs/, points the app at them, lets
 * Robolectric create PhoneApplication and the manifest's launcher activity, lets the splash delay pass and follows
 * each activity the app starts. For every screen it prints the activity's name and the texts it shows and saves a
 * PNG of the window under target/screens/. Run: mvn -q test -Dtest=Launcher (not part of the normal test run).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        PlatformServer.start();
        // Each property is set only after its server has started, and all three are set before
        // SplashActivity is built.
        System.setProperty("hbcar.http", PlatformServer.url());
        Jt808Server.start();
        System.setProperty("hbcar.jt808", "127.0.0.1:" + Jt808Server.port());
        FtpStandIn.start();
        System.setProperty("hbcar.ftp", "127.0.0.1:" + FtpStandIn.port());
        try {
            Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // At most six screens are visited (hop 0 to 5); a null activity or a missing intent
            // ends the walk sooner.
            for (int hop = 0; activity != null && hop < 6; hop++) {
                show(activity, hop);
                // Moves the main looper 2500 ms ahead, so delayed posts such as the splash timer
                // run before the next started intent is checked.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                // An intent without a component (an implicit one) cannot be built here, so it also
                // stops the walk.
                if (next == null || next.getComponent() == null) break;
                // asSubclass throws ClassCastException if the started class is not an Activity.
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                activity = Robolectric.buildActivity(cls, next).setup().get();
            }
        } finally {
            FtpStandIn.stop();
            Jt808Server.stop();
            PlatformServer.stop();
        }
    }

    private static void show(Activity activity, int hop) throws Exception {
        // Runs pending posts first, so the texts and the image reflect the settled screen.
        shadowOf(Looper.getMainLooper()).idle();
        String name = activity.getClass().getSimpleName();
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + name + " " + texts(root));
        save(root, hop + "_" + name);
        // Only the most recent dialog is captured, and only while it is still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View dv = dialog.getWindow().getDecorView();
            System.out.println("   dialog " + texts(dv));
            save(dv, hop + "_" + name + "_dialog");
        }
    }

    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // GONE and INVISIBLE views are skipped together with their whole subtree.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }

    private static void save(View v, String name) throws Exception {
        // createBitmap rejects a zero size, so a view never laid out (0×0) becomes a blank 1×1
        // image.
        int w = Math.max(v.getWidth(), 1), h = Math.max(v.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // The path is relative to the working directory, and mkdirs' result is ignored.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
