package com.dorrobex.UIListEdit.refreshable.internal;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.uzmap.pkg.uzkit.UZUtility;

/**
 * The header or footer of a pull to refresh list: the loading drawable beside the label of the
 * pull's state and the last-updated line.
 */
public class LoadingLayout extends LinearLayout {

	/** Height in dp, which is also how far a pull must go to refresh. */
	public static final int HEIGHT = 60;

	private ImageView mLoadingImage;
	private TextView mHeaderText;
	private TextView mSubHeaderText;
	private CharSequence mPullLabel;
	private CharSequence mReleaseLabel;
	private CharSequence mRefreshingLabel;

	public LoadingLayout(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		mLoadingImage = new ImageView(context);
		addView(mLoadingImage, new LayoutParams(UZUtility.dipToPix(24), UZUtility.dipToPix(24)));
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(VERTICAL);
		texts.setGravity(Gravity.CENTER_HORIZONTAL);
		texts.setPadding(UZUtility.dipToPix(10), 0, 0, 0);
		mHeaderText = new TextView(context);
		mSubHeaderText = new TextView(context);
		mSubHeaderText.setVisibility(GONE);
		texts.addView(mHeaderText);
		texts.addView(mSubHeaderText);
		addView(texts);
	}

	public int getContentSize() {
		return UZUtility.dipToPix(HEIGHT);
	}

	public TextView getHeaderText() {
		return mHeaderText;
	}

	public TextView getSubHeaderText() {
		return mSubHeaderText;
	}

	public void setPullLabel(CharSequence pullLabel) {
		mPullLabel = pullLabel;
		mHeaderText.setText(pullLabel);
	}

	public void setReleaseLabel(CharSequence releaseLabel) {
		mReleaseLabel = releaseLabel;
	}

	public void setRefreshingLabel(CharSequence refreshingLabel) {
		mRefreshingLabel = refreshingLabel;
	}

	public void setLoadingDrawable(Drawable drawable) {
		mLoadingImage.setImageDrawable(drawable);
	}

	/** An empty label hides the line. */
	public void setLastUpdatedLabel(CharSequence label) {
		mSubHeaderText.setText(label);
		mSubHeaderText.setVisibility(TextUtils.isEmpty(label) ? GONE : VISIBLE);
	}

	public void pullToRefresh() {
		mHeaderText.setText(mPullLabel);
	}

	public void releaseToRefresh() {
		mHeaderText.setText(mReleaseLabel);
	}

	public void refreshing() {
		mHeaderText.setText(mRefreshingLabel);
	}

	public void reset() {
		mHeaderText.setText(mPullLabel);
	}
}
