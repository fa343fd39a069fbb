/*
 * Holds a raw ArrayList created with an initial capacity of eight.
 */
package com.norvabex.sspsdk.internal;

import java.util.ArrayList;

public final class ObjectList {
    public final ArrayList items;

    public ObjectList() {
        this.items = new ArrayList(8);
    }
}
