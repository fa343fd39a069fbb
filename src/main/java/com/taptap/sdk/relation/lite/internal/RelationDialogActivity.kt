/*
 * Hosts the relation-lite pages in a transparent fullscreen activity: an Intent extra selects
 * either the invite list or a user profile fragment, landscape or portrait by current orientation,
 * placed in a fixed-width container. System bars are hidden before super.onCreate through window
 * flags, again after it, and again whenever the window regains focus. Each time insets, system UI
 * visibility or focus change, the container height is recomputed as screen height minus the
 * visible system bars. A collector on RelationLiteDataStore.showUserProfileTips drives a tip
 * overlay whose dismissal is persisted through KVUtil.
 */
package com.taptap.sdk.relation.lite.internal

import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager
import android.widget.FrameLayout
import com.taptap.sdk.kit.internal.extensions.gone
import com.taptap.sdk.kit.internal.extensions.isLandscape
import com.taptap.sdk.kit.internal.extensions.toPx
import com.taptap.sdk.kit.internal.extensions.visible
import com.taptap.sdk.kit.internal.utils.KVUtil
import com.taptap.sdk.kit.internal.utils.getScreenHeight
import com.taptap.sdk.relation.lite.R
import com.taptap.sdk.relation.lite.internal.base.BaseMessengerActivity
import com.taptap.sdk.relation.lite.internal.base.BaseMessengerFragment
import com.taptap.sdk.relation.lite.internal.datastore.RelationLiteDataStore
import com.taptap.sdk.relation.lite.internal.ui.landscape.invitelist.LandscapeInviteListFragment
import com.taptap.sdk.relation.lite.internal.ui.user.RelationLiteUserProfileLandscapeFragment
import com.taptap.sdk.relation.lite.internal.ui.user.RelationLiteUserProfilePortraitFragment
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

internal class RelationDialogActivity : BaseMessengerActivity() {

    private fun applyFullscreenBeforeCreate() {
        // Apply fullscreen before Activity is displayed
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        // Transparent window background
        window.setBackgroundDrawableResource(android.R.color.transparent)
        
        // On API 30 and above this step is skipped, and the bars are hidden later by
        // setupFullScreen through WindowInsetsController.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            // For Android 10 and below, set flags for edge-to-edge
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Apply fullscreen BEFORE super.onCreate
        applyFullscreenBeforeCreate()
        super.onCreate(savedInstanceState)

        // Repeats the hiding after super.onCreate and adds the API 30+ path that
        // applyFullscreenBeforeCreate leaves out.
        setupFullScreen()
        setContentView(R.layout.relation_lite_activity_landscape_dialog)

        // Adjust layout for fullscreen dialog
        adjustLayoutForFullScreen()

        // Setup system bar change listener
        setupSystemBarChangeListener()

        // Get target page from Intent (1: invite list, 2: user profile)
        val targetPage = intent.extras?.getInt("KEY_TARGET_PAGE", 1)

        // targetPage is null when the Intent has no extras, which falls to the else branch. For
        // example, {KEY_TARGET_PAGE=2} picks a profile fragment, while no extras at all opens the
        // invite list with no team id.
        val fragment: BaseMessengerFragment = when (targetPage) {
            1 -> {
                val teamId = intent.extras?.getString("KEY_TEAM_ID", "") ?: ""
                
                // Calculate actual window height accounting for fullscreen
                val container = findViewById<FrameLayout>(R.id.landscape_dialog_container)
                container?.let {
                    val params = it.layoutParams
                    // For fullscreen mode, height should be screen height minus system bars
                    val systemBarHeight = getSystemBarHeight()
                    // Overrides the WRAP_CONTENT height set by adjustLayoutForFullScreen. If
                    // getScreenHeight returns 1080 px with a 63 px status bar and a visible 126 px
                    // navigation bar, the result is 891 px, or 1017 px when the navigation bar is
                    // hidden.
                    val actualHeight = getScreenHeight(this) - systemBarHeight
                    params.height = actualHeight
                    it.layoutParams = params
                }

                LandscapeInviteListFragment.newInstance(teamId)
            }
            2 -> {
                val openId = intent.extras?.getString("KEY_OPEN_ID", "") ?: ""
                val unionId = intent.extras?.getString("KEY_UNION_ID", "") ?: ""
                // Orientation is read once here; this code does not swap the fragment if the
                // orientation changes later.
                if (isLandscape()) {
                    RelationLiteUserProfileLandscapeFragment.newInstance(openId, unionId)
                } else {
                    RelationLiteUserProfilePortraitFragment.newInstance(openId, unionId)
                }
            }
            else -> {
                LandscapeInviteListFragment.newInstance()
            }
        }

        // Every page is added under the tag invite_list, profile fragments included.
        // commitAllowingStateLoss lets the transaction run even after state was saved, but then
        // the transaction may be missing on restore.
        if (savedInstanceState == null) {
            fragmentManager.beginTransaction()
                .add(R.id.landscape_dialog_container, fragment, "invite_list")
                .show(fragment)
                .commitAllowingStateLoss()
        }

        // Observers start after setContentView, so the tip views they look up exist in the layout.
        registerObservers()
    }

    private fun registerObservers() {
        lifecycleScope.launch {
            // collectLatest cancels handling of an older value when a newer one arrives, and
            // collection is tied to lifecycleScope.
            RelationLiteDataStore.showUserProfileTips.collectLatest {
                if (it) {
                    showProfileTips()
                } else {
                    // On false the container and its arrow are hidden, but only if the container
                    // exists in the layout.
                    findViewById<ViewGroup>(R.id.user_profile_tips_container)?.let { view ->
                        findViewById<View>(R.id.user_profile_tips_arrow)?.gone()
                        view.gone()
                    }
                }
            }
        }
    }

    /**
     * Reached from the flow on true and, being internal, callable from elsewhere in the module.
     */
    internal fun showProfileTips() {
        findViewById<ViewGroup>(R.id.user_profile_tips_container)?.let { view ->
            val tipShown = KVUtil.getInt("KEY_USER_PROFILE_TIPS_SHOWN", 0)
            // Any stored value above zero means the tip was dismissed once, so it stays hidden
            // from then on; the default 0 means it was never dismissed.
            if (tipShown > 0) {
                findViewById<View>(R.id.user_profile_tips_arrow)?.gone()
                view.gone()
                return
            }
            findViewById<View>(R.id.user_profile_tips_arrow)?.visible()
            view.visible()
            view.setOnClickListener {
                findViewById<View>(R.id.user_profile_tips_arrow)?.gone()
                view.gone()
                // Persisting 1 sends every later call into the early-return branch above.
                KVUtil.putInt("KEY_USER_PROFILE_TIPS_SHOWN", 1)
            }
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Acts only on gaining focus: the bars are hidden again and the height recomputed, since a
        // swipe or another window may have revealed them meanwhile.
        if (hasFocus) {
            setupFullScreen()

            // Update container height when focus changes (system bar visibility may change)
            updateContainerHeight()
        }
    }

    /**
     * Setup fullscreen mode using modern WindowInsetsController API
     */
    private fun setupFullScreen() {
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Android 11+ (API 30+)
            window.insetsController?.let { controller ->
                controller.hide(WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars())
                // With this behavior an edge swipe shows the bars temporarily without leaving
                // fullscreen mode.
                controller.systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        } else {
            // Android 10 and below - use deprecated API for compatibility
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            )
        }
    }

    /**
     * Adjust layout for fullscreen dialog mode
     */
    private fun adjustLayoutForFullScreen() {
        val container = findViewById<FrameLayout>(R.id.landscape_dialog_container)
        container?.let {
            // The as? cast yields null for params without margins; the margin reset is then
            // skipped, but width and height are still set.
            val params = it.layoutParams as? ViewGroup.MarginLayoutParams
            params?.let { layoutParams ->
                // Set top and bottom margins to 0 (no system bar offsets)
                layoutParams.topMargin = 0
                layoutParams.bottomMargin = 0
            }

            // Let height wrap content
            val lp = it.layoutParams
            // WRAP_CONTENT lasts only until updateContainerHeight or the page 1 branch of onCreate
            // assigns an explicit pixel height.
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT

            // Keep dialog at fixed width (300dp)
            lp.width = 300f.toPx()
            it.layoutParams = lp
        }
    }

    /**
     * Setup listener to handle system bar visibility changes
     */
    private fun setupSystemBarChangeListener() {
        // Both branches end in updateContainerHeight, so the container follows bar visibility on
        // every API level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Android 11+
            window.decorView.setOnApplyWindowInsetsListener { _, windowInsets ->
                updateContainerHeight()
                // The insets are returned unchanged rather than consumed.
                windowInsets
            }
        } else {
            // Android 10 and below
            window.decorView.setOnSystemUiVisibilityChangeListener {
                updateContainerHeight()
            }
        }
    }

    /**
     * Update container height to match current window height
     */
    private fun updateContainerHeight() {
        val container = findViewById<FrameLayout>(R.id.landscape_dialog_container)
        container?.let { view ->
            val params = view.layoutParams
            val systemBarHeight = getSystemBarHeight()
            // Same formula as the page 1 branch of onCreate, applied whichever fragment is shown;
            // a missing container is ignored.
            params.height = getScreenHeight(this) - systemBarHeight
            view.layoutParams = params
        }
    }

    /**
     * The status bar height is always included, and the navigation bar height only when
     * isNavigationBarVisible reports true.
     */
    private fun getSystemBarHeight(): Int {
        val statusBarHeight = getStatusBarHeight()
        val navigationBarHeight = getNavigationBarHeight()

        // Navigation bar height counts only when it is visible
        return if (isNavigationBarVisible()) {
            // For example, 63 + 126 = 189 px with a visible navigation bar, or 63 px without it.
            statusBarHeight + navigationBarHeight
        } else {
            statusBarHeight
        }
    }

    /**
     * Get status bar height
     */
    private fun getStatusBarHeight(): Int {
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        // getIdentifier returns 0 when the system dimension does not exist, and the height then
        // counts as 0.
        return if (resourceId > 0) {
            resources.getDimensionPixelSize(resourceId)
        } else {
            0
        }
    }

    /**
     * Get navigation bar height
     */
    private fun getNavigationBarHeight(): Int {
        val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
        // Gives the resource value whether or not the bar is shown; getSystemBarHeight decides
        // whether it applies.
        return if (resourceId > 0) {
            resources.getDimensionPixelSize(resourceId)
        } else {
            0
        }
    }

    /**
     * Check if navigation bar is visible
     */
    private fun isNavigationBarVisible(): Boolean {
        val decorView = window.decorView

        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Returns false when the insets controller or the root insets are missing, for
            // instance before the view is attached, so the height calculation then leaves the
            // navigation bar out.
            window.insetsController?.let { controller ->
                val insets = window.decorView.rootWindowInsets
                insets?.isVisible(android.view.WindowInsets.Type.navigationBars()) ?: false
            } ?: false
        } else {
            // Compilation warnings from deprecated api usages are intentionally ignored.
            @Suppress("DEPRECATION")
            val uiOptions = decorView.systemUiVisibility
            // Below API 30 the bar counts as visible whenever SYSTEM_UI_FLAG_HIDE_NAVIGATION is
            // unset; setupFullScreen sets that flag on every call.
            @Suppress("DEPRECATION")
            (uiOptions and View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0
        }
    }

    companion object
}
