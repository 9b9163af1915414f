// Stand-in for the Unity engine's class of this name, which the game brings: not Unity itself.
// It holds only what the plugin uses: the game's activity, set before any call from C#.
package com.unity3d.player;

import android.app.Activity;

/**
 * Unity's class is a FrameLayout view; this one only holds the field.
 */
public class UnityPlayer {
    public static Activity currentActivity;
}
