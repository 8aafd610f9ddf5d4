/*
 * Unit tests of how ScanManager.getGroup sorts files into junk groups and how
 * FormatUtil.formatFileSize picks a unit. The files are real, made in a temporary folder and given
 * their size with setLength.
 */
package com.torroren.goldt.mywifi.manager;

import com.torroren.goldt.mywifi.util.FormatUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.RandomAccessFile;

import static org.junit.Assert.assertEquals;

public class JunkRulesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void filesAreClassedByExtensionThenBySize() throws Exception {
        // The extension match ignores case, so "Setup.APK" falls in group 2.
        assertEquals(2, ScanManager.getGroup(file("Setup.APK", 0)));
        assertEquals(3, ScanManager.getGroup(file("a.tmp", 0)));
        assertEquals(3, ScanManager.getGroup(file("b.temp", 0)));
        assertEquals(4, ScanManager.getGroup(file("c.log", 0)));
        // Only the extension counts: a name that merely contains "log" gets no group.
        assertEquals(-1, ScanManager.getGroup(file("log.txt", 0)));
        // A big file is one over the threshold that is none of the other kinds.
        assertEquals(-1, ScanManager.getGroup(file("d.mp4", ScanManager.BIG_FILE_SIZE)));
        // The size limit is strict: exactly BIG_FILE_SIZE is not big, and one byte more is.
        assertEquals(5, ScanManager.getGroup(file("e.mp4", ScanManager.BIG_FILE_SIZE + 1)));
        // An extension group takes precedence over size.
        assertEquals(2, ScanManager.getGroup(file("f.apk", ScanManager.BIG_FILE_SIZE + 1)));
    }

    @Test
    public void formatFileSizePicksTheUnit() {
        assertEquals("1023 B", FormatUtil.formatFileSize(1023));
        // 1024 bytes is the first value shown in KB, with two decimals.
        assertEquals("1.00 KB", FormatUtil.formatFileSize(1024));
        assertEquals("1.50 MB", FormatUtil.formatFileSize(1536L * 1024));
        assertEquals("2.25 GB", FormatUtil.formatFileSize(2304L * 1024 * 1024));
        // GB is the largest unit, so 2048 GB stays in GB.
        assertEquals("2048.00 GB", FormatUtil.formatFileSize(2048L << 30));
    }

    private File file(String name, long size) throws Exception {
        File file = folder.newFile(name);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            // setLength gives the file its size without any data being written.
            out.setLength(size);
        }
        return file;
    }
}
