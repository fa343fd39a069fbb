/*
 * View holder for achievement rows; it adds nothing to the base holder.
 */
package com.taptap.sdk.profile.support.internal.adapter

import android.view.View

internal class AchievementViewHolder(itemView: View) : CustomViewHolder(itemView) {}
