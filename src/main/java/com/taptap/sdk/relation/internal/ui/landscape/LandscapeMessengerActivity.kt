/*
 * Shows the messenger screen in a full-window activity locked to landscape. onCreate sets the
 * layout, stretches the window, pads the fragment container by the system bar insets and then
 * installs the page KEY_TARGET_PAGE asks for (LandscapeMessengerFragment by default). onResume and onConfigurationChanged call showSystemBars
 * with false, and onPause calls it with true.
 */
package com.taptap.sdk.relation.internal.ui.landscape

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.taptap.sdk.relation.R
import com.taptap.sdk.relation.internal.base.BaseMessengerActivity
import com.taptap.sdk.relation.internal.ui.landscape.applylist.LandscapeApplyListFragment
import com.taptap.sdk.relation.internal.ui.landscape.invitelist.LandscapeInviteListFragment
import com.taptap.sdk.relation.internal.ui.user.MessengerUserProfileLandscapeFragment

internal class LandscapeMessengerActivity : BaseMessengerActivity() {

    // Pads the fragment container by the system bar insets and consumes them
    private fun handleSystemBarsInsets() {
        val container = requireViewById<ViewGroup>(R.id.landscape_fragment_container)
        ViewCompat.setOnApplyWindowInsetsListener(container) { view, windowInsets ->
            val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
            view.setPadding(insets.left, insets.top, insets.right, insets.bottom)
            // Returning CONSUMED keeps the insets from reaching child views, so the fragment's
            // content is not padded a second time.
            WindowInsetsCompat.CONSUMED
        }
    }

    override fun finish() {
        super.finish()
        // Called after super.finish so these slide animations replace the default exit transition.
        overridePendingTransition(R.anim.anim_landscape_slide_enter, R.anim.anim_landscape_slide_exit)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Runs after every configuration change.
        showSystemBars(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        setContentView(R.layout.activity_landscape_messenger)
        window.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )
        window.setGravity(Gravity.CENTER)
        handleSystemBarsInsets()
        // KEY_TARGET_PAGE picks the page as in the portrait messenger: 4 the new-fans list, 2 the
        // invite list (KEY_TEAM_ID), 3 the user card (KEY_UNION_ID), anything else the friends list
        // with the chat.
        val fragment = when (intent.getIntExtra("KEY_TARGET_PAGE", 1)) {
            4 -> LandscapeApplyListFragment.newInstance()
            2 -> LandscapeInviteListFragment.newInstance(intent.getStringExtra("KEY_TEAM_ID").orEmpty())
            3 -> MessengerUserProfileLandscapeFragment.newInstance(unionId = intent.getStringExtra("KEY_UNION_ID").orEmpty())
            else -> LandscapeMessengerFragment()
        }
        // Replace removes any fragment already in the container, such as one restored after
        // recreation, so only one instance is shown.
        supportFragmentManager.beginTransaction().apply {
            replace(R.id.landscape_fragment_container, fragment)
            commitAllowingStateLoss()
        }
    }

    override fun onPause() {
        super.onPause()
        showSystemBars(true)
    }

    override fun onResume() {
        // Set again before super.onResume each time the activity returns to the front.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        super.onResume()
        showSystemBars(false)
    }
}
