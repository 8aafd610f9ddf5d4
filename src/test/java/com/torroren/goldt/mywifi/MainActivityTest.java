/*
 * Robolectric tests of the main activity, started from the package's launcher intent, covering tab
 * switching, Wi-Fi changes and the first-start consent dialog. Before each launch, the tests set
 * the phone's state through Device and set the "isAgree" flag in MMKV. They drain or advance the
 * main looper before each assertion, because fragment work and delayed refreshes are posted there.
 * Each launch is recorded, so the @After method can tear every activity down.
 */
package com.torroren.goldt.mywifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.tencent.mmkv.MMKV;
import com.torroren.goldt.mywifi.ui.activity.MainActivity;
import com.torroren.goldt.mywifi.ui.view.CommonDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Every controller that launch() creates, including launches the test never keeps a handle to.
     */
    private final List<ActivityController<MainActivity>> launched = new ArrayList<>();

    @After
    public void destroy() {
        // Ends each launch's fragments, so none stays on EventBus or keeps a speed test running.
        for (ActivityController<MainActivity> controller : launched) {
            controller.pause().stop().destroy();
        }
    }

    private MainActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Ensures the launcher intent resolves to MainActivity, so each test starts the app the
        // way the launcher would.
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and visible. The idle call that
        // follows runs the work that was posted meanwhile.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        launched.add(controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static Fragment tab(MainActivity activity, int index) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // Depends on the fragment manager listing the tabs in a fixed order: index 0 is home, 1 is
        // the speed test and 2 is tools, which matches the clicks below.
        return fragments.get(index);
    }

    private static void assertShownTab(MainActivity activity, int index) {
        shadowOf(Looper.getMainLooper()).idle();
        // Each of the three tabs is checked, so the assertion passes only when the given tab is
        // visible and the other two are hidden.
        for (int i = 0; i < 3; i++) {
            assertEquals("tab " + i, i == index, !tab(activity, i).isHidden());
        }
    }

    @Test
    public void tabsSwitchAndFollowWifiChanges() throws InterruptedException {
        // With consent already stored, the launch goes straight to the tabs without the consent
        // dialog.
        MMKV.defaultMMKV().encode("isAgree", true);
        Device.noWifi();
        MainActivity activity = launch();
        assertShownTab(activity, 0);
        activity.findViewById(R.id.tab_uses).performClick();
        assertShownTab(activity, 2);
        activity.findViewById(R.id.tab_test).performClick();
        assertShownTab(activity, 1);
        // Without Wi-Fi the speed-test tab sends the user to the home tab's connect button.
        tab(activity, 1).getView().findViewById(R.id.open_wifi).performClick();
        assertShownTab(activity, 0);
        assertTrue(tab(activity, 0).getView().findViewById(R.id.btn_connect).isShown());

        // The receiver's event reaches the home tab on a background thread, which refreshes it 2 s on.
        Device.wifi("Home", -50);
        activity.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        TextView name = tab(activity, 0).getView().findViewById(R.id.tv_wifi_name);
        // The name arrives through a background thread and a delayed refresh, so the test polls
        // for it. If it times out, the assertion after it reports the failure.
        waitFor(() -> "Home".contentEquals(name.getText()));
        assertEquals("Home", name.getText().toString());
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Makes up to 50 rounds, each sleeping 20 ms of real time and then advancing the looper
        // clock by 100 ms. The looper can therefore get past the 2 s delay, with 5 s in all, while
        // the background thread gets real time to post its work.
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void consentIsAskedOnceAndRefusalCloses() {
        Device.wifi("Home", -50);
        MainActivity first = launch();
        // This test stores no consent first, so it expects the launch to show the consent dialog.
        CommonDialog dialog = (CommonDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Calls the dialog's agreement callback directly, which should open a second dialog
        // holding the agreement text.
        dialog.onClickBottomListener.onXieyiClick();
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertTrue(agreement.isShowing());
        agreement.dismiss();
        dialog.findViewById(R.id.tv_agree).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(MMKV.defaultMMKV().decodeBool("isAgree", false));
        // Agreeing must make the activity request permissions, and the first one requested must be
        // fine location.
        String[] asked = shadowOf(first).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked[0]);

        // Granting it lets both tabs read the network's name.
        Device.wifi("Office", -60);
        // Sends back a grant for the same permissions under request code 1, after the phone has
        // moved to "Office". Both tabs must then show the new name.
        first.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("Office", ((TextView) tab(first, 0).getView().findViewById(R.id.tv_wifi_name)).getText().toString());
        assertEquals("Office", ((TextView) tab(first, 2).getView().findViewById(R.id.tv_wifi_name)).getText().toString());

        // A second launch, with consent stored, must not add to the count of shown dialogs.
        int shown = ShadowDialog.getShownDialogs().size();
        launch();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        // Clearing the flag brings the dialog back, and tapping refuse must finish the activity.
        MMKV.defaultMMKV().encode("isAgree", false);
        MainActivity refused = launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_refuse).performClick();
        assertTrue(refused.isFinishing());
    }
}
