/*
 * Hosts the user profile screen as an Activity that wraps a UserProfileFragment and closes itself
 * when touched outside the fragment area. Callers build the launch Intent with createIntent, which
 * stores the arguments as JSON. onCreate decodes them and adds the fragment only on a fresh start,
 * because on recreation the fragment manager restores it. After a one-second delay, the close
 * button matching the current orientation is shown; either close button finishes the activity.
 * dispatchTouchEvent finishes the activity on a down outside the container and swallows the rest
 * of that gesture.
 */
package com.taptap.sdk.profile.support.internal.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.ImageView
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.extensions.invisible
import com.taptap.sdk.kit.internal.extensions.isLandscape
import com.taptap.sdk.kit.internal.extensions.visible
import com.taptap.sdk.profile.support.R
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

internal class UserProfileActivity : Activity() {

    private val landscapeClose: ImageView by lazy {
        findViewById(R.id.profile_landscape_close)
    }

    private val portraitClose: ImageView by lazy {
        findViewById(R.id.profile_portrait_close)
    }

    private val fragmentContainer: ViewGroup by lazy {
        findViewById(R.id.support_profile_fragment_container)
    }

    private val fragmentRoot: ViewGroup by lazy {
        findViewById(R.id.support_profile_fragment_root)
    }

    /**
     * Set only on first creation, so after recreation it stays null even though a restored
     * fragment exists.
     */
    private var userProfileFragment: UserProfileFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.support_activity_user_profile)
        landscapeClose.setOnClickListener { finish() }
        portraitClose.setOnClickListener { finish() }
        if (savedInstanceState == null) {
            // Without this extra, no fragment is added and the container stays empty.
            intent.getStringExtra(EXTRA_ARGUMENTS)?.let {
                val arguments = Json.decodeFromString<UserProfileDialogArguments>(it)
                val fragment = UserProfileFragment.newInstance(arguments)
                fragmentManager.run {
                    beginTransaction()
                        .replace(
                            fragmentContainer.id,
                            fragment,
                            TAG,
                        )
                        .commit()
                }
                userProfileFragment = fragment
            }
            // Runs only on first creation and checks the orientation once, one second after
            // posting.
            window.decorView.postDelayed(
                {
                    if (isLandscape()) {
                        landscapeClose.visible()
                        portraitClose.invisible()
                    } else {
                        landscapeClose.invisible()
                        portraitClose.visible()
                    }
                },
                1000L,
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        userProfileFragment = null
    }

    /**
     * Stays true from an outside down until the gesture's up or cancel, so the following events of
     * that gesture never reach child views.
     */
    private var shouldConsumeTouch: Boolean = false
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev != null) {
            when (ev.action) {
                MotionEvent.ACTION_DOWN -> {
                    // Reset at the start of every gesture so an earlier outside tap cannot block
                    // this one.
                    shouldConsumeTouch = false
                    // 获取 fragmentContainer 在屏幕中的位置和大小
                    val outLocation = IntArray(2)
                    fragmentContainer.getLocationOnScreen(outLocation)
                    val textViewLeft = outLocation[0]
                    val textViewTop = outLocation[1]
                    val textViewRight = textViewLeft + fragmentContainer.width
                    val textViewBottom = textViewTop + fragmentContainer.height
                    // 获取完整的点击事件位置
                    val rootViewLocation = IntArray(2)
                    fragmentRoot.getLocationOnScreen(rootViewLocation)
                    // Offsets the event by fragmentRoot's screen position to compare with the
                    // container's screen bounds. For example, a root at (0, 80) and a touch at
                    // (300, 400) give (300, 480).
                    val clickXAbsolute = rootViewLocation[0] + ev.x.toInt()
                    val clickYAbsolute = rootViewLocation[1] + ev.y.toInt()
                    // 判断点击事件是否在 fragmentContainer 的范围内
                    if (clickXAbsolute >= textViewLeft &&
                        clickXAbsolute <= textViewRight &&
                        clickYAbsolute >= textViewTop &&
                        clickYAbsolute <= textViewBottom
                    ) {
                        // 点击在 fragmentContainer 内部
                    } else {
                        // 点击在 fragmentContainer 外部
                        shouldConsumeTouch = true
                        // Edges count as inside. With the container at left 100 and width 800, x =
                        // 900 stays open, while x = 901 finishes the activity.
                        finish()
                        // Returning here keeps the down from reaching any child view.
                        return true
                    }
                }

                MotionEvent.ACTION_MOVE -> {
                }

                // The flag is cleared before the check below, so the up or cancel event itself is
                // passed on to the default dispatch.
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> shouldConsumeTouch = false
                else -> {
                }
            }
            if (shouldConsumeTouch) {
                return true
            }
        }
        // A null event skips the checks and goes straight to the default dispatch.
        return super.dispatchTouchEvent(ev)
    }

    companion object {
        const val EXTRA_ARGUMENTS = "extra_com_taptap_sdk_profile_support_user_profile"
        const val TAG = "UserProfileFragment"

        @JvmStatic
        fun createIntent(arguments: UserProfileDialogArguments): Intent {
            val intent = Intent()
            // Only the package and class are taken from TapTapKit.context, and no launch flags are
            // added here.
            intent.setClass(TapTapKit.context, UserProfileActivity::class.java)
            // The JSON string here is what onCreate decodes back into UserProfileDialogArguments.
            intent.putExtra(
                EXTRA_ARGUMENTS,
                Json.encodeToString(arguments),
            )
            return intent
        }
    }
}
