/*
 * View holder for the profile header row; it adds nothing to the base holder.
 */
package com.taptap.sdk.profile.support.internal.adapter

import android.view.View

internal class HeaderViewHolder(itemView: View) : CustomViewHolder(itemView) {}
