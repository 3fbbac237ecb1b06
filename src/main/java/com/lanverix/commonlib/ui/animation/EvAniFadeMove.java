/*
 * Builds a fade-plus-move transition on top of EvBasicAnimation, in which a view fades toward or
 * from 0.2 alpha while it is scaled and pushed away from, or drawn in from, a reference point on
 * the screen. The constructor fixes the curve, the visibility handling and the alpha endpoint for
 * the chosen direction. onUpdateSysAnimation then measures where the view sits on screen, fills in
 * the translation and scale endpoints, and hands off to the base class.
 */
package com.lanverix.commonlib.ui.animation;

import android.graphics.Rect;
import android.view.animation.Animation;

import com.lanverix.commonlib.ui.EvUIKit;

public class EvAniFadeMove
        extends EvBasicAnimation
{

    //region 自定义变量

    public enum EvAniFadeMoveDirection
    {
        In, Out
    }

    //endregion

    //region 属性定义

    public float refCenterX = 0.5f;
    public float refCenterY = 0.5f;

    public float movePercentX = 1.5f;
    public float movePercentY = 1.5f;

    public boolean alignToXY = false;

    public float scale = 1.2f;

    private EvAniFadeMoveDirection _direction;

    //endregion

    //region 构造、初始化

    public EvAniFadeMove(EvAniFadeMoveDirection direction)
    {
        super();

        setDuration(600);

        _direction = direction;
        if (direction == EvAniFadeMoveDirection.Out)
        {
            setCurve(EvAnimationCurve.EaseIn);
            setHideTargetAfterStop(true);
            alphaTo = 0.2f;
        } else
        {
            setCurve(EvAnimationCurve.EaseOut);
            setHideTargetUntilStart(true);
            alphaFrom = 0.2f;
        }


    }

    //endregion

    //region 重载方法

    @Override
    protected void onUpdateSysAnimation(Animation ani)
    {
        Rect rect = EvUIKit.getViewPos(getViewToAnimate());
        float w = EvUIKit.getScreenBounds().width();
        float h = EvUIKit.getScreenBounds().height();
        // The offset of the view centre from the reference point is scaled by movePercentX. For
        // example, with a screen width of 1000, a view centre at x 800 and refCenterX 0.5, the
        // result is (800 - 500) * 1.5 = 450 px.
        int translateToX = (int) ((rect.exactCenterX() - refCenterX * w) * movePercentX);
        int translateToY = (int) ((rect.exactCenterY() - refCenterY * h) * movePercentY);
        // translateToX/translateToY中哪一个值较大(移动距离较长)
        boolean xDominant = Math.abs(translateToX) > Math.abs(translateToY);
        // Only the longer axis is kept. On a tie xDominant is false, so X is zeroed and the move
        // is vertical.
        if (alignToXY)
        {
            if (!xDominant)
            {
                translateToX = 0;
            }
            if (xDominant)
            {
                translateToY = 0;
            }
        }
        // Out sets the end values, so the view leaves displaced and scaled. In sets the start
        // values, so the view arrives from that displaced, scaled pose.
        if (_direction == EvAniFadeMoveDirection.Out)
        {
            translatePixelXTo = translateToX;
            translatePixelYTo = translateToY;
            scaleXTo = scaleYTo = scale;
        } else
        {
            translatePixelXFrom = translateToX;
            translatePixelYFrom = translateToY;
            scaleXFrom = scaleYFrom = scale;
        }


        super.onUpdateSysAnimation(ani);
    }

    //endregion

}
