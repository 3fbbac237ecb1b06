/*
 * Each update builds a new system Animation and sets its duration, repeat count, repeat mode and
 * interpolator from the base animation's settings. Start hands it to the view's startAnimation,
 * and the system end callback then reports the stop. On every frame each property moves linearly
 * by the interpolated time t. Camera rotation, scale and translation are combined into the frame's
 * matrix.
 */
package com.lanverix.commonlib.ui.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import com.lanverix.commonlib.util.EvLog;

/**
 * Animates alpha, scale, pixel translation and rotation about X/Y of getViewToAnimate() from the
 * *From values to the *To values with a system view animation. Scale and rotation turn about
 * the view's centre.
 */
public class EvBasicAnimation extends EvAnimation
{
	/**
	 * Read again on every frame, so a change during a run shows on the next frame.
	 */
	public float alphaFrom = 1.0f, alphaTo = 1.0f;
	public float scaleXFrom = 1.0f, scaleXTo = 1.0f;
	public float scaleYFrom = 1.0f, scaleYTo = 1.0f;
	public float translatePixelXFrom = 0, translatePixelXTo = 0;
	public float translatePixelYFrom = 0, translatePixelYTo = 0;
	public float rotateXFrom = 0, rotateXTo = 0;
	public float rotateYFrom = 0, rotateYTo = 0;

	// 시스템 애니메이션 (시작할 때마다 새로 생성)
	private Animation _sysAni = null;

	private class _SysAnimation extends Animation
	{
		private final Camera _camera = new Camera();
		private float _centerX, _centerY;

		@Override
		public void initialize(int width, int height, int parentWidth, int parentHeight)
		{
			super.initialize(width, height, parentWidth, parentHeight);
			// The view's centre in its own coordinates; the system sets it from the view size
			// before the first frame.
			_centerX = width / 2.0f;
			_centerY = height / 2.0f;
		}

		@Override
		protected void applyTransformation(float t, Transformation tf)
		{
			// Example: alphaFrom 1, alphaTo 0, t 0.25 gives alpha 0.75.
			tf.setAlpha(alphaFrom + (alphaTo - alphaFrom) * t);
			Matrix m = tf.getMatrix();
			_camera.save();
			_camera.rotateX(rotateXFrom + (rotateXTo - rotateXFrom) * t);
			_camera.rotateY(rotateYFrom + (rotateYTo - rotateYFrom) * t);
			// The camera rotates about the origin; the translations below move that pivot to the
			// view's centre.
			_camera.getMatrix(m);
			_camera.restore();
			m.preTranslate(-_centerX, -_centerY);
			m.postTranslate(_centerX, _centerY);
			// Scales about the centre, applied after the rotation.
			m.postScale(scaleXFrom + (scaleXTo - scaleXFrom) * t, scaleYFrom + (scaleYTo - scaleYFrom) * t, _centerX, _centerY);
			// Translation comes last, so it is in plain pixels and is not scaled: scale 2 with
			// translate 10 moves the view exactly 10 pixels.
			m.postTranslate(translatePixelXFrom + (translatePixelXTo - translatePixelXFrom) * t,
					translatePixelYFrom + (translatePixelYTo - translatePixelYFrom) * t);
		}
	}

	private final Animation.AnimationListener _sysAniListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {}

		@Override
		public void onAnimationRepeat(Animation animation) { notifyRepeat(); }

		@Override
		public void onAnimationEnd(Animation animation) {
			// Only the current animation's end counts; ends of replaced or cancelled ones are
			// ignored.
			if (animation == _sysAni) {
				_sysAni = null;
				notifyStop();
			}
		}
	};

	// @brief 시스템 애니메이션의 설정 (자식클래스는 값을 바꾼 뒤 super 호출)
	protected void onUpdateSysAnimation(Animation ani)
	{
		ani.setDuration(getDuration());
		ani.setRepeatCount(getRepeatCount());	// -1 == Animation.INFINITE
		ani.setRepeatMode(getRepeatMode() == RepeatMode.Reverse ? Animation.REVERSE : Animation.RESTART);
		switch (getCurve())
		{
		case Linear: ani.setInterpolator(new LinearInterpolator()); break;
		case EaseIn: ani.setInterpolator(new AccelerateInterpolator()); break;
		case EaseOut: ani.setInterpolator(new DecelerateInterpolator()); break;
		// Any other curve uses accelerate-decelerate.
		default: ani.setInterpolator(new AccelerateDecelerateInterpolator()); break;
		}
	}

	@Override
	protected boolean onUpdateAnimation()
	{
		// The base may refuse the update, and then no system animation is built.
		if (!super.onUpdateAnimation()) {
			return false;
		}
		if (getViewToAnimate() == null) {
			EvLog.e(getClass().getSimpleName(), "view to animate not set");
			return false;
		}
		// A new instance each update, so an end callback from an older one fails the identity
		// check in the listener.
		Animation ani = new _SysAnimation();
		onUpdateSysAnimation(ani);
		ani.setAnimationListener(_sysAniListener);
		_sysAni = ani;
		return true;
	}

	@Override
	protected void doStartAnimation()
	{
		View view = getViewToAnimate();
		notifyStart();
		// With no view, start and stop are reported together, so listeners still get a matched
		// pair.
		if (view == null) {
			notifyStop();
			return;
		}
		view.startAnimation(_sysAni);
	}

	@Override
	protected void doStopAnimation()
	{
		// Dropping _sysAni first keeps the end event of the cancelled animation from stopping twice.
		Animation ani = _sysAni;
		_sysAni = null;
		View view = getViewToAnimate();
		// An animation started on the view by something else since then is left running.
		if (ani != null && view != null && view.getAnimation() == ani) {
			view.clearAnimation();
		}
		// The stop is reported here whether or not the system animation was still running.
		notifyStop();
	}
}
