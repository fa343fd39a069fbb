/*
 * Stand-in for the vendor's core ad engine (com.norvabex.cupid, not served anywhere): it keeps
 * the global data handed to it, by kind.
 */
package com.norvabex.cupid;

import java.util.HashMap;
import java.util.Map;

public final class Cupid {
    public static final Map<Integer, Object> globalData = new HashMap<>();

    public static synchronized void saveGlobalData(int kind, Object data) {
        globalData.put(kind, data);
    }
}
