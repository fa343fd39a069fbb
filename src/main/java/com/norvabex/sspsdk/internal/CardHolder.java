/*
 * Holds a single AdViewHolder reference and adds no behavior.
 */
package com.norvabex.sspsdk.internal;

public final class CardHolder {
    public final AdViewHolder viewHolder;

    public CardHolder(AdViewHolder viewHolder) {
        this.viewHolder = viewHolder;
    }
}
