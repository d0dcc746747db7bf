/*
 * Wraps Firebase Storage so transfers report back through two optional Util.DataListener fields.
 * StorageHelper takes the root reference when built; code in the same package sets onSuccess,
 * onFailure and the extra result lists, then starts download or upload. Download results and all
 * failures arrive as a new ItemList with the bytes or exception first and the extras after; an
 * upload success passes successResult itself.
 */
package com.jalbevex.coincalc;

import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

public class FirebaseStorageUtil {

    public static class StorageHelper {
        StorageReference reference;
        Util.DataListener onSuccess;
        Util.DataListener onFailure;
        Util.ItemList<Object> successResult;
        Util.ItemList<Object> failureResult;

        public StorageHelper() {
            try {
                // If Firebase is not initialized this throws, the error is printed, and reference
                // stays null, so getRootReference returns null.
                reference = FirebaseStorage.getInstance().getReference();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public StorageReference getRootReference() {
            return reference;
        }


        public void download(StorageReference _r) {
            download(_r, true);
        }

        public void download(StorageReference _r, final boolean _toText) {
            if (_r == null) {
                return;
            }
            // 1024 × 1024 = 1,048,576 bytes; getBytes fails through the failure listener when the
            // object is larger.
            final long ONE_MEGABYTE = 1024 * 1024;
            _r.getBytes(ONE_MEGABYTE).addOnSuccessListener(new OnSuccessListener<byte[]>() {
                @Override
                public void onSuccess(byte[] bytes) {
                    if (onSuccess != null) {
                        // Built only when onSuccess is set, so with no listener the bytes are
                        // dropped. Extras from successResult follow the bytes, so bytes plus two
                        // extras gives three elements.
                        Util.ItemList<Object> result = new Util.ItemList<>();
                        if (_toText) {
                            Util.bytesToString(bytes);
                        }
                        result.add(bytes);
                        if (successResult != null) {
                            result.addAll(successResult);
                        }
                        onSuccess.onResult(result);
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception exception) {
                    if (onFailure != null) {
                        Util.ItemList<Object> result = new Util.ItemList<>();
                        result.add(exception);
                        if (failureResult != null) {
                            result.addAll(failureResult);
                        }
                        onFailure.onResult(result);
                    }
                }
            });
        }

        public void upload(byte[] _b, StorageReference _r) {
            if (_b == null || _r == null) {
                return;
            }
            Util.encodeBytes(_b);
            // putBytes starts the upload at once; listeners added afterward still fire when the
            // task completes.
            UploadTask uploadTask = _r.putBytes(_b);
            uploadTask.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception exception) {
                    String msg = exception.getMessage();
                    Log.d("ContentValues", msg);
                    if (onFailure != null) {
                        Util.ItemList<Object> failureList = new Util.ItemList<>();
                        failureList.add(exception);
                        if (failureResult != null) {
                            failureList.addAll(failureResult);
                        }
                        onFailure.onResult(failureList);
                    }
                }
            }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                    if (onSuccess != null) {
                        // No new list here: the listener gets successResult as it is, which is
                        // null if it was never set.
                        onSuccess.onResult(successResult);
                    }
                }
            });
        }
    }
}
