/*
 * Sizes a single child view to a percentage of this layout's area and centers it. The constructor
 * reads two percentages from layout attributes, clamping each to 0..100. onMeasure uses the height
 * percentage when the layout is taller than wide and the width percentage otherwise. onLayout then
 * centers the child using the size measured in onMeasure.
 */
package com.ixmevex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.ixmevex.wemxplayer.R;

public class DualWeightedLayout extends ViewGroup {

	private static final String TAG = "DualWeightedLayout";

	/** Reads the weights from the layout attributes. */
	public DualWeightedLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// An attribute that is not set reads as 100, so the child fills the layout; out-of-range
		// values are clamped, e.g. 150 becomes 100. Recycling in finally releases the array even
		// if a read throws.
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.DualWeightedLayout, 0, 0);
		// Custom attributes.
		try {
			mLandscapeWidthWeight = a.getInteger(
					R.styleable.DualWeightedLayout_landscape_layout_width_weight,
					100);
			if (mLandscapeWidthWeight < 0)
				mLandscapeWidthWeight = 0;
			if (mLandscapeWidthWeight > 100)
				mLandscapeWidthWeight = 100;

			mPortraitHeightWeight = a
					.getInteger(
							R.styleable.DualWeightedLayout_portrait_layout_height_weight,
							100);
			if (mPortraitHeightWeight < 0)
				mPortraitHeightWeight = 0;
			if (mPortraitHeightWeight > 100)
				mPortraitHeightWeight = 100;
		} finally {
			a.recycle();
		}

		return;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);

		int childWidth = width;
		int childHeight = height;
		// A square area counts as landscape. Example: 1080x1920 with portrait weight 60 gives a
		// 1080x1152 child.
		if (height > width) {
			// Portrait.
			childHeight = childHeight * mPortraitHeightWeight / 100;
		} else {
			// Landscape.
			childWidth = childWidth * mLandscapeWidthWeight / 100;
		}

		if (getChildCount() > 1) {
			throw new AssertionError("Child count have to be one.");
		}
		View child = getChildAt(0);
		child.measure(MeasureSpec.makeMeasureSpec(childWidth,
				MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(childHeight,
				MeasureSpec.EXACTLY));

		// DualWeighted always should occupy parent's dimension.
		setMeasuredDimension(width, height);
		return;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Should be same with the parent size (while measuring).
		int parentWidth = getMeasuredWidth();
		int parentHeight = getMeasuredHeight();
		if (getChildCount() > 1) {
			throw new AssertionError("Child count have to be one.");
		}
		View child = getChildAt(0);
		int width = child.getMeasuredWidth();
		int height = child.getMeasuredHeight();
		// Each side gets half the unused space, e.g. parent width 1920 and child width 1152 give
		// left 384 and right 1536.
		int cl = (parentWidth - width) / 2;
		int ct = (parentHeight - height) / 2;
		int cr = parentWidth - (parentWidth - width) / 2;
		int cb = parentHeight - (parentHeight - height) / 2;
		child.layout(cl, ct, cr, cb);
		return;
	}

	// Landscape width with 0 to 100 percent.
	private int mLandscapeWidthWeight = 100;
	// Portrait height with 0 to 100 percent.
	private int mPortraitHeightWeight = 100;

	/**
	 * No attributes are read here, so both weights keep their default of 100 and the child fills
	 * the layout.
	 */
	public DualWeightedLayout(Context context) {
		super(context);
	}
}
