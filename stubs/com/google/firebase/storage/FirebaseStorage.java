// Stand-in for Firebase Storage's com.google.firebase.storage.FirebaseStorage: the bucket is the folder that -Dcoincalc.storage.dir names.
package com.google.firebase.storage;

public class FirebaseStorage {
    private static FirebaseStorage instance;

    /**
     * This needs no initialized FirebaseApp, unlike the library, which throws without one.
     */
    public static synchronized FirebaseStorage getInstance() {
        try {
            if (instance == null) {
                instance = new FirebaseStorage();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }
}
