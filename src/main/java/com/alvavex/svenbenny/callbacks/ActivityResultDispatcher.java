/*
 * Static registry mapping request codes to one-shot result callbacks.
 */
package com.alvavex.svenbenny.callbacks;

import android.content.Intent;
import android.util.SparseArray;

public final class ActivityResultDispatcher {
    public interface Callback {
        void onActivityResult(int resultCode, Intent data);
    }

    private static final SparseArray<Callback> CALLBACKS = new SparseArray<Callback>();

    public static void register(int requestCode, Callback callback) {
        // Registering a code again replaces the earlier callback.
        CALLBACKS.put(requestCode, callback);
    }

    public static void dispatch(int requestCode, int resultCode, Intent data) {
        Callback callback = CALLBACKS.get(requestCode);
        // Removed before the call, so each callback fires at most once and an unregistered code is
        // ignored.
        CALLBACKS.remove(requestCode);
        if (callback != null) {
            callback.onActivityResult(resultCode, data);
        }
    }
}
