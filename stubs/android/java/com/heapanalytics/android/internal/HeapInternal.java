// Stand-in for Heap's Android SDK instrumentation hooks (com.heapanalytics.android.internal), not
// the real library. The suppress_ and instrument_ wrappers do the wrapped call; the capture_
// hooks only log the event.
package com.heapanalytics.android.internal;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

/**
 * Static hooks named after the Android call they stand for, keeping no state; each capture_ hook
 * writes one debug line under the tag "Heap" with what it was given, such as the view, menu item
 * title or dialog button index.
 */
public class HeapInternal {
    private static final String TAG = "Heap";

    public static void suppress_android_widget_TextView_setText(TextView textView, CharSequence text) {
        textView.setText(text);
    }

    public static void suppress_android_widget_TextView_setText(TextView textView, CharSequence text, TextView.BufferType type) {
        textView.setText(text, type);
    }

    public static void instrument_android_widget_CompoundButton_setChecked(CompoundButton button, boolean checked) {
        button.setChecked(checked);
    }

    public static void capture_android_view_View_OnClickListener_onClick(View view) {
        Log.d(TAG, "click " + view);
    }

    public static void capture_android_view_View_xml_onClick(Activity activity, View view, String method) {
        Log.d(TAG, "xml click " + method + " " + view);
    }

    public static void capture_android_app_Activity_onOptionsItemSelected(Activity activity, MenuItem item) {
        Log.d(TAG, "options item " + item.getTitle() + " in " + activity.getClass().getSimpleName());
    }

    public static void capture_android_content_DialogInterface_OnClickListener_onClick(DialogInterface dialog, int which) {
        Log.d(TAG, "dialog click " + which);
    }

    public static void capture_android_text_style_ClickableSpan_onClick(ClickableSpan span, View view) {
        Log.d(TAG, "span click " + view);
    }

    public static void capture_android_widget_AdapterView_OnItemClickListener_onItemClick(View view) {
        Log.d(TAG, "item click " + view);
    }

    public static void capture_android_widget_AdapterView_OnItemSelectedListener_onItemSelected(View view) {
        Log.d(TAG, "item selected " + view);
    }
}
