/*
 * Callback base whose subclasses must handle a chosen Date; cancelling defaults to nothing.
 */
package com.solmevo.view;

import java.util.Date;

public abstract class SlideDateTimeListener {

	public abstract void onDateTimeSet(Date date);
	public void onDateTimeCancel(){};

}
