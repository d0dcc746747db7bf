/*
 * Covers the two file stores of the app, each test working in fresh temporary folders.
 * FileEntryStore keeps text records in values.dat: it appends them, reads them by index, finds
 * them, and removes them by index or by text. It must also ignore bytes left past its count by an
 * interrupted append. ZipUtil must round-trip two files through a backup archive. Its unzip must
 * refuse an entry that climbs out of the target folder, still extract the others, and create
 * folders that the archive never lists.
 */
package com.jalbevex.coincalc;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The records of values.dat and the backup zip. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    /**
     * Each call gives a new empty folder. The path ends in a slash because the tests join file
     * names to it by plain string concatenation.
     */
    String dir() throws Exception {
        return Files.createTempDirectory("store").toFile().getAbsolutePath() + "/";
    }

    @Test
    public void recordsAreWrittenReadAndRemoved() throws Exception {
        String dir = dir();
        FileEntryStore store = new FileEntryStore(dir, "values.dat");
        assertTrue(Util.isOk(store.write("first")));
        assertTrue(Util.isOk(store.write("second")));
        assertTrue(Util.isOk(store.write("third")));
        // write answers in three ways: an ok result for a new record, null when the unique form
        // meets text already stored, and the text "fail: empty input" for an empty string.
        assertNull("a unique write of a stored text is refused", store.write("second", true));
        assertEquals("fail: empty input", store.write(""));
        Util.StoredValues all = store.readAllStrings();
        assertEquals("first", all.get(0));
        assertEquals("third", all.get(2));
        assertTrue(store.contains("third"));

        // Removing index 0 ("first") and then "third" by text leaves "second" at index 0, so the
        // indexes close up after each removal.
        assertTrue(store.removeAt(0));
        assertTrue(store.remove("third"));
        all = store.readAllStrings();
        assertEquals("second", all.get(0));
        assertFalse(store.contains("first"));
        assertFalse(store.contains("third"));

        // An append that stopped before its count leaves a record that no count holds.
        int end = (int) Util.fileLength(dir + "values.dat");
        // This fakes a torn append at the old end of the file: a length of 3, then the 3 bytes of
        // "orp" after the 4-byte length, with the store's count never raised to include them.
        Util.writeInt(3, dir, "values.dat", end);
        Util.writeBytesAt(Util.stringToBytes("orp"), dir, "values.dat", end + 4);
        // The next write must land where the count says the records end. "fourth" then reads back
        // at index 1, right after "second", and "orp" is never read as a record.
        assertTrue(Util.isOk(store.write("fourth")));
        all = store.readAllStrings();
        assertEquals("fourth", all.get(1));
    }

    @Test
    public void zipRoundTripSkipsEntriesOutsideTheFolder() throws Exception {
        String from = dir();
        Files.write(new File(from + "values.dat").toPath(), "memo".getBytes("UTF-8"));
        Files.write(new File(from + "lastbtc.dat").toPath(), "123".getBytes("UTF-8"));
        String zip = from + "bitcalc_backup.dat";
        new ZipUtil().compressFiles(new String[] {from + "values.dat", from + "lastbtc.dat"}, zip);
        String to = dir();
        // unzip answers 0 when every entry was extracted.
        assertEquals(0, new ZipUtil().unzip(zip, to));
        assertEquals("memo", new String(Files.readAllBytes(new File(to + "values.dat").toPath()), "UTF-8"));
        assertEquals("123", new String(Files.readAllBytes(new File(to + "lastbtc.dat").toPath()), "UTF-8"));

        String bad = from + "bad.zip";
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(bad))) {
            out.putNextEntry(new ZipEntry("../escaped.dat"));
            out.write(1);
            out.closeEntry();
            out.putNextEntry(new ZipEntry("kept.dat"));
            out.write(2);
            out.closeEntry();
        }
        String target = dir();
        // It answers 1 here, where one of the two entries was refused. The escaping entry must not
        // appear beside the target folder, and the other entry is still written.
        assertEquals(1, new ZipUtil().unzip(bad, target));
        assertFalse(new File(new File(target).getParentFile(), "escaped.dat").exists());
        assertTrue(new File(target + "kept.dat").exists());

        // An archive need not list the folders of its files.
        String nested = from + "nested.zip";
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(nested))) {
            out.putNextEntry(new ZipEntry("sub/values.dat"));
            out.write(3);
            out.closeEntry();
        }
        // "sub/" has no entry of its own, so unzip must create that folder before writing the
        // file. Even so, it answers 0.
        assertEquals(0, new ZipUtil().unzip(nested, target));
        assertTrue(new File(target + "sub/values.dat").exists());
    }
}
