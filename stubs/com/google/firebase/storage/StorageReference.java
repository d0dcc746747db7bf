// Stand-in for Firebase Storage's com.google.firebase.storage.StorageReference: an object is a file under -Dcoincalc.storage.dir.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String name) {
        try {
            if (path.length() == 0) {
                return new StorageReference(name);
            }
            return new StorageReference(path + "/" + name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private File file() throws Exception {
        String dir = System.getProperty("coincalc.storage.dir");
        if (dir == null || dir.length() == 0) {
            throw new Exception("coincalc.storage.dir is not set");
        }
        return new File(dir, path);
    }

    /**
     * This reads a local file at once. The library downloads over the network and reports failures
     * as StorageException, not as a plain Exception.
     */
    public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
        try {
            File f = file();
            if (!f.isFile()) {
                return new Task<byte[]>(null, new Exception("Object does not exist at location."));
            }
            if (f.length() > maxDownloadSizeBytes) {
                return new Task<byte[]>(null, new Exception("the maximum allowed size was exceeded."));
            }
            return new Task<byte[]>(Files.readAllBytes(f.toPath()), null);
        } catch (Exception e) {
            e.printStackTrace();
            return new Task<byte[]>(null, e);
        }
    }

    /**
     * The file is written before this returns, so the task is already finished. The library's
     * upload runs in the background.
     */
    public UploadTask putBytes(byte[] bytes) {
        try {
            File f = file();
            f.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(f);
            try {
                out.write(bytes);
            } finally {
                out.close();
            }
            return new UploadTask(new UploadTask.TaskSnapshot(), null);
        } catch (Exception e) {
            e.printStackTrace();
            return new UploadTask(null, e);
        }
    }
}
