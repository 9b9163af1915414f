/*
 * Its only content is an AlertDialog built in onCreate, so the dialog's life decides the
 * activity's. The buttons act on the game, and the dismiss listener, run after either button or
 * the back key, does the cleanup.
 */
package com.velberia.devicesinfo.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

/**
 * 显示"退出"对话框. Started by JavaDevicesInfo.ShowEscapeDialog through its action string.
 * Confirming ends the game; either way out closes this activity and clears bIsShowExitDialog.
 */
public class SchoolExitDialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new AlertDialog.Builder(this)
            .setMessage("确定要退出游戏吗？")
            .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Finishes the activity held in UnityPlayer.currentActivity, not this one; the
                    // dialog still dismisses afterwards, so onDismiss closes this one.
                    UnityPlayer.currentActivity.finish();
                }
            })
            .setNegativeButton("取消", null)
            //按钮或返回键关闭对话框时
            .setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    JavaDevicesInfo.bIsShowExitDialog = false;
                    finish();
                }
            })
            .show();
    }
}
