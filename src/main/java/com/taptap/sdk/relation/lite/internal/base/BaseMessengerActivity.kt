/*
 * Base activity for the messenger screens: it draws edge to edge behind transparent system bars,
 * matches bar icon colors to day or night mode, and tracks the soft keyboard. onCreate sets up the
 * window first, then reads the content view and the bar heights before installing the keyboard
 * listener that uses them. A global layout listener forwards keyboard height and show or hide
 * changes to TapRelationLiteInternal. On Android 11 and above, an insets listener also pads the
 * decor view by the system bar insets. Subclasses get a main-thread coroutine scope, cancelled in
 * onDestroy, and a toggle for the system bars.
 */
package com.taptap.sdk.relation.lite.internal.base

import android.app.Activity
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowInsets
import android.view.WindowInsetsController
import com.taptap.sdk.relation.lite.internal.TapRelationLiteInternal
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

open class BaseMessengerActivity : Activity() {
    private var rootView: View? = null
    /**
     * Full display height in pixels; 15% of it is the keyboard detection threshold.
     */
    private var screenHeight: Int = 0
    /**
     * Read from the platform dimen resource in onCreate. It stays 0 when the resource is missing,
     * and the top padding is then 0.
     */
    private var statusBarHeight: Int = 0
    private var navigationBarHeight: Int = 0
    /**
     * Updated on every global layout pass and reset on destroy, so subclasses can check whether
     * the keyboard is shown right now.
     */
    protected var isKeyboardVisible = false
    /**
     * Keyboard height sent with each layout notification; 0 while the keyboard is hidden.
     */
    private var keyboardHeight = 0
    /**
     * Baseline visible height, captured on the first layout pass; 0 means not captured yet. Every
     * later keyboard height is measured against it.
     */
    private var rootViewHeight = 0
    private var lastVisibleArea = Rect()
    /**
     * Runs on the main thread. The SupervisorJob keeps one failed child from cancelling the
     * others, and the whole scope is cancelled in onDestroy.
     */
    protected val lifecycleScope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    protected val isNightMode: Boolean
        get() {
            // Masks out the night bits of uiMode and compares them with the night-yes value, so an
            // undefined night mode counts as day.
            return resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupImmersiveMode()
        // The content frame, which gets the keyboard listener and, before Android 11, the bar
        // padding.
        rootView = findViewById(android.R.id.content)
        screenHeight = resources.displayMetrics.heightPixels
        // Looked up by name in the platform resources. getIdentifier returns 0 when the name is
        // absent, so the height keeps its default of 0.
        val sbResourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        if (sbResourceId > 0) {
            statusBarHeight = resources.getDimensionPixelSize(sbResourceId)
        }
        val nbResourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
        if (nbResourceId > 0) {
            navigationBarHeight = resources.getDimensionPixelSize(nbResourceId)
        }
        // Must run after rootView and the bar heights are set, because the listener is attached
        // through rootView and reads both heights; with a null rootView no keyboard tracking
        // happens.
        setupKeyboardDetection()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            setupWindowInsetsCallbackForR()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        isKeyboardVisible = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Detaches the insets listener that setupWindowInsetsCallbackForR put on the decor
            // view.
            window.decorView.setOnApplyWindowInsetsListener(null)
        }
        // Cancels every coroutine launched in lifecycleScope; the scope starts no new work after
        // this.
        lifecycleScope.cancel()
    }

    /**
     * Before Android 11 the whole systemUiVisibility value is replaced, not merged. Showing keeps
     * the layout-behind-bars flags. Hiding adds the fullscreen, hide-navigation and sticky
     * immersive flags. Only day mode adds the light-bar flags, which make the icons dark.
     */
    protected fun showSystemBars(show: Boolean) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                window.insetsController?.apply {
                    if (show)
                        show(WindowInsets.Type.systemBars())
                    else
                        hide(WindowInsets.Type.systemBars())
                }
            } else {
                window.decorView.systemUiVisibility = if (show) {
                    if (isNightMode) {
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    } else {
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or
                                View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                    }
                } else {
                    if (isNightMode) {
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                                View.SYSTEM_UI_FLAG_FULLSCREEN or
                                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    } else {
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or
                                View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR or
                                View.SYSTEM_UI_FLAG_FULLSCREEN or
                                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The platform setter changes only the bits named in its mask argument. In night mode the
     * value passed has the light bit cleared, which turns the icons light. In day mode the light
     * bit is set, which gives dark icons.
     */
    private fun setSystemBarsAppearance() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                window.insetsController?.apply {
                    if (isNightMode) {
                        // 夜间模式：状态栏和导航栏用浅色图标
                        setSystemBarsAppearance(
                            WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS.inv(), // LIGHT_STATUS_BARS 清除
                            WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                        )
                        setSystemBarsAppearance(
                            WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS.inv(), // LIGHT_NAVIGATION_BARS 清除
                            WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS
                        )
                    } else {
                        // 日间模式：状态栏和导航栏用深色图标
                        setSystemBarsAppearance(
                            WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                            WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                        )
                        setSystemBarsAppearance(
                            WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS,
                            WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS
                        )
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Makes both bars transparent and lets content draw behind them; the inset padding set by the
     * listeners keeps views from sitting under the bars.
     */
    private fun setupImmersiveMode() {
        try {
            window.statusBarColor = Color.TRANSPARENT
            window.navigationBarColor = Color.TRANSPARENT
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                window.setDecorFitsSystemWindows(false)
                // Icon appearance and swipe-to-show bar behavior are posted to the decor view's
                // queue, so they run after the current onCreate pass instead of at once.
                window.decorView.post {
                    setSystemBarsAppearance()
                    window.insetsController?.setSystemBarsBehavior(
                        WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                    )
                }
            } else {
                // 兼容旧版本
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                setLegacySystemBarsAppearance()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // 兼容旧版本的系统栏外观设置
    private fun setLegacySystemBarsAppearance() {
        // Read-modify-write on systemUiVisibility: the layout flags set by setupImmersiveMode are
        // kept, and only the two light-bar bits change.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            try {
                // 根据系统栏颜色设置图标颜色
                if (isNightMode) {
                    // 夜间模式：白色图标
                    window.decorView.systemUiVisibility = window.decorView.systemUiVisibility and
                            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv() and
                            View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR.inv()
                } else {
                    // 日间模式：黑色图标
                    window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or
                            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or
                            View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun setupKeyboardDetection() {
        rootView?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            private val visibleRect = Rect()

            override fun onGlobalLayout() {
                rootView?.getWindowVisibleDisplayFrame(visibleRect)
                if (rootViewHeight == 0) {
                    rootViewHeight = visibleRect.height()
                }

                // 计算键盘高度
                val heightDiff = rootViewHeight - visibleRect.height()
                val lastKeyboardVisible = isKeyboardVisible
                val threshold = screenHeight * 0.15 // 键盘高度阈值
                // Example: a 2400 px screen gives a 360 px threshold. With a 2300 px baseline and
                // a 1300 px visible frame the difference is 1000, so the keyboard counts as shown.
                // Before Android 11, a 126 px navigation bar then leaves a keyboard height of 874.
                isKeyboardVisible = heightDiff > threshold

                if (isKeyboardVisible) {
                    // Android 11 and above use the raw height difference as the keyboard height.
                    // Older versions subtract the navigation bar height, with a floor of 0.
                    keyboardHeight = heightDiff
                    // 减去底部系统栏高度
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                        // 旧版本可能需要减去导航栏高度
                        keyboardHeight = (keyboardHeight - navigationBarHeight).coerceAtLeast(0)
                    }
                } else {
                    keyboardHeight = 0
                }

                // 通知键盘高度变化
                val notifyHeight = if (isKeyboardVisible) heightDiff else navigationBarHeight
                // When the keyboard is shown, the first argument is the raw height difference.
                // When it is hidden, it is the navigation bar height and keyboardHeight is 0.
                TapRelationLiteInternal.notifyKeyboardHeightChange(notifyHeight, keyboardHeight)

                // 处理状态变化
                if (isKeyboardVisible != lastKeyboardVisible) {
                    // The show and hide callbacks fire only when the state changes, while the
                    // height notification above fires on every layout pass.
                    if (isKeyboardVisible) {
                        TapRelationLiteInternal.notifyKeyboardShow()
                    } else {
                        TapRelationLiteInternal.notifyKeyboardHidden()
                    }
                }

                // 调整根布局以适应系统栏
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    rootView?.setPadding(
                        visibleRect.left,
                        statusBarHeight,
                        0,
                        navigationBarHeight,
                    )
                }
                lastVisibleArea.set(visibleRect)
            }
        })
    }

    private fun setupWindowInsetsCallbackForR() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Pads the decor view by the system bar insets on each inset dispatch. The local
            // heights shadow the fields of the same names, which keep their onCreate values.
            window.decorView.setOnApplyWindowInsetsListener { view, windowInsets ->
                val isKeyboardVisible = windowInsets.isVisible(WindowInsets.Type.ime())
                val imeHeight = windowInsets.getInsets(WindowInsets.Type.ime()).bottom
                val navigationBarHeight = windowInsets.getInsets(WindowInsets.Type.navigationBars()).bottom
                val statusBarHeight = windowInsets.getInsets(WindowInsets.Type.statusBars()).top
                view.setPadding(
                    windowInsets.getInsets(WindowInsets.Type.systemBars()).left,
                    statusBarHeight,
                    windowInsets.getInsets(WindowInsets.Type.systemBars()).right,
                    navigationBarHeight,
                )
                // The insets are returned unconsumed, so child views still receive them.
                windowInsets
            }
        }
    }
}
