/*
 * Caches the child lookups of list rows so that repeated get calls skip findViewById.
 */
package com.sk.xld.util;

import android.util.SparseArray;
import android.view.View;

/**
 * 把行内控件缓存在行视图的 tag 中
 */
public class ViewHolder {

	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View view, int id) {
		// The cache is stored under the tag key id itself. A child that was not found stays null
		// and is looked up again on the next call.
		SparseArray<View> holder = (SparseArray<View>) view.getTag(id);
		if (holder == null) {
			holder = new SparseArray<View>();
			view.setTag(id, holder);
		}
		View child = holder.get(id);
		if (child == null) {
			child = view.findViewById(id);
			holder.put(id, child);
		}
		return (T) child;
	}
}
