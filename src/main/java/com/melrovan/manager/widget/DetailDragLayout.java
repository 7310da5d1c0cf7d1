/*
 * Stacks two child views vertically, the first filling the view and the second one full height
 * below it, and lets a vertical drag or fling switch between them. onInterceptTouchEvent claims a
 * gesture only when ViewDragHelper would intercept it and YScrollDetector sees a mostly vertical
 * scroll. While a child is dragged, onViewPosChanged keeps the other child exactly viewHeight
 * away. On release, animTopOrBottom picks the resting position, reports the target page to the
 * layout switch interface and starts a settle that computeScroll keeps running. onLayout uses the
 * initial stacked positions until the first ACTION_DOWN sets hasLayouted, and from then on keeps
 * the dragged positions.
 */
package com.melrovan.manager.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.melrovan.manager.activity.GoodsDetailActivity;

@SuppressLint("NewApi")
public class DetailDragLayout extends ViewGroup {

	/**
	 * Release speed in pixels per second, as ViewDragHelper reports it, above which a fling
	 * switches page whatever the distance.
	 */
	private final static int VEL_THRESHOLD = 100;
	/**
	 * Drag distance in pixels that switches page on release even without a fast fling.
	 */
	private final static int DISTANCE_THRESHOLD = 100;

	private final ViewDragHelper mDragHelper;
	private View frameView1, frameView2;
	private int viewHeight;
	private boolean allowDrag = true;
	/**
	 * Set on the first ACTION_DOWN; from then on onLayout keeps the children's current tops
	 * instead of resetting them.
	 */
	private boolean hasLayouted = false;

	/**
	 * Top of the first child when the gesture began: 0 if the first page was showing, -viewHeight
	 * if the second was.
	 */
	private int downTop1;
	private GestureDetectorCompat gestureDetector;

	private GoodsDetailActivity.LayoutSwitchInterface layoutSwitchIntf;

	public DetailDragLayout(Context context) {
		this(context, null);
	}

	public DetailDragLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DetailDragLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// A sensitivity of 10 divides the helper's touch slop by 10, so a drag is detected after
		// very little movement.
		mDragHelper = ViewDragHelper.create(this, 10.0f,
				new DragHelperCallback());
		mDragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_BOTTOM);
		gestureDetector = new GestureDetectorCompat(context,
				new YScrollDetector());
	}

	/**
	 * 布局加载完成后，取出上下两个内容界面
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Exactly two children are expected: the upper and the lower page.
		frameView1 = getChildAt(0);
		frameView2 = getChildAt(1);
	}

	/**
	 * 继续执行平滑滑动动画
	 */
	@Override
	public void computeScroll() {
		// continueSettling returns true while the slide is still moving, so another frame is
		// requested until it ends.
		if (mDragHelper.continueSettling(true)) {
			ViewCompat.postInvalidateOnAnimation(this);
		}

	}

	private void onViewPosChanged(int index, int top) {
		if (index == 1) {
			// Puts the second child right below the first. Example: viewHeight 1000, first top
			// -300, second top 1000, so delta is -300 and the second moves to 700.
			int delta = frameView1.getTop() + viewHeight - frameView2.getTop();
			frameView2.offsetTopAndBottom(delta);
		} else if (index == 2) {
			// Puts the first child right above the second. Example: viewHeight 1000, second top
			// 200, first top 0, so delta is -800 and the first moves to -800.
			int delta = -viewHeight + frameView2.getTop() - frameView1.getTop();
			frameView1.offsetTopAndBottom(delta);
		}
		invalidate();
	}

	private void animTopOrBottom(View capturedView, float vel) {
		int finalTop = 0;

		if (capturedView == frameView1) {
			// From the first page, an upward fling or an upward drag of more than 100 px moves it
			// fully off the top. Otherwise finalTop stays 0 and it snaps back.
			if (vel < -VEL_THRESHOLD
					|| (downTop1 == 0 && frameView1.getTop() < -DISTANCE_THRESHOLD)) {
				finalTop = -viewHeight;
				if (layoutSwitchIntf != null) {
					layoutSwitchIntf.onPageSwitch(1);
				}
			}
		} else {
			// From the second page, a downward fling or a downward drag of more than 100 px pushes
			// it back down to viewHeight, which shows the first page again. Otherwise it returns
			// to 0.
			if ((vel > VEL_THRESHOLD)
					|| (downTop1 == -viewHeight && capturedView.getTop() > DISTANCE_THRESHOLD)) {
				finalTop = viewHeight;
				if (layoutSwitchIntf != null) {
					layoutSwitchIntf.onPageSwitch(0);
				}
			}
		}

		// smoothSlideViewTo returns true when movement is needed; computeScroll then drives the
		// rest of the slide.
		if (mDragHelper.smoothSlideViewTo(capturedView, 0, finalTop)) {
			ViewCompat.postInvalidateOnAnimation(DetailDragLayout.this);
		}
	}

	/** 外部强制切换显示界面方法 */
	public void forceAnimToShow(int page) {
		// Only the first child is moved: to 0 for page 0 and to -viewHeight for any other value.
		// The settle callbacks drag the second child along with it, and no page-switch notice is
		// sent.
		int finalTop = 0;
		if (page != 0) {
			finalTop = -viewHeight;
		}
		if (mDragHelper
				.smoothSlideViewTo(frameView1, 0, finalTop)) {
			ViewCompat.postInvalidateOnAnimation(DetailDragLayout.this);
		}
	}

	// 获取当前显示的是第几个内容界面
	public int getCurrentDisplayIndex() {
		// Any position other than exactly 0, including mid-slide, counts as the second page.
		if (frameView1.getTop() == 0) {
			return 0;
		}
		return 1;
	}

	/**
	 * 第一个被回调，事件分发的第一执行
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!allowDrag) {
			return false;
		}

		// The first child is partly on screen, as during a slide, so gestures are left to the
		// children until it rests at 0 or -viewHeight.
		if (frameView1.getBottom() > 0 && frameView1.getTop() < 0) {
			return false;
		}

		// Fed every event so the detector can follow the whole gesture; true only for a mostly
		// vertical scroll.
		boolean isVerticalScroll = gestureDetector.onTouchEvent(ev);
		boolean shouldIntercept = false;
		try {
			// An exception is printed and treated as "do not intercept".
			shouldIntercept = mDragHelper.shouldInterceptTouchEvent(ev);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			hasLayouted = true;
			// The down event is passed to the helper here so it has the gesture's start when
			// onTouchEvent later takes over. downTop1 records where the gesture began for
			// animTopOrBottom.
			mDragHelper.processTouchEvent(ev);
			downTop1 = frameView1.getTop();
			
		}
		// Both conditions are needed, so horizontal scrolls and small movements still reach the
		// children.
		return shouldIntercept && isVerticalScroll;
	}

	/**
	 * 实现拖拽效果，消费该事件(super不消费)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mDragHelper.processTouchEvent(event);
		// Returning true keeps the rest of the gesture coming to this view.
		return true;
	}

	/**
	 * 重写onLayout方法，layout起来
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Children are placed in this layout's own coordinates.
		int left = 0;
		if (!hasLayouted) { // before the first touch
			// Both children get full size at the top, and the second is then pushed one measured
			// height down. viewHeight is only set in this branch.
			frameView1.layout(left, 0, r - l, b - t);
			frameView2.layout(left, 0, r - l, b - t);
			viewHeight = frameView1.getMeasuredHeight();
			frameView2.offsetTopAndBottom(viewHeight);
		} else {
			// The children keep their dragged tops and bottoms, and only the width follows the new
			// bounds.
			frameView1.layout(left, frameView1.getTop(), r - l,
					frameView1.getBottom());
			frameView2.layout(left, frameView2.getTop(), r - l,
					frameView2.getBottom());
		}
	}

	/**
	 * 给定布局的父类，定义子类的宽高
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Children are measured with this view's own specs, so each can be as large as the layout.
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);// 获取设置的宽度或高度
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(resolveSizeAndState(widthSize, widthMeasureSpec,
				0), resolveSizeAndState(heightSize, heightMeasureSpec, 0));
	}

	private class DragHelperCallback extends ViewDragHelper.Callback {

		/**
		 * 决定哪个View可以被拖动，比如你有5个View，只有三个可以被拖动，则在该方法块决定
		 */
		@Override
		public boolean tryCaptureView(View child, int pointerId) {
			// Either child may be captured.
			return true;
		}

		/**
		 * 拖动过程回调，联动另一个内容界面
		 */
		@Override
		public void onViewPositionChanged(View changedView, int left, int top,
				int dx, int dy) {
			int index = changedView == frameView2 ? 2 : 1;
			onViewPosChanged(index, top);
		}

		/**
		 * 释放View，松开过程回调，比如根据滑动速度释放恢复状态
		 */
		@Override
		public void onViewReleased(View releasedChild, float xvel, float yvel) {
			animTopOrBottom(releasedChild, yvel);
		}

		/**
		 * 限制位置，控制在规定的上下边界
		 */
		@Override
		public int clampViewPositionVertical(View child, int top, int dy) {
			// The first child may not go below 0, and the second may not go above 0.
			int toChangeTop = top;
			if (child == frameView1) {
				if (top > 0) {
					toChangeTop = 0;
				}
			} else if (child == frameView2) {
				if (top < 0) {
					toChangeTop = 0;
				}
			}
			// The child moves only 70% of the requested step. Example: top 0 with a request of
			// -100 gives -70. The float-to-int cast truncates toward zero.
			int realTop = (int) (child.getTop() + (toChangeTop - child.getTop()) * 0.7f);
			return realTop;
		}

		@Override
		public int getViewVerticalDragRange(View child) {
			// A positive range tells the helper that children can be dragged vertically when it
			// checks the touch slop.
			return 1;
		}
	}

	@SuppressWarnings("deprecation")
	public static int resolveSizeAndState(int size, int measureSpec,
			int childMeasuredState) {
		int result = size;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		// Example: with AT_MOST 800 and size 1000 the result is 800 flagged TOO_SMALL, and EXACTLY
		// always returns the spec size. In onMeasure, size equals the spec size, so no flag is
		// set.
		switch (specMode) {
		case MeasureSpec.UNSPECIFIED:
			result = size;
			break;
		case MeasureSpec.AT_MOST:
			if (specSize < size) {
				result = specSize | MEASURED_STATE_TOO_SMALL;
			} else {
				result = size;
			}
			break;
		case MeasureSpec.EXACTLY:
			result = specSize;
			break;
		}
		// Only the measured-state bits of the child state are merged into the result.
		return result | (childMeasuredState & MEASURED_STATE_MASK);
	}

	public void setAllowDrag(boolean allowDrag) {
		this.allowDrag = allowDrag;
	}

	class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			// Called for each scroll step: true when the vertical step is larger than the
			// horizontal one and more than 4 px.
			return (Math.abs(distanceY) > Math.abs(distanceX))
					&& (Math.abs(distanceY) > 4);
		}
	}

	public boolean isShowingFirst() {
		return frameView1.getTop() == 0;
	}

	public GoodsDetailActivity.LayoutSwitchInterface getLayoutSwitchIntf() {
		return layoutSwitchIntf;
	}

	/**
	 * Can be null; animTopOrBottom checks before calling it.
	 */
	public void setLayoutSwitchIntf(GoodsDetailActivity.LayoutSwitchInterface layoutSwitchIntf) {
		this.layoutSwitchIntf = layoutSwitchIntf;
	}

}
