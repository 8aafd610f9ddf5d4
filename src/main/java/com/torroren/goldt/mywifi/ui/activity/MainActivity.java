/*
 * Hosts the three main tabs and feeds app-wide events. onCreate adds all three fragments at once
 * and shows the first. It registers a receiver that reposts Wi-Fi state, network state and
 * scan-result broadcasts on EventBus as WiFiChangeEvent. It then either shows the consent dialog
 * or, once consent is stored in MMKV, asks for fine location. A granted location request is
 * announced as PersmissonEvent, and a ToWifiConnectTabEvent brings this screen forward on the home
 * tab. The receiver and the EventBus registration made in onCreate are both undone in onDestroy.
 */
package com.torroren.goldt.mywifi.ui.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.torroren.goldt.mywifi.R;
import com.torroren.goldt.mywifi.adapter.ToWifiConnectTabEvent;
import com.torroren.goldt.mywifi.event.PersmissonEvent;
import com.torroren.goldt.mywifi.event.WiFiChangeEvent;
import com.torroren.goldt.mywifi.listener.OnFragmentInteractionListener;
import com.torroren.goldt.mywifi.ui.fragment.MainFragment;
import com.torroren.goldt.mywifi.ui.fragment.TestFragment;
import com.torroren.goldt.mywifi.ui.fragment.UsesFragment;
import com.torroren.goldt.mywifi.ui.view.CommonDialog;
import com.tencent.mmkv.MMKV;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The launcher: home, speed-test and tools tabs switched from a bottom bar. It asks for consent at
 * the first start and turns the system's Wi-Fi broadcasts into WiFiChangeEvent.
 */
public class MainActivity extends AppCompatActivity implements OnFragmentInteractionListener, View.OnClickListener {
    /**
     * Tags the location request so onRequestPermissionsResult can recognise its answer.
     */
    private static final int REQUEST_LOCATION = 1;
    private Fragment[] fragments;
    private TextView[] tabs;
    /**
     * Key-value store holding the "isAgree" consent flag across starts.
     */
    MMKV kv = MMKV.defaultMMKV();

    private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The raw Intent travels in the event, so subscribers tell the three broadcasts apart
            // themselves.
            EventBus.getDefault().post(new WiFiChangeEvent(intent));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        EventBus.getDefault().register(this);
        // The order here matches fragments below (index 0 home, 1 speed test, 2 tools), which
        // showTab and onClick rely on.
        tabs = new TextView[]{findViewById(R.id.tab_main), findViewById(R.id.tab_test), findViewById(R.id.tab_uses)};
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        // All three are added now, so each registers on EventBus before MainFragment's view posts
        // SpeedTestEvent.
        fragments = new Fragment[]{MainFragment.newInstance("", ""), TestFragment.newInstance("", ""),
                UsesFragment.newInstance("", "")};
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : fragments) {
            transaction.add(R.id.fragment_container, fragment);
        }
        transaction.commit();
        // Hides the other two fragments right after they are added, so only home shows at start.
        showTab(0);

        IntentFilter filter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        registerReceiver(wifiReceiver, filter);

        // Consent already given skips the dialog and goes straight to the location request.
        if (kv.decodeBool("isAgree", false)) {
            requestLocation();
        } else {
            showAgreeDialog();
        }
    }

    private void showAgreeDialog() {
        CommonDialog dialog = new CommonDialog(this);
        dialog.setOnClickBottomListener(new CommonDialog.OnClickBottomListener() {
            @Override
            public void onPositiveClick() {
                // Stored before the request so later starts skip the dialog.
                kv.encode("isAgree", true);
                dialog.dismiss();
                requestLocation();
            }

            @Override
            public void onNegtiveClick() {
                dialog.dismiss();
                // Declining finishes this activity, so no location request is made.
                finish();
            }

            @Override
            public void onXieyiClick() {
                new AlertDialog.Builder(MainActivity.this)
                        .setTitle("用户协议隐私政策")
                        .setMessage(R.string.agreement)
                        .setPositiveButton("确定", null)
                        .show();
            }
        });
        dialog.show();
    }

    private void requestLocation() {
        // Asks only when the permission is missing; when it is already granted no request is made
        // and so no PersmissonEvent is posted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults can be empty when the request is interrupted, hence the length check before
        // reading index 0.
        if (requestCode == REQUEST_LOCATION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            EventBus.getDefault().post(new PersmissonEvent());
        }
    }

    private void showTab(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Every tab is visited, so for an index from 0 to 2 exactly one fragment is shown and one
        // tab marked selected.
        for (int i = 0; i < fragments.length; i++) {
            if (i == index) {
                transaction.show(fragments[i]);
            } else {
                transaction.hide(fragments[i]);
            }
            tabs[i].setSelected(i == index);
        }
        transaction.commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_main:
                showTab(0);
                break;
            case R.id.tab_test:
                showTab(1);
                break;
            case R.id.tab_uses:
                showTab(2);
                break;
        }
    }

    /**
     * Comes to the front on the home tab, where the connect button is.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onToWifiConnectTabEvent(ToWifiConnectTabEvent event) {
        // REORDER_TO_FRONT moves the running instance forward rather than stacking a new one when
        // it is already in the task.
        startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
        showTab(0);
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the two registrations in onCreate, so no broadcast or event reaches this
        // activity after it is gone.
        unregisterReceiver(wifiReceiver);
        EventBus.getDefault().unregister(this);
    }
}
