package com.adobe.dpspub.engage.android.folioview.gesture;

import android.graphics.Point;
import android.view.GestureDetector;
import android.view.MotionEvent;

public interface OnGestureListener {
	/**
	 * Point subclass used for scroll directions and amounts. The copy constructor makes a new
	 * point with the same x and y, so later changes to the copy leave the source unchanged.
	 */
	public static class Vector2D extends Point {
		public Vector2D(int nX, int nY) {
			super(nX, nY);
		}
		public Vector2D(Vector2D p) {
			super(p.x, p.y);
		}
	}
	
	/**
	 * Each instance gets its own consumed and delta vectors, both starting at (0, 0), so
	 * descriptors never share state.
	 */
	public static class ScrollDescriptor {
		public Vector2D consumed = new Vector2D(0, 0);
		public Vector2D delta = new Vector2D(0, 0);
	}
	
	/**
	 * Informs the OnGestureListener that a touch down has occurred.
	 */
	boolean onDown(MotionEvent e);
	
	/**
	 * Ask the listener whether it will scroll in the given direction(s).
	 * Nothing is scrolled yet - see doScroll().
	 * 
	 * @param scrollDirections
	 * @return
	 */
	ScrollDescriptor canScroll(Vector2D scrollDirections);
	
	/**
	 * This allows the listener to stipulate how much of the potential scroll
	 * amount to perform.
	 * 
	 * @param scrollAmount
	 * @return
	 */
	Vector2D allowScroll(Vector2D scrollAmount);
	
	/**
	 * Performs the scroll by the given amount and returns the amount actually
	 * scrolled.
	 * 
	 * @param scrollDirections
	 * @param scrollAmount
	 * @param descriptor
	 * @return
	 */
	Vector2D doScroll(Vector2D scrollDirections,
					  Vector2D scrollAmount,
					  ScrollDescriptor descriptor);
	
	/**
	 * Informs the OnGestureListener that the current gesture has been
	 * cancelled.
	 */
	void onCancel();
	
	/**
	 * Informs the OnGestureListener that a tap has occurred. Listeners which
	 * return true have consumed the event.
	 */
	boolean onSingleTapUp(MotionEvent e);
	
	/**
	 * Informs the OnGestureListener that a press has been held without
	 * moving or releasing.
	 */
	void onShowPress(MotionEvent e);
	
	/**
	 * Informs the OnGestureListener that a long-press has occurred.
	 */
	void onLongPress(MotionEvent e);
	
	/**
	 * Informs the OnGestureListener that a fling has occurred. Returning true
	 * will consume the event.
	 */
	boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY);
	
	/**
	 * Informs the OnGestureListener that the finger has been lifted.
	 * Return true if you handled the up.
	 * @param e
	 * @return
	 */
	boolean onUp(MotionEvent e);
	
	/**
	 * No-op base for listeners. Every boolean callback returns false, so nothing is consumed
	 * unless a subclass overrides it.
	 */
	public static class SimpleOnGestureListener
			implements GestureDetector.OnDoubleTapListener, OnGestureListener {
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			return false;
		}
		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			return false;
		}
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return false;
		}
		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}
		@Override
		public void onShowPress(MotionEvent e) {
		}
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
		@Override
		public void onLongPress(MotionEvent e) {
		}
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
							   float velocityX, float velocityY) {
			return false;
		}
		@Override
		public void onCancel() {
		}
		@Override
		public boolean onUp(MotionEvent e) {
			return false;
		}
		@Override
		public ScrollDescriptor canScroll(Vector2D scrollDirection) {
			// The default returns null rather than a descriptor, so callers must handle null.
			return null;
		}
		@Override
		public Vector2D allowScroll(Vector2D scrollAmount) {
			// Allows the full requested amount by returning the same instance, not a copy.
			return scrollAmount;
		}
		@Override
		public Vector2D doScroll(Vector2D scrollDirection,
								 Vector2D scrollAmount,
								 ScrollDescriptor descriptor) {
			// The default scrolls nothing and reports null instead of a zero vector.
			return null;
		}
	}
}
