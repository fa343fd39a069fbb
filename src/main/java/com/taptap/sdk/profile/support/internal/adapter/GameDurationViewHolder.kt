/*
 * View holder for game duration rows; it adds nothing to the base holder.
 */
package com.taptap.sdk.profile.support.internal.adapter

import android.view.View

internal class GameDurationViewHolder(itemView: View) : CustomViewHolder(itemView) {}
