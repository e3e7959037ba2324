/*
 * Opens a date picker set to today's date and sends the date the user picks to the caller's
 * listener; Calendar.MONTH counts from zero, as DatePickerDialog expects.
 */
package com.nortebex.utils;

import android.app.Activity;
import android.app.DatePickerDialog;

import java.util.Calendar;

public class DatePickerUtil {
	
	public static void showDatePicker(Activity mActivity,DatePickerDialog.OnDateSetListener listener){
		
		Calendar mCalendar = Calendar.getInstance(); 
		DatePickerDialog mDialog  = new DatePickerDialog(mActivity, 
				listener, 
				mCalendar.get(Calendar.YEAR), 
				mCalendar.get(Calendar.MONTH),
				mCalendar.get(Calendar.DAY_OF_MONTH));
		mDialog.show();
	}
}
