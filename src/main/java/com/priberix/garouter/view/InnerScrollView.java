/*
 * A ScrollView that stops claiming a vertical drag once it is already at the edge the drag pushes
 * toward. onInterceptTouchEvent and onTouchEvent then return false, which lets an enclosing
 * scrollable view take over. Both handlers record the down point and compare each move against it.
 */
package com.priberix.garouter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class InnerScrollView
		extends ScrollView
{
	private float	fDownY;

	public InnerScrollView(Context context)
	{
		super(context);
	}

	public InnerScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
		{
			fDownY = ev.getY();
		}
		else if (ev.getAction() == MotionEvent.ACTION_MOVE)
		{
			// A finger moving up scrolls the content down, so this edge check is at the bottom. A
			// finger moving down is checked at the top.
			if (ev.getY() < fDownY && isBottom())
			{
				// 去掉scrollView的滑动事件
				return false;
			}
			else if (ev.getY() > fDownY && isTop())
			{
				// 去掉scrollView的滑动事件
				return false;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
		{
			fDownY = ev.getY();
		}
		else if (ev.getAction() == MotionEvent.ACTION_MOVE)
		{
			if (ev.getY() < fDownY && isBottom())
			{
				// 去掉scrollView的滑动事件
				return false;
			}
			else if (ev.getY() > fDownY && isTop())
			{
				// 去掉scrollView的滑动事件
				return false;
			}
		}
		return super.onTouchEvent(ev);
	}
	
	/**
	 * 判断是否到达底部
	 */
	public boolean isBottom()
	{
		// The bottom is reached when the last child's bottom equals the visible height plus the
		// scroll position.
		int iChildHeight = getChildAt(getChildCount() - 1).getBottom();
		int iScrollHeight = getHeight() + getScrollY();
		return (iChildHeight - iScrollHeight == 0) ? true : false;
	}
	
	/**
	 * 判断是否到达顶部
	 */
	public boolean isTop()
	{
		return (getScrollY() == 0) ? true : false;
	}
}
