// Stand-in for Firebase Storage's com.google.firebase.storage.UploadTask: a finished upload to the stand-in bucket folder.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

public class UploadTask extends Task<UploadTask.TaskSnapshot> {
    /**
     * This is empty, unlike the library's snapshot, which carries byte counts and metadata.
     */
    public static class TaskSnapshot {
    }

    UploadTask(TaskSnapshot snapshot, Exception exception) {
        super(snapshot, exception);
    }
}
