/*
 * An ad of a third-party network: its extra data (with the "tunnel" JSON) and its bid outcome.
 */
package com.norvabex.sspsdk.internal;

import java.util.HashMap;
import java.util.Map;

public class AdnAd {
    public final Map<String, Object> adExtra = new HashMap<>();
    public HashMap<String, Object> lossResult;

    public Map<String, Object> getAdExtra() {
        return adExtra;
    }

    public void loss(HashMap<String, Object> result) {
        lossResult = result;
    }
}
