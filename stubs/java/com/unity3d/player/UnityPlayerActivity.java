// Stand-in for Unity's UnityPlayerActivity, which the Unity engine provides on a device: it makes
// the player, shows its frame layout and sets UnityPlayer.currentActivity. No engine runs here.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer.getFrameLayout());
    }
}
