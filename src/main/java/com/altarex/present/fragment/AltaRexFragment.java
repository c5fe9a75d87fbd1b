/*
 * Base fragment that puts itself into, or takes itself out of, a container view of its host
 * activity, reached through the context that subclasses store in mContext.
 */
package com.altarex.present.fragment;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class AltaRexFragment extends Fragment {

    private String LOG_TAG = AltaRexFragment.class.getSimpleName();
    /**
     * Must be an AppCompatActivity, since showFragment casts it to one.
     */
    Context mContext;
    private Handler handler = new Handler();

    public AltaRexFragment() {

    }

    public void showFragment(boolean doShow, final int container) {
        final AppCompatActivity activity = (AppCompatActivity) mContext;

        // When the activity is finishing or destroyed, whatever fragment occupies the container is
        // removed, and that need not be this one.
        if (activity.isFinishing() || activity.isDestroyed()) {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            if (fragmentManager != null) {
                Fragment fragmentToRemove = fragmentManager.findFragmentById(container);
                if (fragmentToRemove != null) {
                    fragmentManager.beginTransaction().remove(fragmentToRemove).commit();
                }
            }
        } else {

            if (doShow) {
                Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            activity.getSupportFragmentManager().beginTransaction().replace(container, AltaRexFragment.this).commit();
                        } catch (IllegalStateException e) {
                            Log.d("FR Log: ", "Exception - Failed to show Fragment - ", e);
                        }
                    }
                };
                // The replace runs later on the handler's looper; an IllegalStateException from
                // commit, such as after the activity has saved its state, is logged rather than
                // thrown.
                handler.post(myRunnable);
            } else {
                activity.getSupportFragmentManager().beginTransaction().remove(AltaRexFragment.this).commit();
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
