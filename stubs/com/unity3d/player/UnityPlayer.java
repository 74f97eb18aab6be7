// Stand-in for the Unity player (com.unity3d.player, UnityPlayer): records each message sent to a game object.
package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    /** Each message as {gameObject, method, message}. */
    public static final List<String[]> sMessages = new ArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        synchronized (sMessages) {
            sMessages.add(new String[]{gameObject, method, message});
        }
    }
}
