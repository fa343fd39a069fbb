/*
 * Stand-in for the Cocos engine's script bridge: evalString prints the script the game would run and
 * keeps it, so that a run can read what the plugin handed back.
 */
package com.cocos.lib;

import java.util.ArrayList;
import java.util.List;

public class CocosJavascriptJavaBridge {
    private static final List<String> scripts = new ArrayList<>();

    public static void evalString(String script) {
        synchronized (scripts) {
            scripts.add(script);
            scripts.notifyAll();
        }
        System.out.println("[game] " + script);
    }

    /** The scripts evaluated so far, oldest first. */
    public static List<String> evaluated() {
        synchronized (scripts) {
            return new ArrayList<>(scripts);
        }
    }
}
