/*
 * Drives the whole app from one Robolectric test. start() sets up the phone and then steps through
 * the screens. Between steps, run() advances the main looper and the wall clock together, so that
 * delayed main-thread work and real background threads both make progress. After each step, show()
 * prints the visible texts and saves a screenshot. tool() opens the screens that the app starts:
 * Robolectric only records started activities, so tool() builds each one from its recorded intent
 * and tears it down afterwards.
 */
package com.torroren.goldt.mywifi;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The start command (see README): runs the app in Robolectric, its host, from the launcher intent,
 * with the phone on a Wi-Fi network and the speed test's server on this machine. It agrees to the
 * first-start dialog, visits the three tabs, runs a speed test, opens each tool, taps a tool twice
 * quickly and once with Wi-Fi off, prints the texts and toasts on screen and saves a screenshot of
 * each step under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = LoopbackTrafficStats.class)
public class RunApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The phone is connected to the first of three scan results. Cafe-Free's capabilities
        // contain none of WEP, PSK or EAP, so it is an open network. Device.scan gives each
        // network a BSSID that ends in the length of its SSID.
        Device.wifi("MyWiFi-5G", -55, Device.scan("MyWiFi-5G", "[WPA2-PSK-CCMP][ESS]", -55),
                Device.scan("Cafe-Free", "[ESS]", -72), Device.scan("Office", "[WPA2-PSK-CCMP][ESS]", -88));
        // Location is granted before the launch, so the app can read the network's name without
        // asking.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        File storage = Environment.getExternalStorageDirectory();
        // Three 4096-byte files for junk clean to find. mkdirs creates the Download and cache
        // folders first, because Files.write does not create parent folders.
        for (String junk : new String[]{"Download/old.apk", "app.log", "cache/a.tmp"}) {
            File file = new File(storage, junk);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), new byte[4096]);
        }
        // The two system properties are only printed here, and show as null when they are not set.
        System.out.println("Phone: Wi-Fi on, connected to \"MyWiFi-5G\" (RSSI -55); scan results MyWiFi-5G, "
                + "Cafe-Free (open), Office; location granted; old.apk, app.log, a.tmp in " + storage
                + ". Download server "
                + System.getProperty("mywifi.speed.url") + ", ping " + System.getProperty("mywifi.ping.host"));

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The activity class is taken from the launcher intent, so the run starts whatever
        // activity the manifest declares as the launcher.
        AppCompatActivity activity = (AppCompatActivity) Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        run(1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The consent step is handled only when the dialog is showing, so the run goes on in
        // either case.
        if (dialog != null && dialog.isShowing()) {
            show("consent", dialog.getWindow().getDecorView());
            dialog.findViewById(R.id.tv_agree).performClick();
        }
        // The home tab's speed figures come from a background test of about 18 s.
        run(20);
        show("home", activity.getWindow().getDecorView());
        activity.findViewById(R.id.tab_test).performClick();
        activity.findViewById(R.id.start_speedtest).performClick();
        // Takes one screenshot 8 s into the speed test and another after 20 s in all, which allows
        // for a test of about 18 s.
        run(8);
        show("speedtest-running", activity.getWindow().getDecorView());
        run(12);
        show("speedtest", activity.getWindow().getDecorView());
        activity.findViewById(R.id.tab_uses).performClick();
        run(1);
        show("tools", activity.getWindow().getDecorView());

        // Each tool from its image on the tools tab, then its button where it has one.
        tool(activity, R.id.iv_wifi, "wifi-list", 0, 1);
        // The arguments are the image to tap on the tools tab, the screenshot name, an optional
        // button to tap on the opened screen, and the seconds to wait. A value of 0 skips that
        // step.
        tool(activity, R.id.iv_cengwang, "lan-check", 0, 9);
        tool(activity, R.id.iv_clear, "junk-clean", R.id.cleanView, 3);
        tool(activity, R.id.iv_youhua, "optimise", R.id.btn_youhua, 1);
        tool(activity, R.id.iv_liuliang, "data-usage", 0, 1);
        activity.findViewById(R.id.tab_main).performClick();
        run(1);
        activity.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.btn_enhance).performClick();
        tool(activity, 0, "boost", R.id.btn_enhance, 1);

        // The tools tab's refusals: a quick second tap on 手机优化, then a tap on WiFi连接 with Wi-Fi off.
        activity.findViewById(R.id.tab_uses).performClick();
        run(1);
        // The tools tab is the third fragment.
        View uses = activity.getSupportFragmentManager().getFragments().get(2).getView();
        uses.findViewById(R.id.iv_youhua).performClick();
        // There is no run() between the two taps, so the second tap comes while the first is still
        // recent.
        uses.findViewById(R.id.iv_youhua).performClick();
        System.out.println("== quick second tap: toast " + ShadowToast.getTextOfLatestToast());
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        // Gives the app time to see that Wi-Fi is off before the tap.
        run(2);
        uses.findViewById(R.id.iv_wifi).performClick();
        System.out.println("== Wi-Fi off: toast " + ShadowToast.getTextOfLatestToast());
        show("tools-wifi-off", activity.getWindow().getDecorView());
    }

    private static void tool(AppCompatActivity from, int image, String name, int button, int seconds) throws Exception {
        if (image != 0) {
            from.getSupportFragmentManager().getFragments().get(2).getView().findViewById(image).performClick();
        }
        // Takes the next intent that Robolectric recorded as started and builds its activity by
        // hand, since nothing else launches it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        run(seconds);
        show(name, screen.get().getWindow().getDecorView());
        if (button != 0) {
            screen.get().findViewById(button).performClick();
            run(3);
            show(name + "-done", screen.get().getWindow().getDecorView());
        }
        // Each tool screen is torn down before the next one opens, so none keeps running into the
        // following step.
        screen.pause().stop().destroy();
        run(1);
    }

    /** Runs the main looper for that many seconds of real time. */
    private static void run(int seconds) throws InterruptedException {
        // Each of the seconds × 10 steps advances the looper clock by 100 ms and sleeps 100 ms of
        // real time, so the two clocks stay in step. For example, run(20) makes 200 steps.
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    private static void show(String name, View root) throws Exception {
        System.out.println("== " + name);
        print(root);
        File dir = new File("target/screens");
        dir.mkdirs();
        // Width and height are at least 1, because Bitmap.createBitmap throws on a size of zero,
        // which a view that has not been laid out would give.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect on it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screenshot " + file.getAbsolutePath());
    }

    private static void print(View view) {
        // isShown() is false when the view or any of its ancestors is hidden, so hidden subtrees
        // are skipped entirely. Non-empty texts are printed depth-first, in child order.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
