/*
 * Adds pull-to-refresh to a ListView through a header row that starts hidden with negative top
 * padding and is revealed as the user drags down from the top. The touch listener arms a drag on
 * ACTION_DOWN only when row 0 is visible. onMove turns the drag distance into header padding and
 * moves state between NONE, PULL and RELEASE, and ACTION_UP turns RELEASE into REFRESH.
 * refreshViewByState redraws the arrow, tip text and progress bar for the current state; in
 * REFRESH it asks the fragment to reload and posts clearRunable to reset. state, isFlag, startY
 * and bkflag are shared by the listener, onMove, refreshViewByState and clearRunable.
 */
package com.landerex.pack;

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

import com.example.yatransportandroidclient.R;
import com.elvivio.reg.TruckSearGoodsFragment;

public class RefreshListView {

    final int NONE = 0;
    final int PULL = 1;
    final int RELEASE = 2;
    final int REFRESH = 3;
    final int SOLID=4;

    private View header;
    private ProgressBar progress;
    /**
     * Natural header height, measured once in initView; its negative hides the header, and
     * headerHeight + 30 is the drag distance that switches to RELEASE.
     */
    private int headerHeight;
    /**
     * Y of the ACTION_DOWN that armed the drag; onMove measures drag distance from it.
     */
    int startY;
    /**
     * True only while a drag that began with row 0 visible may drive the header; onMove ignores
     * moves while it is false.
     */
    boolean isFlag;
    /**
     * One of NONE, PULL, RELEASE or REFRESH, read and changed by the touch listener, onMove,
     * refreshViewByState and clearRunable.
     */
    int state;
    private int firstVisibleItemS;//第一个可见的item
    private int scrollStateS;
    private TruckSearGoodsFragment tsgf;//刷新数据页面的Fragment
    private ListView listview;//刷新的listview
    private boolean bkflag = false;//用于确定是否刷新完毕的返回值


    //定义处理请求数据完成以后，框隐藏的时间
    private Handler clearPrograssHand= new Handler();//跟请求完数据进行回复后将进度条和头部文件进行隐藏

    //统一运行内容
    private Runnable clearRunable = new Runnable() {
        @Override
        public void run() {
            // Only a true result from refreshListViewData collapses the header and hides the
            // progress bar; when it is false they stay as REFRESH left them.
            if(bkflag){
                topPadding(-headerHeight);
                progress.setVisibility(View.GONE);
                bkflag=false;
                System.out.println("bkflag1:"+bkflag);
            }
            System.out.println("bkflag2:"+bkflag);
            // State and isFlag are reset either way, so the next drag starts again from NONE.
            state = NONE;
            isFlag = false;
        }
    };

    /**
     * ListView的构造函数 传入ListView 和 LayoutInflater 和Fragment
     *
     * @param listview
     * @param inflater
     */
    public RefreshListView(ListView listview, LayoutInflater inflater,TruckSearGoodsFragment tsgf) {
        this.listview = listview;
        this.tsgf=tsgf;
        // initView needs listview already set, since it adds the header and the touch listener to
        // it.
        initView(inflater);
    }

    // 初始化,为ListView增加HeadView
    private void initView(LayoutInflater inflater) {
        this.header = inflater.inflate(R.layout.header_layout, null);
        // The header has no parent yet, so it is measured by hand to get a usable height before it
        // is hidden.
        measureView(header);
        headerHeight = header.getMeasuredHeight();
        // A top padding of -headerHeight leaves the header with no visible height, so the list
        // first looks unchanged.
        topPadding(-headerHeight);
        this.listview.addHeaderView(header);
        //点击事件监听
        this.listview.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 当屏幕的第一个item可见时在记录按下时的Y值
                        firstVisibleItemS = listview.getFirstVisiblePosition();
                        isFlag = false;
                        // A drag is only armed when the list is at its very top; otherwise isFlag
                        // stays false and moves are ignored.
                        if (firstVisibleItemS == 0) {
                            isFlag = true;
                            startY = (int) event.getY();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        onMove(event);
                        break;
                    case MotionEvent.ACTION_UP:
                        // Releasing in RELEASE starts a refresh and releasing in PULL snaps the
                        // header back; in NONE or REFRESH a release changes nothing.
                        if (state == RELEASE) {
                            state = REFRESH;
                            refreshViewByState();
                        } else if (state == PULL) {
                            state = NONE;
                            isFlag = false;
                            refreshViewByState();
                        }

                        break;
                }
                // Returning false leaves the event unconsumed, so the ListView still scrolls and
                // handles clicks.
                return false;
            }
        });

    }

    // 通知父布局，占用的宽，高；
    private void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // A zero parent spec is UNSPECIFIED with size 0, so no parent width limits the header.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        // A fixed positive layout height is measured exactly; MATCH_PARENT and WRAP_CONTENT are
        // negative, so they fall to UNSPECIFIED and the header reports its natural content height.
        if (lpHeight > 0) {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight, View.MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    // 设置header的paddingTop的值
    private void topPadding(int topPadding) {
        // Only the top padding changes; the other three sides keep their current values.
        header.setPadding(header.getPaddingLeft(), topPadding, header.getPaddingRight(), header.getPaddingBottom());
        header.invalidate();
    }

    /**
     * 移动时调用该方法判断状态
     */
    private void onMove(MotionEvent ev) {
        if (!isFlag) {
            return;
        }

        int tempY = (int) ev.getY();

        // Positive when the finger has moved down since ACTION_DOWN.
        int space = tempY - startY;

        // Padding that makes the header follow the finger: with headerHeight 80 and a 50 px drag
        // it is -30, leaving 50 px of header visible.
        int topSpace = space - headerHeight;

        switch (state) {
            case NONE:
                // 当向下滑动是进行刷新，否则不管。
                if (space > 0) {
                    // The first downward move only switches to PULL; the padding starts following
                    // the finger from the next move.
                    state = PULL;
                    refreshViewByState();
                }
                break;
            case PULL:
                topPadding(topSpace);
                //当滑动的距离超过头部文件的高度的时候改为松开可刷新
                if (space > headerHeight + 30) {
                    // Example with headerHeight 80: in PULL a drag of 111 px or more flips to
                    // RELEASE, in RELEASE a drag below 110 px flips back to PULL, and exactly 110
                    // keeps either state.
                    state = RELEASE;
                    refreshViewByState();
                }
                break;
            case RELEASE:
                topPadding(topSpace);
                //只要头在允许显示的范围内还是可以滚动的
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
     * 根据状态改变界面
     */
    private void refreshViewByState() {
        //刷新参数的定义  箭头刷新方式 文字刷新方式 滚动进度条  其中ID是在header_layout.xml中的
        final TextView tip = (TextView) header.findViewById(R.id.tips);
        final ImageView arrow = (ImageView) header.findViewById(R.id.arrow);
        // Kept in the field because clearRunable later hides this same progress bar.
        progress = (ProgressBar) header.findViewById(R.id.progress);

        //箭头刷新方式-->顺时针旋转180度刷新
        final RotateAnimation anim = new RotateAnimation(0, 180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        //动画刷新时间
        anim.setDuration(500);
        // fillAfter keeps the arrow at its end angle after the 500 ms turn instead of letting it
        // jump back.
        anim.setFillAfter(true);
        //箭头刷新方式-->从180度旋转回0度
        final RotateAnimation animReverse = new RotateAnimation(180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        //动画刷新时间
        animReverse.setDuration(500);
        animReverse.setFillAfter(true);

        switch (state) {
            //刚进页面的后的状况
            case NONE:
                arrow.clearAnimation();
                topPadding(-headerHeight);
                progress.setVisibility(View.GONE);
                break;
            // 下拉可以刷新时
            case PULL:
                arrow.setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);
                tip.setText("下拉可以刷新");
                arrow.clearAnimation();
                // The 180 to 0 turn points the arrow back when the drag drops below the threshold.
                arrow.setAnimation(animReverse);
                break;
            //下拉至超过头部文件的高度的时候
            case RELEASE:
                arrow.setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);
                tip.setText("松开可以刷新");
                arrow.clearAnimation();
                arrow.setAnimation(anim);
                break;
            //松开手指，开始进行刷新
            case REFRESH:
                // A fixed 50 px top padding keeps the header in view during loading, whatever the
                // drag distance was.
                topPadding(50);
                arrow.setVisibility(View.GONE);
                progress.setVisibility(View.VISIBLE);
                tip.setText("正在刷新...");
                bkflag = tsgf.refreshListViewData();//刷新数据
                arrow.clearAnimation();
                // post queues clearRunable behind the current touch event, so it runs only after
                // refreshListViewData has returned and bkflag holds its result.
                clearPrograssHand.post(clearRunable);//清除进度条
                break;
        }
    }

    /**
     * 刷新数据要调用的方法
     */
    private void refreshComplete() {
        // Same reset as releasing during PULL: state NONE, drag disarmed, header hidden again.
        state = NONE;
        isFlag = false;
        refreshViewByState();
    }

}
