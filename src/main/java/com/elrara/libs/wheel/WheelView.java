/*
 * A touch-driven column view. Drags call moveBy directly, while flings and the final settling run
 * a Scroller that a main-thread Handler steps every FRAME_DELAY ms, and each step feeds its Y
 * delta into moveBy. The shared state is _currentItem plus _offset: moveBy keeps the offset within
 * half an item, and onDraw reads both. stopScrolling cancels the pending step and zeroes the
 * offset, and setAdapter, setCurrentItem, settling and detaching rely on it.
 */
package com.elrara.libs.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

/**
 * A single-column wheel: the items of a WheelAdapter in a vertical column, with the current item
 * in the middle between two lines, in a darker and larger font. Dragging moves the column; the
 * item nearest the middle becomes current as it passes. On release the wheel flings if it was
 * thrown, then settles so that the current item sits exactly in the middle. A cyclic wheel wraps
 * from the last item to the first and back; a non-cyclic one stops at both ends.
 */
public class WheelView extends View {

	/** Items shown at once; the current one is in the middle. */
	private static final int VISIBLE_ITEMS = 5;
	/**
	 * Converted once to px in init; every offset, bound and step then works in those px.
	 */
	private static final float ITEM_HEIGHT_DP = 40;
	private static final float TEXT_SIZE_SP = 17;
	private static final float CURRENT_TEXT_SIZE_SP = 19;
	private static final int TEXT_COLOR = 0xFF999999;
	private static final int CURRENT_TEXT_COLOR = 0xFF333333;
	private static final int LINE_COLOR = 0xFFDDDDDD;

	/** Time between two animation steps, and how long the final settling takes. */
	private static final int FRAME_DELAY = 16;
	private static final int SETTLE_DURATION = 200;

	private WheelAdapter _adapter;
	private int _currentItem = 0;
	/**
	 * Read on every move, step and draw, so a change takes effect from the next one.
	 */
	private boolean _cyclic = false;
	/** How far (px) the column is moved down from the rest position; within half an item. */
	private int _offset = 0;

	private int _itemHeight;
	private Paint _textPaint;
	private Paint _currentTextPaint;
	private Paint _linePaint;

	private float _lastTouchY;
	private VelocityTracker _velocityTracker;
	private int _minFlingVelocity;
	private int _maxFlingVelocity;

	private Scroller _scroller;
	/**
	 * The Y the scroller reported at the previous step. Each fling or settle starts its scroller
	 * at 0, so a step's movement is the difference from this value.
	 */
	private int _lastScrollerY;
	/** True while the scroller runs the final settling rather than a fling. */
	private boolean _settling = false;
	/**
	 * Bound to the main looper, so scroll steps run on the UI thread, where moveBy and invalidate
	 * are called.
	 */
	private Handler _handler;
	/**
	 * One shared Runnable, so removeCallbacks can cancel whichever step is pending.
	 */
	private final Runnable _scrollStep = new Runnable() {
		@Override
		public void run() {
			stepScroller();
		}
	};

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// Truncated to whole px so that moveBy's normalising and half-item bounds work in
		// integers. At density 2.75, 40 dp gives 110 px.
		_itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ITEM_HEIGHT_DP,
				getResources().getDisplayMetrics());
		_textPaint = createTextPaint(TEXT_SIZE_SP, TEXT_COLOR);
		_currentTextPaint = createTextPaint(CURRENT_TEXT_SIZE_SP, CURRENT_TEXT_COLOR);
		_linePaint = new Paint();
		_linePaint.setColor(LINE_COLOR);
		_linePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
				getResources().getDisplayMetrics()));

		ViewConfiguration configuration = ViewConfiguration.get(context);
		_minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		_maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
		_scroller = new Scroller(context);
		_handler = new Handler(Looper.getMainLooper());
	}

	private Paint createTextPaint(float sizeSp, int color) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sizeSp,
				getResources().getDisplayMetrics()));
		paint.setColor(color);
		paint.setTextAlign(Paint.Align.CENTER);
		return paint;
	}

	/**
	 * A new adapter keeps the current index when it still fits, else the last item becomes
	 * current.
	 */
	public void setAdapter(WheelAdapter adapter) {
		_adapter = adapter;
		// Stopped first so that a running fling does not keep moving through the new items; the
		// offset goes back to 0 as well.
		stopScrolling();
		int count = getItemsCount();
		// An empty adapter leaves the index untouched.
		if (count > 0 && _currentItem >= count) {
			changeCurrentItem(count - 1);
		}
		// The measured width depends on the adapter's getMaximumLength, hence the new layout.
		requestLayout();
		invalidate();
	}

	/**
	 * Stops any scrolling and shows index as the current item. A cyclic wheel wraps the index (-1
	 * is the last item); otherwise it is clamped to the first or last item. No adapter or no items:
	 * nothing happens.
	 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		stopScrolling();
		if (_cyclic) {
			// For example, index 7 with 5 items gives ((7 % 5) + 5) % 5 = 2. Adding count makes
			// Java's negative remainder positive, so -1 gives 4.
			index = wrap(index, count);
		} else {
			index = Math.max(0, Math.min(index, count - 1));
		}
		changeCurrentItem(index);
		invalidate();
	}

	public int getCurrentItem() {
		return _currentItem;
	}

	public void setCyclic(boolean cyclic) {
		_cyclic = cyclic;
		invalidate();
	}

	private int getItemsCount() {
		return _adapter == null ? 0 : _adapter.getItemsCount();
	}

	private static int wrap(int index, int count) {
		return ((index % count) + count) % count;
	}

	private void changeCurrentItem(int index) {
		if (index != _currentItem) {
			_currentItem = index;
		}
	}

	/**
	 * Moves the column by dy px (positive is down, towards earlier items), changing the current
	 * item each time another item gets nearer the middle. Returns true when a non-cyclic wheel hit
	 * its first or last item and could not move on.
	 */
	private boolean moveBy(int dy) {
		int count = getItemsCount();
		if (count == 0) {
			return true;
		}
		// With 40 px items, offset 15 plus dy 10 makes 25, which is more than 20. The previous
		// item then becomes current and the offset becomes -15. One call can pass several items,
		// hence the loops.
		_offset += dy;
		int item = _currentItem;
		while (_offset > _itemHeight / 2) {
			item--;
			_offset -= _itemHeight;
		}
		while (_offset < -_itemHeight / 2) {
			item++;
			_offset += _itemHeight;
		}
		boolean blocked = false;
		if (_cyclic) {
			item = wrap(item, count);
		} else if (item < 0 || (item == 0 && _offset > 0)) {
			item = 0;
			_offset = 0;
			blocked = true;
		} else if (item > count - 1 || (item == count - 1 && _offset < 0)) {
			item = count - 1;
			_offset = 0;
			blocked = true;
		}
		changeCurrentItem(item);
		invalidate();
		return blocked;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With no items, touches get the default handling and the wheel takes no drag.
		if (getItemsCount() == 0) {
			return super.onTouchEvent(event);
		}
		if (_velocityTracker == null) {
			// A tracker is obtained on the first event of a gesture and recycled at its up or
			// cancel, so each gesture measures only its own movement.
			_velocityTracker = VelocityTracker.obtain();
		}
		_velocityTracker.addMovement(event);

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Catching a moving wheel stops it where it is; the scroll goes on with this drag.
			_handler.removeCallbacks(_scrollStep);
			_scroller.forceFinished(true);
			_lastTouchY = event.getY();
			if (getParent() != null) {
				// Keeps a scrolling parent from taking the vertical drag away from the wheel.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// dy is truncated to whole px, and _lastTouchY advances by just dy. The fraction is
			// therefore kept for the next move, so a slow drag of 0.4 px per event still adds up.
			int dy = (int) (event.getY() - _lastTouchY);
			if (dy != 0) {
				_lastTouchY += dy;
				moveBy(dy);
			}
			break;
		case MotionEvent.ACTION_UP:
			// Velocity in px per second, capped at the system maximum; a release below the minimum
			// fling speed only settles.
			_velocityTracker.computeCurrentVelocity(1000, _maxFlingVelocity);
			int velocity = (int) _velocityTracker.getYVelocity();
			if (Math.abs(velocity) > _minFlingVelocity) {
				fling(velocity);
			} else {
				settle();
			}
			releaseVelocityTracker();
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture never flings; it only settles back onto the current item.
			settle();
			releaseVelocityTracker();
			break;
		}
		return true;
	}

	private void releaseVelocityTracker() {
		if (_velocityTracker != null) {
			_velocityTracker.recycle();
			_velocityTracker = null;
		}
	}

	/**
	 * Ends any animation with the current item exactly in the middle.
	 */
	private void stopScrolling() {
		_handler.removeCallbacks(_scrollStep);
		_scroller.forceFinished(true);
		_settling = false;
		_offset = 0;
	}

	private void fling(int velocity) {
		_settling = false;
		_lastScrollerY = 0;
		// Starts at 0 with very wide Y bounds, so the fling runs out by friction rather than at a
		// bound. A non-cyclic wheel is stopped instead when moveBy reports blocked.
		_scroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
		scheduleStep();
	}

	/** Slides the current item back to the exact middle, then ends the scroll. */
	private void settle() {
		if (_offset == 0) {
			stopScrolling();
			invalidate();
			return;
		}
		_settling = true;
		_lastScrollerY = 0;
		// Scrolls by -_offset from 0, so the moves add up to cancel the offset: an offset of 12 px
		// is scrolled -12 px back to the middle.
		_scroller.startScroll(0, 0, 0, -_offset, SETTLE_DURATION);
		scheduleStep();
	}

	private void scheduleStep() {
		// Any pending step is removed first, so only one chain of steps runs at a time.
		_handler.removeCallbacks(_scrollStep);
		_handler.postDelayed(_scrollStep, FRAME_DELAY);
	}

	private void stepScroller() {
		// computeScrollOffset turns false once the animation has ended, but the final position is
		// still applied below.
		boolean running = _scroller.computeScrollOffset();
		int y = _scroller.getCurrY();
		int dy = y - _lastScrollerY;
		_lastScrollerY = y;
		boolean blocked = dy != 0 && moveBy(dy);
		// While the animation runs and the wheel is not blocked, the next step is queued. A
		// finished settle or a blocked wheel stops here. A finished fling is followed by settle,
		// so the item lands exactly in the middle.
		if (running && !blocked) {
			scheduleStep();
		} else if (_settling || blocked) {
			stopScrolling();
			invalidate();
		} else {
			settle();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// A wheel taken off screen mid-scroll stops on its current item.
		stopScrolling();
		super.onDetachedFromWindow();
	}

	/**
	 * Wrap content: as wide as getMaximumLength() digits of the current-item font, as high as
	 * VISIBLE_ITEMS items.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With no adapter the content width is 0; with getMaximumLength 1 it is one "0" wide in
		// the current-item font.
		int maxLength = _adapter == null ? 0 : _adapter.getMaximumLength();
		int width = (int) Math.ceil(maxLength * _currentTextPaint.measureText("0"))
				+ getPaddingLeft() + getPaddingRight();
		int height = _itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		// resolveSize keeps these wrap-content sizes within an AT_MOST limit and gives way to an
		// EXACTLY size.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		float half = _itemHeight / 2f;
		// The two lines frame the middle slot, one item high, and are drawn even when there are no
		// items.
		canvas.drawLine(0, centerY - half, getWidth(), centerY - half, _linePaint);
		canvas.drawLine(0, centerY + half, getWidth(), centerY + half, _linePaint);

		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		// One extra item at each end, so nothing pops in while the column moves.
		int reach = VISIBLE_ITEMS / 2 + 1;
		// With five visible items reach is 3, so seven rows, i = -3 to 3, are drawn, and row 0 is
		// the current item.
		for (int i = -reach; i <= reach; i++) {
			int index = _currentItem + i;
			if (_cyclic) {
				index = wrap(index, count);
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = _adapter.getItem(index);
			if (text == null) {
				continue;
			}
			// Rows sit one item apart around the middle and all shift by the same _offset, so the
			// column moves as one.
			float itemCenterY = centerY + i * _itemHeight + _offset;
			Paint paint = i == 0 ? _currentTextPaint : _textPaint;
			// Items fade out towards the top and bottom edges.
			float distance = Math.abs(itemCenterY - centerY) / (reach * _itemHeight);
			// With offset 0, row ±2 is 2/3 of the way out and gets alpha 255 × 1/3 = 85, and row
			// ±3 gets 0.
			paint.setAlpha((int) (255 * Math.max(0f, 1f - distance)));
			Paint.FontMetrics fm = paint.getFontMetrics();
			// ascent is negative, so subtracting half of ascent plus descent puts the middle of
			// the glyphs on itemCenterY.
			canvas.drawText(text, centerX, itemCenterY - (fm.ascent + fm.descent) / 2f, paint);
		}
	}
}
