/*
 * Adds pull-to-refresh to a ListView. A header view is inflated, measured and hidden with a
 * negative top padding equal to its height, and a touch listener follows drags that start at the
 * top of the list. A drag moves state from NONE to PULL and then, past the threshold, to RELEASE;
 * lifting the finger in RELEASE enters REFRESH, which calls the owning activity's
 * refreshListViewData and posts clearRunable to collapse the header again. refreshViewByState
 * redraws the arrow, tip text and progress bar for each state.
 */
package com.renlebex.pack;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.yatransportandroidclient.GoodsRealTimeSendActivity;
import com.example.yatransportandroidclient.R;

public class GownRealtimeGRefresh {

	int startY;
	// 下拉刷新的状态
	final int NONE = 0, PULL = 1, RELEASE = 2, REFRESH = 3, SOLID = 4;
	/**
	 * Holds refreshListViewData's return value; clearRunable hides the progress bar and resets
	 * padding itself only when it is true.
	 */
	private boolean bkflag = false;
	/**
	 * True only for a gesture that began with the first item visible; onMove ignores moves
	 * otherwise.
	 */
	boolean isFlag;

	int state;

	private View header;

	private int headerHeight;

	private ListView listview;
	
	private ProgressBar progress;
	//获取listview的firstitem和scrollstate
	private int firstVisibleItemS, scrollStateS;

	private GoodsRealTimeSendActivity grta;
	
	/**
	 * A plain Handler() binds to the looper of the thread that constructs this object.
	 */
	private Handler clearPrograssHand = new Handler();
	
	/**
	 * Posted after each refresh. It always ends in state NONE and calls refreshViewByState, which
	 * collapses the header whether or not the refresh succeeded.
	 */
	private Runnable clearRunable = new Runnable() {

		@Override
		public void run() {
			if(bkflag){
				topPadding(-headerHeight);//刷新加载数据后，隐藏headerview
				progress.setVisibility(View.GONE);
				bkflag = false;
				System.out.println("bkflag1:"+bkflag);
			}
			System.out.println("bkflag2:"+bkflag);
			state = NONE;
			isFlag = false;
			refreshViewByState();//刷新未成功时也收起headerview
		}
	};

	public GownRealtimeGRefresh(ListView listview, LayoutInflater inflater, GoodsRealTimeSendActivity grta) {
		this.listview = listview;
		this.grta=grta;
		initView(inflater);
	}

	private void initView(LayoutInflater inflater) {
		header = inflater.inflate(R.layout.header_layout, null);
		
		// The header is not attached yet, so it must be measured by hand for getMeasuredHeight to
		// return its real height.
		measureView(header);
		
		headerHeight = header.getMeasuredHeight();
		
		// Padding equal to minus the height moves the header fully out of view; for example, an
		// 80px header gets -80.
		topPadding(-headerHeight);
		listview.addHeaderView(header);
		listview.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (firstVisibleItemS == 0) {//最上面一条可见数据必须为第一条
						isFlag = true;
						startY = (int) event.getY();//获取按下点y坐标
					}
					break;
				case MotionEvent.ACTION_UP:
					if (state == RELEASE) {
						state = REFRESH;
						refreshViewByState();
					} else if (state == PULL) {
						state = NONE;
						isFlag = false;
						refreshViewByState();
					}
					break;
				case MotionEvent.ACTION_MOVE:
					onMove(event);
					break;
				}
				// Returning false lets the ListView handle the same events, so normal scrolling
				// still works.
				return false;
			}
		});
	}

	private void measureView(View header) {
		ViewGroup.LayoutParams lp = header.getLayoutParams();
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int width = ViewGroup.getChildMeasureSpec(0, 0, lp.width);
		int height;
		int tempHeight = lp.height;
		// A fixed positive height is measured exactly; otherwise the header is measured
		// unconstrained so it reports its natural height.
		if (tempHeight > 0) {
			height = View.MeasureSpec.makeMeasureSpec(tempHeight,
					View.MeasureSpec.EXACTLY);
		} else {
			height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		}
		header.measure(width, height);
	}

	private void topPadding(int topPadding) {
		header.setPadding(header.getPaddingLeft(), topPadding, header.getPaddingRight(), header.getPaddingBottom());
		header.invalidate();
	}

	/**
	 * 下拉状态
	 * 
	 * @param event
	 */
	private void onMove(MotionEvent event) {
		if (!isFlag) {
			return;
		}
		int tempY = (int) event.getY();
		//手指按下的点到手指移动到的点的滑动距离
		int space = tempY - startY;
		//间距减去头view的高度
		int topPadding = space - headerHeight;
		switch (state) {
		case NONE:
			// Any downward movement enters PULL; the padding starts following the finger on the
			// next move.
			if (space > 0) {
				state = PULL;
				refreshViewByState();
			}
			break;
		case PULL:
			// topPadding is the drag distance minus the header height: with an 80px header, a 50px
			// drag gives -30, showing 50px of it. Dragging past 110px, the height plus 30, enters
			// RELEASE.
			topPadding(topPadding);
			if (space > headerHeight + 30) {
				state = RELEASE;
				refreshViewByState();
			}
			break;
		case RELEASE:
			topPadding(topPadding);
			// Moving back inside the 30px margin returns to PULL.
			if (space < headerHeight + 30) {
				state = PULL;
				refreshViewByState();
			} else if (space <= 0) {
				state = NONE;
				isFlag = false;
				refreshViewByState();
			}
			break;
		}
	}

	/**
	 * 根据当前状态，改变界面显示
	 */
	private void refreshViewByState() {
		TextView tip = (TextView) header.findViewById(R.id.tips);
		ImageView arrow = (ImageView) header.findViewById(R.id.arrow);
		// The progress field is set here, so clearRunable depends on this method having run first;
		// the REFRESH case runs it before posting.
		progress = (ProgressBar) header.findViewById(R.id.progress);
		// anim turns the arrow to 180 degrees for RELEASE and anim1 turns it back for PULL;
		// setFillAfter keeps the final angle.
		RotateAnimation anim = new RotateAnimation(0, 180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		anim.setDuration(500);
		anim.setFillAfter(true);
		RotateAnimation anim1 = new RotateAnimation(180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		anim1.setDuration(500);
		anim1.setFillAfter(true);
		switch (state) {
		case NONE:
			arrow.clearAnimation();
			topPadding(-headerHeight);
			progress.setVisibility(View.GONE);
			break;
		case PULL:
			arrow.setVisibility(View.VISIBLE);
			progress.setVisibility(View.GONE);
			tip.setText("下拉可以刷新");
			arrow.clearAnimation();
			arrow.setAnimation(anim1);
			break;
		case RELEASE:
			arrow.setVisibility(View.VISIBLE);
			progress.setVisibility(View.GONE);
			tip.setText("松开可以刷新");
			arrow.clearAnimation();
			arrow.setAnimation(anim);
			break;
		case REFRESH:
			// A fixed padding of 50 keeps the header on screen while the progress bar shows.
			topPadding(50);
			arrow.setVisibility(View.GONE);
			progress.setVisibility(View.VISIBLE);
			tip.setText("正在刷新...");
			// The refresh runs on this thread, and clearRunable is posted after it, so the header
			// collapses on a later pass of the message loop.
			bkflag = grta.refreshListViewData();
			arrow.clearAnimation();
			clearPrograssHand.post(clearRunable);
			break;
		}
	}

	/**
	 * Resets the gesture state without changing the header display.
	 */
	private void refreshComplete() {
		state = NONE;
		isFlag = false;
	}
	
	
}
