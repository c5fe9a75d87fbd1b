/*
 * Turns touches on a RecyclerView into row taps and long presses, handed to one
 * OnItemClickListener with the touched child view and its adapter position. The RecyclerView
 * passes each touch to onInterceptTouchEvent, which feeds it to a GestureDetector. The detector
 * answers true only when a finger lifts after a single tap, so taps are reported from the
 * intercept path. Long presses are detected by the detector over time and reported from its own
 * callback.
 */
package com.altarex.present.adapters;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Reports taps and long presses on the rows of a RecyclerView, with the row's view and its
 * adapter position.
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
    private OnItemClickListener mListener;
    private GestureDetector mGestureDetector;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    /**
     * The detector's callback gets only the MotionEvent, so the RecyclerView is captured here for
     * onLongPress to find the row under the finger.
     */
    public RecyclerItemClickListener(Context context, final RecyclerView recyclerView, OnItemClickListener listener) {
        mListener = listener;
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // True only on the lifting event of a single tap, which is what makes
                // onInterceptTouchEvent report a click at that moment and not on the first touch.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null && mListener != null) {
                    // getChildAdapterPosition gives RecyclerView.NO_POSITION when the child's
                    // place in the adapter isn't known, so a listener can receive -1.
                    mListener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        // A tap is reported when the finger goes up on a row.
        if (child != null && mListener != null && mGestureDetector.onTouchEvent(e)) {
            mListener.onItemClick(child, recyclerView.getChildAdapterPosition(child));
            // Returning true sends the rest of this touch to the empty onTouchEvent below, not to
            // the row's own views.
            return true;
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
