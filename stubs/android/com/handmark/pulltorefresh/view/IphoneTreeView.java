// Stand-in for the IphoneTreeView widget shipped with the pull-to-refresh library
// (com.handmark.pulltorefresh), which no package registry serves: an ExpandableListView that pins
// the header of the group at its top; a tap on that header collapses or expands the group.
package com.handmark.pulltorefresh.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

public class IphoneTreeView extends ExpandableListView {

	public interface IphoneTreeHeaderAdapter {
		int PINNED_HEADER_GONE = 0;
		int PINNED_HEADER_VISIBLE = 1;
		int PINNED_HEADER_PUSHED_UP = 2;

		int getTreeHeaderState(int groupPosition, int childPosition);

		void configureTreeHeader(View header, int groupPosition, int childPosition, int alpha);

		void onHeadViewClick(int groupPosition, int status);

		int getHeadViewClickStatus(int groupPosition);
	}

	private IphoneTreeHeaderAdapter mAdapter;
	private View mHeaderView;
	private boolean mHeaderVisible;
	private int mHeaderGroup;
	private boolean mDownInHeader;
	private int mWidthMeasureSpec;
	private int mHeightMeasureSpec;

	public IphoneTreeView(Context context) {
		super(context);
	}

	public IphoneTreeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHeaderView(View view) {
		mHeaderView = view;
		requestLayout();
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		super.setAdapter(adapter);
		mAdapter = (IphoneTreeHeaderAdapter) adapter;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		mWidthMeasureSpec = widthMeasureSpec;
		mHeightMeasureSpec = heightMeasureSpec;
	}

	/** 根据第一个可见项决定悬停头部的内容、位置和是否显示 */
	private void configureHeaderView() {
		mHeaderVisible = false;
		View first = getChildAt(0);
		if (mHeaderView == null || first == null) {
			return;
		}
		long pos = getExpandableListPosition(getFirstVisiblePosition());
		int group = getPackedPositionGroup(pos);
		int child = getPackedPositionChild(pos);
		int state = group < 0 ? IphoneTreeHeaderAdapter.PINNED_HEADER_GONE : mAdapter.getTreeHeaderState(group, child);
		if (state == IphoneTreeHeaderAdapter.PINNED_HEADER_GONE) {
			return;
		}
		measureChild(mHeaderView, mWidthMeasureSpec, mHeightMeasureSpec);
		int height = mHeaderView.getMeasuredHeight();
		int y = 0;
		int alpha = 255;
		if (state == IphoneTreeHeaderAdapter.PINNED_HEADER_PUSHED_UP && first.getBottom() < height) {
			y = first.getBottom() - height;
			alpha = 255 * (height + y) / height;
		}
		mAdapter.configureTreeHeader(mHeaderView, group, child, alpha);
		measureChild(mHeaderView, mWidthMeasureSpec, mHeightMeasureSpec);
		mHeaderView.layout(0, y, mHeaderView.getMeasuredWidth(), y + mHeaderView.getMeasuredHeight());
		mHeaderGroup = group;
		mHeaderVisible = true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		configureHeaderView();
		super.dispatchDraw(canvas);
		if (mHeaderVisible) {
			canvas.save();
			canvas.translate(0, mHeaderView.getTop());
			mHeaderView.draw(canvas);
			canvas.restore();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean inHeader = mHeaderVisible && ev.getY() < mHeaderView.getBottom();
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			mDownInHeader = inHeader;
		}
		if (!mDownInHeader) {
			return super.dispatchTouchEvent(ev);
		}
		if (action == MotionEvent.ACTION_UP && inHeader) {
			if (isGroupExpanded(mHeaderGroup)) {
				collapseGroup(mHeaderGroup);
				mAdapter.onHeadViewClick(mHeaderGroup, 0);
			} else {
				expandGroup(mHeaderGroup);
				mAdapter.onHeadViewClick(mHeaderGroup, 1);
			}
			setSelectedGroup(mHeaderGroup);
		}
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mDownInHeader = false;
		}
		return true;
	}
}
