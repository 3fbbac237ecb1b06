/*
 * Demo home screen built on AppNavgationActivity: it places its layout inside the navigation
 * frame, sets a title and three right-hand buttons, and shows how the empty-prompt manager moves
 * between states. loadingData imitates a network request: it shows the loading state, waits two
 * seconds on a new thread, then picks content, retry or empty at random. The request runs at
 * creation, from the retry button in the layout and from the base class's retry callback.
 */
package com.evtevel.dianwu.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lanverix.commonlib.util.EvDelayedTask;
import com.lanverix.commonlib.util.EvLog;
import com.evtevel.dianwu.R;
import com.evtevel.dianwu.base.AppNavgationActivity;

public class MainActivity extends AppNavgationActivity
{
    /**
     * Uses the fully qualified class name as the log tag.
     */
    private static final String TAG = MainActivity.class.getName();

    /**
     * loadingData runs after super.onCreate, so the base setup that it uses through
     * mEmptyPromptManager comes first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        loadingData();
    }

    @Override
    public void findViews()
    {
        super.findViews();

        setCustomerContentLayout(R.layout.activity_main);
    }

    @Override
    public void initData()
    {
        super.initData();

        setNavgationTitle(getString(R.string.app_name));

        // Three right-hand buttons are set up in turn: a star with an empty click handler, an edit
        // icon that opens AppTabActivity, and a "新增" text button with -1 as its second argument
        // that opens OtherActivity.
        setupRightButton(R.drawable.ic_common_nav_star, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

            }
        });

        setupRightButton(R.drawable.ic_common_nav_edit, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showToast("点击了编辑");

                startActivity(AppTabActivity.class, null);
            }
        });

        setupRightButton("新增", -1, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showToast("点击了新增");

                startActivity(OtherActivity.class, null);
            }
        });

    }

    @Override
    public void setListeners()
    {
        super.setListeners();

        Button retryButton = (Button) getView(R.id.main_btn_retry);
        retryButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                loadingData();
            }
        });
    }

    /**
     * The base class's retry hook runs the same load as the retry button in the layout.
     */
    @Override
    public void onRetryButtonClick()
    {
        loadingData();
    }

    private void testLogin()
    {
    }

    private void testSendSMS()
    {
    }

    /**
     * 测试延迟任务
     */
    private void testDelayTask()
    {
        // 0秒后执行
        new EvDelayedTask(new EvDelayedTask.OnDelayTimeoutListener()
        {
            @Override
            public void onDelayTimeout(EvDelayedTask delayedTask, Object obj)
            {
                EvLog.i(TAG, "延迟0秒执行任务");
                showProgressDialog();
            }
        }, 0).start();

        // 2秒后执行
        new EvDelayedTask(new EvDelayedTask.OnDelayTimeoutListener()
        {
            @Override
            public void onDelayTimeout(EvDelayedTask delayedTask, Object obj)
            {
                EvLog.i(TAG, "延迟2秒执行任务");
                hideProgressDialog();
            }
        }, 2 * 1000).start();

    }


    /**
     * After the 2000 ms sleep, one random value in [0, 1) decides the state: above 0.5 shows
     * content (about half of runs), above 0.1 up to 0.5 shows retry (about 40%), and 0.1 or below
     * shows empty (about 10%). For example, v = 0.3 fails the first test and passes the second, so
     * retry is shown. An interrupted sleep is only printed, and the state is still chosen.
     */
    private void loadingData()
    {
        mEmptyPromptManager.showLoading();
        new Thread()
        {
            public void run()
            {
                //模拟网络请求
                try
                {
                    Thread.sleep(2000);
                } catch (InterruptedException e)
                {
                    e.printStackTrace();
                }

                //此处应该判断请求结果
                double v = Math.random();

                if (v > 0.5)
                {
                    EvLog.i(TAG, "显示内容");
                    mEmptyPromptManager.showContent();
                } else if (v > 0.1)
                {
                    EvLog.i(TAG, "显示重新加载");
                    mEmptyPromptManager.showRetry();
                } else
                {
                    EvLog.i(TAG, "显示空");
                    // 显示空布局
                    mEmptyPromptManager.showEmpty();
                }
            }
        }.start();

    }
}
