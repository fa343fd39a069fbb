/*
 * View holder for the follow button row; it adds nothing to the base holder.
 */
package com.taptap.sdk.profile.support.internal.adapter

import android.view.View

internal class FollowButtonViewHolder(itemView: View) : CustomViewHolder(itemView)
