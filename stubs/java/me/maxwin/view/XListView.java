/*
 * Stand-in for me.maxwin.view.XListView, an outside pull-to-refresh ListView that no registry serves.
 * Only the members the app calls: pulling down at the top of the list calls onRefresh, and a footer
 * row ("查看更多") calls onLoadMore when tapped while pull-load is enabled. No header is drawn and the
 * footer's text never changes, so the stand-in itself asks for no layout pass while the app fills its rows.
 */
package me.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

public class XListView extends ListView {
	private final TextView footer;
	private IXListViewListener listener;
	private boolean pullLoadEnable;
	private boolean refreshing;
	private boolean loading;
	private float downY = -1;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		footer = new TextView(context);
		footer.setText("查看更多");
		footer.setGravity(android.view.Gravity.CENTER);
		int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
		footer.setPadding(0, padding, 0, padding);
		footer.setVisibility(View.GONE);
		footer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pullLoadEnable && !loading && listener != null) {
					loading = true;
					listener.onLoadMore();
				}
			}
		});
		addFooterView(footer, null, false);
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		footer.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
	}

	public void stopRefresh() {
		refreshing = false;
	}

	public void stopLoadMore() {
		loading = false;
	}

	/** The time of the last refresh, e.g. "刚刚": this stand-in draws no header, so it is not shown. */
	public void setRefreshTime(String time) {
	}

	/** A downward drag of at least 60dp that starts while the first row is at the top refreshes the list. */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = atTop() ? ev.getRawY() : -1;
			break;
		case MotionEvent.ACTION_UP:
			float pull = ev.getRawY() - downY;
			if (downY >= 0 && atTop() && !refreshing && listener != null
					&& pull >= 60 * getResources().getDisplayMetrics().density) {
				refreshing = true;
				listener.onRefresh();
			}
			downY = -1;
			break;
		case MotionEvent.ACTION_CANCEL:
			downY = -1;
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private boolean atTop() {
		return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}

	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
