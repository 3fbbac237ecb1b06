/*
 * Runs a two-stage card flip as a serial animation group. The first child rotates the outgoing
 * view 90 degrees away and shrinks it to 0.4 scale. The second child starts the incoming view at
 * the opposite 90 degrees and at 0.4 scale. onCreateAnimation builds both children;
 * onUpdateAnimation binds them to the views, picks the rotation axis and sign from the flip side
 * and hides the incoming view. When the first child stops, onChildAniStop swaps visibility, and
 * onStopAnimation may detach the outgoing view from its parent. Both views must be set before the
 * update, or it returns false.
 */
package com.lanverix.commonlib.ui.animation;

import android.view.View;
import android.view.ViewGroup;

import com.lanverix.commonlib.util.EvLog;

public class EvAniFlip
    extends EvAnimationGroup
{

    //region 自定义变量

    public enum FlipFrom
    {
        Left, Top, Right, Bottom
    }

    //endregion

    //region 属性定义

    private FlipFrom _flipFrom;

    private View _flipViewFrom;

    private View _flipViewTo;

    private boolean _bAutoChangeVisibilityOfFlipViewFrom;

    private boolean _bAutoChangeVisibilityOfFlipViewTo;

    private boolean _bAutoRemoveFlipViewFromAfterFinish;

    /**
     * Alpha at which the outgoing view ends and the incoming view starts, which is the hand-off
     * value between the two halves.
     */
    private float _flipAlpha;

    private EvBasicAnimation _aniFrom;

    private EvBasicAnimation _aniTo;

    //endregion

    //region 构造、初始化

    public EvAniFlip()
    {
        super();

        init();
    }

    public EvAniFlip(View viewFrom, View viewTo)
    {
        super();

        init();

        setFlipViewFrom(viewFrom);
        setFlipViewTo(viewTo);
    }

    //endregion

    //region 公开方法

    public void setFlipFrom(FlipFrom from)
    {
        _flipFrom = from;
    }

    public FlipFrom getFlipFrom()
    {
        return _flipFrom;
    }

    public void setFlipViewFrom(View v)
    {
        _flipViewFrom = v;
    }

    public View getFlipViewFrom()
    {
        return _flipViewFrom;
    }

    public void setFlipViewTo(View v)
    {
        _flipViewTo = v;
    }

    public View getFlipViewTo()
    {
        return _flipViewTo;
    }

    public void setAutoChangeVisibilityOfFlipViewFrom(boolean enabled)
    {
        _bAutoChangeVisibilityOfFlipViewFrom = enabled;
    }

    public boolean isAutoChangeVisibilityOfFlipViewFrom()
    {
        return _bAutoChangeVisibilityOfFlipViewFrom;
    }

    public void setAutoChangeVisibilityOfFlipViewTo(boolean enabled)
    {
        _bAutoChangeVisibilityOfFlipViewTo = enabled;
    }

    public boolean isAutoChangeVisibilityOfFlipViewTo()
    {
        return _bAutoChangeVisibilityOfFlipViewTo;
    }

    public void setAutoRemoveFlipViewFromAfterFinish(boolean enabled)
    {
        _bAutoRemoveFlipViewFromAfterFinish = enabled;
    }

    public boolean isAutoRemoveFlipViewFromAfterFinish()
    {
        return _bAutoRemoveFlipViewFromAfterFinish;
    }

    public void setFlipAlpha(float flipAlpha)
    {
        _flipAlpha = flipAlpha;
    }

    public float getFlipAlpha()
    {
        return _flipAlpha;
    }

    //endregion

    //region 私有方法

    private void init()
    {
        // The defaults flip from the right, enable both visibility toggles and removal of the
        // outgoing view, and use alpha 1.0 at the hand-off, which means no fade.
        _flipFrom = FlipFrom.Right;
        _flipViewFrom = null;
        _flipViewTo = null;
        _bAutoChangeVisibilityOfFlipViewFrom = true;
        _bAutoChangeVisibilityOfFlipViewTo = true;
        _bAutoRemoveFlipViewFromAfterFinish = true;
        _flipAlpha = 1.0f;
        _aniFrom = null;
        _aniTo = null;
    }

    //endregion

    //region 内容视图事件处理(children animation)

    @Override
    protected void onCreateAnimation()
    {
        super.onCreateAnimation();

        _aniFrom = new EvBasicAnimation();
        addAnimation(_aniFrom);
        _aniFrom.setCurve(EvAnimationCurve.EaseIn);
        _aniFrom.scaleXTo = 0.4f;
        _aniFrom.scaleYTo = 0.4f;

        _aniTo = new EvBasicAnimation();
        addAnimation(_aniTo);
        _aniTo.setCurve(EvAnimationCurve.EaseOut);
        _aniTo.scaleXFrom = 0.4f;
        _aniTo.scaleYFrom = 0.4f;

        // The children run one after the other, and each child keeps its own curve: EaseIn for the
        // outgoing view and EaseOut for the incoming view.
        setSerial(true);
        setAutoUpdateChildAnimationCurve(false);
        setAutoUpdateChildAnimationDuration(true);
    }

    @Override
    protected boolean onUpdateAnimation()
    {
        if (!super.onUpdateAnimation())
        {
            return false;
        }

        // The children cannot be bound without both views, so the update is reported as failed.
        if (_flipViewFrom == null || _flipViewTo == null)
        {
            EvLog.e(getClass().getSimpleName(), "flip view not set");
            return false;
        }

        _aniFrom.setViewToAnimate(_flipViewFrom);
        _aniFrom.alphaTo = _flipAlpha;
        _aniTo.setViewToAnimate(_flipViewTo);
        _aniTo.alphaFrom = _flipAlpha;
        // The pair has opposite signs so that the turn continues in one direction. For Right, the
        // outgoing view turns to 90 degrees about Y and the incoming view starts at -90. Top and
        // Bottom use the X axis instead.
        switch (_flipFrom)
        {
        case Left:
            _aniFrom.rotateYTo = -90.0f;
            _aniTo.rotateYFrom = 90.0f;
            break;

        case Right:
            _aniFrom.rotateYTo = 90.0f;
            _aniTo.rotateYFrom = -90.0f;
            break;

        case Top:
            _aniFrom.rotateXTo = -90.0f;
            _aniTo.rotateXFrom = 90.0f;
            break;

        case Bottom:
            _aniFrom.rotateXTo = 90.0f;
            _aniTo.rotateXFrom = -90.0f;
            break;
        }
        // The incoming view stays gone for the first half, and onAniStepFlipTo shows it again.
        if (_bAutoChangeVisibilityOfFlipViewTo)
        {
            _flipViewTo.setVisibility(View.GONE);
        }

        return true;
    }

    @Override
    protected void onChildAniStop(EvAnimation aniRunning)
    {
        super.onChildAniStop(aniRunning);

        // Only the end of the first child triggers the swap; the stop of the second child is not
        // handled here.
        if (aniRunning == _aniFrom)
        {
            onAniStepFlipTo();
        }
    }

    /**
     * This runs at the midpoint, when the outgoing view has turned 90 degrees and is edge-on, so
     * swapping visibility does not show as a jump.
     */
    private void onAniStepFlipTo()
    {
        if (_bAutoChangeVisibilityOfFlipViewFrom)
        {
            _flipViewFrom.setVisibility(View.GONE);
        }
        if (_bAutoChangeVisibilityOfFlipViewTo)
        {
            _flipViewTo.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onStopAnimation()
    {
        super.onStopAnimation();

        // The outgoing view is detached only if its parent is a ViewGroup. This line calls
        // getParent on _flipViewFrom, so that view must be set.
        if (_bAutoRemoveFlipViewFromAfterFinish && _flipViewFrom.getParent() != null)
        {
            if (_flipViewFrom.getParent() instanceof ViewGroup)
            {
                ((ViewGroup) _flipViewFrom.getParent()).removeView(_flipViewFrom);
            }
        }
    }

    //endregion

}
