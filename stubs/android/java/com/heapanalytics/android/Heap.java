// Stand-in for Heap's Android SDK (com.heapanalytics.android), not the real library: the SDK is
// not available here, so this holds only the member the app calls and only logs it.
package com.heapanalytics.android;

import android.content.Context;
import android.util.Log;

public class Heap {
    private static final String TAG = "Heap";

    public static void init(Context context, String appId) {
        Log.d(TAG, "init " + appId);
    }
}
