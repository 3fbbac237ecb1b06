package com.lanverix.commonlib.ui.animation;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs its child animations together, or one after another when serial. The group starts with
 * its first child and stops when its last child stops.
 */
public class EvAnimationGroup extends EvAnimation
{
	private final List<EvAnimation> _children = new ArrayList<EvAnimation>();
	private boolean _serial = false;
	private boolean _autoUpdateChildAnimationCurve = true;
	private boolean _autoUpdateChildAnimationDuration = true;
	// 현재 실행에서 아직 종료되지 않은 자식 수 (0 이면 자식 종료 이벤트 무시)
	private int _childLeft = 0;
	// 그룹 중지 중 (자식 종료시 다음 자식을 시작하지 않음)
	private boolean _stopping = false;

	private final OnAnimationStopListener _onChildStopListener = new OnAnimationStopListener() {
		@Override
		public void onAnimationStop(EvAnimation motion) {
			onChildStop(motion);
		}
	};

	public void addAnimation(EvAnimation ani)
	{
		_children.add(ani);
		ani.addOnStopListener(_onChildStopListener);
	}

	/** Serial children run one after another; otherwise all start together. */
	public void setSerial(boolean serial) { _serial = serial; }

	/** When set, each child takes the group's curve at start. */
	public void setAutoUpdateChildAnimationCurve(boolean enabled) { _autoUpdateChildAnimationCurve = enabled; }

	/**
	 * When set, each child takes the group's duration at start; serial children share it
	 * equally, so the whole group runs getDuration().
	 */
	public void setAutoUpdateChildAnimationDuration(boolean enabled) { _autoUpdateChildAnimationDuration = enabled; }

	// @brief 자식 애니메이션 종료시 처리할 것들 (다음 자식의 시작 전에 호출)
	protected void onChildAniStop(EvAnimation aniRunning)
	{
		/*for override*/
	}

	@Override
	protected boolean onUpdateAnimation()
	{
		if (!super.onUpdateAnimation()) {
			return false;
		}
		for (EvAnimation child : _children) {
			if (_autoUpdateChildAnimationDuration) {
				child.setDuration(_serial ? getDuration() / _children.size() : getDuration());
			}
			if (_autoUpdateChildAnimationCurve) {
				child.setCurve(getCurve());
			}
		}
		return true;
	}

	@Override
	protected void doStartAnimation()
	{
		notifyStart();
		_childLeft = _children.size();
		if (_childLeft == 0) {
			notifyStop();
		} else if (_serial) {
			_children.get(0).startAnimation();
		} else {
			for (EvAnimation child : _children) {
				child.startAnimation();
			}
		}
	}

	@Override
	protected void doStopAnimation()
	{
		// Running children stop first and still reach onChildAniStop, so a subclass ends in its
		// final state; no further child starts.
		_stopping = true;
		for (EvAnimation child : _children) {
			child.stopAnimation();
		}
		_stopping = false;
		_childLeft = 0;
		notifyStop();
	}

	private void onChildStop(EvAnimation child)
	{
		if (_childLeft == 0) {
			return;
		}
		_childLeft--;
		onChildAniStop(child);
		if (_stopping) {
			return;
		}
		if (_childLeft == 0) {
			notifyStop();
		} else if (_serial) {
			_children.get(_children.size() - _childLeft).startAnimation();
		}
	}
}
