/*
 * View holder for leaderboard rows; it adds nothing to the base holder.
 */
package com.taptap.sdk.profile.support.internal.adapter

import android.view.View

internal class LeaderboardViewHolder(itemView: View) : CustomViewHolder(itemView) {}
