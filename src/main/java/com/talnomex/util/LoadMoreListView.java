/*
 * Turns scrolling into paged loading. onScroll calls the listener once the end of the list is
 * visible, then holds off further calls until the owner calls onLoadMoreComplete or marks
 * everything loaded. The footer's progress bar is visible for exactly that time. An owner that
 * never calls onLoadMoreComplete after a page arrives never gets another request.
 */
package com.talnomex.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

/** A ListView that asks its listener for more items when scrolled to the end, with a progress footer. */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	private OnLoadMoreListener listener;
	/**
	 * loading blocks repeat calls while a page is pending, because onScroll fires on every scroll
	 * step.
	 */
	private boolean allLoaded, loading;
	private final ProgressBar progress;

	public LoadMoreListView(Context context) {
		this(context, null);
	}

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		progress = new ProgressBar(context);
		progress.setVisibility(GONE);
		// The frame collapses while the bar is gone; the footer is added before any adapter is set.
		FrameLayout footer = new FrameLayout(context);
		footer.addView(progress, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		// Passing false makes the footer unselectable, so tapping it does nothing.
		addFooterView(footer, null, false);
		setOnScrollListener(this);
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		this.listener = listener;
	}

	/** With everything loaded no more loads start, and a running one stops showing. */
	public void setAllLoaded(boolean allLoaded) {
		this.allLoaded = allLoaded;
		if (allLoaded)
			onLoadMoreComplete();
	}

	public void allLoaded() {
		setAllLoaded(true);
	}

	public void onLoadMoreComplete() {
		loading = false;
		progress.setVisibility(GONE);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The footer counts in totalItemCount: with 5 rows the total is 6, and first 2 plus 4
		// visible gives 2 + 4 = 6 >= 6, which triggers a load.
		if (listener != null && !allLoaded && !loading && totalItemCount > 0
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			loading = true;
			progress.setVisibility(VISIBLE);
			listener.onLoadMore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
