/*
 * Shows data traffic since the phone started and a pie of how it splits. onCreate sums received
 * and sent bytes for all networks and for mobile, and takes Wi-Fi as the difference. It prints the
 * three figures with FormatUtil and hands the Wi-Fi and mobile shares, in KB, to PieChart_View.
 * The figures are read once, when the screen opens.
 */
package com.torroren.goldt.mywifi.ui.activity;

import android.graphics.Color;
import android.net.TrafficStats;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.torroren.goldt.mywifi.R;
import com.torroren.goldt.mywifi.bean.PieChartBean;
import com.torroren.goldt.mywifi.ui.view.PieChart_View;
import com.torroren.goldt.mywifi.util.FormatUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * Data usage since the phone started: total, mobile, and Wi-Fi as total less mobile, each the
 * bytes received plus sent, with a pie of Wi-Fi against mobile.
 */
public class LiuLiangActivity extends AppCompatActivity {
    Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_liuliang);
        mToolbar = findViewById(R.id.toolbar);
        initToolbar();
        // Each counter goes through bytes(), so an unsupported one adds 0 rather than -1.
        long total = bytes(TrafficStats.getTotalRxBytes()) + bytes(TrafficStats.getTotalTxBytes());
        long mobile = bytes(TrafficStats.getMobileRxBytes()) + bytes(TrafficStats.getMobileTxBytes());
        // Wi-Fi is not read directly: with 10 MB in total and 3 MB on mobile, it is counted as 7
        // MB.
        long wifi = total - mobile;
        ((TextView) findViewById(R.id.tv_total)).setText("总流量：" + FormatUtil.formatFileSize(total));
        ((TextView) findViewById(R.id.tv_mobile)).setText("移动网络：" + FormatUtil.formatFileSize(mobile));
        ((TextView) findViewById(R.id.tv_wifi)).setText("wifi：" + FormatUtil.formatFileSize(wifi));
        // The pie takes int values, so the shares are given in KB.
        ArrayList<PieChartBean> datas = new ArrayList<>();
        // Integer division drops the remainder: 5,242,880 bytes of Wi-Fi give a share of 5120, and
        // under 1024 bytes give 0.
        datas.add(new PieChartBean(Color.parseColor("#4CAF50"), (int) (wifi / 1024), "wifi"));
        datas.add(new PieChartBean(Color.parseColor("#2196F3"), (int) (mobile / 1024), "移动网络"));
        ((PieChart_View) findViewById(R.id.pie_view)).setData(datas);
    }

    /**
     * A counter the phone does not support (TrafficStats.UNSUPPORTED) counts as 0.
     */
    private static long bytes(long count) {
        return count == TrafficStats.UNSUPPORTED ? 0 : count;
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
        // The title is set even when the layout has no toolbar.
        setTitle("流量统计");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
