/*
 * Customises a Caldroid calendar fragment: it gives Caldroid its own grid adapter for each month's
 * dates, restyles the month title and weekday row each time Caldroid refreshes the title, and
 * after detach puts back the child fragment manager that the parent class clears.
 */
package com.altarex.present.utils;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.altarex.present.R;
import com.heapanalytics.android.internal.HeapInternal;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidGridAdapter;

import java.lang.reflect.Field;

public class AltaRexCaldroidFragment extends CaldroidFragment
{	
	@Override
	public CaldroidGridAdapter getNewDatesGridAdapter(int month, int year)
	{
		// Caldroid asks for one adapter per month page; each receives the shared Caldroid data and
		// the inherited extraData, so values placed in extraData reach the custom cells.
		return new AltaRexCaldroidGridAdapter(getActivity(), month, year, getCaldroidData(), extraData);
	}
    
	@Override
	protected void refreshMonthTitleTextView()
	{
		super.refreshMonthTitleTextView();
		// super runs first so the title text exists before it is re-cased: the first character is
		// kept and the rest lowercased, so "JULY" becomes "July".
		String fullMonthTitle = super.getMonthTitleTextView().getText().toString();
		super.getMonthTitleTextView().setTextSize(20);
		HeapInternal.suppress_android_widget_TextView_setText(super.getMonthTitleTextView(), String.valueOf(fullMonthTitle.substring(0, 1)) + fullMonthTitle.substring(1).toLowerCase());

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, Constants.densityPixelsToPixels(getContext(), 5), 0, 0);
		super.getWeekdayGridView().setLayoutParams(params);
		super.getWeekdayGridView().setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
	}

	@Override
	public void onDetach()
	{
		// Caldroid's onDetach clears Fragment.mChildFragmentManager, which AndroidX's performDetach
		// reads right after it, so the child manager is put back.
		FragmentManager childFragmentManager = getChildFragmentManager();
		super.onDetach();
		try {
			// The field is found on the androidx Fragment class by its private name; if the lookup
			// or write fails, the error is rethrown unchecked rather than ignored.
			Field field = Fragment.class.getDeclaredField("mChildFragmentManager");
			field.setAccessible(true);
			field.set(this, childFragmentManager);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}
}
