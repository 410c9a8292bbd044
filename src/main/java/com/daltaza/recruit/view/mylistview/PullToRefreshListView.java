/*
 * Pull-to-refresh wrapper around a ListView. It builds the list with the shared header as its
 * first header row. It reports a pull-down as ready when the first row is fully at the top, and a
 * pull-up as ready when the last row is fully shown.
 */
package com.daltaza.recruit.view.mylistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 可下拉刷新、上拉加载的ListView，刷新头部作为ListView的第一个header
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		// Passing attrs lets the XML attributes given to the wrapper also apply to the inner list.
		ListView listView = new ListView(context, attrs);
		// With the id android.R.id.list, findViewById with that id reaches the inner list.
		listView.setId(android.R.id.list);
		// The header is not selectable. Being header 0, it is the item at position 0.
		listView.addHeaderView(headerView, null, false);
		return listView;
	}

	@Override
	protected boolean isReadyForPullDown() {
		ListView lv = refreshableView;
		// With no laid-out children yet, both directions count as ready.
		if (lv.getChildCount() == 0) {
			return true;
		}
		// True only when position 0, the header, is showing and its top is not above the top
		// padding.
		return lv.getFirstVisiblePosition() == 0 && lv.getChildAt(0).getTop() >= lv.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullUp() {
		ListView lv = refreshableView;
		if (lv.getChildCount() == 0) {
			return true;
		}
		View last = lv.getChildAt(lv.getChildCount() - 1);
		// getCount includes the header. Ready means the last item is visible and its bottom is
		// within the bottom padding.
		return lv.getLastVisiblePosition() >= lv.getCount() - 1 && last.getBottom() <= lv.getHeight() - lv.getPaddingBottom();
	}
}
