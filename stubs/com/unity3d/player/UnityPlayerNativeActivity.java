// Stand-in for the Unity engine's game activity, which the game brings: not Unity itself.
// As the engine's does, it becomes UnityPlayer.currentActivity when it is created.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerNativeActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unity's activity also builds the engine's view; this one only sets the field.
        UnityPlayer.currentActivity = this;
    }
}
