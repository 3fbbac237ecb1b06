/*
 * Shows a content view in its own application-level window over an Activity, with show and hide
 * animations, placement from margins and alignment, and window flags. All settings live in one
 * WindowManager.LayoutParams built in the constructor. Setters only edit that object, and show
 * passes it to addView. show adds the container and starts the show animation. hide runs the hide
 * animation and removes the window when it stops, or removes it at once if there is no hide
 * animation.
 */
package com.lanverix.commonlib.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.lanverix.commonlib.ui.EvAlign;
import com.lanverix.commonlib.ui.EvMargin;
import com.lanverix.commonlib.ui.animation.EvAnimation;
import com.lanverix.commonlib.ui.animation.EvBasicAnimation;
import com.lanverix.commonlib.util.EvLog;

public class EvFloatingView
{
	private static final String LOG_TAG = "EvFloatingView";
	
	/**
	 * Called after the window is added and before the show animation starts.
	 */
	public interface OnShowListener
	{
		public void onShow(EvFloatingView floatingView);
	}
	
	/**
	 * Called after the window is removed.
	 */
	public interface OnHideListener
	{
		public void onHide(EvFloatingView floatingView);
	}
	
	protected View m_contentView = null;
	private EvAnimation _aniShow = null;
	private EvAnimation _aniHide = null;
	private EvMargin _margin = EvMargin.Zero;
	/**
	 * Alignment bits; 0 centres the window. updateMarginAndAlign reads the bits.
	 */
	private int _align = 0;		
	private boolean _bHideWhenTouchOutside = true;
	
	private OnShowListener _listenerOnShow = null;
	private OnHideListener _listenerOnHide = null;
	
	/**
	 * True from show until doHide. It stays true while a hide animation runs, so show is ignored
	 * until the window is actually removed.
	 */
	private boolean _bShowFlag = false;
	
	/**
	 * Registered on the hide animation so the window is removed only after the animation ends.
	 */
	private EvAnimation.OnAnimationStopListener _onAniHideFinishListener = 
					new EvAnimation.OnAnimationStopListener() {
		@Override
		public void onAnimationStop(EvAnimation animation) {
			doHide();
		}
	};
	
	protected Context m_context = null;
	private WindowManager.LayoutParams _layoutParams = null;
	/**
	 * Window root; holds the content view as its only child and receives outside-touch events.
	 */
	private FrameLayout _containerView = null;
	
	/**
	 * Returns the container, not the content view.
	 */
	public View _getRootView(){return _containerView;};
	
	public EvFloatingView(Context context){
		init(context);
	}
	
	/**
	 * Replaces any previous content; null only clears it. The new view fills the container.
	 */
	public void setContentView(View contentView)
	{				
		if (m_contentView != null)
		{
			_containerView.removeView(m_contentView);
		}
		
		m_contentView = contentView;
		
		if (m_contentView != null)
		{
			_containerView.addView(contentView, new FrameLayout.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT, 
								ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}
	public View getContentView(){return m_contentView;}
	
	public void setAniShow(EvAnimation aniShow){_aniShow = aniShow;}
	public EvAnimation getAniShow(){return _aniShow;}
	public void setAniHide(EvAnimation aniHide){_aniHide = aniHide;}
	public EvAnimation getAniHide(){return _aniHide;}
	
	public void setWidth(int width){_layoutParams.width = width;}
	public int getWidth(){return _layoutParams.width;}
	public void setHeight(int height){_layoutParams.height = height;}
	public int getHeight(){return _layoutParams.height;}
	
	public void setMargin(EvMargin margin)
	{
		// A null margin falls back to zero margins.
		_margin = margin == null ? EvMargin.Zero : margin;
		updateMarginAndAlign();
	}
	public EvMargin getMargin(){return _margin;}
	
	public void setAlign(int align)
	{		
		// Alignments that are not inner are logged and ignored, and the previous alignment stays.
		if (!EvAlign.isAlignInner(align))
		{
			EvLog.assertMsg(LOG_TAG, "only support inner align");
			EvLog.printStackTrace();
			return;
		}
		_align = align;
		updateMarginAndAlign();
	}
	public int getAlign(){return _align;}
	
	/**
	 * Stored inverted: focusable means FLAG_NOT_FOCUSABLE is cleared.
	 */
	public void setFocusable(boolean isFocusable){setFlag(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, !isFocusable);}
	public boolean isFocusable(){return !isFlagSet(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);}
	
	public void setShowOverInputMethod(boolean isShowOverInputMethod){setFlag(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, isShowOverInputMethod);}
	public boolean isShowOverInputMethod(){return isFlagSet(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);}
	
	public void setHideWhenTouchOutside(boolean isHideWhenTouchOutside){_bHideWhenTouchOutside = isHideWhenTouchOutside;}
	public boolean isHideWhenTouchOutside(){return _bHideWhenTouchOutside;}
	
	/**
	 * When set, the 0.5 dimAmount from initLayoutParams applies.
	 */
	public void setDimBackground(boolean isDimBackground){setFlag(WindowManager.LayoutParams.FLAG_DIM_BEHIND, isDimBackground);}
	public boolean isDimBackground(){return isFlagSet(WindowManager.LayoutParams.FLAG_DIM_BEHIND);}
	
	public void setFullScreen(boolean isFullScreen){setFlag(WindowManager.LayoutParams.FLAG_FULLSCREEN, isFullScreen);}
	public boolean isFullScreen(){return isFlagSet(WindowManager.LayoutParams.FLAG_FULLSCREEN);}
	
	public void setOnShowListener(OnShowListener listener){_listenerOnShow = listener;}
	public void setOnHideListener(OnHideListener listener){_listenerOnHide = listener;}
	
	public void show()
	{
		// Without content nothing is shown; the call is logged and returns.
		if (m_contentView == null)
		{
			EvLog.assertMsg(LOG_TAG, "contentView = null");
			EvLog.printStackTrace();
			return;
		}
		
		// A repeated show while shown is ignored.
		if (_bShowFlag){
			return;
		}
		_bShowFlag = true;
		
		// Made visible again because doHide sets it to GONE.
		_containerView.setVisibility(View.VISIBLE);
		WindowManager windowManager = (WindowManager)m_context.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(_containerView, _layoutParams);	
		
		if (_listenerOnShow != null){
			_listenerOnShow.onShow(this);
		}
		
		if (_aniShow != null)
		{
			// Animates the content view, not the container, so the window stays in place while the
			// content scales and fades.
			_aniShow.setViewToAnimate(m_contentView);
			_aniShow.startAnimation();			
		}
	}
	
	public boolean isShow(){return _bShowFlag;}
	
	public void hide()
	{
		if (!_bShowFlag){
			return;
		}
		
		if (_aniHide != null)
		{
			_aniHide.setViewToAnimate(m_contentView);			
			// Removing the listener before adding it leaves a single registration after repeated
			// hide calls.
			_aniHide.removeOnStopListener(_onAniHideFinishListener);
			_aniHide.addOnStopListener(_onAniHideFinishListener, true);
			_aniHide.startAnimation();
		}
		else
		{
			doHide();
		}
	}
	
	private void doHide()
	{
		// Cleared first so listeners and later calls see the view as hidden.
		_bShowFlag = false;
		
		_containerView.setVisibility(View.GONE);
		WindowManager windowManager = (WindowManager)m_context.getSystemService(Context.WINDOW_SERVICE);
		windowManager.removeView(_containerView);	
		
		if (_listenerOnHide != null){
			_listenerOnHide.onHide(this);
		} 
	}
	
	private void init(Context context)
	{	
		// A non-Activity context is only logged; construction continues.
		if (!(context instanceof Activity))
		{
			EvLog.assertMsg(LOG_TAG, "context must be Activity");
			EvLog.printStackTrace();
		}
		
		m_context = context;
		_containerView = new FrameLayout(context);
		// Lets the content draw past the container's edges during scaling without being clipped.
		_containerView.setClipChildren(false);
		_containerView.setOnTouchListener(new View.OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// ACTION_OUTSIDE arrives because of FLAG_WATCH_OUTSIDE_TOUCH. It is consumed
				// whether or not the view hides, and other events pass on.
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE)
				{
					if (_bHideWhenTouchOutside){
						hide();
					}
					return true;
				}
				return false;
			}
		});
		
		initLayoutParams();
		
		// Default show grows from 20% scale and 20% alpha with a duration of 200; the default hide
		// shrinks and fades back to 20%.
		EvBasicAnimation aniShow = new EvBasicAnimation();
		aniShow.scaleXFrom = 0.2f; aniShow.scaleYFrom = 0.2f;
		aniShow.alphaFrom = 0.2f;
		aniShow.setDuration(200);
		setAniShow(aniShow);
		
		EvBasicAnimation aniHide = new EvBasicAnimation();
		aniHide.scaleXTo = 0.2f; aniHide.scaleYTo = 0.2f;
		aniHide.alphaTo = 0.2f;
		aniHide.setDuration(200);
		setAniHide(aniHide);
		
		// Repeats the defaults from initLayoutParams and also enables showing over the input
		// method.
		setFocusable(true);
		setShowOverInputMethod(true);
		setHideWhenTouchOutside(true);
		setDimBackground(false);
	}
	
	private void initLayoutParams()
	{
		_layoutParams = new WindowManager.LayoutParams();
		// FLAG_NOT_TOUCH_MODAL sends touches outside the window to windows behind it, while
		// FLAG_WATCH_OUTSIDE_TOUCH still reports them to the container as ACTION_OUTSIDE.
		_layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
		_layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		_layoutParams.format = PixelFormat.TRANSLUCENT;
		_layoutParams.windowAnimations = 0;
    	_layoutParams.dimAmount = 0.5f;    	
    	setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
    	setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);    	
    	// Alignment 0 with zero margins gives centred gravity and offsets of 0.
    	setAlign(0);
    	setMargin(EvMargin.Zero);
    	setHideWhenTouchOutside(true);
    	setFocusable(true);
    	setDimBackground(false);
	}
	
	private void updateMarginAndAlign()
	{
		int x = 0;
    	int y = 0;    	
    	int g = 0;
    	   	
    	// align value 0 means centered in parent
    	if (_align == 0)
    	{
    		g = Gravity.CENTER;
    		// Centered on both axes, the offset is half the margin difference, so equal margins
    		// stay centred. For example, left 20 and right 40 give x = -10.
    		x = (_margin.left - _margin.right) / 2;
    		y = (_margin.top - _margin.bottom) / 2;
    	}
    	else
    	{    		
    		// Bits 0x02 and 0x20 pick left and right, and 0x08 and 0x80 pick top and bottom; each
    		// adds its gravity and takes that side's margin as the offset. If both bits on one
    		// axis are set, the right or bottom margin wins and the gravity holds both sides.
    		if ((_align & 0x02) != 0)
    		{
    			g |= Gravity.LEFT;
    			x = _margin.left;
    		}
    		
    		if ((_align & 0x20) != 0)
    		{
    			g |= Gravity.RIGHT;
    			x = _margin.right;
    		}
    		
    		if ((_align & 0x08) != 0)
    		{
    			g |= Gravity.TOP;
    			y = _margin.top;
    		}
    		
    		if ((_align & 0x80) != 0)
    		{
    			g |= Gravity.BOTTOM;
    			y = _margin.bottom;
    		}
    		
    		// An axis with neither bit set is centered, offset by half its margin difference.
    		if ((_align & 0x02) == 0
    				&& (_align & 0x20) == 0)
    		{
    			g |= Gravity.CENTER_HORIZONTAL;
    			x = (_margin.left - _margin.right) / 2;
    		}
    		
    		if ((_align & 0x08) == 0
    				&& (_align & 0x80) == 0)
    		{
    			g |= Gravity.CENTER_VERTICAL;
    			y = (_margin.top - _margin.bottom) / 2;
    		}
    	}
    	
    	// Only stored here; nothing in this class calls updateViewLayout.
    	_layoutParams.x = x;
    	_layoutParams.y = y;
    	_layoutParams.gravity = g;
	}
	
	/**
	 * Sets or clears the given bits without touching other flags.
	 */
	private void setFlag(int flag, boolean isEnable)
	{
		if(isEnable){
			_layoutParams.flags |= flag;
		} else {
			_layoutParams.flags &= ~flag;
		}
	}
	
	private boolean isFlagSet(int flag){
		return (_layoutParams.flags & flag) != 0;
	}	
}
