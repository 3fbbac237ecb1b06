package com.evtevel.dianwu.activity;

import android.graphics.BitmapFactory;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evtevel.dianwu.base.AppNavgationActivity;
import com.evtevel.dianwu.business.OtherBusiness;
import com.evtevel.dianwu.util.AppShareDataManager;
import com.evtevel.dianwu.util.FileUtils;
import com.lanverix.commonlib.http.EvHttpResponseListener;
import com.lanverix.commonlib.http.UploadFileResponse;
import com.lanverix.commonlib.util.EvStringUtil;

import android.view.View;

import java.io.File;

/**
 * Feedback: a text and the screenshot from the "snap" extra; submit uploads the picture, then
 * sends the feedback with its URL.
 */
public class FeedBackActivity extends AppNavgationActivity {
    private EditText edtContent;
    private String snapPath;

    @Override
    public void findViews() {
        super.findViews();
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        edtContent = new EditText(this);
        edtContent.setHint("请描述您遇到的问题或建议");
        edtContent.setMinLines(4);
        root.addView(edtContent);
        snapPath = getIntent().getStringExtra("snap");
        if (EvStringUtil.isNotEmpty(snapPath)) {
            ImageView ivSnap = new ImageView(this);
            ivSnap.setImageBitmap(BitmapFactory.decodeFile(snapPath));
            root.addView(ivSnap, new LinearLayout.LayoutParams(360, 640));
        }
        vNavgationContentContainer.addView(root);
    }

    @Override
    public void initData() {
        super.initData();
        setNavgationTitle("意见反馈");
        setDefaultBack();
        setupRightButton("提交", -1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        final String content = edtContent.getText().toString().trim();
        if (content.length() == 0) {
            showToast("请输入反馈内容");
            return;
        }
        showProgressDialog("提交中...");
        if (EvStringUtil.isEmpty(snapPath)) {
            send(content, "");
            return;
        }
        File file = new File(snapPath);
        OtherBusiness.uploadFile(this, file, "feedback/" + FileUtils.getLastName(snapPath), new EvHttpResponseListener() {
            @Override
            public void onSuccessful(final Object response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        send(content, ((UploadFileResponse) response).fileid);
                    }
                });
            }

            @Override
            public void onFailure(final String errorMsg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressDialog();
                        showToast(errorMsg);
                    }
                });
            }

            @Override
            public void onCompleted() {
            }
        });
    }

    private void send(String content, String pic) {
        AppShareDataManager share = AppShareDataManager.getInstance();
        String uid = share.mCurrentUser == null ? "" : share.mCurrentUser.getId();
        OtherBusiness.submitFeedBack(share.mAccessToken, uid, content, pic, new EvHttpResponseListener() {
            @Override
            public void onSuccessful(Object response) {
                showToast("感谢您的反馈");
                finish();
            }

            @Override
            public void onFailure(String errorMsg) {
                showToast(errorMsg);
            }

            @Override
            public void onCompleted() {
                hideProgressDialog();
            }
        });
    }
}
