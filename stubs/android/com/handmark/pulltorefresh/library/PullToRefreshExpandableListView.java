// Stand-in for the pull-to-refresh library (com.handmark.pulltorefresh), which no package registry
// serves: an IphoneTreeView under pull-to-refresh.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.view.IphoneTreeView;

public class PullToRefreshExpandableListView extends PullToRefreshBase<IphoneTreeView> {

	public PullToRefreshExpandableListView(Context context) {
		super(context);
	}

	public PullToRefreshExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected IphoneTreeView createRefreshableView(Context context, AttributeSet attrs) {
		return new IphoneTreeView(context, attrs);
	}
}
