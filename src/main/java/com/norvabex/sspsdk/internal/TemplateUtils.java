/*
 * Fills text templates by plain substring replacement, with no placeholder syntax of its own.
 */
package com.norvabex.sspsdk.internal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class TemplateUtils {
    /** Joins the templates, each with its placeholders replaced by the map's values. */
    public static CharSequence fill(ArrayList templates, HashMap values) {
        StringBuilder sb = new StringBuilder();
        for (Object template : templates) {
            String text = String.valueOf(template);
            // Each key is replaced literally in the map's iteration order, so a value containing
            // another key may be replaced again: with a→b and b→c, "a" can end as "c"; a null key
            // or value becomes the text null.
            for (Object entry : values.entrySet()) {
                Map.Entry e = (Map.Entry) entry;
                text = text.replace(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
            }
            sb.append(text);
        }
        return sb;
    }
}
