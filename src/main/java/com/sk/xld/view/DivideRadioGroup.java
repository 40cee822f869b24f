package com.sk.xld.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

/**
 * 底部菜单的单选组
 */
public class DivideRadioGroup extends RadioGroup {

	public DivideRadioGroup(Context context) {
		super(context);
	}

	public DivideRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
