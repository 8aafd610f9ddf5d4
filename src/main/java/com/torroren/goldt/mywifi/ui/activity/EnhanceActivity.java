package com.torroren.goldt.mywifi.ui.activity;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;

import com.torroren.goldt.mywifi.R;
import com.torroren.goldt.mywifi.event.EnhanceEvent;
import com.torroren.goldt.mywifi.util.NetUtils;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;

/**
 * Wi-Fi signal boost. Shows the connected network and its strength; the button has the phone
 * rescan and re-associate with the access point, then shows the strength again and posts
 * EnhanceEvent. The "hasEnhance" extra tells whether this was already done.
 */
public class EnhanceActivity extends AppCompatActivity {
    /**
     * Strength words by NetUtils.checkWifiState level 0–3, as the home tab shows them.
     */
    private static final String[] LEVELS = {"微弱", "一般", "良好", "较强"};
    Toolbar mToolbar;
    private TextView tvWifiName;
    private TextView tvStrength;
    private TextView tvState;
    private Button btnEnhance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enhance);
        mToolbar = findViewById(R.id.toolbar);
        initToolbar();
        tvWifiName = findViewById(R.id.tv_wifi_name);
        tvStrength = findViewById(R.id.tv_strength);
        tvState = findViewById(R.id.tv_state);
        btnEnhance = findViewById(R.id.btn_enhance);
        btnEnhance.setOnClickListener(v -> enhance());
        if (NetUtils.isWifiConnected(this)) {
            tvWifiName.setText(NetUtils.getWifiInfo(this));
            showStrength();
            tvState.setText(getIntent().getBooleanExtra("hasEnhance", false) ? "信号已提升，可再次提升" : "点击按钮提升信号");
        } else {
            tvWifiName.setText("未连接到wifi网络");
            tvStrength.setText("——");
            tvState.setText("请先连接WiFi");
            btnEnhance.setEnabled(false);
        }
    }

    private void showStrength() {
        tvStrength.setText("信号强度：" + LEVELS[NetUtils.checkWifiState(this)]);
    }

    /**
     * Rescans and re-associates with the current access point, then reads the strength again.
     */
    private void enhance() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiManager.startScan();
        wifiManager.reassociate();
        showStrength();
        tvState.setText("信号提升完成");
        EventBus.getDefault().post(new EnhanceEvent());
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    protected void initToolbar() {
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle("信号增强");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
