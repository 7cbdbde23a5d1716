package com.dorrobex.UIListEdit.refreshable;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.dorrobex.UIListEdit.refreshable.internal.LoadingLayout;

/**
 * Holds the refreshable view between a header above it and a footer below it, both out of
 * sight. Pulling down at the start, or up at the end, as the mode allows, brings the header or
 * footer into view; let go past its height, it shows the refreshing label and the listener is
 * called until onRefreshComplete puts it away.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean permitsPullFromStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean permitsPullFromEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** The view moves half as far as the finger. */
	private static final float FRICTION = 2.0f;

	private T mRefreshableView;
	private LoadingLayout mHeaderLayout;
	private LoadingLayout mFooterLayout;
	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener2<T> mOnRefreshListener;
	private int mTouchSlop;
	private float mDownX;
	private float mDownY;
	private boolean mDragging;
	private boolean mRefreshing;
	/** The header or footer being pulled or refreshing, null when none. */
	private LoadingLayout mPulling;

	public PullToRefreshBase(Context context) {
		super(context);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderLayout = new LoadingLayout(context);
		mFooterLayout = new LoadingLayout(context);
		mRefreshableView = createRefreshableView(context);
		int size = mHeaderLayout.getContentSize();
		LayoutParams header = new LayoutParams(LayoutParams.MATCH_PARENT, size);
		header.topMargin = -size;
		addView(mHeaderLayout, header);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		LayoutParams footer = new LayoutParams(LayoutParams.MATCH_PARENT, size);
		footer.bottomMargin = -size;
		addView(mFooterLayout, footer);
	}

	protected abstract T createRefreshableView(Context context);

	/** Whether the refreshable view shows its very start. */
	protected abstract boolean isReadyForPullStart();

	/** Whether the refreshable view shows its very end. */
	protected abstract boolean isReadyForPullEnd();

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setMode(Mode mode) {
		mMode = mode;
	}

	public Mode getMode() {
		return mMode;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener = listener;
	}

	public LoadingLayout getHeaderLayout() {
		return mHeaderLayout;
	}

	public LoadingLayout getFooterLayout() {
		return mFooterLayout;
	}

	/** The header or footer being pulled or refreshing; the header when none is. */
	public LoadingLayout getLoadingLayoutProxy() {
		return mPulling == null ? mHeaderLayout : mPulling;
	}

	public boolean isRefreshing() {
		return mRefreshing;
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		if (mPulling != null) {
			mPulling.reset();
			mPulling = null;
		}
		scrollTo(0, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mMode == Mode.DISABLED || mRefreshing) {
			return false;
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !mDragging) {
			float dy = ev.getY() - mDownY;
			if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(ev.getX() - mDownX)) {
				if (dy > 0 && mMode.permitsPullFromStart() && isReadyForPullStart()) {
					mPulling = mHeaderLayout;
					mDragging = true;
				} else if (dy < 0 && mMode.permitsPullFromEnd() && isReadyForPullEnd()) {
					mPulling = mFooterLayout;
					mDragging = true;
				}
			}
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mDragging) {
			return false;
		}
		int size = mPulling.getContentSize();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			int distance = Math.round((ev.getY() - mDownY) / FRICTION);
			distance = mPulling == mHeaderLayout ? Math.max(distance, 0) : Math.max(-distance, 0);
			scrollTo(0, mPulling == mHeaderLayout ? -distance : distance);
			if (distance >= size) {
				mPulling.releaseToRefresh();
			} else {
				mPulling.pullToRefresh();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			if (Math.abs(getScrollY()) >= size) {
				mRefreshing = true;
				scrollTo(0, mPulling == mHeaderLayout ? -size : size);
				mPulling.refreshing();
				if (mOnRefreshListener != null) {
					if (mPulling == mHeaderLayout) {
						mOnRefreshListener.onPullDownToRefresh(this);
					} else {
						mOnRefreshListener.onPullUpToRefresh(this);
					}
				}
			} else {
				onRefreshComplete();
			}
			return true;
		}
		return true;
	}
}
