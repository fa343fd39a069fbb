/*
 * View holder for relation rows; it adds nothing to the base holder.
 */
package com.taptap.sdk.profile.support.internal.adapter

import android.view.View

internal class RelationViewHolder(itemView: View) : CustomViewHolder(itemView)
