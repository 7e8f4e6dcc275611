/*
 * Robolectric tests write through the static LogFile logger into a folder for the current day
 * under mounted external storage, and check when buffered lines reach the file. LogFile keeps
 * static state from one test to the next, so startApp initializes it again, flushes and deletes
 * any earlier file, and only then turns permission back on. The tests cover flushing on a full
 * buffer, writers on several threads, logging without permission or with logging off, removal of
 * aged day folders, and delete().
 */
package com.peltafen.staxi.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import com.peltafen.staxi.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LogFileTest {
    private static final String FOLDER = "staxi-log";
    private Application application;
    private File root;

    @Before
    public void startApp() {
        Robolectric.buildActivity(MainActivity.class).setup();
        application = RuntimeEnvironment.getApplication();
        // Reports external storage as mounted, so the tests can expect files to appear there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        root = new File(Environment.getExternalStorageDirectory(), FOLDER);
        // Drops what an earlier test left in LogFile's buffer and file.
        LogFile.initialize(application, null, FOLDER, true);
        LogFile.setPermission(false);
        LogFile.saveTempFile();
        // file can be null, so delete() is called only when a file has been set.
        if (LogFile.file != null) {
            LogFile.delete();
        }
        LogFile.setPermission(true);
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void linesReachTheDayFileWhenTheBufferFills() throws Exception {
        LogFile.e("first line");
        // The first line is written at once, so the file already exists and holds it.
        File file = LogFile.file;
        // formatFolder names the day's subfolder; the file name puts two two-digit fields in front
        // of that day string.
        String day = LogFile.formatFolder.format(System.currentTimeMillis());
        assertEquals(new File(root, day), file.getParentFile());
        assertTrue(file.getName().matches("\\d\\d_\\d\\d_" + day + "\\.txt"));
        String first = read(file);
        // Each line is a bracketed timestamp with milliseconds, then the text, a space and CRLF.
        assertTrue(first.matches("\\[\\d{4}-\\d\\d-\\d\\d? \\d\\d?:\\d\\d?:\\d\\d\\.\\d{3}] first line \r\n"));

        // The hex dump and the next 39 lines stay buffered, so the file still holds only the first
        // line.
        LogFile.logHexa(new byte[]{10, (byte) 255});
        for (int i = 0; i < 39; i++) {
            LogFile.e("line " + i);
        }
        assertEquals(first, read(file));
        // This one more line triggers the flush of every pending entry, including the hex dump,
        // and leaves the buffer empty.
        LogFile.e("line 39");
        String all = read(file);
        // Bytes are written unpadded inside braces, so 10 and 255 appear as 0xa and 0xff.
        assertTrue(all.contains("{ 0xa, 0xff};"));
        assertTrue(all.contains("line 39"));
        assertTrue(LogFile.buffer.isEmpty());
    }

    @Test
    public void linesFromSeveralThreadsAreAllWritten() throws Exception {
        Thread[] threads = new Thread[8];
        for (int t = 0; t < threads.length; t++) {
            threads[t] = new Thread(() -> {
                for (int i = 0; i < 2000; i++) {
                    LogFile.e("thread line");
                }
            });
            threads[t].start();
        }
        for (Thread thread : threads) {
            thread.join();
        }
        // A final save flushes whatever is still buffered after the threads finish.
        LogFile.saveTempFile();
        // 8 threads times 2000 lines gives 16000. Splitting with limit -1 keeps trailing empty
        // strings, so the number of pieces minus one is the number of occurrences.
        assertEquals(16000, read(LogFile.file).split("thread line", -1).length - 1);
    }

    @Test
    public void permissionLoggingOffOldFoldersAndDelete() throws Exception {
        // With permission off, nothing is created, not even the log root folder.
        LogFile.setPermission(false);
        LogFile.e("without permission");
        assertNull(LogFile.file);
        assertFalse(root.exists());

        // The last argument false turns logging off, so lines are not even buffered.
        LogFile.initialize(application, null, FOLDER, false);
        LogFile.e("logging off");
        assertTrue(LogFile.buffer.isEmpty());
        assertNull(LogFile.file);

        LogFile.initialize(application, null, FOLDER, true);
        LogFile.setPermission(true);
        File old = new File(root, "01_01_2020");
        File recent = new File(root, "02_01_2020");
        assertTrue(old.mkdirs() && recent.mkdirs());
        // Folders are aged by modification time: the four-day-old one is expected to go and the
        // two-day-old one to stay, so the cutoff lies between the two.
        long day = 24 * 3600 * 1000L;
        old.setLastModified(System.currentTimeMillis() - 4 * day);
        recent.setLastModified(System.currentTimeMillis() - 2 * day);
        // Logging a line is what removes the aged folder.
        LogFile.e("line");
        assertFalse(old.exists());
        assertTrue(recent.exists());

        File file = LogFile.file;
        assertTrue(file.exists());
        LogFile.delete();
        assertFalse(file.exists());
    }
}
