/*
 * Shows a dialog with a date picker stacked above a time picker and reports the chosen moment to a
 * listener. The Builder sets the listener, the initial date, an optional minimum date and the
 * 12/24-hour mode on one picker object. show() hands that object to a new PickerDialogFragment,
 * which reads those fields when it builds the dialog. OK merges both pickers into one Date for
 * onDateTimeSet. The cancel button and cancelling the dialog both call onDateTimeCancel.
 */
package com.solmevo.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * 日期时间选择对话框：上面选日期，下面选时间，确定回调 onDateTimeSet，取消回调 onDateTimeCancel
 */
public class SlideDateTimePicker {
	private final FragmentManager mFragmentManager;
	private SlideDateTimeListener mListener;
	private Date mInitialDate;
	private Date mMinDate;
	private boolean mIs24HourTime;

	/**
	 * The constructor is private, so instances come only from Builder, and build() returns the
	 * same object the setters filled in.
	 */
	private SlideDateTimePicker(FragmentManager fm) {
		mFragmentManager = fm;
	}

	public void show() {
		PickerDialogFragment fragment = new PickerDialogFragment();
		// The fragment gets a direct reference instead of arguments. The listener and initial date
		// are read without null checks, so both must be set before show().
		fragment.mPicker = this;
		fragment.show(mFragmentManager, "SlideDateTimePicker");
	}

	public static class Builder {
		private final SlideDateTimePicker mPicker;

		public Builder(FragmentManager fm) {
			mPicker = new SlideDateTimePicker(fm);
		}

		public Builder setListener(SlideDateTimeListener listener) {
			mPicker.mListener = listener;
			return this;
		}

		public Builder setInitialDate(Date initialDate) {
			mPicker.mInitialDate = initialDate;
			return this;
		}

		public Builder setMinDate(Date minDate) {
			mPicker.mMinDate = minDate;
			return this;
		}

		public Builder setIs24HourTime(boolean is24HourTime) {
			mPicker.mIs24HourTime = is24HourTime;
			return this;
		}

		public SlideDateTimePicker build() {
			return mPicker;
		}
	}

	public static class PickerDialogFragment extends DialogFragment {
		SlideDateTimePicker mPicker;

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			Calendar c = Calendar.getInstance();
			c.setTime(mPicker.mInitialDate);
			final DatePicker datePicker = new DatePicker(getActivity());
			// Without a minimum date, any past day can be chosen.
			if (mPicker.mMinDate != null) {
				datePicker.setMinDate(mPicker.mMinDate.getTime());
			}
			datePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
			final TimePicker timePicker = new TimePicker(getActivity());
			timePicker.setIs24HourView(mPicker.mIs24HourTime);
			timePicker.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
			timePicker.setCurrentMinute(c.get(Calendar.MINUTE));
			LinearLayout layout = new LinearLayout(getActivity());
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.addView(datePicker);
			layout.addView(timePicker);
			ScrollView scrollView = new ScrollView(getActivity());
			scrollView.addView(layout);
			return new AlertDialog.Builder(getActivity()).setView(scrollView)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Calendar date = Calendar.getInstance();
							// clear() zeroes seconds and milliseconds, so the Date has
							// whole-minute precision, e.g. exactly 9:30:00.000 for 9:30.
							date.clear();
							date.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
									timePicker.getCurrentHour(), timePicker.getCurrentMinute());
							mPicker.mListener.onDateTimeSet(date.getTime());
						}
					})
					.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							mPicker.mListener.onDateTimeCancel();
						}
					}).create();
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			super.onCancel(dialog);
			mPicker.mListener.onDateTimeCancel();
		}
	}
}
