/*
 * Hosts the relation pages in one portrait-locked activity with a single fragment container. On
 * create, it picks a first fragment from the intent extras and tags it "init_page". It then
 * collects two view-model flows: each chatting-friend emission pushes a chat fragment tagged
 * "chat", and each apply-list intent pushes an apply-list fragment. Both hide the initial page and
 * go on the back stack. Back presses pop that stack before finishing, and touch-down events are
 * also handed to a visible chat fragment.
 */
package com.taptap.sdk.relation.internal.ui.portrait

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.MotionEvent
import android.view.ViewGroup
import android.view.WindowManager
import androidx.lifecycle.lifecycleScope
import com.taptap.sdk.relation.R
import com.taptap.sdk.relation.internal.base.BaseMessengerActivity
import com.taptap.sdk.relation.internal.base.BaseMessengerFragment
import com.taptap.sdk.relation.internal.ui.portrait.applylist.PortraitApplyListFragment
import com.taptap.sdk.relation.internal.ui.portrait.chat.PortraitChatFragment
import com.taptap.sdk.relation.internal.ui.portrait.friendslist.PortraitFriendsListFragment
import com.taptap.sdk.relation.internal.ui.portrait.invitelist.PortraitInviteListFragment
import com.taptap.sdk.relation.internal.ui.user.MessengerUserProfilePortraitFragment
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * 强制竖屏的用户关系页入口
 */
class PortraitMessengerActivity : BaseMessengerActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        setContentView(R.layout.activity_portrait_friends_list)
        // ADJUST_RESIZE shrinks the window when the soft keyboard opens, so the fragment container
        // resizes instead of being covered.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        handleSystemBarsInsets()

        // This adds the "init_page" fragment that both collectors below look up and hide; if it is
        // absent, they only add their own page.
        if (savedInstanceState == null) {
            initPage()
        }

        // 切换到当前聊天好友时打开聊天页
        lifecycleScope.launch {
            viewModel
                .currentChattingFriend
                .collectLatest {
                    val transaction = supportFragmentManager.beginTransaction()
                    val initPage =
                        supportFragmentManager.findFragmentByTag("init_page")
                    val fragment = PortraitChatFragment.newInstance()
                    // The first pair animates the chat page on add; the second pair plays when
                    // this entry is popped from the back stack.
                    transaction.setCustomAnimations(
                        R.anim.anim_portrait_slide_enter_right_left,
                        R.anim.anim_portrait_slide_exit_left_right,

                        R.anim.anim_portrait_slide_enter_right_left,
                        R.anim.anim_portrait_slide_exit_left_right,
                    )
                    transaction.addToBackStack(null)
                    transaction.add(R.id.portrait_messenger_fragment_container, fragment, "chat")
                    transaction.show(fragment)
                    // Custom animations apply only to operations added after the call, so the fade
                    // pair affects just hiding the initial page while the chat fragment keeps the
                    // slide.
                    initPage?.let { init ->
                        transaction.setCustomAnimations(
                            R.anim.anim_portrait_fade_in,
                            R.anim.anim_portrait_fade_out,

                            R.anim.anim_portrait_fade_in,
                            R.anim.anim_portrait_fade_out,
                        )

                        transaction.hide(init)
                    }
                    // Allowing state loss lets the commit run even after the activity has saved
                    // its state, at the cost of the transaction not surviving a restore.
                    transaction.commitAllowingStateLoss()
                }
        }

        // 收到申请列表意图时打开申请列表页
        lifecycleScope.launch {
            viewModel
                .applyListIntent
                .collectLatest {
                    val transaction = supportFragmentManager.beginTransaction()
                    val fragment = PortraitApplyListFragment()
                    transaction.setCustomAnimations(
                        R.anim.anim_portrait_slide_enter_bottom_top,
                        R.anim.anim_portrait_slide_exit_top_bottom,
                        R.anim.anim_portrait_slide_enter_bottom_top,
                        R.anim.anim_portrait_slide_exit_top_bottom,
                    )
                    // This fragment gets no tag, so the "chat" and "init_page" lookups never match
                    // it.
                    transaction.add(R.id.portrait_messenger_fragment_container, fragment)
                    transaction.addToBackStack(null)
                    transaction.show(fragment)

                    supportFragmentManager
                        .findFragmentByTag("init_page")
                        ?.let {
                            transaction.setCustomAnimations(
                                R.anim.anim_portrait_fade_in,
                                R.anim.anim_portrait_fade_out,
                                R.anim.anim_portrait_fade_in,
                                R.anim.anim_portrait_fade_out,
                            )
                            transaction.hide(it)
                        }
                    transaction.commitAllowingStateLoss()
                }
        }
        showSystemBars(false)
    }

    /**
     * 关闭该 activity，保留 activity 基类实现，添加切换动画
     */
    override fun finish() {
        super.finish()
        // Called right after finish so the slide pair replaces the default close animation.
        overridePendingTransition(
            R.anim.anim_portrait_slide_enter_bottom_top,
            R.anim.anim_portrait_slide_exit_top_bottom,
        )
    }

    @Suppress("DEPRECATION")
    override fun onBackPressed() {
        // Each press pops one pushed chat or apply-list page and reveals what was below. The
        // activity finishes only when the stack is empty, since the initial page is never on it.
        if (supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStack()
            return
        }
        super.onBackPressed()
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Only ACTION_DOWN is forwarded, and the event still goes through normal dispatch
        // afterwards, so the chat fragment receives it in addition to the view hierarchy.
        if (ev?.action == MotionEvent.ACTION_DOWN) {
            val fragment =
                supportFragmentManager.findFragmentByTag("chat") as? PortraitChatFragment
            // 聊天页可见时，将按下事件转交给聊天页处理
            if (fragment?.isHidden == false && fragment.isAdded && fragment.isVisible) {
                fragment.dispatchTouch(ev)
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    private fun handleSystemBarsInsets() {
        val container = findViewById<ViewGroup>(R.id.portrait_messenger_fragment_container)
    }

    /**
     * 根据 Intent 带入参数确定初始目标页面，进行加载
     */
    private fun initPage() {
        // A missing key yields 1, and missing extras yield null; both reach the else branch and
        // open the friends list.
        val target = intent.extras?.getInt(
            "KEY_TARGET_PAGE",
            1
        )
        val fragment: BaseMessengerFragment = when (target) {
            4 -> PortraitApplyListFragment()
            2 -> {
                // A missing team id becomes an empty string rather than null.
                val teamId = intent.extras?.getString("KEY_TEAM_ID", "") ?: ""
                PortraitInviteListFragment.newInstance(teamId)
            }

            3 -> MessengerUserProfilePortraitFragment.newInstance(unionId = intent.extras?.getString("KEY_UNION_ID", "") ?: "")

            else -> PortraitFriendsListFragment()
        }
        val transaction = supportFragmentManager.beginTransaction()
        val container = R.id.portrait_messenger_fragment_container
        // The "init_page" tag is how the collectors find this fragment to hide it. It is not added
        // to the back stack, so it stays underneath the pushed pages.
        transaction.add(container, fragment, "init_page")
        transaction.show(fragment)
        transaction.commitAllowingStateLoss()
    }
}
