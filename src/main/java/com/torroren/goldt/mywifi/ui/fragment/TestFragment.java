/*
 * Measures Wi-Fi download speed and shows it on a gauge, along with a speed figure, ping delay and
 * packet loss. A test starts from the start button or, in the background, from a SpeedTestEvent.
 * startSpeedTest bumps the round and runs NetWorkSpeedUtils for 15 seconds, while
 * startSpeedTestGetResult opens eight request chains that keep downloading as long as the test
 * runs. NetWorkSpeedUtils reports through the NetWorkSpeedChangeListener methods, which post to
 * the UI thread to update the counters and views. Its final onSpeedResult stops the chains and
 * starts a ping, whose figures are shown and also posted on the EventBus as a WiFiSpeedEvent. Each
 * chain ends when isSpeedTest is cleared or speedTestRound moves on.
 */
package com.torroren.goldt.mywifi.ui.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torroren.goldt.mywifi.R;
import com.torroren.goldt.mywifi.adapter.ToWifiConnectTabEvent;
import com.torroren.goldt.mywifi.event.SpeedTestEvent;
import com.torroren.goldt.mywifi.event.WiFiChangeEvent;
import com.torroren.goldt.mywifi.event.WiFiSpeedEvent;
import com.torroren.goldt.mywifi.listener.OnFragmentInteractionListener;
import com.torroren.goldt.mywifi.ui.view.ProgressWheel;
import com.torroren.goldt.mywifi.ui.view.SpeedView;
import com.torroren.goldt.mywifi.util.NetUtils;
import com.torroren.goldt.mywifi.util.NetWorkSpeedUtils;
import com.torroren.goldt.mywifi.util.UIMatchTools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Okio;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link TestFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class TestFragment extends Fragment implements View.OnClickListener, NetWorkSpeedUtils.NetWorkSpeedChangeListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * One client shared by every instance and every request chain, so all the downloads go through
     * the same OkHttp dispatcher and connection pool.
     */
    private static final OkHttpClient httpClient = new OkHttpClient();
    private String mParam1;
    private String mParam2;
    private View speedWrapView;
    private View speedEmptyView;

    private SpeedView mSpeedView;
    private TextView mSpeedTestResultView;
    private TextView mSpeedTestRemainTimeView;
    private TextView mStartSpeedTestView;
    /**
     * Each figure has a text view and a progress wheel that takes its place while a foreground
     * test runs. tvFast gets the formatted result speed, tvYanchi the ping delay and tvAverage the
     * packet loss.
     */
    private TextView tvYanchi, tvAverage, tvFast;
    private ProgressWheel pbYanchi, pbAverage, pbFast;
    // 是否正在进行测速
    private boolean isSpeedTest = false;
    // 第几次测速: startSpeedTest counts it up, and a request chain of an earlier test ends
    private volatile int speedTestRound = 0;
    // 每次并发多少个线程
    private int batchSize = 8;

    // 线程池
    private ExecutorService executor;

    private static final String TAG = "TestFragment";

    /**
     * Created in onAttach. It times the test and reports back through this fragment's listener
     * methods, which startSpeedTest registers.
     */
    private NetWorkSpeedUtils mNetWorkSpeedUtils;

    private OnFragmentInteractionListener mListener;

    // 最大速度
    private int maxSpeed = 0;
    // 平均速度
    private int averageSpeed = 0;
    /**
     * Running sum of the readings, used for averageSpeed. It is an int, so each long reading is
     * narrowed when added.
     */
    private int allSpeed = 0;
    // 测速计数
    private int speedTimes = 0;
    /**
     * Two fixed decimals with no forced integer digit, so 2.5 becomes "2.50".
     */
    private DecimalFormat df = new DecimalFormat("#.00");
    // 是否切换到后台
    private boolean isBackSpeedTest = false;
    // SpeedTestEvent came before this tab had its views: onCreateView starts the test
    private boolean pendingBackTest = false;

    /**
     * Packet loss and delay from the last ping. Each keeps its earlier value when the ping output
     * has no matching line.
     */
    String lost = "";
    String delay = "";
    /**
     * Created with the fragment, so it posts to the looper of the thread that built it. getPing
     * uses it to reach the views, and onDetach clears it.
     */
    Handler handler = new Handler();
    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment TestFragment.
     */
    public static TestFragment newInstance(String param1, String param2) {
        TestFragment fragment = new TestFragment();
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
        // With a null parent, the layout_* attributes on the layout's root are not applied.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_test, null);
        TextView title = view.findViewById(R.id.textView4);
        UIMatchTools.getInstance(getContext()).setNotachMargins(title);
        speedWrapView = view.findViewById(R.id.speed_wrap_layout);
        speedEmptyView = view.findViewById(R.id.empty_layout);
        mSpeedView = view.findViewById(R.id.speedview);
        mSpeedTestResultView = view.findViewById(R.id.speed_testresult);
        mSpeedTestRemainTimeView = view.findViewById(R.id.speed_test_time);
        mStartSpeedTestView = view.findViewById(R.id.start_speedtest);
        mStartSpeedTestView.setOnClickListener(this);
        TextView openWifiTV = view.findViewById(R.id.open_wifi);
        openWifiTV.setOnClickListener(this);
        tvYanchi=view.findViewById(R.id.tv_yanchi);
        tvAverage=view.findViewById(R.id.tv_average);
        tvFast=view.findViewById(R.id.tv_fast);
        pbYanchi=view.findViewById(R.id.pb_yanchi);
        pbAverage=view.findViewById(R.id.pb_average);
        pbFast=view.findViewById(R.id.pb_fast);
        // Picks the test view or the empty view before any test can start.
        switchLayout();
        // Replays a SpeedTestEvent that arrived before the views existed. mSpeedView is set by
        // now, so onSpeedTestEvent clears the flag and starts the test unless one is already
        // running.
        if (pendingBackTest) {
            onSpeedTestEvent(null);
        }
        return view;
    }

    /**
     * Shows the speed test while Wi-Fi is connected and empty_layout, with open_wifi, otherwise.
     */
    private void switchLayout() {
        boolean wifi = NetUtils.isWifiConnected(getContext());
        speedWrapView.setVisibility(wifi ? View.VISIBLE : View.GONE);
        speedEmptyView.setVisibility(wifi ? View.GONE : View.VISIBLE);
    }

    /**
     * Forwards to the host activity while attached. After onDetach, mListener is null and the call
     * does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener; otherwise attaching fails with a RuntimeException
        // before the EventBus registration below.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        // Registered from attach to detach, so events can arrive before onCreateView.
        // onSpeedTestEvent handles that case with pendingBackTest.
        EventBus.getDefault().register(this);
        mNetWorkSpeedUtils = new NetWorkSpeedUtils(getContext());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        EventBus.getDefault().unregister(this);
        // Ends the request chains, which would otherwise download for good, and the pool's threads.
        isSpeedTest = false;
        if (executor != null) {
            executor.shutdownNow();
        }
        // Drops a pending ping result so it cannot touch the views after detach.
        handler.removeCallbacksAndMessages(null);
        mNetWorkSpeedUtils.stopShowNetSpeed();
    }

    /**
     * Called once per finished request so that the next one can be started.
     */
    interface ResultListerning {
        void onResult();
    }

    /**
     * Re-enters getResult on the OkHttp callback thread while isSpeedTest holds, so each chain
     * runs one download after another. Once isSpeedTest is cleared, the chain stops at its next
     * outcome.
     */
    public final ResultListerning listerning = new ResultListerning() {
        @Override
        public void onResult() {
            Log.d(TAG, "onResult");
            if (isSpeedTest) {
                getResult(listerning);
            } else {
                Log.d(TAG, "线程退出");
            }
        }
    };

    /**
     * Every outcome of this test's requests calls onResult: a response, a network failure, or an
     * exception while building or enqueueing. A failing request does not end its chain; only
     * isSpeedTest, or a newer test, does.
     */
    private void getResult(ResultListerning listerning) {
        // Captured before enqueueing. If this test is stopped and a newer one starts, the
        // callbacks see a changed round and end, even though isSpeedTest is true again.
        final int round = speedTestRound;
        // 创建请求
        try {
            // The URL comes from the system property mywifi.speed.url, or the built-in default
            // when it is not set.
            Request request = new Request.Builder()
                    .url(System.getProperty("mywifi.speed.url", "http://ltetest3.139site.com:8080/download?nocache=sdfsdfasdfasaswt4343&size=1048576"))
                    .build();
            // enqueue returns at once. OkHttp runs the call on its own dispatcher threads, and the
            // callbacks below, and so the next getResult, run there.
            httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    Log.d(TAG, "onFailure" + call.toString());


                    if (listerning != null && round == speedTestRound) {
                        listerning.onResult();
                    }
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                    Log.d(TAG, "onResponse");
                    // Reading the body to its end is the download being measured; closing it
                    // frees the connection.
                    try (ResponseBody body = response.body()) {
                        body.source().readAll(Okio.blackhole());
                    } catch (IOException e) {
                        Log.d(TAG, "onResponse" + e);
                    }
                    if (listerning != null && round == speedTestRound) {
                        listerning.onResult();
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            if (listerning != null && round == speedTestRound) {
                listerning.onResult();
            }
        }
    }

    /**
     * Each call makes a new pool and replaces the reference that stopSpeedTest and onDetach shut
     * down. The batchSize (8) tasks each only enqueue the first request of one chain, so 8 chains
     * run side by side. Later requests come from the callbacks, not from the pool.
     */
    private void startSpeedTestGetResult() {
        executor = Executors.newFixedThreadPool(batchSize);
        for (int i = 0; i < batchSize; i++) {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    getResult(listerning);
                }
            });
        }
    }

    /**
     * Values of 1000 and above are divided by 1000 and shown with two decimals and M/s; smaller
     * values keep K/s. For example, 2500 gives "2.50M/s" and 999 gives "999K/s".
     */
    private String formatSpeed(long avgSpeed) {
        String speedStr;
        if (avgSpeed >= 1000) {
            speedStr = df.format(avgSpeed / 1000.0f) + "M/s";
        } else {
            speedStr = avgSpeed + "K/s";
        }
        return speedStr;
    }

    /**
     * Swaps the wheel for the result text and starts the ping. The delay and loss figures arrive
     * later through the handler.
     */
    private void setSpeedView(long avgSpeed) {
        pbFast.setVisibility(View.GONE);
        tvFast.setVisibility(View.VISIBLE);
        getPing();
        tvFast.setText(formatSpeed(avgSpeed));
    }

    /**
     * Runs ping on a new thread because exec and reading its output block until the four echoes
     * finish.
     */
    private void getPing() {
        new Thread(new Runnable() {
            public void run() {
                try {
                    // The host comes from the system property mywifi.ping.host, or its default
                    // when unset.
                    Process pingProcess = Runtime.getRuntime().exec("ping -c 4 " + System.getProperty("mywifi.ping.host", "180.101.49.11"));
                    BufferedReader in = new BufferedReader(new InputStreamReader(pingProcess.getInputStream()));
                    String line;
                    while ((line = in.readLine()) != null) {
                        // For a summary such as "4 packets transmitted, 4 received, 0% packet
                        // loss", it skips "received, " (8 letters plus 2) and takes the text up to
                        // and including the first %, here "0%".
                        if (line.contains("packet loss")) {
                            int indexStart = line.indexOf("received");
                            int indexEnd = line.indexOf("%");
                            System.out.println("丢包率:" + line.substring(indexStart + 10,
                                    indexEnd + 1));
                            lost = line.substring(indexStart + 10,
                                    indexEnd + 1);
                        }
                        // For "rtt min/avg/max/mdev = 10.123/12.456/15.789/2.000 ms", searching
                        // from index 20 skips the slashes in the label. The first slash found ends
                        // the min value, and the text up to the next dot is the whole part of avg,
                        // giving "12ms".
                        if (line.contains("avg")) {
                            int indexStart = line.indexOf("/", 20);
                            int indexEnd = line.indexOf(".", indexStart);
                            System.out.println("延迟:" + line.substring(indexStart + 1, indexEnd));
                            delay = line.substring(indexStart + 1, indexEnd);
                            delay = delay + "ms";
                        }
                    }
                    in.close();
                    pingProcess.destroy();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Also when ping fails, so that the wheels give way to the last figures.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        pbAverage.setVisibility(View.GONE);
                        pbYanchi.setVisibility(View.GONE);
                        tvAverage.setVisibility(View.VISIBLE);
                        tvYanchi.setVisibility(View.VISIBLE);
                        tvYanchi.setText(delay);
                        tvAverage.setText(lost);
                        // The home tab's figures: the delay without "ms" and the speeds of
                        // this run's readings.
                        EventBus.getDefault().post(new WiFiSpeedEvent(delay.replace("ms", ""),
                                formatSpeed(averageSpeed), formatSpeed(maxSpeed)));
                    }
                });
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        // The same button both starts and cancels a test, depending on isSpeedTest.
        switch (v.getId()) {
            case R.id.open_wifi:
                EventBus.getDefault().post(new ToWifiConnectTabEvent());
                break;
            case R.id.start_speedtest:
                // Cancel: the figure text views come back with their previous values and the
                // wheels are hidden.
                if (isSpeedTest) {
                    tvFast.setVisibility(View.VISIBLE);
                    tvAverage.setVisibility(View.VISIBLE);
                    tvYanchi.setVisibility(View.VISIBLE);
                    pbFast.setVisibility(View.GONE);
                    pbAverage.setVisibility(View.GONE);
                    pbYanchi.setVisibility(View.GONE);
                    stopSpeedTest();
                } else {
                    // Start a foreground test: wheels replace the figures, and the counters are
                    // cleared so the new readings alone make the averages.
                    tvFast.setVisibility(View.GONE);
                    tvAverage.setVisibility(View.GONE);
                    tvYanchi.setVisibility(View.GONE);
                    pbFast.setVisibility(View.VISIBLE);
                    pbAverage.setVisibility(View.VISIBLE);
                    pbYanchi.setVisibility(View.VISIBLE);
                    isBackSpeedTest = false;
                    maxSpeed = 0;
                    averageSpeed = 0;
                    speedTimes = 0;
                    allSpeed = 0;
                    // startSpeedTest must run first, because it sets isSpeedTest and the new round
                    // that the chains read.
                    startSpeedTest();
                    startSpeedTestGetResult();
                } // 开启一定数量线程 循环去请求cdn

                break;
            default:
                break;
        }
    }


    /**
     * Runs on the main thread because it changes view visibility.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWiFiChange(WiFiChangeEvent event) {
        switchLayout();
    }

    /**
     * Runs the test in the background unless one is running. MainFragment posts the event while
     * the tabs are built, maybe before this tab has its views: then it waits for them.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSpeedTestEvent(SpeedTestEvent event) {
        // mSpeedView is set in onCreateView, so null means the views are not built yet.
        pendingBackTest = mSpeedView == null;
        // A test that is already running, foreground or background, is left alone.
        if (!pendingBackTest && !isSpeedTest) {
            isBackSpeedTest = true;
            maxSpeed = 0;
            averageSpeed = 0;
            speedTimes = 0;
            allSpeed = 0;
            startSpeedTest();
            startSpeedTestGetResult();
        }
    }

    @Override
    public void onNetWorkSpeedChange(final long newSpeed) {
        // Posting to the view runs the update on the UI thread, where the other callbacks also
        // read and write these counters.
        mSpeedView.post(new Runnable() {
            @Override
            public void run() {
                // Every reading counts towards the fastest and average speeds.
                speedTimes++;
                allSpeed += newSpeed;
                // Integer mean of all readings so far. For readings of 300 then 500: allSpeed is
                // 800, speedTimes is 2, averageSpeed is 400 and maxSpeed is 500.
                averageSpeed = allSpeed / speedTimes;
                maxSpeed = Math.max(maxSpeed, (int) newSpeed);
                // A background test still counts the reading but keeps the gauge still.
                if (!isBackSpeedTest) {
                    mSpeedView.setCurrentSpeedKb((int) newSpeed);
                }
            }
        });
    }

    @Override
    public void onSecondChange(final long second) {
        Log.d(TAG, "onSecondChange-->" + second);
        mSpeedTestRemainTimeView.post(new Runnable() {
            @Override
            public void run() {
                // Only a foreground test shows the countdown; at zero or below the text is
                // cleared.
                if (!isBackSpeedTest) {
                    if (second <= 0) {
                        mSpeedTestRemainTimeView.setText("");
                    } else {
                        mSpeedTestRemainTimeView.setText("剩余时间：" + second + "s");
                    }
                }
            }
        });

    }

    @Override
    public void onSpeedResult(final long avgSpeed) {
        mSpeedView.post(new Runnable() {
            @Override
            public void run() {
                // Stopping first ends the request chains and resets the button. It also sets the
                // gauge to 0, so the result has to be written to the gauge after it.
                stopSpeedTest();
                if (!isBackSpeedTest) {
                    mSpeedView.setCurrentSpeedKb(avgSpeed); // 这里不显示最大速度 得显示平均速度
                    String speedStr;
                    // The result times 8 is shown as bandwidth. For example, 200 gives 1600 and
                    // "1.60MB", and 100 gives 800 and "800KB".
                    long tempSpeed = avgSpeed * 8;
                    if (tempSpeed >= 1000) {
                        speedStr = df.format(tempSpeed / 1000.0f) + "MB";
                    } else {
                        speedStr = tempSpeed + "KB";
                    }
                    mSpeedTestResultView.setText("网速很给力，相当于" + speedStr + "带宽");
                }
                // Runs for background tests too, so the ping and the WiFiSpeedEvent follow every
                // finished test.
                setSpeedView(avgSpeed);
            }
        });

    }

    /**
     * Used by cancel and by the final result. It leaves the wheels and figure views to its
     * callers. Clearing isSpeedTest ends each chain at its next outcome, while shutting the pool
     * down does not reach calls already queued in OkHttp.
     */
    private void stopSpeedTest() {
        if (executor!=null) {
            executor.shutdownNow();
        }

        mSpeedTestRemainTimeView.setText("");
        mSpeedTestResultView.setText("");
        mNetWorkSpeedUtils.stopShowNetSpeed();
        mStartSpeedTestView.setText("开始测速");
        isSpeedTest = false;
        mSpeedView.setCurrentSpeedKb(0L);

    }

    private void startSpeedTest() {
        isSpeedTest = true;
        // A new round makes chains left over from an earlier test stop, even when the restart
        // comes before they have seen isSpeedTest false.
        speedTestRound++;
        mNetWorkSpeedUtils.stopShowNetSpeed();
        mNetWorkSpeedUtils.setUseTime(15 * 1000L);
        mNetWorkSpeedUtils.setNetWorkSpeedChangeListener(this);
        mNetWorkSpeedUtils.startShowNetSpeed();
        mStartSpeedTestView.setText("取消");
        mSpeedTestResultView.setText("");
    }


}
