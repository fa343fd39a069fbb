/*
 * Callback that receives a ClickBean describing one ad click.
 */
package com.norvabex.sspsdk.internal;

public interface AdClickListener {
    void onClick(ClickBean clickBean);
}
