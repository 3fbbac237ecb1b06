/*
 * The permission library shows this dialog when installing a package needs the user's consent.
 * Because the dialog is not cancelable, back and outside touches do nothing, so the user must
 * press one of the two buttons, and each hands the decision back through the executor.
 */
package com.evtevel.dianwu.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import java.io.File;

/**
 * Asks before installing a downloaded package; 继续 installs, 取消 gives up.
 */
public class InstallRationale implements Rationale<File> {
    @Override
    public void showRationale(Context context, File file, final RequestExecutor executor) {
        new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle("提示")
                .setMessage("需要允许安装应用才能安装新版本")
                .setPositiveButton("继续", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Lets the library carry on with the install permission request.
                        executor.execute();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Tells the library the request was refused.
                        executor.cancel();
                    }
                })
                .show();
    }
}
