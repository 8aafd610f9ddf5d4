/*
 * Shows the current WiFi name and, when connected, runs a timed scan that lists the client devices
 * found on the network. onCreateView binds the views and calls uiInit, which picks the connected
 * or disconnected layout. The connected path calls checkbtn, which fetches the client list, fills
 * the RecyclerView through datainit and plays a radar animation for 8 seconds before revealing the
 * list. WiFi change events arrive over EventBus between onAttach and onDetach and are debounced on
 * handler before uiInit runs again.
 */
package com.torroren.goldt.mywifi.ui.fragment;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torroren.goldt.mywifi.R;
import com.torroren.goldt.mywifi.adapter.CwifiinfoAdapter;
import com.torroren.goldt.mywifi.adapter.ToWifiConnectTabEvent;
import com.torroren.goldt.mywifi.bean.ClientsInfo;
import com.torroren.goldt.mywifi.event.WiFiChangeEvent;
import com.torroren.goldt.mywifi.listener.OnListFragmentInteractionListener;
import com.torroren.goldt.mywifi.ui.view.RadarView;
import com.torroren.goldt.mywifi.util.NetUtils;
import com.torroren.goldt.mywifi.util.UIMatchTools;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A fragment that scans for and lists the devices connected to the current WiFi.
 */
public class ItemFragment extends Fragment {

    /**
     * Bundle key that newInstance writes and onCreate reads back.
     */
    private static final String ARG_COLUMN_COUNT = "column-count";
    private RadarView radarView;
    TextView wifiName;
    TextView connectStatus;
    Button btnCheck;
    RecyclerView cwifilist;
    LinearLayout layoutRadar;
    LinearLayout layoutList;
    TextView textNum;
    TextView tvOpen;
    /**
     * Stays 1 when the fragment is built without an arguments bundle.
     */
    private int mColumnCount = 1;

    private OnListFragmentInteractionListener mListener;
    boolean hasScan = false;

    /**
     * Debounce queue for onWiFiChange; each run it executes clears the whole queue.
     */
    private Handler handler = new Handler();
    /**
     * Holds the radar's reveal timer, so a new scan, a disconnect or detach can drop it.
     */
    private Handler scanHandler = new Handler();
    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public ItemFragment() {
    }

    @SuppressWarnings("unused")
    public static ItemFragment newInstance(int columnCount) {
        ItemFragment fragment = new ItemFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // Bundle.getInt returns 0 when the key is absent from a non-null bundle.
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_item_list, container, false);
        TextView textView = view.findViewById(R.id.textView4);
        UIMatchTools.getInstance(getContext()).setNotachMargins(textView);
        wifiName = view.findViewById(R.id.wifi_name);
        radarView = view.findViewById(R.id.radar);
        connectStatus = view.findViewById(R.id.connect_status);
        btnCheck = view.findViewById(R.id.btn_check);
        // checkbtn disables this button until its reveal timer fires, so a tap cannot start a
        // second scan while the radar is showing.
        btnCheck.setOnClickListener(e -> {
            checkbtn();
        });
        layoutRadar = view.findViewById(R.id.layout_radar);
        layoutList = view.findViewById(R.id.layout_list);
        textNum = view.findViewById(R.id.text_num);
        cwifilist = view.findViewById(R.id.cwifilist);
        tvOpen = view.findViewById(R.id.tv_open);
        tvOpen.setOnClickListener(e -> {
            EventBus.getDefault().post(new ToWifiConnectTabEvent());
        });
        // Must follow every findViewById above, since both branches of uiInit write to these
        // views.
        uiInit();

        return view;
    }

    public void uiInit() {
        // Drops any pending reveal from an earlier scan, so an old 8-second timer cannot show the
        // list or re-enable the button in the middle of a new scan or after a disconnect.
        scanHandler.removeCallbacksAndMessages(null);
        if(NetUtils.isWifiConnected(getContext())){
            wifiName.setText(NetUtils.getWifiInfo(getContext()));
            connectStatus.setVisibility(View.VISIBLE);
            tvOpen.setVisibility(View.GONE);
            // A connected state always starts a scan, so each WiFi change event that reaches
            // uiInit while connected rescans.
            checkbtn();
        }else{
            wifiName.setText("暂未连接到任何WiFi");
            connectStatus.setVisibility(View.GONE);
            layoutList.setVisibility(View.GONE);
            layoutRadar.setVisibility(View.GONE);
            tvOpen.setVisibility(View.VISIBLE);
            // Only a scan's reveal timer turns this back on, so the button stays off until WiFi
            // returns and a scan completes.
            btnCheck.setEnabled(false);
            radarView.stop();
        }
    }

    /**
     * Precondition: the views are bound, and getClientList must return a non-null list, because
     * size() is called on it.
     */
    public void checkbtn(){
        hasScan = true;
        btnCheck.setEnabled(false);
        layoutRadar.setVisibility(View.VISIBLE);
        layoutList.setVisibility(View.GONE);
        List<ClientsInfo> clients = NetUtils.getClientList();
        if(clients.size()==0){
            textNum.setText("发现0台设备连接此WIFI");
        }else{
            textNum.setText("发现"+clients.size()+"台设备连接此WIFI");
        }
        // The adapter is set while the radar is showing; only visibility keeps the list hidden
        // until the timer fires.
        datainit(clients);

        // Show the radar animation for a while before revealing the list
        radarView.start();
        // Posted on scanHandler rather than handler, so onWiFiChange's queue clearing cannot
        // cancel it, while uiInit and onDetach can.
        scanHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                radarView.stop();
                layoutRadar.setVisibility(View.GONE);
                layoutList.setVisibility(View.VISIBLE);
                btnCheck.setEnabled(true);
            }
        },8000);
    }

    /**
     * Builds a new layout manager and adapter on each call instead of updating the existing
     * adapter.
     */
    public void datainit(List<ClientsInfo> clientList) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        cwifilist.setLayoutManager(layoutManager);
        CwifiinfoAdapter adapter = new CwifiinfoAdapter(clientList,getContext());
        cwifilist.setAdapter(adapter);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Paired with unregister in onDetach; EventBus throws if the same subscriber is registered
        // twice.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        EventBus.getDefault().unregister(this);
        // Clearing both queues stops any debounced uiInit or reveal timer from touching views
        // after detach.
        handler.removeCallbacksAndMessages(null);
        scanHandler.removeCallbacksAndMessages(null);
    }

    /**
     * BACKGROUND delivery may run off the main thread, so the work is posted to handler, which
     * runs on the looper of the thread that created the fragment.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onWiFiChange(WiFiChangeEvent event) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                switch (event.getIntent().getAction()) {
                    case WifiManager.WIFI_STATE_CHANGED_ACTION:
                    case WifiManager.NETWORK_STATE_CHANGED_ACTION:
                        uiInit();
                        break;
                }
                // Removes every other pending run, so a burst of events collapses into one
                // refresh: events at 0 ms and 500 ms schedule runs at 2000 ms and 2500 ms, and the
                // first removes the second.
                handler.removeCallbacksAndMessages(null);
            }
        }, 2000);
    }

}
