package com.lanverix.commonlib.ui.animation;

import android.view.View;

import com.lanverix.commonlib.util.EvDelayedTask;
import com.lanverix.commonlib.util.EvDelayedTask.OnDelayTimeoutListener;
import com.lanverix.commonlib.util.EvLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 애니메이션 base 클래스
 */
public class EvAnimation {
	/** 기본 애니메이션 지속시간 */
	static public long DefaultDuration = 300;
	/** 애니메이션 시작/종료 관련 이벤트 로그 출력 여부 */
	static public boolean logAnimationEvent = false;
	/** 애니메이션 시작/종료/반복 리스너 관련 이벤트 로그 출력 여부 */
	static public boolean logListenerEvent = false;
	/** 애니메이션 대상의 가시성 로그 출력 여부 */
	static public boolean logTargetVisibility = false;
	/** 애니메이션이 시작/종료 되는 것이 아닌 즉시 시작/종료 되도록 하는 설정 */
	static public boolean disableAllAnimation = false;
	
	/** 애니메이션 반복 방식 */
	public static enum RepeatMode {
		Restart,
		Reverse,
	}
	
	/** 애니메이션 곡선 */
	public static enum EvAnimationCurve {
		Linear,
		EaseIn,
		EaseOut,
		EaseInEaseOut,
	}
	
	/** 에니메이션 시작 이벤트 리스너 */
	public interface OnAnimationStartListener {
		void onAnimationStart(EvAnimation motion);
	}
	
	/** 에니메이션 종료 이벤트 리스너 */
	public interface OnAnimationStopListener {
		void onAnimationStop(EvAnimation motion);
	}
	
	/** 에니메이션 반복 이벤트 리스너 */
	public interface OnAnimationRepeatListener {
		void onAnimationRepeat(EvAnimation motion);
	}
	
	
	////////////////////////////////////////////////////////////////////////////
	// static ( 내부 클래스 / static member 변수 / static method )
	
	// @brief  애니메이션 시작까지의 지연시간 관련 타이머 만료 콜백
	private static OnDelayTimeoutListener _aniStartDelayTimeoutListener = new OnDelayTimeoutListener() {
		@Override
		public void onDelayTimeout(EvDelayedTask delayedTask, Object userData) {
			((EvAnimation)userData).onAniDelayTimeout();
		}
	};
	
	// @brief  더미 애니메이션 시작까지의 지연시간 관련 타이머 만료 콜백
	private static OnDelayTimeoutListener _dummyAniStartDelayTimeoutListener = new OnDelayTimeoutListener() {
		@Override
		public void onDelayTimeout(EvDelayedTask delayedTask, Object userData) {
			EvAnimation thiz = ((EvAnimation)userData);
			
			if(logAnimationEvent) {
				EvLog.vTrim(EvAnimation.class.getSimpleName(), String.format("doStartDummyAnimation, (%s %08X)", thiz.getClass().getSimpleName(), thiz.hashCode()));
			}
			
			if(thiz.isHideTargetUntilStart()) {
				thiz.setTargetVisible(true);
			}
			
			// Marks the dummy run as started, so a later stop sends only notifyStop rather than
			// another start/stop pair.
			thiz._doStartAnimationFlag = true;
			thiz.notifyStart();
			// A start listener may have stopped the run; then nothing more follows.
			if(!thiz._startAnimationFlag) {
				return;
			}
			
			// With the delay in use, the first check waits one duration; without it, repeats and
			// the stop follow at once.
			if(thiz.isDummyAnimationUseDelay()) {
				thiz._aniStartDelayStart(_dummyAniOnDurationDelayTimeoutListener, thiz.getDuration());
			} else {
				thiz.checkRepeatDummyAnimation();
			}
		}
	};
	
	// @brief  더미 애니메이션 지속시간 관련 타이머 만료 콜백
	private static OnDelayTimeoutListener _dummyAniOnDurationDelayTimeoutListener = new OnDelayTimeoutListener() {
		@Override
		public void onDelayTimeout(EvDelayedTask delayedTask, Object userData) {
			((EvAnimation)userData).checkRepeatDummyAnimation();
		}
	};
	
	// @brief  더미 애니메이션 반복 관련 타이머 만료 콜백
	private static OnDelayTimeoutListener _dummyAniRepeatDelayTimeoutListener = new OnDelayTimeoutListener() {
		@Override
		public void onDelayTimeout(EvDelayedTask delayedTask, Object userData) {
			((EvAnimation)userData).checkRepeatDummyAnimation();
		}
	};
	
	////////////////////////////////////////////////////////////////////////////
	// field ( 내부 클래스 / member 변수 )
	
	// 애니메이션을 시작/종료하기 위한 더미 애니메이션(애니메이션 사용 시간을 나타냄)으로 처리 여부 설정
	// [NOTE] 기본값 false
	private boolean _dummyAnimation;
	public void setDummyAnimation(boolean value) {
		// This stop runs under the old mode. It only cleans up when the instance is already in
		// dummy mode (or all animation is disabled); a real animation that is running is not
		// stopped by switching to dummy.
		checkStopDummyAnimation();
		
		_dummyAnimation = value;
	}
	public boolean isDummyAnimation() { return _dummyAnimation; }
	
	// 더미 애니메이션에서 애니메이션 시작시 Delay(애니메이션 duration) 처리 설정
	// [NOTE] 기본값 true
	// - 애니메이션 지속 시간 진행 후 종료 (사용안하면 바로 종료)
	private boolean _dummyAnimationUseDelay;
	public void setDummyAnimationUseDelay(boolean value) { _dummyAnimationUseDelay = value; }
	public boolean isDummyAnimationUseDelay() { return _dummyAnimationUseDelay; }
	
	// View를 애니메이션 시키기 위해 Weak Reference 형태로 담고 있는 View 멤버 변수
	// [NOTE] 기본값 null
	private WeakReference<View> _viewToAnimate;
	/**
	 * A null view is stored as a weak reference to null, and getViewToAnimate then returns null.
	 */
	public void setViewToAnimate(View view) { _viewToAnimate = new WeakReference<View>(view); }
	public View getViewToAnimate() { return (_viewToAnimate == null ? null : _viewToAnimate.get()); }
	
	// 애니메이션 시작시 애니메이션 처리 중 필요한 유저 데이터를 담고있는 멤버변수
	// [NOTE] 기본값 null
	private Object _extraData;
	public void setExtraData(Object value) { _extraData = value; }
	public Object getExtraData() { return _extraData; }
	
	// 애니메이션 진행중 여부를 나타내는 멤버 변수
	// - start시 _animating = true, stop시 _animating = false
	private boolean _animating;
	public boolean isAnimating() { return _animating; }
	
	// 지연시간을 가져야 하거나 자식 클래스의 초기화, 애니메이션 적용으로 인해 실제로 애니메이션의 시작과 가시적인 시작(가시lock업데이트 + 애니시작)의 타이밍이 다른 경우, 리스너 이벤트의 발생을 조율하기 위한 멤버 변수
	private boolean _activateListenerEvenIfNotStarted;
	public void setActivateListenerEvenIfNotStarted(boolean value) { _activateListenerEvenIfNotStarted = value; }
	public boolean isActivateListenerEvenIfNotStarted() { return _activateListenerEvenIfNotStarted; }

	// 애니메이션의 반복 횟수를 나타내는 멤버 변수 (= 숫자 -1은 무한), 옵션 설정 관련 변수이기 때문에 start시에도 변경하지 않음
	private int _repeatCount;
	public void setRepeatCount(int value) {
		// Values below -1 are silently ignored and the previous count is kept; -1 means repeat
		// forever.
		if(value < -1) {
			return;
		}
		
		_repeatCount = value;
	}
	public int getRepeatCount() { return _repeatCount; }
	
	// 애니메이션이 반복될때의 처리방식
	// [NOTE] 기본값 RepeatMode.Restart
	private RepeatMode _repeatMode;
	public void setRepeatMode(RepeatMode value) { _repeatMode = value; }
	public RepeatMode getRepeatMode() { return _repeatMode; }
	
	// 애니메이션이 시작되기전까지의 대기 시간(ms)
	private long _delayTime;
	public void setDelayTime(long value) { _delayTime = value; }
	public long getDelayTime() { return _delayTime; }
	
	// 애니메이션이 진행되는 지속 시간(ms)
	// [NOTE] 기본값 DefaultDuration, 필요한 경우 변경 가능
	private long _duration;
	public void setDuration(long ms) {
		_duration = ms;
	}
	public long getDuration() { return _duration; }
	
	// 애니메이션이 반복되면서 실제 진행되는 지속 시간(ms)
	public long getDurationWithRepeat() {
		// For example, repeatCount 2 and duration 300 give 900 ms. The infinite case (-1) reports
		// a single duration.
		return (getRepeatCount() < 0) ? getDuration() : (getRepeatCount() + 1) * getDuration();
	}
	
	// 애니메이션 모션 곡선
	// [NOTE] 기본값 EvAnimationCurve.EaseInEaseOut
	private EvAnimationCurve _curve;
	public void setCurve(EvAnimationCurve value) { _curve = value; }
	public EvAnimationCurve getCurve() { return _curve; }
	
	// 애니메이션 시작 전까지 숨긴채로 처리할지 설정
	// [NOTE] 기본값 false
	private boolean _hideTargetUntilStart;
	public void setHideTargetUntilStart(boolean value) { _hideTargetUntilStart = value; }
	public boolean isHideTargetUntilStart() { return _hideTargetUntilStart; }
	
	// 애니메이션 완료 후 숨기채로 처리할지 설정
	// [NOTE] 기본값 false
	private boolean _hideTargetAfterStop;
	public void setHideTargetAfterStop(boolean value) { _hideTargetAfterStop = value; }
	public boolean isHideTargetAfterStop() { return _hideTargetAfterStop; }

	// @brief 애니메이션 시작 리스너 목록 관리
	private static class _OnAnimationStartListenerData {
		public OnAnimationStartListener listener = null;
		public boolean bAutoRemoveAfterActivated = false;
		public _OnAnimationStartListenerData(OnAnimationStartListener l, boolean bAutoRemove) { listener = l; bAutoRemoveAfterActivated = bAutoRemove; }
	}
	private List<_OnAnimationStartListenerData> _onAnimationStartListener = new ArrayList<_OnAnimationStartListenerData>();
	private final List<OnAnimationStartListener> _activateOnStartListenerTmpList = new ArrayList<OnAnimationStartListener>(); 
	public void addOnStartListener(OnAnimationStartListener l) { addOnStartListener(l, false); }
	public synchronized void addOnStartListener(OnAnimationStartListener l, boolean bAutoRemoveAfterActivated) { _onAnimationStartListener.add(new _OnAnimationStartListenerData(l, bAutoRemoveAfterActivated)); }
	public void removeOnStartListener(OnAnimationStartListener l) {
		synchronized(this) {
			for(int i=0; i<_onAnimationStartListener.size(); i++) {
				_OnAnimationStartListenerData itr = _onAnimationStartListener.get(i);
				// Matches by identity and removes every entry for that listener; the index steps
				// back to recheck the element that shifted into place.
				if(itr.listener == l) {
					_onAnimationStartListener.remove(i);
					i--;
				}
			}
		}
	}
	private void activateOnStartListener() {
		synchronized(this) {
			this.onStartAnimation();

			// 호출할 리스너를 임시 목록에 모은 뒤 호출 (자동 제거 대상은 원본 목록에서 제거)
			_activateOnStartListenerTmpList.clear();
			for(int i=0; i<_onAnimationStartListener.size(); i++) {
				_OnAnimationStartListenerData itr = _onAnimationStartListener.get(i);
				// Auto-remove entries are taken out before any callback runs, so each one fires at
				// most once even if a listener starts the animation again.
				if(itr.bAutoRemoveAfterActivated) {
					_onAnimationStartListener.remove(i);
					i--;
				}
				_activateOnStartListenerTmpList.add(itr.listener);
			}
			
			// Callbacks are made from a snapshot, so listeners may add or remove listeners while
			// being notified without disturbing this loop.
			for(int i=0; i<_activateOnStartListenerTmpList.size(); i++) {
				OnAnimationStartListener itr = _activateOnStartListenerTmpList.get(i);
				itr.onAnimationStart(this);
			}
		}
	}
	
	// @brief 애니메이션 종료 리스너 목록 관리
	private static class _OnAnimationStopListenerData {
		public OnAnimationStopListener listener = null;
		public boolean bAutoRemoveAfterActivated = false;
		public _OnAnimationStopListenerData(OnAnimationStopListener l, boolean bAutoRemove) { listener = l; bAutoRemoveAfterActivated = bAutoRemove; }
	}
	private List<_OnAnimationStopListenerData> _onAnimationStopListener = new ArrayList<_OnAnimationStopListenerData>();
	private final List<OnAnimationStopListener> _activateOnStopListenerTmpList = new ArrayList<OnAnimationStopListener>(); 
	public void addOnStopListener(OnAnimationStopListener l) { addOnStopListener(l, false); }
	public synchronized void addOnStopListener(OnAnimationStopListener l, boolean bAutoRemoveAfterActivated) { _onAnimationStopListener.add(new _OnAnimationStopListenerData(l, bAutoRemoveAfterActivated)); }
	public void removeOnStopListener(OnAnimationStopListener l) {
		synchronized(this) {
			for(int i=0; i<_onAnimationStopListener.size(); i++) {
				_OnAnimationStopListenerData itr = _onAnimationStopListener.get(i);
				if(itr.listener == l) {
					_onAnimationStopListener.remove(i);
					i--;
				}
			}
		}
	}
	private void activateOnStopListener() {
		synchronized(this) {
			this.onStopAnimation();

			// 호출할 리스너를 임시 목록에 모은 뒤 호출 (자동 제거 대상은 원본 목록에서 제거)
			_activateOnStopListenerTmpList.clear();
			for(int i=0; i<_onAnimationStopListener.size(); i++) {
				_OnAnimationStopListenerData itr = _onAnimationStopListener.get(i);
				if(itr.bAutoRemoveAfterActivated) {
					_onAnimationStopListener.remove(i);
					i--;
				}
				_activateOnStopListenerTmpList.add(itr.listener);
			}
			
			
			for(int i=0; i<_activateOnStopListenerTmpList.size(); i++) {
				OnAnimationStopListener itr = _activateOnStopListenerTmpList.get(i);
				itr.onAnimationStop(this);
			}
		}
	}
	
	// @brief 애니메이션 지속시간 반복 리스너 목록 관리
	private static class _OnAnimationRepeatListenerData {
		public OnAnimationRepeatListener listener = null;
		public boolean bAutoRemoveAfterActivated = false;
		public _OnAnimationRepeatListenerData(OnAnimationRepeatListener l, boolean bAutoRemove) { listener = l; bAutoRemoveAfterActivated = bAutoRemove; }
	}
	private List<_OnAnimationRepeatListenerData> _onAnimationRepeatListener = new ArrayList<_OnAnimationRepeatListenerData>();
	private final List<OnAnimationRepeatListener> _activateOnRepeatListenerTmpList = new ArrayList<OnAnimationRepeatListener>();  
	public void addOnRepeatListener(OnAnimationRepeatListener l) { addOnRepeatListener(l, false); }
	public synchronized void addOnRepeatListener(OnAnimationRepeatListener l, boolean bAutoRemoveAfterActivated) { _onAnimationRepeatListener.add(new _OnAnimationRepeatListenerData(l, bAutoRemoveAfterActivated)); }
	public void removeOnRepeatListener(OnAnimationRepeatListener l) {
		synchronized(this) {
			for(int i=0; i<_onAnimationRepeatListener.size(); i++) {
				_OnAnimationRepeatListenerData itr = _onAnimationRepeatListener.get(i);
				if(itr.listener == l) {
					_onAnimationRepeatListener.remove(i);
					i--;
				}
			}
		}
	}
	private void activateOnRepeatListener() {
		synchronized(this) {
			this.onRepeatAnimation();

			// 호출할 리스너를 임시 목록에 모은 뒤 호출 (자동 제거는 종료 시 처리)
			_activateOnRepeatListenerTmpList.clear();
			for(int i=0; i<_onAnimationRepeatListener.size(); i++) {
				_OnAnimationRepeatListenerData itr = _onAnimationRepeatListener.get(i);
				_activateOnRepeatListenerTmpList.add(itr.listener);
			}
			
			
			for(int i=0; i<_activateOnRepeatListenerTmpList.size(); i++) {
				OnAnimationRepeatListener itr = _activateOnRepeatListenerTmpList.get(i);
				itr.onAnimationRepeat(this);
			}
		}
	}
	private void checkRemoveOnRepeatListener() {
		synchronized(this) {
			for(int i=0; i<_onAnimationRepeatListener.size(); i++) {
				_OnAnimationRepeatListenerData itr = _onAnimationRepeatListener.get(i);
				if(itr.bAutoRemoveAfterActivated) {
					_onAnimationRepeatListener.remove(i);
					i--;
				}
			}
		}
	}
	
	// @brief  생성자
	public EvAnimation()
	{
		_dummyAnimation = false;
		_dummyAnimationUseDelay = true;

		_viewToAnimate = null;
		_extraData = null;
		
		_animating = false;
		// When true, a stop issued before the delayed start still produces a start/stop pair of
		// events.
		_activateListenerEvenIfNotStarted = true;

		// repeatCount 0 means one run with no repeat events.
		_repeatCount = 0;								// 1회 동작
		_repeatMode = RepeatMode.Restart;
		_delayTime = 0;
		// DefaultDuration is read only at construction, so changing it affects only instances
		// created afterwards.
		_duration = DefaultDuration;
		_curve = EvAnimationCurve.EaseInEaseOut;
		_hideTargetUntilStart = false;
		_hideTargetAfterStop = false;

		_onAnimationStartListener = new ArrayList<_OnAnimationStartListenerData>();
		_onAnimationStopListener = new ArrayList<_OnAnimationStopListenerData>();
		_onAnimationRepeatListener = new ArrayList<_OnAnimationRepeatListenerData>();
		
		_needCreateAnimation = true;
		_startAnimationFlag = false;
		_doStartAnimationFlag = false;
		_targetVisible = true;
		
		_aniStartDelayTask = null;
		
		_dummyAniRepeatLeftCount = 0;
		_dummyAniRepeatDelayTask = null;
	}

	private boolean _needCreateAnimation;
	
	// @brief 애니메이션 생성 이전 처리
	protected void onCreateAnimation() {
		/*for override*/
	}

	// @brief 애니메이션 시작시 처리할 것들
	protected void onStartAnimation() {
		/*for override*/
	}
	
	// @brief 애니메이션 종료시 처리할 것들
	protected void onStopAnimation() {
		/*for override*/
	}
	
	// @brief 애니메이션 반복시 처리할 것들
	protected void onRepeatAnimation() {
		/*for override*/
	}
	
	// @brief 애니메이션을 위한 update 작업
	protected boolean onUpdateAnimation() {
		/*for override*/
		return true;
	}

	private boolean _startAnimationFlag;
	private boolean _doStartAnimationFlag;
	private boolean _targetVisible;
	public void startAnimation() { startAnimationAfterDelay(getDelayTime()); }
	public void startAnimationAfterDelay(long delay) {
		// 애니메이션이 생성되지 않은 경우 생성 로직을 수행함
		if(_needCreateAnimation) {
			_needCreateAnimation = false;
			
			onCreateAnimation();
		}
				
		// Delays under 10 ms count as zero, so the start callback then runs synchronously inside
		// this call instead of through a timer.
		if(delay < 10) {
			delay = 0;
		}
		
		// dummy animation을 위한 처리
		if(checkStartDummyAnimation(delay)) {
			return;
		}

		// 남아있는 animation 체크
		this.stopAnimation();
		
		// animation 업데이트 (실패시 시작하지 않음)
		if(!onUpdateAnimation()) {
			return;
		}

		if(logAnimationEvent) {
			EvLog.vTrim(EvAnimation.class.getSimpleName(), String.format("startAnimationAfterDelay(%d), (%s %08X)", delay, getClass().getSimpleName(), hashCode()));
		}
		
		_startAnimationFlag = true;
		_doStartAnimationFlag = false;
		if(isHideTargetUntilStart()) {
			setTargetVisible(false);
		}
		_aniStartDelayStart(_aniStartDelayTimeoutListener, delay);
	}

	public void stopAnimation() {
		// dummy animation을 위한 처리
		if(checkStopDummyAnimation()) {
			return;
		}

		// start 시도후 아직 start 시작 안됐으면 취소
		_aniStartDelayStop();
		
		if(_startAnimationFlag) {
			if(logAnimationEvent) {
				EvLog.vTrim(EvAnimation.class.getSimpleName(), String.format("stopAnimation, (%s %08X)", getClass().getSimpleName(), hashCode()));
			}

			// Started but the delay has not run out yet. The listeners get a paired start and
			// stop, so anyone waiting for a stop still sees one.
			if(!_doStartAnimationFlag) {
				if(this.isActivateListenerEvenIfNotStarted()) {
					this.notifyStart();
					this.notifyStop();
				}
			}
			
			// 현재 animation 중지
			else {
				// doStopAnimation is called here without a notifyStop, so stop listeners only fire
				// if the subclass raises notifyStop itself.
				this.doStopAnimation();
			}
		}
	}
	
	// @brief 애니메이션 시작 이벤트 발생
	protected final void notifyStart() {
		if(logListenerEvent) {
			EvLog.vTrim(EvAnimation.class.getSimpleName(), String.format("notifyStart, (%s %08X)", getClass().getSimpleName(), hashCode()));
		}
		
		_animating = true;

		_doStartAnimationFlag = true;
		this.activateOnStartListener();
	}
	
	// @brief 애니메이션 종료 이벤트 발생
	protected final void notifyStop() {
		if(logListenerEvent) {
			EvLog.vTrim(EvAnimation.class.getSimpleName(), String.format("notifyStop, (%s %08X)", getClass().getSimpleName(), hashCode()));
		}
		
		// State is reset before the listeners are called, so a stop listener can start this
		// animation again.
		_animating = false;
		_startAnimationFlag = false;
		_doStartAnimationFlag = false;

		if(isHideTargetAfterStop()) {
			setTargetVisible(false);
		}
		
		// Auto-remove repeat listeners are dropped only when the run ends, so they fire on every
		// repeat of that run.
		checkRemoveOnRepeatListener();
		this.activateOnStopListener();
	}
	
	// @brief 애니메이션 반복 이벤트 발생
	protected final void notifyRepeat() {
		if(logListenerEvent) {
			EvLog.vTrim(EvAnimation.class.getSimpleName(), String.format("notifyRepeat, (%s %08X)", getClass().getSimpleName(), hashCode()));
		}
		
		this.activateOnRepeatListener();
	}
	
	// @brief 실제 애니메이션 시작 정의 (자식클래스에서 override)
	protected void doStartAnimation() {
		EvLog.assertMsg(EvAnimation.class.getSimpleName(), "subclass must override this");
	}
	
	// @brief 실제 애니메이션 종료 정의 (자식클래스에서 override)
	protected void doStopAnimation() {
		EvLog.assertMsg(EvAnimation.class.getSimpleName(), "subclass must override this");
	}
	
	// @brief 지연시간을 가져야 하거나 자식 클래스의 초기화, 애니메이션 적용으로 인해 실제로 애니메이션의 시작과 가시적인 시작(가시ing + 애니시작)의 타이밍이 다른 경우 가시성을 조절하기 위한 함수
	protected void setTargetVisible(boolean bVisible) {
		if(logTargetVisibility) {
			EvLog.vTrim(EvAnimation.class.getSimpleName(), String.format("setTargetVisible(%s), (%s %08X)", bVisible ? "true":"false", getClass().getSimpleName(), hashCode()));
		}

		_targetVisible = bVisible;
		// The view is held weakly and may already be collected, in which case only the flag
		// changes.
		if(getViewToAnimate() != null) {
			// INVISIBLE keeps the view's layout space while it is hidden.
			getViewToAnimate().setVisibility(bVisible ? View.VISIBLE : View.INVISIBLE);
		}
	}
	protected boolean isTargetVisible() { return _targetVisible; }
	
	// @brief  animation delay 처리
	private EvDelayedTask _aniStartDelayTask;
	private void _aniStartDelayStart(OnDelayTimeoutListener onDelayTimeout, long delayTime) {
		_aniStartDelayStop();
		
		// A fresh task replaces any pending one, so at most one start timer is active per
		// instance.
		if(delayTime > 0) {
			_aniStartDelayTask = new EvDelayedTask(onDelayTimeout, delayTime);
			_aniStartDelayTask.start(this);
		} else {
			// With no delay the callback runs right away on the calling thread, with a null task;
			// callers must be ready for start events before this method returns.
			onDelayTimeout.onDelayTimeout(null, this);
		}
	}
	
	// @brief  animation delay 중지
	private void _aniStartDelayStop() {
		if(_aniStartDelayTask != null) {
			_aniStartDelayTask.cancel();
			_aniStartDelayTask = null;
		}
	}
	
	// @brief 애니메이션 시작 딜레이 만료 이벤트 처리
	private void onAniDelayTimeout() {
		// The flag is set before doStartAnimation so that a stop issued during or after it goes to
		// doStopAnimation instead of the start/stop listener pair.
		_doStartAnimationFlag = true;
		
		if(logAnimationEvent) {
			EvLog.vTrim(EvAnimation.class.getSimpleName(), String.format("doStartAnimation, (%s %08X)", getClass().getSimpleName(), hashCode()));
		}

		if(isHideTargetUntilStart()) {
			setTargetVisible(true);
		}
		
		doStartAnimation();
	}
	
	// @brief 더미 애니메이션 구동을 처리
	private boolean checkStartDummyAnimation(long delay) {
		// The global disableAllAnimation sends every instance through this dummy path, even those
		// with dummy mode off.
		if(!isDummyAnimation() && !disableAllAnimation) {
			return false;
		}

		// 진행 중인 더미 애니메이션 중지
		checkStopDummyAnimation();
		
		if(logAnimationEvent) {
			EvLog.vTrim(EvAnimation.class.getSimpleName(), String.format("startDummyAnimationAfterDelay(%d), (%s %08X)", delay, getClass().getSimpleName(), hashCode()));
		}
		
		_startAnimationFlag = true;
		_doStartAnimationFlag = false;

		_dummyAniRepeatLeftCount = this.getRepeatCount();
		
		if(isHideTargetUntilStart()) {
			setTargetVisible(false);
		}
		_aniStartDelayStart(_dummyAniStartDelayTimeoutListener, delay);

		return true;
	}

	private int _dummyAniRepeatLeftCount;					// dummy animation repeat 관련
	private EvDelayedTask _dummyAniRepeatDelayTask;			// dummy animation repeat 관련
	
	// @brief 더미 애니메이션의 실제 구동시간 처리를 위한 딜레이 설정
	private void _dummyAniRepeatDelayStart(OnDelayTimeoutListener onDelayTimeout, long delayTime) {
		_dummyAniRepeatDelayStop();
		
		// Same rule as the start delay: zero or less runs the callback synchronously.
		if(delayTime > 0) {
			_dummyAniRepeatDelayTask = new EvDelayedTask(onDelayTimeout, delayTime);
			_dummyAniRepeatDelayTask.start(this);
		} else {
			onDelayTimeout.onDelayTimeout(null, this);
		}
	}
	
	// @brief 더미 애니메이션의 실제 구동시간 처리를 위한 딜레이 설정 중지
	private void _dummyAniRepeatDelayStop() {
		if(_dummyAniRepeatDelayTask != null) {
			_dummyAniRepeatDelayTask.cancel();
			_dummyAniRepeatDelayTask = null;
		}
	}
	
	// @brief 더미 애니메이션의 반복 진행을 설정
	private boolean checkRepeatDummyAnimation() {
		if(!isDummyAnimation() && !disableAllAnimation) {
			return false;
		}

		// Counts down from getRepeatCount(). With repeatCount 2 and the delay in use, the run is
		// start, repeat at 300 ms, repeat at 600 ms, stop at 900 ms, matching
		// getDurationWithRepeat().
		if(_dummyAniRepeatLeftCount == 0) {
			if(logAnimationEvent) {
				EvLog.vTrim(EvAnimation.class.getSimpleName(), String.format("onStopDummyAnimation, (%s %08X)", getClass().getSimpleName(), hashCode()));
			}
			notifyStop();

			return true;
		}
		// A negative count is never decremented, so -1 never reaches zero and keeps repeating.
		if(_dummyAniRepeatLeftCount > 0) {					// -1일때는 무한반복이므로 제외하고 카운트
			_dummyAniRepeatLeftCount--;
		}

		notifyRepeat();
		// A repeat listener may have stopped the run; then nothing more follows.
		if(!_startAnimationFlag) {
			return true;
		}
		if(isDummyAnimationUseDelay()) {
			_dummyAniRepeatDelayStart(_dummyAniRepeatDelayTimeoutListener, getDuration());
		} else if(_dummyAniRepeatLeftCount >= 0) {
			// Without the delay, the remaining repeats and the final stop all happen inside this
			// same call chain, one recursion per repeat. An endless run (-1) repeats no further
			// here and keeps running until stopAnimation.
			checkRepeatDummyAnimation();
		}
		
		return true;
	}
	
	// @brief 더미 애니메이션 사용시 stop 처리 담당
	private boolean checkStopDummyAnimation() {
		// dummy animation 중 stop 가능한 관련 모두 정리
		if(!isDummyAnimation() && !disableAllAnimation) {
			return false;
		}

		_aniStartDelayStop();								// dummy animation start 시도중
		_dummyAniRepeatDelayStop();							// dummy animation 관련
		// Clearing the count means a pending repeat timer cannot keep the dummy run going after
		// this stop.
		_dummyAniRepeatLeftCount = 0;						// dummy animation 관련
		
		// start listener 가 호출되지 않은 경우를 위한 처리
		if(_startAnimationFlag) {
			if(logAnimationEvent) {
				EvLog.vTrim(EvAnimation.class.getSimpleName(), String.format("stopDummyAnimation, (%s %08X)", getClass().getSimpleName(), hashCode()));
			}

			if(!_doStartAnimationFlag) {
				if(this.isActivateListenerEvenIfNotStarted()) {
					this.notifyStart();
					this.notifyStop();
				}
			}
			
			// 현재 animation 중지
			else {
				// A dummy run has no real animation to cancel, so only the stop event is raised.
				this.notifyStop();
			}
		}

		return true;
	}
	
}
