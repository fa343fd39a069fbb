/*
 * Host of the leaderboard page: started over the game's activity, it puts the page's fragment in
 * its content view; closing the page finishes it and the game shows again.
 */
package com.taptap.sdk.leaderboard.androidx

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.taptap.sdk.leaderboard.androidx.dialog.AndroidxLeaderboardDialogFragment
import com.taptap.sdk.leaderboard.data.model.LeaderboardDialogArguments
import com.taptap.sdk.leaderboard.ui.Target
import kotlinx.serialization.json.Json

internal class LeaderboardActivity : FragmentActivity(), Target {

    override val manager: Any
        get() = supportFragmentManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After a re-creation the fragment manager restores the page itself.
        if (savedInstanceState == null) {
            val args = Json.decodeFromString<LeaderboardDialogArguments>(intent.getStringExtra(EXTRA_ARGUMENTS)!!)
            AndroidxLeaderboardDialogFragment.newInstance(args).show(this)
        }
    }

    companion object {
        private const val EXTRA_ARGUMENTS = "com_taptap_sdk_leaderboard_androidx_arguments"

        fun intent(context: Context, args: LeaderboardDialogArguments): Intent =
            Intent(context, LeaderboardActivity::class.java).putExtra(EXTRA_ARGUMENTS, Json.encodeToString(args))
    }
}
