/*
 * Defines the hooks a popup window calls to inflate its content view, then to prepare and bind a
 * cached ViewHolder.
 */
package com.taptap.sdk.components.support.popupwindow

import android.view.LayoutInflater
import android.view.View

/**
 * 封装具体的窗口配置，此处负责生成和配置View，ViewHolder会进行缓存方便后续的绑定
 */
abstract class AbstractDelegate {
    open fun onCreateHolder(holder: CommonPopupWindow.ViewHolder) {
    }

    abstract fun onCreateView(inflater: LayoutInflater): View
    abstract fun onBindHolder(holder: CommonPopupWindow.ViewHolder)
}
