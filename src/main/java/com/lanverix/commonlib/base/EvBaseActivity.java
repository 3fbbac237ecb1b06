/*
 * Base screen that joins the activity manager and the default EventBus on create and leaves both
 * on destroy. Subclasses also get typed view lookup, screen starts that carry an optional Bundle,
 * a RESULT_OK reply, short toasts and one reusable progress dialog that the back key cannot
 * dismiss.
 */
package com.lanverix.commonlib.base;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import com.lanverix.commonlib.util.EvActivityManager;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.EventBusException;

/**
 * Base screen: onCreate runs findViews, initData and setListeners in that order. While it lives,
 * the screen is kept in EvActivityManager and its onEvent* methods receive EventBus posts.
 */
public abstract class EvBaseActivity extends FragmentActivity {
    protected final String TAG = getClass().getSimpleName();
    protected String mPageTag = getClass().getSimpleName();

    /**
     * Created on first show and reused after that; onDestroy dismisses it so no dialog stays up
     * once the screen is gone.
     */
    private ProgressDialog mProgressDialog;

    public abstract void findViews();

    public abstract void initData();

    public abstract void setListeners();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added before the subclass hooks run, and removed again in onDestroy.
        EvActivityManager.getInstance().addActivity(this);
        try {
            EventBus.getDefault().register(this);
        } catch (EventBusException e) {
            // A screen without onEvent methods takes no events.
        }
        // findViews runs first so initData and setListeners can use the views it found.
        findViews();
        initData();
        setListeners();
    }

    @Override
    protected void onDestroy() {
        hideProgressDialog();
        // Registration may have failed in onCreate, so this only unregisters a screen the bus
        // actually holds.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        EvActivityManager.getInstance().removeActivity(this);
        super.onDestroy();
    }

    /**
     * T is inferred from the assignment target, so a wrong type fails with ClassCastException at
     * the caller.
     */
    public <T extends View> T getView(int id) {
        return findViewById(id);
    }

    public void startActivity(Class<?> cls, Bundle bundle) {
        startActivity(intentFor(cls, bundle));
    }

    public void openActivityForResult(Class<?> cls, int requestCode, Bundle bundle) {
        startActivityForResult(intentFor(cls, bundle), requestCode);
    }

    private Intent intentFor(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        // A null bundle is allowed and gives an intent with no extras.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        return intent;
    }

    public void setResultOk(Bundle bundle) {
        Intent intent = new Intent();
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // This only records the result; the caller receives it when this screen finishes.
        setResult(RESULT_OK, intent);
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showProgressDialog() {
        showProgressDialog("加载中...");
    }

    public void showProgressDialog(String msg) {
        // A screen has one dialog, so later calls only change its message and show it again.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setCancelable(false);
        }
        mProgressDialog.setMessage(msg);
        mProgressDialog.show();
    }

    public void hideProgressDialog() {
        // Does nothing when no dialog was ever created or when it is already hidden.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
