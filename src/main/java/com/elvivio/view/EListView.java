/*
 * A ListView with a pull-down refresh header and a load-more footer, both added once in initView.
 * onTouchEvent and onMove step the header through the NONE, PULL, RELEASE and REFRESH states, and
 * refreshViewByState redraws the header for each state. The footer is driven either by a private
 * scroll listener, which also forwards to any listener set from outside, or by a click when
 * loading is manual. While the header is in REFRESH or a load is running, no new pull or load is
 * started until the matching completion method runs.
 */
package com.elvivio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.yatransportandroidclient.R;

/**
 * 下拉刷新、上拉加载更多的ListView。
 * 下拉头部的逻辑来自RefreshListView，拖动在onTouchEvent中处理（不占用OnTouchListener）；
 * 两个监听都在UI线程调用，调用方在回调里调用onRefreshComplete/onLoadMoreComplete。
 */
public class EListView extends ListView {

	/**
	 * Header states: NONE is hidden, PULL is dragged but short of the threshold, RELEASE is past
	 * it, and REFRESH is pinned open while the listener works.
	 */
	final int NONE = 0;
	final int PULL = 1;
	final int RELEASE = 2;
	final int REFRESH = 3;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	// 下拉头部
	private View header;
	private TextView tip;
	private ImageView arrow;
	private ProgressBar progress;
	/**
	 * Measured once in initView. A top padding of -headerHeight hides the header.
	 */
	private int headerHeight;
	private int startY;
	private boolean isFlag; // 是否在记录下拉
	private int state = NONE;
	/**
	 * Set on entering RELEASE, so that falling back to PULL plays the arrow's reverse rotation.
	 */
	private boolean isBack; // 是否从松开可刷新退回

	// 加载更多的底部（有进度条的layout）
	private View footerView;
	private TextView footerTip;
	private ProgressBar footerProgress;
	private CharSequence loadingText;
	/**
	 * True from startLoadMore until onLoadMoreComplete. It blocks further loads and keeps the
	 * footer's progress showing.
	 */
	private boolean loading;

	private boolean canRefresh;
	private boolean canLoadMore;
	private boolean autoLoadMore;
	private OnRefreshListener refreshListener;
	private OnLoadMoreListener loadMoreListener;

	private OnScrollListener userScrollListener;
	private int scrollState = OnScrollListener.SCROLL_STATE_IDLE;
	/**
	 * Set when a scroll triggers a load, and cleared when scrolling goes idle.
	 */
	private boolean loadedThisScroll; // 一次滑动只加载一次

	public EListView(Context context) {
		super(context);
		initView(context);
	}

	public EListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public EListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	// 初始化，为ListView增加头部和底部
	private void initView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		header = inflater.inflate(R.layout.header_layout, null);
		tip = (TextView) header.findViewById(R.id.tips);
		arrow = (ImageView) header.findViewById(R.id.arrow);
		progress = (ProgressBar) header.findViewById(R.id.progress);
		measureView(header);
		headerHeight = header.getMeasuredHeight();
		// A negative padding equal to the measured height pushes the header out of view until a
		// pull shrinks the padding.
		topPadding(-headerHeight);
		progress.setVisibility(View.GONE);
		addHeaderView(header, null, false);

		// The list footer is this wrapper, so footerView can be set GONE without removing the
		// footer from the list.
		LinearLayout footer = new LinearLayout(context);
		footer.setOrientation(LinearLayout.VERTICAL);
		footerView = inflater.inflate(R.layout.xxxx, footer, false);
		footer.addView(footerView);
		// The footer layout is searched by type, so its first TextView and its first ProgressBar
		// are used; either may be null.
		footerTip = (TextView) findViewOf(footerView, TextView.class);
		footerProgress = (ProgressBar) findViewOf(footerView, ProgressBar.class);
		// The layout's own text is kept as the loading text and is put back whenever loading
		// starts.
		loadingText = footerTip != null ? footerTip.getText() : null;
		footerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 非自动加载时点击底部加载更多
				if (canLoadMore && !autoLoadMore) {
					startLoadMore();
				}
			}
		});
		addFooterView(footer, null, false);
		updateFooter();

		// Installed through super, so the override below cannot replace it. A listener set from
		// outside is only stored, and it is called after this one.
		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				EListView.this.scrollState = scrollState;
				// Any non-idle state checks for a load. Returning to idle re-arms loading for the
				// next scroll.
				if (scrollState == SCROLL_STATE_IDLE) {
					loadedThisScroll = false;
				} else {
					checkLoadMore();
				}
				if (userScrollListener != null) {
					userScrollListener.onScrollStateChanged(view, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// onScroll calls made while idle, such as those from layout, are ignored, so
				// filling or refreshing the list does not start a load by itself.
				if (EListView.this.scrollState != SCROLL_STATE_IDLE) {
					checkLoadMore();
				}
				if (userScrollListener != null) {
					userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
			}
		});
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// 自己的滚动监听保留，外部的监听一起调用
		userScrollListener = l;
	}

	public void setCanRefresh(boolean canRefresh) {
		this.canRefresh = canRefresh;
	}

	public void setCanLoadMore(boolean canLoadMore) {
		this.canLoadMore = canLoadMore;
		updateFooter();
	}

	public void setAutoLoadMore(boolean autoLoadMore) {
		this.autoLoadMore = autoLoadMore;
		updateFooter();
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.refreshListener = listener;
	}

	public void setOnLoadListener(OnLoadMoreListener listener) {
		this.loadMoreListener = listener;
	}

	/**
	 * 刷新完成，收起头部；任何时候调用都可以
	 */
	public void onRefreshComplete() {
		// Resetting isFlag means the next pull must start a new drag. Calling this when no refresh
		// is running just hides the header again.
		state = NONE;
		isFlag = false;
		refreshViewByState();
	}

	/**
	 * 加载完成，收回底部图标
	 */
	public void onLoadMoreComplete() {
		loading = false;
		updateFooter();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// While a refresh runs, touches are not tracked, but every event still reaches the normal
		// list handling below.
		if (canRefresh && state != REFRESH) {
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// 当第一个item可见时记录按下时的Y值
				if (getFirstVisiblePosition() == 0) {
					isFlag = true;
					startY = (int) ev.getY();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// 按下时没收到（被子控件拿走）或滑到顶部时从这里开始记录
				if (!isFlag && getFirstVisiblePosition() == 0) {
					isFlag = true;
					startY = (int) ev.getY();
				}
				onMove(ev);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Releasing past the threshold starts a refresh, and releasing in PULL springs the
				// header back. In NONE nothing changes.
				if (state == RELEASE) {
					state = REFRESH;
					refreshViewByState();
				} else if (state == PULL) {
					state = NONE;
					refreshViewByState();
				}
				isFlag = false;
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	// 通知父布局，占用的宽，高
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// The header is measured with no parent limits, so its natural height is known before the
		// list has been laid out.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int childHeightSpec;
		if (p.height > 0) {
			childHeightSpec = View.MeasureSpec.makeMeasureSpec(p.height, View.MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	// 设置header的paddingTop的值
	private void topPadding(int topPadding) {
		header.setPadding(header.getPaddingLeft(), topPadding, header.getPaddingRight(), header.getPaddingBottom());
		header.invalidate();
	}

	// 移动时判断状态
	private void onMove(MotionEvent ev) {
		if (!isFlag) {
			return;
		}
		// space is the finger's travel since startY, and topSpace is the padding that shows that
		// much of the header. For example, a header of 100 and a travel of 60 give -40, so 60
		// pixels show.
		int space = (int) ev.getY() - startY;
		int topSpace = space - headerHeight;
		switch (state) {
		case NONE:
			// 向下滑动时进入下拉状态
			if (space > 0) {
				state = PULL;
				refreshViewByState();
			}
			break;
		case PULL:
			topPadding(topSpace);
			// 滑动距离超过头部高度时改为松开可刷新
			if (space > headerHeight + 30) {
				state = RELEASE;
				refreshViewByState();
			} else if (space <= 0) {
				state = NONE;
				refreshViewByState();
			}
			break;
		case RELEASE:
			topPadding(topSpace);
			if (space < headerHeight + 30) {
				state = PULL;
				refreshViewByState();
			}
			break;
		}
	}

	// 根据状态改变头部界面
	private void refreshViewByState() {
		switch (state) {
		case NONE:
			arrow.clearAnimation();
			isBack = false;
			topPadding(-headerHeight);
			progress.setVisibility(View.GONE);
			break;
		case PULL:
			arrow.setVisibility(View.VISIBLE);
			progress.setVisibility(View.GONE);
			tip.setText("下拉可以刷新");
			arrow.clearAnimation();
			if (isBack) {
				// 从松开可刷新回来时箭头转回
				arrow.startAnimation(rotate(180, 0));
				isBack = false;
			}
			break;
		case RELEASE:
			arrow.setVisibility(View.VISIBLE);
			progress.setVisibility(View.GONE);
			tip.setText("松开可以刷新");
			arrow.clearAnimation();
			// The rotation fills after, so the arrow stays flipped until the PULL case clears it
			// or rotates it back.
			arrow.startAnimation(rotate(0, 180));
			isBack = true;
			break;
		case REFRESH:
			topPadding(0);
			arrow.clearAnimation();
			arrow.setVisibility(View.GONE);
			progress.setVisibility(View.VISIBLE);
			tip.setText("正在刷新...");
			isBack = false;
			// Posted, so the listener runs after this touch handling. The state check skips it if
			// onRefreshComplete already ran, and with no listener the header closes at once.
			post(new Runnable() {
				@Override
				public void run() {
					if (state != REFRESH) {
						return;
					}
					if (refreshListener != null) {
						refreshListener.onRefresh();
					} else {
						onRefreshComplete();
					}
				}
			});
			break;
		}
	}

	// 箭头旋转动画
	private RotateAnimation rotate(float from, float to) {
		RotateAnimation anim = new RotateAnimation(from, to, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		anim.setDuration(500);
		anim.setFillAfter(true);
		return anim;
	}

	// 滑动中最后一项出现时自动加载更多
	private void checkLoadMore() {
		// Counts data rows only. With 1 header, 10 data rows and 1 footer, getCount is 12 and
		// dataCount is 10. The last data row is at position 10, so a load starts once the last
		// visible position reaches 12 - 1 - 1 = 10.
		int dataCount = getCount() - getHeaderViewsCount() - getFooterViewsCount();
		if (canLoadMore && autoLoadMore && !loadedThisScroll && state == NONE && dataCount > 0
				&& getLastVisiblePosition() >= getCount() - 1 - getFooterViewsCount()) {
			loadedThisScroll = true;
			startLoadMore();
		}
	}

	private void startLoadMore() {
		// With no listener the footer never shows progress, since loading is never set.
		if (loading || loadMoreListener == null) {
			return;
		}
		loading = true;
		updateFooter();
		// Posted like the refresh callback. If onLoadMoreComplete ran first, loading is false and
		// the listener is skipped.
		post(new Runnable() {
			@Override
			public void run() {
				if (loading) {
					loadMoreListener.onLoadMore();
				}
			}
		});
	}

	// 底部：加载中显示进度条；非自动加载时显示“点击加载更多”；否则隐藏
	private void updateFooter() {
		// A running load is checked first, so it shows progress even when loading is automatic or
		// canLoadMore has been turned off.
		if (loading) {
			footerView.setVisibility(View.VISIBLE);
			if (footerProgress != null) {
				footerProgress.setVisibility(View.VISIBLE);
			}
			if (footerTip != null) {
				footerTip.setText(loadingText);
			}
		} else if (canLoadMore && !autoLoadMore) {
			footerView.setVisibility(View.VISIBLE);
			if (footerProgress != null) {
				footerProgress.setVisibility(View.GONE);
			}
			if (footerTip != null) {
				footerTip.setText("点击加载更多");
			}
		} else {
			footerView.setVisibility(View.GONE);
		}
	}

	// 在底部布局中找第一个指定类型的控件
	private static View findViewOf(View v, Class<?> type) {
		// Searches depth-first, checking the view itself before its children, so the first match
		// in child order wins.
		if (type.isInstance(v)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) v;
			for (int i = 0; i < vg.getChildCount(); i++) {
				View found = findViewOf(vg.getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
