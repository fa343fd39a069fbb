/*
 * Hosts the portrait invite flow. On creation it locks the screen to portrait, inflates the
 * container with keyboard-resize input mode, and adds a PortraitInviteListFragment built from the
 * team id in the launching intent. System bars are hidden again on every resume and configuration
 * change. Back presses pop fragment back-stack entries before the activity closes, and finish
 * plays a bottom-and-top slide pair.
 */
package com.taptap.sdk.relation.lite.internal.ui.portrait

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
import com.taptap.sdk.relation.lite.R
import com.taptap.sdk.relation.lite.internal.base.BaseMessengerActivity
import com.taptap.sdk.relation.lite.internal.ui.portrait.invitelist.PortraitInviteListFragment

/** @suppress */
class PortraitMessengerActivity : BaseMessengerActivity() {

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    setContentView(R.layout.relation_lite_activity_portrait_relation)
    window.setSoftInputMode(SOFT_INPUT_ADJUST_RESIZE)
    if (savedInstanceState == null) {
      initPage()
    }
  }

  override fun onResume() {
    super.onResume()
    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    showSystemBars(false)
  }

  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)
    showSystemBars(false)
  }

  private fun initPage() {
    // Both a missing extras bundle and a missing key give an empty team id, never null.
    val teamId = intent.extras?.getString("KEY_TEAM_ID", "") ?: ""
    val inviteListFragment = PortraitInviteListFragment.newInstance(teamId)
    // The fragment is not put on the back stack, so the back press below pops only later entries
    // and then closes the activity.
    fragmentManager.beginTransaction().apply {
      add(R.id.portrait_messenger_fragment_container, inviteListFragment, "init_page")
      show(inviteListFragment)
    }.commitAllowingStateLoss()
  }

  override fun onBackPressed() {
    if (fragmentManager.backStackEntryCount > 0) {
      fragmentManager.popBackStack()
    } else {
      super.onBackPressed()
    }
  }

  override fun finish() {
    super.finish()
    // Called after super.finish() so this animation pair replaces the default exit transition.
    overridePendingTransition(
      R.anim.anim_portrait_slide_enter_bottom_top,
      R.anim.anim_portrait_slide_exit_top_bottom
    )
  }
}
