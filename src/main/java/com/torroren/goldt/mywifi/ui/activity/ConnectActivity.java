/*
 * Shows the WLAN screen: whether WiFi is on, the connected network, and the scanned networks, all
 * drawn by ConnectAdapter over the shared connectModelList. onCreate registers with EventBus,
 * wires the RecyclerView and fills both the connection info and the list, while onResume refreshes
 * only the WiFi-enabled flag. A ConnectEvent triggers a connect attempt on the main thread,
 * choosing an open, saved-configuration or password connection. A WiFiChangeEvent, received on a
 * background thread, schedules a debounced refresh of the list and the connection info on the main
 * thread through the shared handler.
 */
package com.torroren.goldt.mywifi.ui.activity;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import com.torroren.goldt.mywifi.R;
import com.torroren.goldt.mywifi.adapter.ConnectAdapter;
import com.torroren.goldt.mywifi.event.ConnectEvent;
import com.torroren.goldt.mywifi.event.WiFiChangeEvent;
import com.torroren.goldt.mywifi.util.WiFiUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConnectActivity extends AppCompatActivity {
    private static final String TAG = "ConnectActivity";
        Toolbar mToolbar;
        private ConnectAdapter connectAdapter;
        /**
         * The adapter holds this same list instance, and updateWifiList clears and refills it in
         * place; replacing the reference would leave the adapter showing a stale list.
         */
        private List<ConnectAdapter.ConnectModel> connectModelList = new ArrayList<>();
        /**
         * Created during construction on the main thread, so runnables posted from the background
         * event handler run on the main thread and can touch the adapter.
         */
        private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events are delivered for the whole
        // lifetime of the activity, including while it is paused.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_connect);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        mToolbar = findViewById(R.id.toolbar);
        initToolbar();

        connectAdapter = new ConnectAdapter(connectModelList);
        recyclerView.setAdapter(connectAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        updateCurrentWiFiInfo();    //更新当前wifi信息
        updateWifiList();           //更新wifi列表
    }

    protected void initToolbar(){
        if(mToolbar != null){
            setSupportActionBar(mToolbar);

            this.getSupportActionBar().setDisplayShowHomeEnabled(false);            //设置toolbar上不显示logo图标
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);             //添加返回按钮
        }
        setTitle("WLAN");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);       //统计时长
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Only the WiFi-enabled flag is refreshed on resume, and only item 0 is redrawn; the list
        // and the connection info are not rescanned here.
        connectAdapter.setWifiOpen(wifiManager.isWifiEnabled());
        connectAdapter.notifyItemChanged(0);
    }


    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home://返回
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }




    //更新当前wifi信息
    private void updateCurrentWiFiInfo() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        connectAdapter.setWifiOpen(wifiManager.isWifiEnabled());

        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String ssid = wifiInfo.getSSID();
        // WifiManager reports "<unknown ssid>" when there is no current connection, which counts
        // as not connected.
        if (!TextUtils.equals("<unknown ssid>", ssid)) {
            String wifiName = parseSSid(ssid);
            // An SSID that is only a pair of quotes becomes empty after parsing and is also
            // treated as not connected.
            if (!TextUtils.isEmpty(wifiName)) {
                connectAdapter.setHaveConnectWifi(true);
                ConnectAdapter.ConnectModel model = new ConnectAdapter.ConnectModel();
                model.setWifiName(wifiName);
                connectAdapter.setConnectModel(model);

            } else {
                connectAdapter.setHaveConnectWifi(false);
            }
        } else {
            connectAdapter.setHaveConnectWifi(false);
        }
        // A full refresh is needed because both the connected flag and the connected model may
        // have changed.
        connectAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnectEvent(ConnectEvent event) {
        Log.d(TAG, "连接wifi-->" + event.toString());

        ConnectAdapter.ConnectModel model = event.getConnectModel();
        String password = event.getPassWord();
        String wifiName = model.getWifiName();
        int security = WiFiUtil.getSecurity(model.getCapabilities());
        // SECURITY_NONE is handled as an open network. For secured ones a saved configuration wins
        // over the typed password, which is only required when no configuration exists.
        if (security == WiFiUtil.SECURITY_NONE) {
            WiFiUtil.connectWifiWithOutPassword(this, wifiName);
            Toast.makeText(this, "连接WiFi " + wifiName, Toast.LENGTH_SHORT).show();
        } else {
            // A non-null result means the system already has a saved configuration for this SSID,
            // so no password is needed.
            WifiConfiguration configuration = WiFiUtil.isExsits(this, wifiName);
            if (configuration != null) {
                WiFiUtil.connectWifiWithConfig(this, configuration);
                Toast.makeText(this, "连接WiFi " + wifiName, Toast.LENGTH_SHORT).show();
            } else {
                if (TextUtils.isEmpty(password)) {
                    Toast.makeText(this, "WiFi密码不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    WiFiUtil.connectWifiWithPassword(this, wifiName, password);
                    Toast.makeText(this, "连接WiFi " + wifiName, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    // 去掉SSID两端的引号
    private String parseSSid(String ssid) {
        // Drops the first and last characters, so "\"Home\"" becomes "Home".
        return ssid.substring(1, ssid.length() - 1);
    }

    private void updateWifiList() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // startScan only requests a new scan; getScanResults below returns whatever results are
        // currently available, which may come from an earlier scan.
        wifiManager.startScan();
        // The list is cleared before the enabled check, so a disabled radio leaves an empty list.
        connectModelList.clear();
        if(wifiManager.isWifiEnabled()){
            List<ScanResult> list = wifiManager.getScanResults();
            for (ScanResult scanResult : list) {
                String wifiName = scanResult.SSID;
                // Results with an empty SSID are skipped, but repeated SSIDs from several access
                // points are each added.
                if (!TextUtils.isEmpty(wifiName)) {
                    ConnectAdapter.ConnectModel model = new ConnectAdapter.ConnectModel();
                    model.setWifiName(wifiName);
                    model.setLevel(calculateWifiLevel(scanResult.level));
                    model.setCapabilities(scanResult.capabilities);
                    model.setWifiSecurity(WiFiUtil.getSecurity(scanResult.capabilities));
                    // Each entry is flagged by whether a saved configuration exists, which is the
                    // same lookup onConnectEvent uses to skip the password.
                    WifiConfiguration configuration = WiFiUtil.isExsits(this, wifiName);
                    if (configuration != null) {
                        model.setHaveWifiConfiguration(true);
                    } else {
                        model.setHaveWifiConfiguration(false);
                    }
                    connectModelList.add(model);
                }
            }
        }
        connectAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onWiFiChange(WiFiChangeEvent event) {
        Log.d(TAG, "onWiFiChange");
        // Debounce: events at 0 s and 1 s post runnables due at 2 s and 3 s, and the first to run
        // removes the pending one. As a result, only one refresh happens for that burst.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                handler.removeCallbacksAndMessages(null);
                updateWifiList();
                updateCurrentWiFiInfo();
            }
        }, 2000);
    }

    /**
     * 通过wifi信号强度计算wifi等级
     */
    private int calculateWifiLevel(int signalLevel) {
        // Example: -60 dBm gives 3, -80 gives 2 and -90 gives 1; the boundaries -70 and -85 fall
        // into the higher level.
        if (signalLevel >= -70) {        //满格
            return 3;
        } else if (signalLevel >= -85) {    //2格
            return 2;
        } else {
            return 1;
        }
    }



}
