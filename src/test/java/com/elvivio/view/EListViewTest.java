/*
 * Checks EListView's pull-to-refresh and load-more behaviour by dispatching synthetic touch
 * gestures on the main thread. setUp puts 30 items into a plain activity. The refresh listener
 * renames item 0, the load listener appends 10 items, and each calls its own completion method
 * while counters record how often it fired. drag() and touch() replay down-move-up sequences with
 * explicit timestamps. idle() advances the main looper so posted work and scrolling settle before
 * the asserts.
 */
package com.elvivio.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.example.yatransportandroidclient.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EListViewTest {

	private EListView list;
	private List<String> data = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	/**
	 * Callback counters; JUnit creates a new instance per test, so each test starts from 0.
	 */
	private int refreshed, loaded;

	@Before
	public void setUp() {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		list = new EListView(act, null);
		for (int i = 0; i < 30; i++) {
			data.add("货源" + i);
		}
		adapter = new ArrayAdapter<String>(act, android.R.layout.simple_list_item_1, data);
		list.setCanRefresh(true);
		list.setCanLoadMore(true);
		list.setAutoLoadMore(true);
		list.setAdapter(adapter);
		// 像TruckMakeRoadList一样设置自己的OnTouchListener
		list.setOnTouchListener((v, e) -> false);
		list.setOnRefreshListener(() -> {
			refreshed++;
			data.set(0, "刷新" + refreshed);
			adapter.notifyDataSetChanged();
			// Completion is called inside the callback, so the header is already collapsing when
			// control returns to the test.
			list.onRefreshComplete();
		});
		list.setOnLoadListener(() -> {
			loaded++;
			for (int i = 0; i < 10; i++) {
				data.add("更多" + i);
			}
			adapter.notifyDataSetChanged();
			// The footer is reset the same way, right after the 10 items are added.
			list.onLoadMoreComplete();
		});
		act.setContentView(list);
		idle();
	}

	@Test
	public void pullDownRefreshes() {
		TextView tips = list.findViewById(R.id.tips);
		// The pull starts at y=50 and moves in 30 px steps to 450, a 400 px pull, well past the
		// release threshold.
		long t = touch(MotionEvent.ACTION_DOWN, 50, SystemClock.uptimeMillis());
		for (int y = 80; y <= 450; y += 30) {
			t = touch(MotionEvent.ACTION_MOVE, y, t + 50);
		}
		assertEquals("松开可以刷新", tips.getText().toString());
		touch(MotionEvent.ACTION_UP, 450, t + 600);
		idle();
		assertEquals(1, refreshed);
		assertEquals("刷新1", data.get(0));
		assertEquals(0, loaded);
		// 刷新完成后头部收起
		assertEquals(View.GONE, list.findViewById(R.id.progress).getVisibility());
		// A negative top padding on the first child means the header is pushed back above the
		// list.
		assertTrue(list.getChildAt(0).getPaddingTop() < 0);
		list.onRefreshComplete(); // 随时调用都可以
		// A second full pull refreshes again, so completion reset the refresh state.
		drag(50, 450);
		assertEquals(2, refreshed);
	}

	@Test
	public void shortPullDoesNotRefresh() {
		// A 20 px pull stays below the refresh threshold.
		drag(50, 70);
		assertEquals(0, refreshed);
	}

	@Test
	public void scrollToLastItemLoadsMore() {
		// Jumping to item 10 without a touch must not load more; only a scroll gesture does.
		list.setSelection(10);
		idle();
		assertEquals(0, loaded); // 不滑动不加载
		// Each drag moves 300 px upward; two reach the end of the 30 items and fire one load.
		drag(400, 100);
		drag(400, 100);
		assertEquals(1, loaded);
		// 30 original items plus 10 appended.
		assertEquals(40, adapter.getCount());
		// 加载完成后再次滑到底部会再加载
		for (int i = 0; i < 6 && loaded < 2; i++) {
			drag(400, 100);
		}
		assertEquals(2, loaded);
		assertEquals(0, refreshed);
	}

	private void drag(int fromY, int toY) {
		long t = touch(MotionEvent.ACTION_DOWN, fromY, SystemClock.uptimeMillis());
		for (int i = 1; i <= 10; i++) {
			// Ten even steps 50 ms apart: from 400 to 100 each step is 30 px, so i=1 gives y=370.
			t = touch(MotionEvent.ACTION_MOVE, fromY + (toY - fromY) * i / 10, t + 50);
		}
		t = touch(MotionEvent.ACTION_MOVE, toY, t + 500); // 停住再松手，不产生惯性滑动
		touch(MotionEvent.ACTION_UP, toY, t + 10);
		idle();
	}

	private long touch(int action, int y, long time) {
		// Down time and event time are equal; x is fixed at 100 and meta state is 0.
		MotionEvent ev = MotionEvent.obtain(time, time, action, 100, y, 0);
		list.dispatchTouchEvent(ev);
		// obtain takes events from a pool, so each one is recycled after dispatch.
		ev.recycle();
		return time;
	}

	private void idle() {
		// Runs queued main-looper tasks while moving the clock forward 100 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}
}
