/*
 * Turns a ListView into a list that refreshes when pulled down and loads more at the bottom.
 * onTouchEvent grows a header row as the finger drags down at the top of the list. A refresh is
 * armed once the header is taller than its content; on release the list either starts refreshing
 * or animates the header back. The scroll listener and a tap on the footer both go through
 * startLoadMore, which never starts while a refresh runs. The caller must end each action with
 * stopRefresh or stopLoadMore after the listener fires, or the list stays busy.
 */
package com.evtelin.xlistview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtelin.yotaapp.R;

/**
 * 下拉刷新、上拉加载更多的ListView。
 * 头部(xlistview_header)随下拉露出，拉过其高度后松手即刷新；
 * 滑到底部或点击底部(xlistview_footer)即加载更多。
 */
public class XListView extends ListView {

	/**
	 * 刷新与加载更多的回调
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * Finger travel is divided by this before it changes the header height, so dragging 90 px down
	 * grows the header by 50 px.
	 */
	private static final float PULL_RATIO = 1.8f;

	private IXListViewListener listener;
	private boolean pullRefreshEnable = true;
	private boolean pullLoadEnable = true;
	/**
	 * Set on a release past the threshold and cleared only by stopRefresh; while set,
	 * resetHeaderHeight parks the header at the content height instead of 0.
	 */
	private boolean refreshing = false;
	private boolean loadingMore = false;

	private View headerView;
	private View headerContent;
	private TextView headerHint;
	private TextView headerTime;
	private ImageView headerArrow;
	private View headerProgress;
	/**
	 * Direction the arrow currently points; updateHeader compares against it so the flip animation
	 * runs only when the state changes.
	 */
	private boolean headerReady = false;

	private View footerView;
	private View footerContent;
	private TextView footerHint;
	private View footerProgress;

	/**
	 * Raw Y of the previous touch event, or -1 between gestures; with -1 the first MOVE takes its
	 * own position, so its delta is 0.
	 */
	private float lastY = -1;
	/**
	 * Kept so a new press or a new reset can cancel a running collapse before it writes an old
	 * height.
	 */
	private ValueAnimator headerAnimator;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);

		headerView = inflater.inflate(R.layout.xlistview_header, this, false);
		headerContent = headerView.findViewById(R.id.xlistview_header_content);
		headerHint = (TextView) headerView.findViewById(R.id.xlistview_header_hint_textview);
		headerTime = (TextView) headerView.findViewById(R.id.xlistview_header_time);
		headerArrow = (ImageView) headerView.findViewById(R.id.xlistview_header_arrow);
		headerProgress = headerView.findViewById(R.id.xlistview_header_progressbar);
		// Inflating with this list as parent gives the header layout params, which setHeaderHeight
		// writes into; height 0 keeps it hidden until pulled.
		setHeaderHeight(0);
		// Added as a non-selectable first row, so getFirstVisiblePosition() == 0 means the header
		// row is on screen.
		addHeaderView(headerView, null, false);

		footerView = inflater.inflate(R.layout.xlistview_footer, this, false);
		footerContent = footerView.findViewById(R.id.xlistview_footer_content);
		footerHint = (TextView) footerView.findViewById(R.id.xlistview_footer_hint_textview);
		footerProgress = footerView.findViewById(R.id.xlistview_footer_progressbar);
		footerContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footerView, null, false);
		updateFooter();

		// The class does not override setOnScrollListener, so a later call to it on this list
		// replaces this listener and load-more on scroll end stops.
		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 用户滑动停下时底部已露出，即加载更多
				if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
					// getCount includes the header and footer rows, so count - 1 is the footer's
					// position.
					startLoadMore();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
		// Disabling collapses the header at once, without animation, and leaves the refreshing
		// flag as it is.
		if (!enable) {
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		updateFooter();
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
	}

	public void stopRefresh() {
		// Does nothing when no refresh runs; clearing the flag first makes resetHeaderHeight
		// animate to 0 rather than to the content height.
		if (refreshing) {
			refreshing = false;
			updateHeader(false);
			resetHeaderHeight();
		}
	}

	public void stopLoadMore() {
		if (loadingMore) {
			loadingMore = false;
			updateFooter();
		}
	}

	public void setRefreshTime(String time) {
		headerTime.setText(time);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A new press stops any collapse animation, so the finger takes over the height from
			// where it is.
			lastY = ev.getRawY();
			if (headerAnimator != null) {
				headerAnimator.cancel();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (lastY == -1) {
				lastY = ev.getRawY();
			}
			// Positive when moving down; lastY moves on every event, so the height changes step by
			// step.
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// Resizes only with the header row at the top and either the header already open
			// (dragging up shrinks it) or the finger moving down. Example: header 40, delta -90
			// gives 40 - 50, clamped to 0.
			if (pullRefreshEnable && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || deltaY > 0)) {
				setHeaderHeight(getHeaderHeight() + (int) (deltaY / PULL_RATIO));
				if (!refreshing) {
					updateHeader(getHeaderHeight() > contentHeight());
				}
				// Keeps the list scrolled to the header row while its height changes.
				setSelection(0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Reset so the next gesture's first MOVE does not use this gesture's last position.
			lastY = -1;
			if (pullRefreshEnable && getHeaderHeight() > 0) {
				// 拉过头部内容高度再松手即刷新
				if (!refreshing && getHeaderHeight() > contentHeight()) {
					// The flag is set first, so updateHeader shows the progress view and
					// resetHeaderHeight parks the header at the content height before the listener
					// is told.
					refreshing = true;
					updateHeader(false);
					resetHeaderHeight();
					if (listener != null) {
						listener.onRefresh();
					}
				} else {
					// A short pull, or a release during a refresh: animate back to 0 or to the
					// content height respectively.
					resetHeaderHeight();
				}
			}
			break;
		default:
			break;
		}
		// Every event still reaches the ListView, so normal scrolling and item clicks work
		// alongside the pull.
		return super.onTouchEvent(ev);
	}

	private void startLoadMore() {
		// These checks make onLoadMore fire once, and not again until stopLoadMore clears the
		// flag.
		if (!pullLoadEnable || loadingMore || refreshing) {
			return;
		}
		loadingMore = true;
		updateFooter();
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	/**
	 * The threshold and resting height come from the header content's layout params height, not
	 * from its measured height.
	 */
	private int contentHeight() {
		return headerContent.getLayoutParams().height;
	}

	private int getHeaderHeight() {
		return headerView.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		// Negative heights are clamped to 0; requestLayout makes the new height take effect.
		headerView.getLayoutParams().height = Math.max(height, 0);
		headerView.requestLayout();
	}

	/** 松手后头部收回：刷新中停在内容高度，否则收起 */
	private void resetHeaderHeight() {
		if (headerAnimator != null) {
			headerAnimator.cancel();
		}
		int target = refreshing ? contentHeight() : 0;
		headerAnimator = ValueAnimator.ofInt(getHeaderHeight(), target);
		headerAnimator.setDuration(250);
		headerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setHeaderHeight((Integer) animation.getAnimatedValue());
			}
		});
		headerAnimator.start();
	}

	private void updateHeader(boolean ready) {
		// During a refresh the ready argument is ignored, and headerReady resets so the next pull
		// flips the arrow from its unrotated pose.
		if (refreshing) {
			headerArrow.clearAnimation();
			headerArrow.setVisibility(View.INVISIBLE);
			headerProgress.setVisibility(View.VISIBLE);
			headerHint.setText(R.string.xlistview_header_hint_loading);
			headerReady = false;
			return;
		}
		headerArrow.setVisibility(View.VISIBLE);
		headerProgress.setVisibility(View.INVISIBLE);
		headerHint.setText(ready ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
		if (ready != headerReady) {
			// 0 to 180 when becoming ready, 180 to 360 when going back; fillAfter keeps the final
			// angle, so the arrow rests in the matching pose.
			RotateAnimation rotate = new RotateAnimation(ready ? 0 : 180, ready ? 180 : 360,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			rotate.setDuration(180);
			rotate.setFillAfter(true);
			headerArrow.startAnimation(rotate);
		}
		headerReady = ready;
	}

	private void updateFooter() {
		// The footer content is gone while load-more is disabled; loadingMore chooses between the
		// progress view and the hint.
		footerContent.setVisibility(pullLoadEnable ? View.VISIBLE : View.GONE);
		footerProgress.setVisibility(loadingMore ? View.VISIBLE : View.GONE);
		footerHint.setVisibility(loadingMore ? View.GONE : View.VISIBLE);
		footerHint.setText(R.string.xlistview_footer_hint_normal);
	}
}
