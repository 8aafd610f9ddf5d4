/*
 * Robolectric test of the junk scan and clean screen. It writes an APK, a temp file, a log and one
 * file over ScanManager.BIG_FILE_SIZE into external storage, and registers one other running
 * process. It then launches StorgeActivity, waits for the scan, and checks the adapter's groups,
 * sizes and child names. A click on the clean view must delete the checked files, keep the
 * unchecked big file and end the other app. After destroy, an RxBus size event must no longer
 * change the total.
 */
package com.torroren.goldt.mywifi.ui.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.torroren.goldt.mywifi.R;
import com.torroren.goldt.mywifi.adapter.StorageExpandAdapter;
import com.torroren.goldt.mywifi.event.CurrentJunSizeEvent;
import com.torroren.goldt.mywifi.manager.ScanManager;
import com.torroren.goldt.mywifi.util.RxBus.RxBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StorgeActivityTest {

    @Test
    public void scanFindsJunkFilesAndCleanDeletesTheChecked() throws Exception {
        File dir = Environment.getExternalStorageDirectory();
        // Sizes are chosen for their formatting: 3000 B / 1024 = 2.93 KB, 2048 B = 2.00 KB, and
        // 100 B stays in bytes.
        File apk = write(new File(dir, "Download/old.apk"), 3000);
        File tmp = write(new File(dir, "a.tmp"), 2048);
        File log = write(new File(dir, "logs/run.log"), 100);
        File big = new File(dir, "movie.mp4");
        // setLength gives the file its size without writing the bytes; BIG_FILE_SIZE + 1 is
        // expected to show as "10.00 MB".
        try (RandomAccessFile file = new RandomAccessFile(big, "rw")) {
            file.setLength(ScanManager.BIG_FILE_SIZE + 1);
        }

        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo(
                "com.other.app", 1234, new String[]{"com.other.app"});
        // This process is the child of group 0, and the one the clean is later checked to end.
        shadowOf(am).setProcesses(Collections.singletonList(other));

        ActivityController<StorgeActivity> controller = Robolectric.buildActivity(StorgeActivity.class).setup();
        StorgeActivity activity = controller.get();
        View cleanView = activity.findViewById(R.id.cleanView);
        // The clean view turning visible is taken as the end of the scan.
        waitFor(() -> cleanView.getVisibility() == View.VISIBLE);

        ExpandableListView list = activity.findViewById(R.id.junk_listview);
        StorageExpandAdapter adapter = (StorageExpandAdapter) list.getExpandableListAdapter();
        String[] sizes = {"2.93 KB", "2.00 KB", "100 B", "10.00 MB"};
        String[] names = {"old.apk", "a.tmp", "run.log", "movie.mp4"};
        assertEquals("com.other.app", text(adapter.getChildView(0, 0, true, null, list), R.id.tv_name));
        // Groups 2 to 5 hold the apk, tmp, log and big-file entries, one child each, in that
        // order.
        for (int i = 2; i < 6; i++) {
            View group = adapter.getGroupView(i, true, null, list);
            assertEquals(sizes[i - 2], text(group, R.id.tv_size));
            assertEquals(View.VISIBLE, group.findViewById(R.id.tv_size).getVisibility());
            assertEquals(1, adapter.getChildrenCount(i));
            assertEquals(names[i - 2], text(adapter.getChildView(i, 0, true, null, list), R.id.tv_name));
        }
        // The headline counts APK, temp and log files only.
        assertEquals("5.03 KB", ((TextView) activity.findViewById(R.id.tv_total_size)).getText().toString());
        // The big file starts unchecked, which is why it survives the clean below.
        assertFalse(adapter.getChild(5, 0).isCheck());

        cleanView.performClick();
        waitFor(() -> activity.findViewById(R.id.layout_complete).getVisibility() == View.VISIBLE);
        assertFalse(apk.exists() || tmp.exists() || log.exists());
        assertTrue(big.exists());
        // Robolectric records the package passed to killBackgroundProcesses.
        assertEquals("com.other.app", shadowOf(am).getBackgroundPackage());

        // Once the screen is closed, the bus no longer reaches its views.
        controller.pause().stop().destroy();
        // 1 << 30 bytes would change the total if the activity were still subscribed; the total
        // must stay 5.03 KB.
        RxBus.getDefault().post(new CurrentJunSizeEvent(1 << 30));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("5.03 KB", ((TextView) activity.findViewById(R.id.tv_total_size)).getText().toString());
    }

    /**
     * Fills the file with size zero bytes, creating missing parent directories first.
     */
    private static File write(File file, int size) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Runs the main looper until the condition holds; the scan and the clean run on other threads.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of 50 ms looper time plus a 20 ms real sleep, so roughly 4 s of wall
        // time before the final assert fails.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }
}
