// Stand-in for Google Play services' com.google.android.gms.tasks.OnSuccessListener (used by the Firebase Storage stand-in).
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
