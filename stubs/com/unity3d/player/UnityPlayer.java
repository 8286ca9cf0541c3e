// Stand-in for Unity's com.unity3d.player.UnityPlayer: the game's current activity, and
// UnitySendMessage, which prints the game object, method and message on one line.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String obj, String method, String msg) {
        System.out.println("UnitySendMessage " + obj + " " + method + " " + msg);
    }
}
