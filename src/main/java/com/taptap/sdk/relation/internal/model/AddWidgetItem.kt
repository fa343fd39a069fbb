/*
 * Holds one widget's type code, icon value and display name.
 */
package com.taptap.sdk.relation.internal.model

data class AddWidgetItem(
    val widgetType: Int,
    val widgetIcon: Int,
    val widgetName: String
)
