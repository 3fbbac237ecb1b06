/*
 * The permission library shows this dialog when runtime permissions are asked for again. Because
 * the dialog is not cancelable, the user must answer with a button, and that choice is passed back
 * through the executor.
 */
package com.evtevel.dianwu.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;
import com.yanzhenjie.permission.runtime.Permission;

import java.util.List;

/**
 * Tells why runtime permissions asked again are needed; 继续 asks, 取消 gives up.
 */
public class RuntimeRationale implements Rationale<List<String>> {
    @Override
    public void showRationale(Context context, List<String> permissions, final RequestExecutor executor) {
        new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle("提示")
                .setMessage("需要以下权限才能继续:\n" + Permission.transformText(context, permissions))
                .setPositiveButton("继续", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Lets the library ask for the permissions again.
                        executor.execute();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Gives up the request, so the library reports it as denied.
                        executor.cancel();
                    }
                })
                .show();
    }
}
