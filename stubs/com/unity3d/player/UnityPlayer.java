// Stand-in for the Unity engine's UnityPlayer (the host program, not rebuilt): the host sets currentActivity;
// UnitySendMessage prints each message and keeps it in the messages list for whoever reads it.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;
    /** Each message sent, as "gameObject.method(message)", oldest first. */
    public static final List<String> messages = new ArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + "." + method + "(" + message + ")";
        System.out.println(line);
        synchronized (messages) {
            messages.add(line);
        }
    }
}
