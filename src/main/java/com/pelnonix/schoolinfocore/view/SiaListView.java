/*
 * A ListView that handles its own item clicks and plays a click animation before passing each
 * click on to the listener that callers set. It registers itself with
 * super.setOnItemClickListener, and its overridden setter only stores the listener it forwards to.
 * It also caps vertical overscroll at a density-scaled distance, shows a visible selector only
 * when a hardware keyboard is present, and posts scroll-start and scroll-end events on Bus.
 */
package com.pelnonix.schoolinfocore.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.animation.AnimationHelper;
import com.pelnonix.schoolinfocore.event.SiaListViewScrollEndedEvent;
import com.pelnonix.schoolinfocore.event.SiaListViewScrollStartedEvent;
import com.pelnonix.schoolinfocore.service.Bus;
import com.pelnonix.schoolinfocore.util.Utils;

public class SiaListView extends ListView implements AdapterView.OnItemClickListener{

	/**
	 * Given in dp and multiplied by the screen density in init; for example, density 2 gives
	 * 400px.
	 */
	private static final int MAX_Y_OVERSCROLL_DISTANCE = 200;

	private AdapterView.OnItemClickListener itemClickListener;
	private int mMaxYOverscrollDistance;

	private boolean clickAnimation = true;

	public SiaListView(Context context) {
		super(context);
		// The super call is needed because the overridden setter only stores the listener instead
		// of registering it.
		super.setOnItemClickListener(this);
		init(context);
	}

	public SiaListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnItemClickListener(this);
		init(context);
	}

	public SiaListView(Context context, AttributeSet attrs, int defStyle) {
		// Passes R.style.SiaListView as the default style resource through the four-argument
		// constructor.
		super(context, attrs, defStyle, R.style.SiaListView);
		super.setOnItemClickListener(this);
        init(context);
	}

	public void setClickAnimation(boolean clickAnimation) {
		this.clickAnimation = clickAnimation;
	}

	@Override
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		itemClickListener = listener;
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		if (!clickAnimation) {
			if (itemClickListener != null) {
				itemClickListener.onItemClick(parent, view, position, id);
			}
			return;
		}
		// The stored listener is called from the animation callback with the arguments captured
		// here, and it is looked up when the callback runs, so a listener cleared in the meantime
		// is skipped.
		AnimationHelper.animateClick(view, () -> {
			if (itemClickListener != null) {
				itemClickListener.onItemClick(parent, view, position, id);
			}
		});
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// An IndexOutOfBoundsException during child drawing is printed and ignored, so the draw
		// pass does not throw.
		try {
			super.dispatchDraw(canvas);
		} catch (IndexOutOfBoundsException ex) {
			ex.printStackTrace();
		}
	}

	private void init(Context context) {
		if (Utils.isHardwareKeyboard(context)) {
			setSelector(new ColorDrawable(Color.parseColor("#507c7c7c")));
		} else {
			setSelector(android.R.color.transparent);
		}

		// Lets views inside list rows take focus.
		setItemsCanFocus(true);
		// get the density of the screen and do some maths with it on the max overscroll distance
		// variable so that you get similar behaviors no matter what the screen size
		final DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
		final float density = metrics.density;

		mMaxYOverscrollDistance = (int) (density * MAX_Y_OVERSCROLL_DISTANCE);
		// A touch scroll posts the started event and the idle state posts the ended event; a fling
		// posts nothing. A later setOnScrollListener call replaces this listener.
		setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
					case SCROLL_STATE_TOUCH_SCROLL:
						Bus.post(new SiaListViewScrollStartedEvent());
						break;
					case SCROLL_STATE_IDLE:
						Bus.post(new SiaListViewScrollEndedEvent());
						break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
	}

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		// Ignores the maxOverScrollY the caller passed and uses the density-scaled cap instead.
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, mMaxYOverscrollDistance, isTouchEvent);
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Clears only the stored listener; the list stays registered as its own click listener.
		setOnItemClickListener(null);
	}
}
