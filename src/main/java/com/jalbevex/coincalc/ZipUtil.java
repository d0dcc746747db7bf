/*
 * Packs a list of files into one flat ZIP and unpacks a ZIP into a folder, skipping entries whose
 * names resolve outside it. compressFiles streams each input through a shared buffer; unzip walks
 * entries in order, checks each name with resolveEntryFile, creates folders with makeDirectory and
 * copies the bytes. Both methods close their streams and pass IO errors to the caller.
 */
package com.jalbevex.coincalc;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * ZIP 압축 / 해제 유틸
 */

public class ZipUtil {

    /**
     * Used as both the BufferedInputStream size and the read chunk in compressFiles.
     */
    private static final int BUFFER_SIZE = 80000;

    private static final int SMALL_BUFFER_SIZE = 2048;

    private static final int DEFAULT_LIMIT = 8;

    public ZipUtil() {
        // default constructor.
    }

    public void compressFiles(String[] _files, String _destinationZipFileName) throws Exception {
        FileOutputStream dest = new FileOutputStream(_destinationZipFileName);
        ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));
        byte data[] = new byte[BUFFER_SIZE];
        try {
            for (int i = 0; i < _files.length; i++) {
                Log.v("Compress", "Adding: " + _files[i]);
                FileInputStream fi = new FileInputStream(_files[i]);
                BufferedInputStream origin = new BufferedInputStream(fi, BUFFER_SIZE);
                try {
                    String temp = _files[i];
                    // Only the part after the last "/" is kept, so "/a/b/c.txt" is stored as
                    // "c.txt"; two inputs with the same base name make putNextEntry throw a
                    // duplicate-entry ZipException.
                    ZipEntry entry = new ZipEntry(temp.substring(temp.lastIndexOf("/") + 1));
                    out.putNextEntry(entry);
                    int count;
                    while ((count = origin.read(data, 0, BUFFER_SIZE)) != -1) {
                        out.write(data, 0, count);
                    }
                } finally {
                    origin.close();
                }
            }
        } finally {
            // Closing the ZipOutputStream writes the archive's central directory and closes the
            // file stream beneath it, and it runs even when an input fails to open.
            out.close();
        }
    }

    private void makeDirectory(String _dir) throws Exception {
        File f = new File(_dir);
        if (!f.isDirectory()) {
            // The mkdirs result is not checked; a failure shows up later when FileOutputStream
            // opens a file there.
            f.mkdirs();
        }
    }

    // 출력 폴더 안에 놓이는 항목의 파일을 반환하고, 밖을 가리키면 null 을 반환한다.
    private File resolveEntryFile(File _baseDir, String _entryName) throws Exception {
        String basePath = _baseDir.getPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        // Canonicalizing resolves ".." and links, so "../x" under base "/data/out" becomes
        // "/data/x" and fails the prefix test. The added separator stops "/data/out2/f" from
        // matching "/data/out". An entry resolving to the base itself also returns null.
        File target = new File(_baseDir, _entryName).getCanonicalFile();
        if (!target.getPath().startsWith(prefix)) {
            return null;
        }
        return target;
    }

    // ZIP 풀기 왠만하면 백그라운드에서 수행
    public int unzip(String _zipFileName, String _outputDirectory) throws Exception {
        // make output directory
        makeDirectory(_outputDirectory);
        // Canonical so its path compares like for like with the canonical targets in
        // resolveEntryFile.
        File baseDir = new File(_outputDirectory).getCanonicalFile();

        FileInputStream fis = new FileInputStream(_zipFileName);
        ZipInputStream zis = new ZipInputStream(fis);
        ZipEntry zentry;
        int skippedEntriesCount = 0;

        try {
            // loop through all the zip entries from the zip file
            while ((zentry = zis.getNextEntry()) != null) {
                if (zentry.isDirectory()) {
                    // 출력 폴더 밖을 가리키는 폴더는 만들지 않는다.
                    File dir = resolveEntryFile(baseDir, zentry.getName());
                    if (dir != null) {
                        makeDirectory(dir.getPath());
                    }
                    continue;
                }

                // 출력 폴더 밖을 가리키는 항목은 건너뛰고 개수만 센다.
                File f = resolveEntryFile(baseDir, zentry.getName());

                if (f == null) {
                    // Only file entries are counted; rejected directory entries are dropped
                    // without a count.
                    skippedEntriesCount++;
                    continue;
                }

                // The parent folder is made here whether or not the archive holds a directory
                // entry, because only the file itself is opened.
                makeDirectory(f.getParent());
                FileOutputStream fout = new FileOutputStream(f);

                try {
                    int numBytesRead;
                    byte[] b = new byte[100000];
                    while ((numBytesRead = zis.read(b)) != -1) {
                        fout.write(b, 0, numBytesRead);
                    }

                    zis.closeEntry();
                } finally {
                    fout.close();
                }

            }
        } finally {
            zis.close();
        }

        return skippedEntriesCount;
    }

}
