/*
 * ViewPager that decides, for each touch gesture, whether its parent may intercept events. Inside
 * another scrolling container, it keeps horizontal swipes between its own pages and hands off
 * vertical drags and swipes past either end.
 */
package com.dramedor.auto.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/* TouchedViewPager 增加了对冲突事件的解决
         *
         * 1.在action_down事件当中 告知父控件不要拦截事件 x和y事件获取
         * 2.在action_move事件中 当在竖直滑动的时候 交给父控件处理  如果是水平移动事件的话 进行逻辑的判断
         * */
public class TouchedViewPager extends ViewPager {
    private float downX;
    private float downY;

    public TouchedViewPager(Context context) {
        this(context, null);
    }

    public TouchedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // getAdapter() must already be set when the first touch arrives.
        int currentItem = getCurrentItem();
        int itemCount = getAdapter().getCount();

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = ev.getX();
                float moveY = ev.getY();

                // Only a mostly horizontal move can keep the gesture in the pager; a tie or a
                // mostly vertical move goes to the else branch and releases it to the parent.
                if (Math.abs(moveX - downX) > Math.abs(moveY - downY)) {

                    if (currentItem == itemCount - 1 && downX > moveX) {
                        //2.最后一个页面 向右滑动 不拦截
                        getParent().requestDisallowInterceptTouchEvent(false);
                    } else if (currentItem == 0 && downX < moveX) {
                        //1.第一个页面 向左移动 不拦截
                        getParent().requestDisallowInterceptTouchEvent(false);

                    } else {
                        //3.其他情况 均拦截
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }

                } else {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
        }
        // The flags only steer the parent's interception; the event itself is always dispatched
        // normally.
        return super.dispatchTouchEvent(ev);
    }
}
