/*
 * Each test starts with the exit dialog already shown: startup asks JavaDevicesInfo for it,
 * resolves the started intent to SchoolExitDialogActivity through the manifest and builds that
 * activity with it. press then clicks a button and checks the shared cleanup, so the tests add
 * only what differs between confirming and cancelling.
 */
package com.velberia.devicesinfo.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.unity3d.player.UnityPlayerNativeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SchoolExitDialogActivityTest {
    private Activity game;
    private Activity dialogActivity;
    private AlertDialog dialog;

    @Before
    public void showEscapeDialog() {
        game = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();
        assertEquals(0, JavaDevicesInfo.ShowEscapeDialog());
        assertTrue(JavaDevicesInfo.isShowExitDialog());
        Intent exit = shadowOf(game.getApplication()).getNextStartedActivity();
        assertEquals(SchoolExitDialogActivity.class.getName(), game.getPackageManager().resolveActivity(exit, 0).activityInfo.name);
        dialogActivity = Robolectric.buildActivity(SchoolExitDialogActivity.class, exit).setup().get();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void showsTheExitQuestion() {
        assertTrue(dialog.isShowing());
        assertEquals("确定要退出游戏吗？", shadowOf(dialog).getMessage());
    }

    private void press(int button) {
        dialog.getButton(button).performClick();
        // The click's dismissal is posted to the main looper; only after idling it has the dismiss
        // listener finished the dialog activity and cleared the flag.
        ShadowLooper.idleMainLooper();
        assertTrue(dialogActivity.isFinishing());
        assertFalse(JavaDevicesInfo.isShowExitDialog());
    }

    @Test
    public void confirmingEndsTheGameAndClearsTheFlag() {
        press(AlertDialog.BUTTON_POSITIVE);
        // The game is what UnityPlayer.currentActivity holds, so confirming finishes it.
        assertTrue(game.isFinishing());
    }

    @Test
    public void cancellingClosesTheDialogOnlyAndClearsTheFlag() {
        press(AlertDialog.BUTTON_NEGATIVE);
        // The negative button has no listener of its own; it only dismisses.
        assertFalse(game.isFinishing());
    }
}
