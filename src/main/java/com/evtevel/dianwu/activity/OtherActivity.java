/*
 * Simple secondary screen: it places its layout in the navigation frame, titled "其它", with the
 * default back action and a "确定" button that only shows a toast.
 */
package com.evtevel.dianwu.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.evtevel.dianwu.R;
import com.evtevel.dianwu.base.AppNavgationActivity;

public class OtherActivity extends AppNavgationActivity
{
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void findViews()
    {
        super.findViews();

        setCustomerContentLayout(R.layout.activity_other);
    }

    /**
     * super.initData runs first; the title, back action and right button are then added on top of
     * the base navigation setup.
     */
    @Override
    public void initData()
    {
        super.initData();

        setNavgationTitle("其它");
        setDefaultBack();

        setupRightButton("确定", -1, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showToast("点击了确定");
            }
        });
    }

    @Override
    public void setListeners()
    {
        super.setListeners();
    }
}
