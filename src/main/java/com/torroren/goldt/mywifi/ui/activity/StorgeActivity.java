/*
 * Runs a junk scan and clean screen. A scan manager reports progress through a listener, which
 * reposts each result as an event on a shared RxBus. Subscriptions registered in init turn those
 * events into updates of the progress text, the running total and the six-group expandable list.
 * The running total in mTotalJunkSize is reset when a scan starts and grows as process memory and
 * apk, temp and log files arrive. Tapping the clean view collects the checked children into file
 * paths, cache paths and process names, hands them to the clean and process managers, and ends
 * with a dustbin dialog and the completion layout.
 */
package com.torroren.goldt.mywifi.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torroren.goldt.mywifi.R;
import com.torroren.goldt.mywifi.adapter.StorageExpandAdapter;
import com.torroren.goldt.mywifi.bean.AppProcessInfo;
import com.torroren.goldt.mywifi.bean.JunkGroup;
import com.torroren.goldt.mywifi.bean.JunkInfo;
import com.torroren.goldt.mywifi.bean.JunkProcessInfo;
import com.torroren.goldt.mywifi.bean.JunkType;
import com.torroren.goldt.mywifi.bean.entity.MultiItemEntity;
import com.torroren.goldt.mywifi.event.CurrentJunSizeEvent;
import com.torroren.goldt.mywifi.event.ItemTotalJunkSizeEvent;
import com.torroren.goldt.mywifi.event.JunkDataEvent;
import com.torroren.goldt.mywifi.event.JunkDismissDialogEvent;
import com.torroren.goldt.mywifi.event.JunkShowDialogEvent;
import com.torroren.goldt.mywifi.event.JunkTypeClickEvent;
import com.torroren.goldt.mywifi.event.TotalJunkSizeEvent;
import com.torroren.goldt.mywifi.manager.CleanManager;
import com.torroren.goldt.mywifi.manager.CurrenScanJunkEvent;
import com.torroren.goldt.mywifi.manager.ProcessManager;
import com.torroren.goldt.mywifi.manager.ScanManager;
import com.torroren.goldt.mywifi.preview.IconPreview;
import com.torroren.goldt.mywifi.preview.MimeTypes;
import com.torroren.goldt.mywifi.ui.view.BoomView;
import com.torroren.goldt.mywifi.ui.view.DustbinDialog;
import com.torroren.goldt.mywifi.util.FormatUtil;
import com.torroren.goldt.mywifi.util.RxBus.RxBus;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Group positions 0 to 5 are fixed by initData as running apps, cache, apk files, temp files, logs
 * and big files; scan events, size events and the clean step all address groups by these
 * positions.
 */
public class StorgeActivity extends AppCompatActivity {
    Context mContext;

    Toolbar mToolbar;
    BoomView mCleanView;
    ExpandableListView mListView;
    private TextView mTvProgress;
    private TextView mTvTotalSize;
    ConstraintLayout layoutContent;
    LinearLayout layoutComplete;

    /**
     * Byte count behind the shown total; it counts running-process memory and apk, temp and log
     * files found by the scan, but not big files or system cache.
     */
    private long mTotalJunkSize;
    /**
     * Set once the file scan has finished; until then system cache progress is not forwarded to
     * the progress text.
     */
    private boolean mOverScanFinish;
    private CleanManager mCleanManager;
    private ProcessManager mProcessManager;
    private ScanManager mScanManger;

    private StorageExpandAdapter mAdapter;
    /**
     * Holds every bus subscription made in init so onDestroy can end them together.
     */
    private CompositeSubscription mCompositeSubscription;
    DustbinDialog mDustbinDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        new IconPreview(this);

        setContentView(R.layout.activity_storge);

        // init must run after mContext is set above, since it replaces it with the application
        // context; initView must precede initData because setAdapterData uses the list view.
        init();
        initView();
        initData();
        initListeners();
        startScanTask();
    }


    private void init() {
        // From here on mContext is the application context, which initData uses to read group
        // titles.
        mContext = mContext.getApplicationContext();

        mCompositeSubscription = new CompositeSubscription();
        mScanManger = ScanManager.getInstance();
        mCleanManager = CleanManager.getInstance();
        mProcessManager = ProcessManager.getInstance();

        // sample keeps only the latest total in each 16 ms window and drops the rest, so a burst
        // of per-file totals from the scan becomes at most one text update per window.
        mCompositeSubscription.add(RxBus.getDefault()
                .toObservable(TotalJunkSizeEvent.class)
                .sample(16L, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        event -> setTotalJunk(event.getTotalSize())
                        , Throwable::printStackTrace));


        mCompositeSubscription.add(RxBus.getDefault()
                .toObservable(CurrenScanJunkEvent.class)
                .sample(16L, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        event -> {
                            // Type 1 comes from the file scan and type 0 from the system cache
                            // scan; any other type is ignored.
                            if (event.getType() == 1) {
                                setCurrenOverScanJunk(event.getJunkInfo());
                            } else if (event.getType() == 0) {
                                setCurrenSysCacheScanJunk(event.getJunkInfo());
                            }
                        }
                        , Throwable::printStackTrace));

        // Final total posted when the whole scan ends; it arrives as a byte count and is formatted
        // here, unlike the sampled totals, which are already strings.
        mCompositeSubscription.add(RxBus.getDefault()
                .IoToUiObservable(CurrentJunSizeEvent.class)
                .subscribe(
                        event -> setTotalJunk(FormatUtil.formatFileSize(event.getTotalSize()).toString())
                        , Throwable::printStackTrace));

        // The index is the group position, so the size text lands on the matching row.
        mCompositeSubscription.add(RxBus.getDefault()
                .IoToUiObservable(ItemTotalJunkSizeEvent.class)
                .subscribe(
                        event -> setItemTotalJunk(event.getIndex(), event.getTotalSize())
                        , Throwable::printStackTrace));

        // Carries the full scan result, which replaces the group contents and reveals the clean
        // view.
        mCompositeSubscription.add(RxBus.getDefault()
                .IoToUiObservable(JunkDataEvent.class)
                .subscribe(
                        event -> setData(event.getJunkGroup())
                        , Throwable::printStackTrace));

        mCompositeSubscription.add(RxBus.getDefault()
                .IoToUiObservable(JunkShowDialogEvent.class)
                .subscribe(event -> showDialog()
                        , Throwable::printStackTrace));

        mCompositeSubscription.add(RxBus.getDefault()
                .IoToUiObservable(JunkDismissDialogEvent.class)
                .subscribe(event -> dimissDialog(event.getIndex())
                        , Throwable::printStackTrace));

        // The event carries whether the group is expanded now; groupClick flips that state.
        mCompositeSubscription.add(RxBus.getDefault()
                .IoToUiObservable(JunkTypeClickEvent.class)
                .subscribe(event -> groupClick(event.isExpand(), event.getPosition())
                        , Throwable::printStackTrace));

    }

    private void initView() {
        mTvProgress = findViewById(R.id.tv_progress);
        mTvTotalSize = findViewById(R.id.tv_total_size);
        mListView = findViewById(R.id.junk_listview);
        mToolbar = findViewById(R.id.toolbar);
        mCleanView = findViewById(R.id.cleanView);

        layoutComplete = findViewById(R.id.layout_complete);
        layoutContent = findViewById(R.id.layout_content);
        initToolbar();
    }

    /**
     * 初始化Toolbar
     */
    protected void initToolbar() {
        // Without a toolbar in the layout, only the title is set.
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
            // Hides the app icon but keeps the up arrow, which onOptionsItemSelected maps to
            // finishing the activity.
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle("垃圾清理");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume(){
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause(){
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the bus subscriptions, so later events no longer reach this activity's views.
        mCompositeSubscription.unsubscribe();
    }

    private void initData() {
        List<MultiItemEntity> list = new ArrayList<>();

        // Both arrays are read by the same index, so the order here defines the group positions
        // used everywhere else.
        int[] titleIds = {R.string.running_app, R.string.cache_junk, R.string.unuseful_apk, R.string.temp_file,
                R.string.log, R.string.big_file};
        int[] iconIds = {R.drawable.icon_process_white_24dp, R.drawable.icon_cache_white_24dp,
                R.drawable.icon_apk_white_24dp, R.drawable.icon_temp_file_white_24dp,
                R.drawable.icon_log_white_24dp, R.drawable.icon_big_file_white_24dp};
        for (int i = 0; i < 6; i++) {
            JunkType junkType = new JunkType();
            // Each group starts with an empty size and a visible progress indicator, which the
            // dismiss and size events later replace.
            junkType.setTitle(mContext.getString(titleIds[i]))
                    .setCheck(true)
                    .setIconResourceId(iconIds[i])
                    .setTotalSize("")
                    .setProgressVisible(true);
            // Big files (5) and cache (1) start unchecked; the other four groups start checked.
            if (5 == i || 1 == i) {
                junkType.setCheck(false);
            }
            list.add(junkType);
        }
        setAdapterData(list);
    }

    public void setAdapterData(List<MultiItemEntity> list) {
        // A new adapter replaces any earlier one; setItemTotalJunk, setData and the clean step all
        // read groups from this instance.
        mAdapter = new StorageExpandAdapter(this, list);
        mListView.setGroupIndicator(null);
        mListView.setChildIndicator(null);
        mListView.setDividerHeight(0);
        mListView.setAdapter(mAdapter);
    }

    protected void initListeners() {
        mCleanView.setViewClickListener(new BoomView.OnViewClickListener() {
            @Override
            public void onClick() {
                // The clean step reads the adapter's current groups, so the boxes checked at tap
                // time decide what is removed.
                mCleanView.startAnimation();
                startCleanTask(mAdapter.getData());
            }
        });
    }

    public void startScanTask() {
        // The scan callbacks below only post bus events and update the counters; all view changes
        // happen in the subscriptions made in init.
        mScanManger.startScanTask();
        mScanManger.setScanListener(new ScanManager.IScanListener() {
            @Override
            public void startScan() {
                RxBus.getDefault().post(new JunkShowDialogEvent());
                // A new scan resets the total and the file-scan flag, so a rescan does not add to
                // the old numbers.
                mTotalJunkSize = 0;
                mOverScanFinish = false;
            }

            @Override
            public void isOverScanFinish(ArrayList<JunkInfo> apkList,
                                         ArrayList<JunkInfo> logList,
                                         ArrayList<JunkInfo> tempFileList,
                                         ArrayList<JunkInfo> bigFileList) {
                // Dismiss and size events go to groups 2, 4, 3 and 5, matching the apk, log, temp
                // and big-file lists by their positions.
                RxBus.getDefault().post(new JunkDismissDialogEvent(2));
                RxBus.getDefault().post(new JunkDismissDialogEvent(4));
                RxBus.getDefault().post(new JunkDismissDialogEvent(3));
                RxBus.getDefault().post(new JunkDismissDialogEvent(5));

                RxBus.getDefault().post(new ItemTotalJunkSizeEvent(2,
                        getFilterJunkSize(apkList)));
                RxBus.getDefault().post(new ItemTotalJunkSizeEvent(4,
                        getFilterJunkSize(logList)));
                RxBus.getDefault().post(new ItemTotalJunkSizeEvent(3,
                        getFilterJunkSize(tempFileList)));
                RxBus.getDefault().post(new ItemTotalJunkSizeEvent(5,
                        getFilterJunkSize(bigFileList)));

                // From now on, system cache progress is forwarded to the progress text.
                mOverScanFinish = true;
            }

            @Override
            public void isSysCacheScanFinish(ArrayList<JunkInfo> sysCacheList) {
                RxBus.getDefault().post(new JunkDismissDialogEvent(1));
                RxBus.getDefault().post(new ItemTotalJunkSizeEvent(1,
                        getFilterJunkSize(sysCacheList)));
            }

            @Override
            public void isProcessScanFinish(ArrayList<AppProcessInfo> appProcessInfoList) {
                RxBus.getDefault().post(new JunkDismissDialogEvent(0));

                // Sums the memory of all listed processes; an empty list gives zero, so group 0
                // shows a formatted zero.
                long totalMemory = 0;
                for (AppProcessInfo app : appProcessInfoList) {
                    totalMemory = totalMemory + app.getMemory();
                }
                // Only process memory is added here; apk, temp and log sizes are added separately
                // in currentOverScanJunk.
                mTotalJunkSize = mTotalJunkSize + totalMemory;
                RxBus.getDefault().post(new ItemTotalJunkSizeEvent(0,
                        FormatUtil.formatFileSize(totalMemory).toString()));

                RxBus.getDefault().post(new TotalJunkSizeEvent(FormatUtil.formatFileSize(mTotalJunkSize).toString()));
            }

            @Override
            public void isAllScanFinish(JunkGroup junkGroup) {
                RxBus.getDefault().post(new JunkDataEvent(junkGroup));
                RxBus.getDefault().post(new CurrentJunSizeEvent(mTotalJunkSize));
            }

            @Override
            public void currentOverScanJunk(JunkInfo junkInfo) {
                File file = new File(junkInfo.getPath());
                // Only apk, temp and log files add to the total; other files from the file scan,
                // such as big files, still appear in the progress text but are not counted.
                if (MimeTypes.isApk(file) || MimeTypes.isTempFile(file) || MimeTypes.isLog(file)) {
                    mTotalJunkSize = mTotalJunkSize + junkInfo.getSize();
                    RxBus.getDefault().post(new TotalJunkSizeEvent(FormatUtil.formatFileSize(mTotalJunkSize).toString()));
                }
                RxBus.getDefault().post(new CurrenScanJunkEvent(1, junkInfo));
            }

            @Override
            public void currentSysCacheScanJunk(JunkInfo junkInfo) {
                // Drops cache progress until the file scan is done.
                if (mOverScanFinish) {
                    RxBus.getDefault().post(new CurrenScanJunkEvent(0, junkInfo));
                }
            }

        });

    }

    public void startCleanTask(List<MultiItemEntity> mEntities) {
        // Paths come from groups 2 to 5, cache paths from group 1 and process names from group 0;
        // only checked children are taken.
        List<String> pathList = getJunkList(mEntities);
        List<String> cacheList = getJunkTypeList(mEntities.get(1));
        Set<String> processList = getJunkProcessSet(mEntities.get(0));
        // zip pairs the first result of the file clean with the first result of the cache clean
        // and reports success only if both are true; for example true and false give false.
        mCleanManager.cleanJunksUsingObservable(pathList)
                .zipWith(mCleanManager.cleanAppsCacheUsingObservable(cacheList),
                        (aBoolean, aBoolean2) -> aBoolean && aBoolean2)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .zipWith(mProcessManager.killRunningAppUsingObservable(processList),
                        (aBoolean, aLong) -> aBoolean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aBoolean -> cleanFinish()
                        , Throwable::printStackTrace);
    }

    private List<String> getJunkList(List<MultiItemEntity> mEntities) {
        List<String> junkList = new ArrayList<>();

        // Covers positions 2 to 5, the apk, temp, log and big-file groups; big files are removed
        // only if the user checked them.
        for (int i = 2; i < 6; i++) {
            junkList.addAll(getJunkTypeList(mEntities.get(i)));
        }

        return junkList;
    }

    private List<String> getJunkTypeList(MultiItemEntity mEntity) {
        // The cast assumes each group entity is a JunkType; a group without children yields an
        // empty list.
        List<JunkProcessInfo> list = ((JunkType) mEntity).getSubItems();
        List<String> stringList = new ArrayList<>();

        if (list != null) {
            for (JunkProcessInfo info : list) {
                if (info.isCheck()) {
                    stringList.add(info.getJunkInfo().getPath());
                }
            }
        }
        return stringList;
    }

    private Set<String> getJunkProcessSet(MultiItemEntity mEntity) {
        List<JunkProcessInfo> list = ((JunkType) mEntity).getSubItems();
        // A set, so a process name listed under several children is handed to the process manager
        // once.
        Set<String> stringList = new HashSet<>();

        if (list != null) {
            for (JunkProcessInfo info : list) {
                if (info.isCheck()) {
                    stringList.add(info.getAppProcessInfo().getProcessName());
                }
            }
        }
        return stringList;
    }

    public void cleanFinish() {
        // The completion layout appears only after the user dismisses this dialog, not when
        // cleaning ends.
        mDustbinDialog = new DustbinDialog(this);
        mDustbinDialog.show();
        mDustbinDialog.setOnDismissListener(dialog -> {
            mCleanView.setVisibility(View.GONE);
            layoutContent.setVisibility(View.GONE);
            layoutComplete.setVisibility(View.VISIBLE);
        });
    }

    public void setTotalJunk(String totalSize) {
        mTvTotalSize.setText(totalSize);
    }


    public void setCurrenOverScanJunk(JunkInfo junkInfo) {
        mTvProgress.setText(junkInfo.getPath());
    }

    public void setCurrenSysCacheScanJunk(JunkInfo junkInfo) {
        mTvProgress.setText(junkInfo.getPath());
    }


    /**
     * position follows the group order from initData; for example 1 sets the cache row.
     */
    public void setItemTotalJunk(int position, String totalSize) {
        mAdapter.setItemTotalSize(position, totalSize);
    }

    public void setData(JunkGroup junkGroup) {
        mAdapter.setData(junkGroup);
        // The clean button is shown only once the full scan result has arrived.
        mCleanView.setVisibility(View.VISIBLE);
    }

    public void showDialog() {
        mAdapter.showItemDialog();
    }

    public void dimissDialog(int position) {
        mAdapter.dismissItemDialog(position);
    }

    public void groupClick(boolean isExpand, int parentPosition) {
        // A group that is not yet expanded is expanded; an expanded one is collapsed.
        if (!isExpand) {
            mListView.expandGroup(parentPosition);
        } else {
            mListView.collapseGroup(parentPosition);
        }
    }

    /**
     * Sums file sizes in bytes and formats the result; an empty list gives a formatted zero.
     */
    private String getFilterJunkSize(ArrayList<JunkInfo> filterJunkList){
        long junkSize = 0;
        for (JunkInfo info : filterJunkList){
            junkSize = junkSize + info.getSize();
        }
        return FormatUtil.formatFileSize(junkSize).toString();
    }


}
