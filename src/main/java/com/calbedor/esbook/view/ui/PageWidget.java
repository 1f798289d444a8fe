package com.calbedor.esbook.view.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

/**
 * Page-turn view of the reader. It shows two bitmaps: the current page (the one being left) and
 * the next bitmap (the page turned to). A touch on the right half turns forward: the current page
 * slides off to the left, its right edge following the finger, over the next page. A touch on the
 * left half turns back: the next bitmap (here the previous page) slides in from the left over the
 * current one. On release the page is animated to the end of the turn, or back to where it came
 * from when it was pulled less than a tenth of the width away from its edge.
 * <p>
 * The caller turns its page factory when the finger goes down, so a rolled-back turn must be
 * undone: a forward turn rolled back calls OnAnimation.onScrollPrev, a back turn rolled back
 * calls OnAnimation.onScrollNext.
 * <p>
 * With no turn in progress the next bitmap is shown, which is the page the factory stands on;
 * after a rolled-back turn the current bitmap is shown until new bitmaps are set.
 */
public class PageWidget extends View {

	/**
	 * Called at release when a turn is rolled back, before the page has moved back.
	 */
	public interface OnAnimation {
		void onScrollPrev();

		void onScrollNext();
	}

	/**
	 * Width in pixels of the shadow right of the moving edge. It fades from 40% black to clear.
	 */
	private static final int SHADOW_WIDTH = 20;
	private static final int ANIMATION_TIME = 400;

	private int width;
	private int height;
	private Bitmap currentBitmap;
	private Bitmap nextBitmap;
	private Bitmap restBitmap;
	private float touchX;
	private boolean toRight;
	private boolean turning = false;
	private boolean animating = false;
	private boolean rollBack = false;
	private Scroller scroller;
	private GradientDrawable shadow;
	private OnAnimation onAnimation;
	/**
	 * A single instance, so removeCallbacks can cancel a pending frame.
	 */
	private Runnable animationStep = new AnimationStep(this);

	public PageWidget(Context context) {
		super(context);
		scroller = new Scroller(context);
		shadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
				new int[] { 0x66000000, 0x00000000 });
	}

	/**
	 * Must be called before any touch, since the direction and the roll-back limit come from
	 * width.
	 */
	public void setScreen(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * Both must be set before a finger goes down, because drawing a turn uses both.
	 */
	public void setBitmaps(Bitmap current, Bitmap next) {
		currentBitmap = current;
		nextBitmap = next;
		restBitmap = next;
	}

	public void setOnAnimation(OnAnimation onAnimation) {
		this.onAnimation = onAnimation;
	}

	/**
	 * Drops any turn in progress; the next bitmap is shown.
	 */
	public void reset() {
		removeCallbacks(animationStep);
		scroller.forceFinished(true);
		animating = false;
		turning = false;
		restBitmap = nextBitmap;
	}

	/**
	 * False while a released page is still moving.
	 */
	public boolean canTurnPage() {
		return !animating;
	}

	/**
	 * Jumps to the end of the turn. Any roll-back callback was already made at release, so none
	 * follows.
	 */
	public void abortAnimation() {
		if (animating) {
			removeCallbacks(animationStep);
			scroller.abortAnimation();
			endTurn();
		}
	}

	/**
	 * Takes the point where the finger went down; its half of the screen sets the direction.
	 */
	public void setTouchPoint(float x, float y) {
		touchX = x;
		// width / 2 is integer division: with width 480, x below 240 turns back.
		toRight = x < width / 2;
	}

	/**
	 * True when the turn goes back to the previous page.
	 */
	public boolean dragToRight() {
		return toRight;
	}

	/**
	 * setTouchPoint must be called for the down event first, since this does not set the
	 * direction. Every event is consumed.
	 */
	public boolean handleTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchX = event.getX();
			turning = true;
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			touchX = event.getX();
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touchX = event.getX();
			startAnimation();
			break;
		}
		return true;
	}

	private void startAnimation() {
		float distance = toRight ? touchX : width - touchX;
		// width / 10 is integer division: with width 480, a page pulled less than 48 pixels from
		// its edge goes back.
		rollBack = distance < width / 10;
		int target;
		if (toRight)
			target = rollBack ? 0 : width;
		else
			target = rollBack ? width : 0;
		// onAnimation must be set whenever a release can roll back, because it is called without a
		// check.
		if (rollBack) {
			if (toRight)
				onAnimation.onScrollNext();
			else
				onAnimation.onScrollPrev();
		}
		animating = true;
		// Moves touchX from where the finger left to the target over 400 ms.
		scroller.startScroll((int) touchX, 0, target - (int) touchX, 0, ANIMATION_TIME);
		post(animationStep);
	}

	final void stepAnimation() {
		if (scroller.computeScrollOffset()) {
			touchX = scroller.getCurrX();
			invalidate();
			// About 60 frames a second, so a 400 ms turn takes about 25 frames.
			postDelayed(animationStep, 16);
		} else {
			endTurn();
		}
	}

	private void endTurn() {
		animating = false;
		turning = false;
		// The page shown after a roll-back is the one that was being left.
		restBitmap = rollBack ? currentBitmap : nextBitmap;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (turning) {
			// The page on top is the one that moves: the current page going forward, the
			// previous page coming back.
			Bitmap under = toRight ? currentBitmap : nextBitmap;
			Bitmap over = toRight ? nextBitmap : currentBitmap;
			canvas.drawBitmap(under, 0, 0, null);
			// Drawn with its right edge at touchX.
			canvas.drawBitmap(over, touchX - width, 0, null);
			shadow.setBounds((int) touchX, 0, (int) touchX + SHADOW_WIDTH, height);
			shadow.draw(canvas);
		} else if (restBitmap != null) {
			// Nothing to show before the first book is opened.
			canvas.drawBitmap(restBitmap, 0, 0, null);
		}
	}

	/**
	 * One frame of a released page's movement; the animation is driven from the view's message
	 * queue rather than from drawing.
	 */
	static final class AnimationStep implements Runnable {
		final PageWidget widget;

		AnimationStep(PageWidget widget) {
			this.widget = widget;
		}

		@Override
		public final void run() {
			widget.stepAnimation();
		}
	}
}
