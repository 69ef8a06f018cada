// Stand-in for Unity's player (com.unity3d.player.UnityPlayer), which the Unity engine provides on
// a device. It holds only what the project calls: the current activity and the player's frame
// layout. No engine runs here.
package com.unity3d.player;

import android.app.Activity;
import android.widget.FrameLayout;

public class UnityPlayer {
    public static Activity currentActivity;
    private final FrameLayout mFrameLayout;

    public UnityPlayer(Activity activity) {
        mFrameLayout = new FrameLayout(activity);
    }

    public FrameLayout getFrameLayout() {
        return mFrameLayout;
    }
}
