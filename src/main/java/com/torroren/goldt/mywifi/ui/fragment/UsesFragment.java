/*
 * Shows a home panel of Wi-Fi tools. When Wi-Fi is connected it shows the network name with change
 * and enhance buttons; otherwise it shows a connect button. Five image shortcuts also open tool
 * screens. initView picks the state through NetUtils, both when the view is built and 200 ms after
 * a network or Wi-Fi state event, through the handler. EventBus registration spans onAttach to
 * onDetach, and an EnhanceEvent sets hasEnhance, which is passed to EnhanceActivity.
 */
package com.torroren.goldt.mywifi.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torroren.goldt.mywifi.R;
import com.torroren.goldt.mywifi.event.EnhanceEvent;
import com.torroren.goldt.mywifi.event.PersmissonEvent;
import com.torroren.goldt.mywifi.event.WiFiChangeEvent;
import com.torroren.goldt.mywifi.listener.OnFragmentInteractionListener;
import com.torroren.goldt.mywifi.ui.activity.CewangActivity;
import com.torroren.goldt.mywifi.ui.activity.ConnectActivity;
import com.torroren.goldt.mywifi.ui.activity.EnhanceActivity;
import com.torroren.goldt.mywifi.ui.activity.HardwareActivity;
import com.torroren.goldt.mywifi.ui.activity.LiuLiangActivity;
import com.torroren.goldt.mywifi.ui.activity.StorgeActivity;
import com.torroren.goldt.mywifi.util.NetUtils;
import com.torroren.goldt.mywifi.util.ShowToast;
import com.tencent.mmkv.MMKV;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link UsesFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class UsesFragment extends Fragment implements View.OnClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private TextView tvWifiName;
    private Button btnChange;
    private Button btnConnect;
    private Button btnEnhance;

    private ImageView ivWifi;
    private ImageView ivCengwang;
    private ImageView ivYouhua;
    private ImageView ivClear;
    private ImageView ivLiuliang;

    private OnFragmentInteractionListener mListener;

    /**
     * Written on an EventBus background thread and read on the UI thread when the enhance button
     * is pressed, so it is volatile.
     */
    volatile boolean hasEnhance = false;

    /**
     * Created with the fragment, so delayed refreshes run on the looper of the thread that built
     * it rather than on the EventBus background thread.
     */
    private Handler handler = new Handler();

    /**
     * Minimum gap, in milliseconds, between accepted clicks on the image shortcuts.
     */
    public static final long TIME_INTERVAL = 1000;
    private long mLastClickTime = 0;
    MMKV kv = MMKV.defaultMMKV();

    public UsesFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment UsesFragment.
     */
    public static UsesFragment newInstance(String param1, String param2) {
        UsesFragment fragment = new UsesFragment();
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
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_uses, null);
        tvWifiName = view.findViewById(R.id.tv_wifi_name);
        btnChange = view.findViewById(R.id.btn_change);
        // Opens the network list so that another network can be picked.
        btnChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),ConnectActivity.class);
                startActivity(intent);
            }
        });
        btnConnect = view.findViewById(R.id.btn_connect);
        // Shown only when not connected. With Wi-Fi off, a tap only switches it on; with Wi-Fi on,
        // it opens the network list.
        btnConnect.setOnClickListener(v->{
            WifiManager wifiManager = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (!wifiManager.isWifiEnabled()) {
                wifiManager.setWifiEnabled(true);
            }else {
                Intent intent = new Intent(getActivity(),ConnectActivity.class);
                startActivity(intent);
            }
        });
        btnEnhance = view.findViewById(R.id.btn_enhance);
        btnEnhance.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), EnhanceActivity.class);
            // Tells the screen whether an EnhanceEvent has been received since this fragment was
            // created.
            intent.putExtra("hasEnhance",hasEnhance);
            startActivity(intent);
        });

        ivWifi = view.findViewById(R.id.iv_wifi);
        // The five image shortcuts go through onClick below and its click guard. The three buttons
        // have their own listeners and no guard.
        ivWifi.setOnClickListener(this);
        ivCengwang = view.findViewById(R.id.iv_cengwang);
        ivCengwang.setOnClickListener(this);
        ivYouhua = view.findViewById(R.id.iv_youhua);
        ivYouhua.setOnClickListener(this);
        ivClear = view.findViewById(R.id.iv_clear);
        ivClear.setOnClickListener(this);
        ivLiuliang = view.findViewById(R.id.iv_liuliang);
        ivLiuliang.setOnClickListener(this);
        // Needs every view found above, since it sets their text and visibility.
        initView();
        return view;
    }

    @Override
    public void onAttach(Context context) {
        // Registered before super.onAttach and kept until onDetach, so events can arrive before
        // onCreateView.
        EventBus.getDefault().register(this);
        super.onAttach(context);
    }

    /**
     * Connected: shows the network name plus the enhance and change buttons, and hides connect.
     * Otherwise: shows a not-connected message and only the connect button.
     */
    private void initView() {
        if (NetUtils.isWifiConnected(getContext())) {
            tvWifiName.setText(NetUtils.getWifiInfo(getContext()));
            btnEnhance.setVisibility(View.VISIBLE);
            btnChange.setVisibility(View.VISIBLE);
            btnConnect.setVisibility(View.GONE);
        } else {
            tvWifiName.setText("未连接到wifi网络");
            btnEnhance.setVisibility(View.GONE);
            btnChange.setVisibility(View.GONE);
            btnConnect.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        EventBus.getDefault().unregister(this);
        // Cancels a pending delayed refresh so it cannot run after detach.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 提升完毕
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEnhanceEvent(EnhanceEvent event) {
        hasEnhance = true;
    }

    /**
     * 设置到wifi界面 权限被修改
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPersmissonEvent(PersmissonEvent event) {
        if (NetUtils.isWifiConnected(getContext())) {
            // The event can arrive before onCreateView, while tvWifiName is still null. The name
            // is only refreshed while connected.
            if (null!=tvWifiName) {
                tvWifiName.setText(NetUtils.getWifiInfo(getContext()));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // A click more than TIME_INTERVAL after the last accepted one is taken. Others show a
        // toast and leave mLastClickTime unchanged. For example, if the last accepted click was at
        // 4000, a click at 4600 is refused and one at 5100 is taken.
        long currentTime = System.currentTimeMillis();
        if ((currentTime - mLastClickTime) > TIME_INTERVAL) {
            mLastClickTime = currentTime;
        } else {
            ShowToast.ShowShorttoast(getActivity(),"点击太快");
            return;
        }
        switch (v.getId()) {
            case R.id.iv_wifi:
                // Checks that Wi-Fi is switched on, not that it is connected.
                WifiManager wifiManager = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if (!wifiManager.isWifiEnabled()) {
                    ShowToast.ShowShorttoast(getActivity(), "请先打开WIFI");
                }else {
                    Intent intent = new Intent(getActivity(),ConnectActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.iv_cengwang:
                WifiManager wifiManager2 = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if (!wifiManager2.isWifiEnabled()) {
                    ShowToast.ShowShorttoast(getActivity(), "请先打开WIFI");
                }else {
                    Intent intent = new Intent(getActivity(), CewangActivity.class);
                    startActivity(intent);
                }
                break;
            // These three shortcuts open without any Wi-Fi check.
            case R.id.iv_liuliang:
                startActivity(new Intent(getActivity(), LiuLiangActivity.class));
                break;
            case R.id.iv_youhua:
                startActivity(new Intent(getActivity(), HardwareActivity.class));
                break;
            case R.id.iv_clear:
                startActivity(new Intent(getActivity(), StorgeActivity.class));
                break;
            default:break;
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onWiFiChange(WiFiChangeEvent event) {
        // This runs on an EventBus background thread, so the refresh is handed to the handler and
        // runs 200 ms later.
        Log.d("onWiFiChange", "onWiFiChange" + event.getIntent().getAction());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Only network and Wi-Fi state changes refresh the view. Any other action does
                // nothing here but still clears the pending refreshes below.
                switch (event.getIntent().getAction()) {
                    case WifiManager.NETWORK_STATE_CHANGED_ACTION:
                    case WifiManager.WIFI_STATE_CHANGED_ACTION:
                        initView();
                        break;
                }
                // Clears every other pending refresh, so of several events within 200 ms only the
                // first one's runnable runs. For example, events at 0, 50 and 100 ms schedule runs
                // at 200, 250 and 300 ms, and the first run cancels the other two.
                handler.removeCallbacksAndMessages(null);
            }
        }, 200);
    }
}
