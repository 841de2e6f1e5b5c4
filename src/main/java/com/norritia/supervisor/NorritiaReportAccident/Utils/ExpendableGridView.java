/*
 * A GridView that, when its expanded flag is set, measures itself to the full height of all its
 * rows instead of a bounded height. This lets it sit inside a scrolling parent. With the flag off
 * it measures exactly like a GridView. setExpanded only stores the flag, which takes effect at the
 * next measure pass.
 */
package com.norritia.supervisor.NorritiaReportAccident.Utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

public class ExpendableGridView extends GridView {
	
	boolean expanded = false;

	public ExpendableGridView(Context context) {
		super(context);
	}
	
	public ExpendableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ExpendableGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public boolean isExpanded()
	{
		return expanded;
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		if (isExpanded())
		{
			// Calculate entire height by providing a very large height hint.
			// View.MEASURED_SIZE_MASK represents the largest height possible.
			int expandSpec = MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK,
					MeasureSpec.AT_MOST);
			super.onMeasure(widthMeasureSpec, expandSpec);
			// Writing the measured height into the layout params makes later layout passes keep
			// allotting the full content height.
			ViewGroup.LayoutParams params = getLayoutParams();
			params.height = getMeasuredHeight();
		}
		else
		{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
	public void setExpanded(boolean expanded)
	{
		this.expanded = expanded;
	}

}
