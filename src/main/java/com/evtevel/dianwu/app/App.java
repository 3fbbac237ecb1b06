/*
 * Application subclass that, on process start, installs MultiDex, registers a lifecycle callback,
 * sets up the local database, picks a server type from a cached setting and stores a fresh random
 * start token. Third-party libraries (Bugly, analytics, LoginBusiness.recoverLoginedUser, Mob) are
 * set up in initializeThirdLib, which onCreate calls only once the user has agreed to the
 * protocol. The lifecycle callback counts started activities and, together with the
 * isRunInBackground flag, turns changes in that count into background and foreground AppEvents
 * posted on the default EventBus.
 */
package com.evtevel.dianwu.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.multidex.MultiDex;

import com.lanverix.commonlib.EvBaseApplication;
import com.lanverix.commonlib.http.EvHttpMamager;
import com.lanverix.commonlib.ui.view.placeholder.EvEmptyPromptManager;
import com.lanverix.commonlib.util.EvActivityManager;
import com.lanverix.commonlib.util.EvLog;
import com.mob.MobSDK;
import com.evtevel.dianwu.R;
import com.evtevel.dianwu.activity.AppTabActivity;
import com.evtevel.dianwu.activity.BuglyVersionUpdateActivity;
import com.evtevel.dianwu.base.AppEvent;
import com.evtevel.dianwu.business.LoginBusiness;
import com.evtevel.dianwu.db.EvDBManager;
import com.evtevel.dianwu.util.AppShareDataManager;
import com.evtevel.dianwu.util.EvAnalysisUtil;
import com.evtevel.dianwu.util.EvNetworkConfig;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.UpgradeInfo;
import com.tencent.bugly.beta.upgrade.UpgradeListener;

import de.greenrobot.event.EventBus;

import java.util.UUID;

public class App extends EvBaseApplication {
	public final String TAG = this.getClass().getSimpleName();

	/**
	 * Number of activities between onStart and onStop; a value of 0 means none is visible, which
	 * is what marks the app as backgrounded.
	 */
	public int activityCount =0;
	/**
	 * Set when the count drops to 0 and cleared on the next start, so the foreground event fires
	 * only after a real trip to the background, not on first launch.
	 */
	public boolean isRunInBackground = false;

	@Override
	public void onCreate() {
		super.onCreate();
		MultiDex.install(this);
		//注册Activity进入后台、切回前台的监听器
		registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
		this.initializeForLocalDB();
		String develop_type_txt = AppShareDataManager.getInstance().getCacheString("change_dev_to_which");
		// Server type defaults to 2: an empty cached string keeps it, and any parsed value other
		// than 0 or 1, for example 5, also falls through to configServerType(2).
		int develop_type = 2;
		if (develop_type_txt.length() > 0){
			develop_type = Integer.valueOf(develop_type_txt);
		}
		Integer.parseInt(getString(R.string.app_type));
		if (develop_type == 0) {
			EvNetworkConfig.configServerType(0);
		}else if(develop_type == 1){
			EvNetworkConfig.configServerType(1);
		}else{
			EvNetworkConfig.configServerType(2);
		}
		//设置空提示布局
		EvEmptyPromptManager.BASE_EMPTY_LAYOUT_ID = R.layout.layout_common_empty;

		// A new UUID is cached on every process start, replacing the value stored by the previous
		// launch.
		String randomStr = UUID.randomUUID().toString();
		AppShareDataManager.getInstance().cacheString(randomStr, "start_random");

		// Without agreement to the protocol, this launch skips every third-party SDK set up in
		// initializeThirdLib.
		if (AppShareDataManager.getInstance().hasAgreeProtocol()) {
			initializeThirdLib();
		}
	}

	@Override
	public void initializeThirdLib() {
		super.initializeThirdLib();
		initializeForBugly();
		EvAnalysisUtil.initializeForAnalysis(this, false);
		LoginBusiness.recoverLoginedUser();
		EvHttpMamager.getInstance().appVersion="1";

		//初始化mob共享sdk
		MobSDK.init(this);
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
		unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks);
	}
	private void initializeForLocalDB() {
		EvDBManager.getInstance().initContext(this);
	}
	private void initializeForBugly() {
		// The upgrade check starts 3000 ms after init with a check period of 5 * 1000 = 5000 ms,
		// and upgrade prompts are allowed only on AppTabActivity.
		Beta.initDelay = 3000;
		Beta.upgradeCheckPeriod = 5 * 1000;
		Beta.canShowUpgradeActs.add(AppTabActivity.class);

		//单击升级设置
		Beta.upgradeListener = new UpgradeListener() {
			@Override
			public void onUpgrade(int ret, UpgradeInfo strategy, boolean isManual,
					boolean isSilence) {
				// A non-null strategy means an upgrade is available; the activity is started from
				// the application context, which Android allows only with FLAG_ACTIVITY_NEW_TASK.
				if (strategy != null) {//有升级
					EvLog.e(TAG, "版本更新提示");
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), BuglyVersionUpdateActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					App.this.startActivity(intent);
				}
			}
		};

		String bugly_appkey = "YOUR_BUGLY_APP_ID";
		// The Beta settings and listener above are assigned before Bugly.init so they are in place
		// when it starts.
		Bugly.init(getApplicationContext(), bugly_appkey, false);
		EvLog.e(TAG, "bugly_appkey = " + bugly_appkey);
	}

	private ActivityLifecycleCallbacks activityLifecycleCallbacks = new ActivityLifecycleCallbacks() {

		@Override
		public void onActivityStopped(Activity activity) {
			// When moving between activities the next one starts before the previous one stops, so
			// the count reaches 0 only when the last visible activity stops.
			activityCount--;
			if (activityCount == 0) {
				//应用即将进入后台
				leaveApp(activity);
			}
		}

		@Override
		public void onActivityStarted(Activity activity) {
			activityCount++;
			if (isRunInBackground){
				//应用即将进入前台
				back2App(activity);
			}
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
		}

		@Override
		public void onActivityResumed(Activity activity) {
		}

		@Override
		public void onActivityPaused(Activity activity) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
		}

		@Override
		public void onActivityCreated(Activity activity, Bundle bundle) {
		}
	};

	/**
	 * 应用进入前台触发的埋点事件
	 */
	private void back2App(Activity activity) {
		EvLog.e(TAG, "应用即将进入【前台】");
		AppEvent event = new AppEvent();
		event.eventType = AppEvent.EVENT_APP_ENTER_FOREGROUND;
		EventBus.getDefault().post(event);
		isRunInBackground = false;
	}

	/**
	 * 应用进入后台触发的埋点事件
	 */
	private void leaveApp(Activity activity) {
		EvLog.e(TAG, "应用即将进入【后台】");
		AppEvent event = new AppEvent();
		event.eventType = AppEvent.EVENT_APP_ENTER_BACKGROUND;
		EventBus.getDefault().post(event);
		isRunInBackground = true;
	}

	/**
	 * Static, so any code can close every activity through EvActivityManager without holding an
	 * App instance.
	 */
	public static void exitApp(){
		EvActivityManager.getInstance().finishAllActivityAndClose();
	}
}
