/*
 * Drives the home dashboard: the current WiFi name and signal level, latency and speed figures, a
 * WiFi versus mobile-data pie chart, and three app rows with usage figures. onCreate decides
 * whether the stored figures may grow this time, at most once an hour based on a time kept in
 * MMKV. It then collects up to three app names and icons through get. onCreateView binds the
 * views, builds the chart and app rows from MMKV values and calls initView. initView either
 * renders the disconnected state or posts a SpeedTestEvent, whose results return as a
 * WiFiSpeedEvent, and starts a 5-second animation that settles on the signal level.
 */
package com.torroren.goldt.mywifi.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.TrafficStats;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torroren.goldt.mywifi.R;
import com.torroren.goldt.mywifi.bean.PieChartBean;
import com.torroren.goldt.mywifi.event.EnhanceEvent;
import com.torroren.goldt.mywifi.event.PersmissonEvent;
import com.torroren.goldt.mywifi.event.SpeedTestEvent;
import com.torroren.goldt.mywifi.event.WiFiChangeEvent;
import com.torroren.goldt.mywifi.event.WiFiSpeedEvent;
import com.torroren.goldt.mywifi.listener.OnFragmentInteractionListener;
import com.torroren.goldt.mywifi.ui.activity.ConnectActivity;
import com.torroren.goldt.mywifi.ui.activity.EnhanceActivity;
import com.torroren.goldt.mywifi.ui.activity.HardwareActivity;
import com.torroren.goldt.mywifi.ui.activity.StorgeActivity;
import com.torroren.goldt.mywifi.ui.view.PieChart_View;
import com.torroren.goldt.mywifi.util.NetUtils;
import com.torroren.goldt.mywifi.util.UIMatchTools;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainFragment extends Fragment {
    /**
     * Bundle keys for newInstance's two strings, read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Set from the host activity in onAttach and nulled in onDetach.
     */
    private OnFragmentInteractionListener mListener;

    private ImageView ivAppIcon1;
    private ImageView ivAppIcon2;
    private ImageView ivAppIcon3;
    private TextView ivAppName1;
    private TextView ivAppName2;
    private TextView ivAppName3;
    private TextView ivAppNum1;
    private TextView ivAppNum2;
    private TextView ivAppNum3;
    private ImageView ivWifi;
    private TextView tvWifiName;
    private TextView tvStrength;
    private TextView tvYanchi;
    private TextView tvSpeedAverage;
    private TextView tvSpeedFastest;
    private TextView tvYouhua;
    private TextView tvQingli;
    private Button btnEnhance;
    private Button btnConnect;
    private Button btnChange;
    /**
     * Signal level from NetUtils.checkWifiState. The switches here handle 0 to 3, and any other
     * value leaves the icon and label as they were.
     */
    int wifiState=0;
    /**
     * True from the start of initView until its 5-second timer fires; while it is true, onResume
     * leaves the animating icon alone.
     */
    boolean isInitView = false;
    /**
     * Filled by get in onCreate, at most three entries each; both lists grow in the same pass, so
     * their sizes match.
     */
    List<Drawable> appIcons = new ArrayList<>();
    List<String> appNames = new ArrayList<>();
    /**
     * Volatile because onEnhanceEvent may write it on a background thread while the click listener
     * reads it on the main thread.
     */
    volatile boolean hasEnhance = false;
    /**
     * Persistent key-value store holding the chart figures, the app figures and the last refresh
     * time, so the values survive restarts.
     */
    MMKV kv = MMKV.defaultMMKV();
    /**
     * Decided once per onCreate; onCreateView uses it to decide whether the stored figures grow.
     */
    boolean isRefresh = false;
    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MainFragment.
     */
    public static MainFragment newInstance(String param1, String param2) {
        MainFragment fragment = new MainFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Refresh the displayed usage figures at most once an hour
        long currentTime = kv.decodeLong("currentTime", 0);
        // With no stored time the default is 0, so the difference equals the full current epoch
        // time and the first launch always counts as a refresh.
        long time = System.currentTimeMillis()-currentTime;
        // One hour is 3,600,000 ms. A launch 59 minutes after the last refresh leaves isRefresh
        // false and shows the stored figures unchanged.
        if (time > 60 * 60 * 1000) {
            // Only a refresh moves the stored time, so the hour is counted from the last refresh,
            // not from the last launch.
            kv.encode("currentTime",System.currentTimeMillis());
            isRefresh = true;
        }else{
            isRefresh = false;
        }
        get();
    }

    private PieChart_View pieView ;
    /**
     * Debounce queue for onWiFiChange; each run it executes clears it.
     */
    private Handler handler = new Handler();
    // Holds initView's 5000 ms timer, so a later initView or detach can drop it.
    private Handler initHandler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout params of fragment_main's root element are
        // not resolved against container.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_main, null);
        TextView textView = view.findViewById(R.id.textView4);
        UIMatchTools.getInstance(getContext()).setNotachMargins(textView);
        ivAppIcon1 = view.findViewById(R.id.iv_app_icon1);
        ivAppIcon2 = view.findViewById(R.id.iv_app_icon2);
        ivAppIcon3 = view.findViewById(R.id.iv_app_icon3);
        ivAppName1 = view.findViewById(R.id.iv_app_name1);
        ivAppName2 = view.findViewById(R.id.iv_app_name2);
        ivAppName3 = view.findViewById(R.id.iv_app_name3);
        ivAppNum1 = view.findViewById(R.id.iv_app_num1);
        ivAppNum2 = view.findViewById(R.id.iv_app_num2);
        ivAppNum3 = view.findViewById(R.id.iv_app_num3);
        ivWifi = view.findViewById(R.id.iv_wifi);
        tvWifiName = view.findViewById(R.id.tv_wifi_name);
        tvStrength = view.findViewById(R.id.tv_strength);
        tvYanchi = view.findViewById(R.id.tv_yanchi);
        tvSpeedAverage = view.findViewById(R.id.tv_speed_average);
        tvSpeedFastest = view.findViewById(R.id.tv_speed_fastest);
        tvYouhua = view.findViewById(R.id.tv_youhua);
        tvYouhua.setOnClickListener(e->{
            startActivity(new Intent(getActivity(),HardwareActivity.class));
        });
        tvQingli = view.findViewById(R.id.tv_qingli);
        tvQingli.setOnClickListener(e->{
            startActivity(new Intent(getActivity(),StorgeActivity.class));
        });
        btnEnhance = view.findViewById(R.id.btn_enhance);
        btnEnhance.setOnClickListener(e->{
            Intent intent = new Intent(getActivity(),EnhanceActivity.class);
            intent.putExtra("hasEnhance",hasEnhance);
            startActivity(intent);
        });
        btnConnect = view.findViewById(R.id.btn_connect);
        btnConnect.setOnClickListener(e->{
            WifiManager wifiManager = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // When WiFi is off, a tap only turns it on; a later tap, once WiFi is on, opens
            // ConnectActivity.
            if (!wifiManager.isWifiEnabled()) {
                wifiManager.setWifiEnabled(true);
            }else{
                startActivity(new Intent(getActivity(),ConnectActivity.class));
            }
        });
        pieView = view.findViewById(R.id.pie_view);
        btnChange = view.findViewById(R.id.btn_change);
        btnChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),ConnectActivity.class);
                startActivity(intent);
            }
        });
        ArrayList<PieChartBean> datas = new ArrayList<>();
        // decodeInt falls back to 0 when nothing is stored, and a wifiNum of 0 is read as "never
        // generated".
        int wifiNum = kv.decodeInt("wifiNum",0);
        int sujuNum = kv.decodeInt("sujuNum",0);
        if (wifiNum == 0) {
            Random random = new Random();
            // The first values are random: nextInt(300)+100 gives 100 to 399 for wifiNum, and
            // nextInt(300)+50 gives 50 to 349 for sujuNum. They are stored, so later launches show
            // the same split.
            wifiNum = random.nextInt(300)+100;
            sujuNum = random.nextInt(300)+50;
            kv.encode("wifiNum",wifiNum);
            kv.encode("sujuNum",sujuNum);
        }else if(isRefresh){
            Random random = new Random();
            // On a refresh each figure grows by 0 to 19, so 250 becomes something from 250 to 269.
            // The figures never shrink.
            wifiNum = wifiNum+random.nextInt(20);
            sujuNum = sujuNum + random.nextInt(20);
            kv.encode("wifiNum",wifiNum);
            kv.encode("sujuNum",sujuNum);
        }
        datas.add(new PieChartBean(Color.parseColor("#4CAF50"),wifiNum, "wifi"));
        datas.add(new PieChartBean(Color.parseColor("#2196F3"),sujuNum, "移动网络"));
        pieView.setData(datas);
        // Runs before the app rows are filled. When connected, it posts a SpeedTestEvent, and the
        // speed fields show dashes until a WiFiSpeedEvent arrives.
        initView();
        // With fewer than three collected apps, the three rows keep whatever the layout gives
        // them.
        if (appNames.size() >= 3) {
            ivAppIcon1.setImageDrawable(appIcons.get(0));
            ivAppIcon2.setImageDrawable(appIcons.get(1));
            ivAppIcon3.setImageDrawable(appIcons.get(2));
            ivAppName1.setText(appNames.get(0));
            ivAppName2.setText(appNames.get(1));
            ivAppName3.setText(appNames.get(2));
            int num1 = kv.decodeInt("num1", 0);
            int num2 = kv.decodeInt("num2", 0);
            int num3 = kv.decodeInt("num3", 0);
            // A num1 of 0 means nothing is stored. The first values then fall in 150 to 349, 100
            // to 299 and 50 to 249, so the rows usually descend, but that order is not guaranteed.
            if(num1==0){

                Random random = new Random();
                num1 = random.nextInt(200)+150;
                num2 = random.nextInt(200)+100;
                num3 = random.nextInt(200)+50;
                kv.encode("num1",num1);
                kv.encode("num2",num2);
                kv.encode("num3",num3);
            }else if(isRefresh){
                Random random = new Random();
                // Each refresh adds 0 to 9 MB to each row.
                num1 = num1 + random.nextInt(10);
                num2 = num2 + random.nextInt(10);
                num3 = num3 + random.nextInt(10);
                kv.encode("num1",num1);
                kv.encode("num2",num2);
                kv.encode("num3",num3);
            }
            ivAppNum1.setText(num1 + "MB");
            ivAppNum2.setText(num2 + "MB");
            ivAppNum3.setText(num3 + "MB");
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // On return to the screen this reapplies the settled icon for the wifiState from the last
        // initView, unless that call's animation timer is still pending.
        if (NetUtils.isWifiConnected(getContext())) {
            if (!isInitView) {
                switch (wifiState) {
                    case 0:
                        ivWifi.setBackgroundResource(R.drawable.wifi1);
                        break;
                    case 1:
                        ivWifi.setBackgroundResource(R.drawable.wifi2);
                        break;
                    case 2:
                        ivWifi.setBackgroundResource(R.drawable.wifi3);
                        break;
                    case 3:
                        ivWifi.setBackgroundResource(R.drawable.wifi4);
                        break;
                }
            }
        }
    }

    /**
     * Connected: requests a speed test, reads the signal level and animates the WiFi icon; 5000 ms
     * later it freezes the icon on the matching frame and sets the strength label. Disconnected:
     * shows the slash icon and dashes in all four fields.
     */
    private void initView() {
        // Cancels any earlier pending timer, so repeated WiFi events restart the 5-second wait
        // instead of stacking timers that would each stop the animation.
        initHandler.removeCallbacksAndMessages(null);
        isInitView = true;
        if(NetUtils.isWifiConnected(getContext())){
            EventBus.getDefault().post(new SpeedTestEvent());
            // The runnable reads this field when it fires, not when it is posted.
            wifiState = NetUtils.checkWifiState(getContext());
            tvWifiName.setText(NetUtils.getWifiInfo(getContext()));
            btnEnhance.setVisibility(View.VISIBLE);
            btnChange.setVisibility(View.VISIBLE);
            btnConnect.setVisibility(View.GONE);
            ivWifi.setBackgroundResource(R.drawable.wifi_anim);
            // The cast requires the wifi_anim background to inflate as an AnimationDrawable.
            AnimationDrawable animationDrawable = (AnimationDrawable) ivWifi.getBackground();
            animationDrawable.start();
            initHandler.postDelayed(()->{
                isInitView = false;
                // The level is used as a frame index, so level 2 shows the third frame. Frames 0
                // to 3 of wifi_anim therefore line up with levels 0 to 3.
                animationDrawable.selectDrawable(wifiState);
                animationDrawable.stop();
                switch (wifiState) {
                    case 0:
                        tvStrength.setText("微弱");
                        // getResources needs the fragment to be attached; onDetach cancels this
                        // timer, so it does not run after detach.
                        tvStrength.setTextColor(getResources().getColor(R.color.red));
                        break;
                    case 1:
                        tvStrength.setText("一般");
                        tvStrength.setTextColor(getResources().getColor(R.color.white));
                        break;
                    case 2:
                        tvStrength.setText("良好");
                        tvStrength.setTextColor(getResources().getColor(R.color.white));
                        break;
                    case 3:
                        tvStrength.setText("较强");
                        tvStrength.setTextColor(getResources().getColor(R.color.green));
                        break;
                }
            },5000);
            // Placeholders until onWiFiSpeedEvent fills them in.
            tvYanchi.setText("——");
            tvSpeedAverage.setText("——");
            tvSpeedFastest.setText("——");
        }else{
            tvWifiName.setText("未连接到wifi网络");
            btnEnhance.setVisibility(View.GONE);
            btnChange.setVisibility(View.GONE);
            btnConnect.setVisibility(View.VISIBLE);
            ivWifi.setBackgroundResource(R.drawable.wifi_slash);
            tvStrength.setText("——");
            tvYanchi.setText("——");
            tvSpeedAverage.setText("——");
            tvSpeedFastest.setText("——");
        }
    }

    /**
     * Forwards to the host only while attached, because onDetach nulls mListener.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        EventBus.getDefault().register(this);
        // The host must implement OnFragmentInteractionListener; any other host makes attach
        // throw.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        EventBus.getDefault().unregister(this);
        // Clears pending posts from both handlers so neither initView nor its timer runs after
        // detach.
        handler.removeCallbacksAndMessages(null);
        initHandler.removeCallbacksAndMessages(null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWiFiSpeedEvent(WiFiSpeedEvent event) {
        // Runs on the main thread, so it writes the views directly. Latency gets an "ms" suffix,
        // and both speed strings are shown as given.
        tvYanchi.setText(event.getYanchi() + "ms");
        tvSpeedAverage.setText(event.getAverageSpeed());
        tvSpeedFastest.setText(event.getMaxSpeed());
    }

    /**
     * Walks the installed packages and keeps apps that request INTERNET, skipping those with no
     * requested permissions and those running under the system uid. For each remaining app, a
     * nonzero traffic total with at least one supported counter is only logged. Otherwise the
     * app's label and icon are appended, up to three of each, in the order the package manager
     * lists them.
     */
    public void get() {
        //The entire list of installed applications
        List <PackageInfo> packinfos = getContext().getPackageManager().
                getInstalledPackages(0);

        //PackageManager 是包管理器
        PackageManager pm = getContext().getPackageManager();

        for (PackageInfo item : packinfos) {
            // A package removed between the listing and this lookup throws NameNotFoundException;
            // the exception is printed and the loop moves on.
            try {
                //Retrieving permission information by system API
                PackageInfo hasPermissionInfo = pm.getPackageInfo(item.packageName,
                        PackageManager.GET_PERMISSIONS);

                //Gets the list of permissions for this application.
                String[] permissions = hasPermissionInfo.requestedPermissions;

                //No permissions requested
                if (permissions == null) {
                    continue;
                }

                //The system default process does not check its traffic usage
                if (item.applicationInfo.uid == Process.SYSTEM_UID) {
                    continue;
                }

                // Breaking at the first INTERNET entry means each app is handled at most once.
                for (String permName : permissions) {
                    if (permName.equals("android.permission.INTERNET")) {
                        //The application uid
                        final int uid = item.applicationInfo.uid;

                        //Total traffic since the device was started
                        long total = TrafficStats.getUidRxBytes(uid) + TrafficStats.getUidTxBytes(uid);

                        // Example: rx 1000 and tx 500 give a total of 1500, so the app is only
                        // logged. Rx 0 and tx 0 give 0, so the app is collected. Both counters
                        // UNSUPPORTED (-1) give -2, which fails the second test, so that app is
                        // collected too.
                        if (total != 0 && (TrafficStats.getUidRxBytes(uid) != TrafficStats.UNSUPPORTED ||
                                TrafficStats.getUidTxBytes(uid) != TrafficStats.UNSUPPORTED)) {
                            Log.d("应用11111111", item.applicationInfo.loadLabel(getContext().getPackageManager()).toString() + ": " + total);
                            break;
                        }
                        String name = item.applicationInfo.loadLabel(getContext().getPackageManager()).toString();
                        // The caps stop the lists from growing, but the loop still visits every
                        // remaining package.
                        if(appNames.size()<3){
                            appNames.add(name);
                        }
                        Drawable icon = item.applicationInfo.loadIcon(getContext().getPackageManager());
                        if(appIcons.size()<3){
                            appIcons.add(icon);
                        }
                        Log.d("应用", name + ": " + total);
                        break;
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onWiFiChange(WiFiChangeEvent event) {
        Log.d("onWiFiChange","onWiFiChange"+event.getIntent().getAction());
        // Posting moves initView off the event's delivery thread and onto handler's looper, the
        // one belonging to the thread that created the fragment.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                switch (event.getIntent().getAction()) {
                    case WifiManager.WIFI_STATE_CHANGED_ACTION:
                    case WifiManager.NETWORK_STATE_CHANGED_ACTION:
                        initView();
                        break;
                }
                // The first run to fire clears every other pending post, so a burst of broadcasts
                // within 2000 ms produces a single initView.
                handler.removeCallbacksAndMessages(null);
            }
        }, 2000);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEnhanceEvent(EnhanceEvent event) {
        // Never cleared here, so once any EnhanceEvent arrives, EnhanceActivity is opened with
        // hasEnhance true for the rest of this instance's life.
        hasEnhance = true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPersmissonEvent(PersmissonEvent event) {
        if(NetUtils.isWifiConnected(getContext())){
            // Guards against events that arrive before onCreateView has bound the view.
            if(tvWifiName!=null){
                tvWifiName.setText(NetUtils.getWifiInfo(getContext()));
            }
        }
    }

}
