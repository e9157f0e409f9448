/*
 * Checks that Log appends formatted lines to its file while Log.avail is true, and moves the file
 * to a backup once it is past 10 MiB.
 */
package com.evdarel.lead.app.callserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LogTest {

    private static File logFile(String name) throws Exception {
        // Reads the private static path fields by name so that the test uses the same files as
        // Log.
        Field field = Log.class.getDeclaredField(name);
        field.setAccessible(true);
        return new File((String) field.get(null));
    }

    @Test
    public void linesGoToTheFileWhileAvailAndRotatePastTenMiB() throws Exception {
        Log log = Log.getInstance(true);
        File file = logFile("LOGFILE");
        file.getParentFile().mkdirs();
        try (RandomAccessFile big = new RandomAccessFile(file, "rw")) {
            // 10 MiB plus one byte is 10485761 bytes, one over the limit, so the next line moves
            // this file to the backup and starts a new file holding only that line.
            big.setLength(10 * 1024 * 1024 + 1);
        }
        log.i("hello");
        assertEquals(10 * 1024 * 1024 + 1, logFile("LOGFILE_BACKUP").length());
        List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        assertEquals(1, lines.size());
        assertTrue(lines.get(0), lines.get(0).matches(
                "\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d \\d{3} linesGoToTheFileWhileAvailAndRotatePastTenMiB\\(LogTest\\.java:\\d+\\) INFO  : hello"));

        log.e("error line");
        assertTrue(Files.readAllLines(file.toPath()).get(1).endsWith(" ERROR : error line"));
        // With avail false nothing more is written, so the file keeps its two lines.
        Log.avail = false;
        log.d("not written");
        assertEquals(2, Files.readAllLines(file.toPath()).size());
    }
}
