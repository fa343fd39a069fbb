/*
 * Stand-in for the TapTap SDK kit's leaderboard callback type (the SDK core is not served here);
 * the tree only passes it on.
 */
package com.taptap.sdk.kit.internal.callback

interface LeaderboardCallback
