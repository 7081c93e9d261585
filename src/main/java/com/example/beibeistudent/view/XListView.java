/*
 * Adds a pull-down header and a pull-up footer to a ListView, both driven from onTouchEvent.
 * Dragging down while the first row is visible grows the header content's height by the finger
 * distance divided by 1.8. Releasing past the full header height sets mPullRefreshing, calls
 * onRefresh and holds the header open until stopRefresh. When load-more is enabled, dragging up at
 * the last row grows the footer's bottom margin. Releasing past the threshold, or tapping the
 * footer, goes through startLoadMore, which mPullLoading blocks until stopLoadMore. The header
 * occupies list position 0.
 */
package com.example.beibeistudent.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.beibeistudent.R;

/**
 * 下拉刷新、上拉加载更多的ListView。
 * 头部在第0行（调用者点击位置要减1），尾部在最后一行。
 */
public class XListView extends ListView {

	private static final float PULL_RATE = 1.8f; // 手指移动与头部/尾部伸长的比例
	private static final int HEADER_HEIGHT = 60; // 头部完整高度 dp，拉过它松开即刷新
	private static final int PULL_LOAD_MORE = 50; // 上拉超过 dp 松开即加载更多

	private IXListViewListener mListener;
	/**
	 * -1 means no reference Y; it is cleared on release and set again by the next event.
	 */
	private float mLastY = -1;

	// 头部
	private View mHeaderContent;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderProgress;
	private int mHeaderHeight;
	private boolean mPullRefreshing = false;

	// 尾部
	private View mFooterView;
	private View mFooterContent;
	private TextView mFooterHint;
	private ProgressBar mFooterProgress;
	private int mFooterPull;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		// Converts dp to px; at density 2 the header's full height is 120 px and the footer
		// threshold is 100 px.
		mHeaderHeight = (int) (HEADER_HEIGHT * density);
		mFooterPull = (int) (PULL_LOAD_MORE * density);

		View header = LayoutInflater.from(context).inflate(R.layout.xlistview_header, this, false);
		mHeaderContent = header.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		mHeaderArrow = (ImageView) header.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = (ProgressBar) header.findViewById(R.id.xlistview_header_progressbar);
		// The header starts collapsed. Only its content view's height is changed by pulling.
		setHeaderHeight(0);
		// false keeps the header from being selectable as a list item.
		addHeaderView(header, null, false);

		mFooterView = LayoutInflater.from(context).inflate(R.layout.xlistview_footer, this, false);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		// The footer view stays in the list at all times; only its content is shown or hidden.
		mFooterContent.setVisibility(View.GONE); // setPullLoadEnable(true) 时显示
		addFooterView(mFooterView, null, false);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	/** 打开或关闭上拉加载更多 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			mPullLoading = false;
			mFooterContent.setVisibility(View.VISIBLE);
			mFooterHint.setVisibility(View.VISIBLE);
			mFooterHint.setText(R.string.xlistview_footer_hint_normal);
			mFooterProgress.setVisibility(View.GONE);
			mFooterView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		} else {
			mFooterContent.setVisibility(View.GONE);
			mFooterView.setOnClickListener(null);
			// setOnClickListener marks a view clickable even when given null, so clickable is
			// cleared afterwards, and this order matters.
			mFooterView.setClickable(false);
		}
	}

	/** 刷新完成，收起头部 */
	public void stopRefresh() {
		// The guard makes a call while no refresh is running do nothing.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderArrow.setVisibility(View.VISIBLE);
			mHeaderProgress.setVisibility(View.INVISIBLE);
			mHeaderHint.setText(R.string.xlistview_header_hint_normal);
			setHeaderHeight(0);
		}
	}

	/** 加载更多完成 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterProgress.setVisibility(View.GONE);
			mFooterHint.setVisibility(View.VISIBLE);
			mFooterHint.setText(R.string.xlistview_footer_hint_normal);
		}
	}

	/** 上次更新时间 */
	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	private int getHeaderHeight() {
		// Reads the height that setHeaderHeight wrote, which is 0 from init onward.
		return mHeaderContent.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
		// Clamped at 0, so pushing back up past collapsed cannot give a negative height.
		lp.height = Math.max(0, height);
		mHeaderContent.setLayoutParams(lp);
	}

	private int getFooterBottom() {
		// The cast requires the footer content's parent to be a LinearLayout.
		return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
	}

	private void setFooterBottom(int margin) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
		lp.bottomMargin = Math.max(0, margin);
		mFooterContent.setLayoutParams(lp);
	}

	private void startLoadMore() {
		// Blocks a second onLoadMore while one is pending, whether the load came from a pull or a
		// footer tap, and blocks all loads while disabled.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterHint.setVisibility(View.INVISIBLE);
		mFooterProgress.setVisibility(View.VISIBLE);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// If no ACTION_DOWN reached this view, the first event seen becomes the reference, so the
		// first move gets a delta of 0.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header branch wins whenever the top row is visible. It also runs with an upward
			// delta while the header is open, so the header shrinks back. For example, a 90 px
			// downward move adds 50 px.
			if (getFirstVisiblePosition() == 0 && (getHeaderHeight() > 0 || deltaY > 0)) {
				// 在顶部下拉：头部变高
				setHeaderHeight(getHeaderHeight() + (int) (deltaY / PULL_RATE));
				if (!mPullRefreshing) {
					mHeaderHint.setText(getHeaderHeight() > mHeaderHeight ? R.string.xlistview_header_hint_ready
							: R.string.xlistview_header_hint_normal);
				}
				// Keeps the list pinned to its top while the header grows, instead of scrolling.
				setSelection(0);
			} else if (mEnablePullLoad && getLastVisiblePosition() == getCount() - 1
					&& (getFooterBottom() > 0 || deltaY < 0)) {
				// 在底部上拉：尾部下面留出空白
				setFooterBottom(getFooterBottom() + (int) (-deltaY / PULL_RATE));
				// The footer margin has grown by the upward move divided by 1.8. While a load is
				// running, the hint is left showing the progress state.
				if (!mPullLoading) {
					mFooterHint.setText(getFooterBottom() > mFooterPull ? R.string.xlistview_footer_hint_ready
							: R.string.xlistview_footer_hint_normal);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// 松开
			mLastY = -1;
			if (getHeaderHeight() > 0) {
				// At density 2, a header pulled to 130 px starts a refresh and one at 100 px just
				// collapses. A release during a running refresh does not call onRefresh again.
				if (!mPullRefreshing && getHeaderHeight() > mHeaderHeight) {
					mPullRefreshing = true;
					mHeaderHint.setText(R.string.xlistview_header_hint_loading);
					mHeaderArrow.setVisibility(View.INVISIBLE);
					mHeaderProgress.setVisibility(View.VISIBLE);
					if (mListener != null) {
						mListener.onRefresh();
					}
				}
				// 刷新中停在完整高度，否则收起
				setHeaderHeight(mPullRefreshing ? mHeaderHeight : 0);
			}
			// The margin is read before it is reset, because setFooterBottom(0) erases what the
			// threshold test needs.
			int bottom = getFooterBottom();
			if (bottom > 0) {
				setFooterBottom(0);
				if (bottom > mFooterPull) {
					startLoadMore();
				}
			}
			break;
		}
		// Every event is still passed to ListView, so normal scrolling and item clicks keep
		// working.
		return super.onTouchEvent(ev);
	}

	/** 下拉刷新和加载更多的回调 */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
