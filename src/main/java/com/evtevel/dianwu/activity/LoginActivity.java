/*
 * Runs the login screen, which signs in by phone number and code or by a WeChat authorisation,
 * then opens the tab screen and closes itself. findViews inflates the layout and binds the
 * widgets, initData builds the clickable agreement text, and setListeners wires the inputs, the
 * buttons and the links. The login button is enabled only while both fields have text and the
 * agreement box is ticked, and a click checks the same conditions again before calling
 * LoginBusiness. Both login paths finish the same way: they store the returned token and user on
 * the AppShareDataManager singleton, save them locally, start AppTabActivity and finish. The
 * ShareSDK callbacks at the end only log what they receive.
 */
package com.evtevel.dianwu.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;

import com.lanverix.commonlib.http.EvHttpResponseListener;
import com.lanverix.commonlib.util.EvKeyboardUtil;
import com.lanverix.commonlib.util.EvLog;
import com.lanverix.commonlib.util.EvStringUtil;
import com.lanverix.commonlib.util.EvToastUtil;
import com.lanverix.commonlib.util.LanveRixStatusBarUtil;
import com.evtevel.dianwu.R;
import com.evtevel.dianwu.api.LoginResponse;
import com.evtevel.dianwu.base.AppBaseActivity;
import com.evtevel.dianwu.base.AppEvent;
import com.evtevel.dianwu.business.LoginBusiness;
import com.evtevel.dianwu.util.AppShareDataManager;
import com.evtevel.dianwu.util.EvNetworkConfig;
import com.evtevel.dianwu.view.CountDownTimerButton;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;

public class LoginActivity extends AppBaseActivity implements PlatformActionListener
{
    /** 主容器 */
    private RelativeLayout vContainer;
    /** 账号 */
    private EditText edtPhone;
    /** 验证码 */
    private EditText edtCode;
    /** 发送验证码按钮 */
    private CountDownTimerButton btnSendPhoneCode;
    /** 登录按钮 */
    private Button btnLogin;

    private CheckBox cbProtocol;
    private TextView tvProtocol;
    private ImageView ivWechatLogin;
    private TextView tvForget;
    private TextView tvRegister;

    /** 标识是否选中协议 */
    private boolean isCheckProtocol;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    /**
     * Starts both the send-code button and the agreement box in a fixed state: the send-code
     * button is hidden, and the box is unticked with isCheckProtocol false so the flag matches the
     * box. The login button is left enabled here, but initData calls checkLoginBtnStatu, which
     * disables it again while the fields are empty.
     */
    @Override
    public void findViews()
    {
        setContentView(R.layout.activity_login);

        vContainer = (RelativeLayout) getView(R.id.login_rlyt_container);

        edtPhone = (EditText) getView(R.id.login_edt_phone);
        edtCode = (EditText) getView(R.id.login_edt_code);

        btnSendPhoneCode = (CountDownTimerButton) getView(R.id.login_btn_phonecode);
        btnSendPhoneCode.setText(getString(R.string.send_phone_code));
        btnSendPhoneCode.setVisibility(View.GONE);

        btnLogin = (Button) getView(R.id.login_btn_login);
        btnLogin.setEnabled(true);
        cbProtocol = (CheckBox) getView(R.id.cb_protocol);
        cbProtocol.setChecked(false);
        isCheckProtocol = false;

        tvProtocol = (TextView) getView(R.id.tv_protocol);
        tvForget = (TextView) getView(R.id.tv_forget_pwd);

        tvRegister = (TextView) getView(R.id.tv_register);

        ivWechatLogin = (ImageView) getView(R.id.iv_wechat_login);
    }

    /**
     * Uses tvProtocol and the input fields, so findViews must already have run. Builds the
     * agreement line as "《用户服务协议》和《隐私协议》", where each bracketed title is red and opens its own web
     * page, and then sets the login button's starting state.
     */
    @Override
    public void initData()
    {
        // 设置暗色主题
        if (!LanveRixStatusBarUtil.setStatusBarDarkTheme(this, true))
        {
            //如果不支持设置深色风格 为了兼容总不能让状态栏白白的看不清, 于是设置一个状态栏颜色为半透明,
            //这样半透明+白=灰, 状态栏的文字能看得清
            LanveRixStatusBarUtil.setStatusBarColor(this, 0x55000000);
        }
        // Each title gets its own SpannableString so the click and colour spans cover only that
        // title, and the plain "和" between them stays unstyled.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        SpannableString spUserProtocol = new SpannableString("《用户服务协议》");
        ClickableSpan clickableSpan = new ClickableSpan()
        {
            @Override
            public void onClick(@NonNull View widget)
            {
                Bundle bundle = new Bundle();
                bundle.putString("url", EvNetworkConfig.getProtocolUrl());
                startActivity(EvTbsWebActivity.class, bundle);

            }

            // Does not call super, so ClickableSpan never applies its default underline or link
            // colour, and the red ForegroundColorSpan decides the colour.
            @Override
            public void updateDrawState(TextPaint ds)
            {
                ds.setUnderlineText(false);
            }
        };

        // The span covers the whole title, from 0 to its length, so a tap anywhere on 《用户服务协议》
        // opens the protocol URL in EvTbsWebActivity under the "url" key.
        spUserProtocol.setSpan(clickableSpan, 0, spUserProtocol.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.RED);
        spUserProtocol.setSpan(foregroundColorSpan, 0, spUserProtocol.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(spUserProtocol);
        builder.append("和");
        SpannableString spPrivacyProtocol = new SpannableString("《隐私协议》");
        // Same pattern as the user agreement, but it opens the privacy URL and uses
        // SPAN_INCLUSIVE_EXCLUSIVE for the click span.
        spPrivacyProtocol.setSpan(new ClickableSpan()
        {
            @Override
            public void onClick(@NonNull View widget)
            {
                Bundle bundle = new Bundle();
                bundle.putString("url", EvNetworkConfig.getPrivacyUrl());
                startActivity(EvTbsWebActivity.class, bundle);

            }

            @Override
            public void updateDrawState(TextPaint ds)
            {
                ds.setUnderlineText(false);
            }
        }, 0, spPrivacyProtocol.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan foregroundColorSpan2 = new ForegroundColorSpan(Color.RED);
        spPrivacyProtocol.setSpan(foregroundColorSpan2, 0, spPrivacyProtocol.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(spPrivacyProtocol);
        tvProtocol.setText(builder);
        // Without LinkMovementMethod the TextView would not send taps to the ClickableSpans, so
        // neither title would open.
        tvProtocol.setMovementMethod(LinkMovementMethod.getInstance());

        // With both fields empty and the box unticked at this point, this disables the login
        // button that findViews had enabled.
        checkLoginBtnStatu();

    }


    /**
     * All three inputs (phone text, code text and the agreement box) call checkLoginBtnStatu on
     * every change, so the button's enabled state always follows the current input.
     */
    @Override
    public void setListeners()
    {

        //手机号监听
        edtPhone.addTextChangedListener(new TextWatcher()
        {

            private CharSequence temp;//监听前的文本
            private int editStart;//光标开始位置
            private int editEnd;//光标结束位置

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                temp = s;

                // Runs on every keystroke, deletion or paste, so the button turns on or off as
                // soon as either field becomes empty or non-empty.
                checkLoginBtnStatu();
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                editStart = edtPhone.getSelectionStart();
                editEnd = edtPhone.getSelectionEnd();
            }

        });
        //密码监听
        edtCode.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                checkLoginBtnStatu();
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }

        });

        //登录按钮监听
        btnLogin.setOnClickListener(new View.OnClickListener()
        {

            // Checks the input again, in order: a trimmed empty phone, then a trimmed empty code,
            // then the isCheckProtocol flag. The first failing check shows a toast and returns
            // before any request is made. For example, a phone of "  " trims to "" and shows the
            // phone toast.
            @Override
            public void onClick(View v)
            {
                // 隐藏软键盘
                EvKeyboardUtil.hideInputMethod(LoginActivity.this);
                // 获取手机号码
                final String phone = edtPhone.getText().toString().trim();
                if (phone.length() == 0)
                {

                    EvToastUtil.showLong(LoginActivity.this, "请输入手机号码");
                    return;
                }

                // 获取验证码
                final String verifyCode = edtCode.getText().toString().trim();

                if (verifyCode.length() == 0)
                {
                    EvToastUtil.showLong(LoginActivity.this, "请输入密码");
                    return;
                }

                if (!isCheckProtocol)
                {
                    EvToastUtil.showLong(LoginActivity.this, "请勾选并同意用户服务协议");
                    return;
                }
                // The dialog stays up until onCompleted in the listener below hides it.
                showProgressDialog("正在登录中...");
                LoginBusiness.login(phone, verifyCode, new EvHttpResponseListener()
                {
                    // The response is cast straight to LoginResponse and read through
                    // getData().getInfo(), so it must be a LoginResponse with non-null data and
                    // info.
                    @Override
                    public void onSuccessful(Object data)
                    {
                        LoginResponse responseData = (LoginResponse) data;
                        Log.i(TAG, "登陆成功成功");
                        Log.i(TAG, "uid = " + responseData.getData().getInfo().getId());

                        // The token and the current user are set on the shared singleton before
                        // saveUserInfoToLocal and before the tab screen starts.
                        AppShareDataManager.getInstance().mAccessToken = responseData.getData().getToken();
                        AppShareDataManager.getInstance().mCurrentUser = responseData.getData().getInfo();

                        // 保存用户信息到本地
                        LoginBusiness.saveUserInfoToLocal();

                        LoginActivity.this.startActivity(AppTabActivity.class,null);

                        // Finishing removes the login screen, so Back from AppTabActivity does not
                        // return here.
                        finish();
                    }

                    // Shows the server or network message unchanged; the input is kept, so the
                    // user can retry.
                    @Override
                    public void onFailure(String strErrorMessage)
                    {
                        Log.e(TAG, "登陆失败:" + strErrorMessage);
                        EvToastUtil.showLong(LoginActivity.this, strErrorMessage);
                    }

                    // Hides the dialog opened before the request was sent.
                    @Override
                    public void onCompleted()
                    {
                        hideProgressDialog();
                    }
                });
            }
        });

        // Keeps isCheckProtocol in line with the box. The click handler reads this flag, while
        // checkLoginBtnStatu reads the box directly.
        cbProtocol.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                isCheckProtocol = isChecked;
                checkLoginBtnStatu();
            }
        });

        // A tap on the TextView itself also opens the protocol URL, the same page as the first
        // title's span.
        tvProtocol.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Bundle bundle = new Bundle();
                bundle.putString("url", EvNetworkConfig.getProtocolUrl());
                startActivity(EvTbsWebActivity.class, bundle);
            }
        });

        // Opens the forgotten-password page in EvTbsWebActivity, passing the URL under the same
        // "url" key that the agreement links use.
        tvForget.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Bundle bundle = new Bundle();
                bundle.putString("url", EvNetworkConfig.getForgetPasswordUrl());
                startActivity(EvTbsWebActivity.class, bundle);
            }
        });

        // Opens the registration page in EvTbsWebActivity, so registration happens in that web
        // page.
        tvRegister.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Bundle bundle = new Bundle();
                bundle.putString("url", EvNetworkConfig.getRegisterUrl());
                startActivity(EvTbsWebActivity.class, bundle);
            }
        });


        // Only sends the authorisation request to WeChat and waits for nothing. The login goes on
        // only when onEventMainThread gets an EVENT_WECHAT_AUTH_TOKEN event carrying a code.
        ivWechatLogin.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // 微信登录
                /**
                 * 通过WXAPIFactory工厂，获取IWXAPI的实例
                 * 第2步：让微信与应用注册
                 */
                IWXAPI api = WXAPIFactory.createWXAPI(LoginActivity.this, "YOUR_WECHAT_APP_ID");
                //判断用户是否已安装微信App
                boolean isWXAppInstalled = api.isWXAppInstalled();
                // Stops with a short toast before registering the app or building a request when
                // WeChat is not installed.
                if (!isWXAppInstalled)
                {
                    EvToastUtil.showShort(LoginActivity.this, "未安装微信");
                    return;
                }

                api.registerApp("YOUR_WECHAT_APP_ID");
                /**
                 * 第三方向微信终端发出一个授权请求
                 */
                SendAuth.Req req = new SendAuth.Req();
                /**
                 *授权作用域snsapi_userinfo以获取用户信息.snsapi_base以实现授权
                 */
                req.scope = "snsapi_userinfo";
                /**
                 *用于保持请求和回调的状态
                 */
                req.state = "0818";
                /**
                 *向微信终端发送第三方程序授权的请求，微信终端会根据请求内容在用户设备上弹出一个授权页等待用户确认。
                 */
                api.sendReq(req);
            }
        });

    }


    //按钮是否可操作
    private void checkLoginBtnStatu()
    {
        //登录按钮是否可点击
        boolean isLogin = true;
        // Enables the button only when all three hold: phone text not empty, code text not empty
        // and the box ticked; otherwise it is disabled. For example, phone "138", an empty code
        // and a ticked box give false, so the button is disabled. The field text is read without
        // trimming here.
        if (!EvStringUtil.isNotEmpty(edtPhone.getText().toString()) ||
                !EvStringUtil.isNotEmpty(edtCode.getText().toString()) ||
                !cbProtocol.isChecked())
        {
            isLogin = false;
        }
        if (isLogin)
        {
            EvLog.e("登录按钮的状态 true");
            btnLogin.setEnabled(true);
        }
        else
        {
            EvLog.e("登录按钮的状态 false");
            btnLogin.setEnabled(false);
        }
    }


    /**
     * Receives the code from the WeChat authorisation and sends it to LoginBusiness.wechatLogin.
     * It then reuses the success, failure and dialog handling of the phone login: store the token
     * and user, save them, open the tab screen and finish.
     */
    @SuppressWarnings("unchecked")
    public void onEventMainThread(AppEvent event)
    {
        // Only the WeChat auth code event (EVENT_WECHAT_AUTH_TOKEN) is handled; this screen ignores every other AppEvent.
        if(event.eventType == AppEvent.EVENT_WECHAT_AUTH_TOKEN)
        {
            // 微信登录回调
            // 因为授权这一步是在SDK中进行的，当然不会有回调，
            // 当第二步中登录授权成功会返回一个code，才会回调这里。
            final String code = (String) event.data;
            EvLog.i(TAG, "微信登录 code:" + code);

            // A null or empty code returns quietly, with no dialog and no request.
            if (EvStringUtil.isEmpty(code))
            {
                return;
            }

            showProgressDialog("正在登录中");
            LoginBusiness.wechatLogin(code, new EvHttpResponseListener()
            {
                @Override
                public void onSuccessful(Object data)
                {
                    LoginResponse responseData = (LoginResponse) data;
                    Log.i(TAG, "登陆成功成功");
                    Log.i(TAG, "uid = " + responseData.getData().getInfo().getId());

                    AppShareDataManager.getInstance().mAccessToken = responseData.getData().getToken();
                    AppShareDataManager.getInstance().mCurrentUser = responseData.getData().getInfo();

                    // 保存用户信息到本地
                    LoginBusiness.saveUserInfoToLocal();

                    LoginActivity.this.startActivity(AppTabActivity.class,null);

                    finish();
                }

                @Override
                public void onFailure(String strErrorMessage)
                {
                    Log.e(TAG, "登陆失败:" + strErrorMessage);
                    EvToastUtil.showLong(LoginActivity.this, strErrorMessage);
                }

                @Override
                public void onCompleted()
                {
                    hideProgressDialog();
                }
            });
        }
    }


    /**
     * ShareSDK completion callback. It reads the platform's PlatformDb and only logs the exported
     * data, the user id, the name and the icon; it changes no login state and opens no screen.
     */
    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap)
    {
        PlatformDb userInfo = platform.getDb();
        String content = userInfo.exportData();//userInfo是一个Bean数据类，这里返回的是这个类的数据字符串，如果你想使用JSOn进行数据解析，可以使用该方法。
        EvLog.i(TAG,content);
        String userId = userInfo.getUserId();
        String userName = userInfo.getUserName();
        String userIcon = userInfo.getUserIcon();
        EvLog.i(TAG,userId);
        EvLog.i(TAG,userName);
        EvLog.i(TAG,userIcon);
    }

    /**
     * Only logs the ShareSDK error in three forms (toString, the stack trace array and the
     * message); nothing is shown to the user.
     */
    @Override
    public void onError(Platform platform, int action, Throwable throwable)
    {
        Log.d("ShareSDK","onError ----> "+ " 登录失败"+throwable.toString());
        Log.d("ShareSDK","onError ----> "+ " 登录失败"+throwable.getStackTrace().toString());
        Log.d("ShareSDK","onError ----> "+ " 登录失败"+throwable.getMessage());
    }

    /**
     * Only logs the cancellation; the screen stays as it was.
     */
    @Override
    public void onCancel(Platform platform, int action)
    {
        Log.d("ShareSDK","onCancel ----> "+" 登录取消");
    }

}
