/*
 * Shared helpers for the relation-lite module: a lazily built coroutine scope for background and
 * main-thread work, conversion of failures into user-facing messages, a name helper for friend
 * list items, a mapping from message kinds to tracking labels, and opening TapTap through a view
 * intent. goTapTap chooses a link based on whether the region's TapTap package is installed and
 * which target was given. It adds a {SID} placeholder through appendSessionPlaceholder and then
 * replaces it with a session id.
 */
package com.taptap.sdk.relation.lite.internal.extensions

import android.content.Intent
import android.net.Uri
import com.taptap.sdk.common.network.throwable.TapNetworkException
import com.taptap.sdk.initializer.api.model.RegionType
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.extensions.generateSessionId
import com.taptap.sdk.kit.internal.extensions.showToast
import com.taptap.sdk.kit.internal.http.TapHttpException
import com.taptap.sdk.kit.internal.utils.NetworkUtil
import com.taptap.sdk.relation.lite.internal.TapRelationLiteInternal
import com.taptap.sdk.relation.lite.internal.model.FriendsListItem
import com.taptap.sdk.relation.lite.internal.model.MessageItem
import java.math.RoundingMode
import java.text.DecimalFormat
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.asCoroutineDispatcher

/**
 * The executor has a single thread, so only work left on the scope's own dispatcher runs serially;
 * the launch helpers below override it with IO or Main.
 */
val RelationApiScope: CoroutineScope by lazy {
  val relationApiExecutor = Executors.newSingleThreadExecutor { Thread(it, "tap_messenger") }
  CoroutineScope(SupervisorJob() + relationApiExecutor.asCoroutineDispatcher())
}

const val PACKAGE_NAME_GLOBAL = "com.taptap.global"
const val PACKAGE_NAME_CN = "com.taptap"

/** Appends a session query parameter whose value is the `{SID}` placeholder. */
fun String.appendSessionPlaceholder(useUtm: Boolean = false): String {
  val uri = Uri.parse(this)
  val sessionKey = if (useUtm) "utm_sid" else "sess_id"
  val uriBuilder = uri.buildUpon()
  if (uri.encodedQuery.isNullOrEmpty()) {
    uriBuilder.encodedQuery("$sessionKey={SID}")
  } else {
    uriBuilder.encodedQuery("${uri.encodedQuery}&$sessionKey={SID}")
  }
  return uriBuilder.build().toString()
}

suspend fun dispatchMain(block: suspend () -> Unit) =
  withContext(Dispatchers.Main) { block() }

fun Throwable.getErrorMessage(backupErrorMessage: String = ""): String {
  // Connectivity is checked first, so when offline this fixed message wins over any server
  // message.
  if (!NetworkUtil.isNetworkAvailable(TapTapKit.context)) {
    return "当前无网络连接"
  }
  return when (this) {
    is TapHttpException.ServerError -> {
      // A server error without a message falls back to the caller's backup text.
      error.msg ?: backupErrorMessage
    }
    is TapNetworkException -> {
      err.msg.ifEmpty { backupErrorMessage }
    }
    else -> {
      backupErrorMessage
    }
  }
}

private fun getFormatValue(value: Double): String {
  // Values above 10 are shown as whole numbers and others keep one decimal, rounding half up: 12.5
  // gives "13" and 3.25 gives "3.3".
  val format = DecimalFormat(if (value > 10.0) "#" else "#.#")
  format.roundingMode = RoundingMode.HALF_UP
  return format.format(value)
}

/**
 * The alias is preferred; the plain name is used only when the alias is empty.
 */
internal fun FriendsListItem.getName() = user.alias.ifEmpty { user.name }

internal fun getTapPkgName(): String =
  if (TapRelationLiteInternal.region == RegionType.CN) PACKAGE_NAME_CN else
    PACKAGE_NAME_GLOBAL

/**
 * Re-evaluated on every read; any exception from the package lookup, such as the package not being
 * found, counts as not installed.
 */
internal val isTapInstalled: Boolean
  get() = kotlin.runCatching {
    TapTapKit.context.packageManager.getPackageInfo(getTapPkgName(), 0) != null
  }.isSuccess

internal fun goTapTap(
  targetUrl: String = "",
  targetUri: String = "",
  sessionId: String = ""
) {
  try {
    // Installed: a uri gets sess_id, otherwise a url gets utm_sid, otherwise goTapUri is used as
    // is. Not installed: a url gets utm_sid, otherwise goTapUrl. Every {SID} in the chosen link is
    // replaced, ignoring case, with sessionId or a newly generated id.
    val targetUrlLink = if (isTapInstalled) {
      if (targetUri.isEmpty()) {
        if (targetUrl.isEmpty()) {
          TapRelationLiteInternal.goTapUri
        } else {
          targetUrl.appendSessionPlaceholder(true)
        }
      } else {
        targetUri.appendSessionPlaceholder()
      }
    } else {
      if (targetUrl.isEmpty()) {
        TapRelationLiteInternal.goTapUrl
      } else {
        targetUrl.appendSessionPlaceholder(true)
      }
    }.replace(
      "{SID}",
      sessionId.ifEmpty { generateSessionId() },
      ignoreCase = true
    )
    val intent = Intent().apply {
      action = Intent.ACTION_VIEW
      data = Uri.parse(targetUrlLink)
      // NEW_TASK is set because the activity is started from TapTapKit.context rather than from an
      // Activity.
      flags = Intent.FLAG_ACTIVITY_NEW_TASK
    }
    // Any failure while building the link or starting the activity is caught and shown only as a
    // toast.
    TapTapKit.context.startActivity(intent)
  } catch (e: Throwable) {
    showToast("跳转失败，请检查链接")
  }
}

internal fun Throwable.toTapTapException(backupErrorMessage: String = ""): TapTapException =
  TapTapException(getErrorMessage(backupErrorMessage))

/**
 * Launches on Dispatchers.IO and returns the Job without waiting.
 */
internal fun runAsync(block: suspend () -> Unit) =
  RelationApiScope.launch(Dispatchers.IO) { block() }

internal fun runOnMain(block: suspend () -> Unit) =
  runOnMainWithDelay(block = block)

/**
 * The block runs on the main thread after the delay; runOnMain passes a delay of zero.
 */
internal fun runOnMainWithDelay(delayMillis: Long = 0, block: suspend () -> Unit) =
  RelationApiScope.launch(Dispatchers.Main) {
    delay(delayMillis)
    block()
  }

internal fun MessageItem.getTrackMessageType(): String =
  when {
    // A message of type "user" counts as text; all other messages are labeled by objType, and
    // unknown kinds fall back to the uri card label.
    type == "user" -> "message_words"
    else -> when (objType) {
      "image" -> {
        "message_image"
      }
      "emoji" -> "message_emoji"
      "app" -> "message_game_card"
      "game_invite" -> "message_invite_game_online"
      "team_invite" -> "message_invite_join_game_team"
      "review" -> "message_game_review_card"
      "topic" -> "message_moment_card"
      "group" -> "message_group_card"
      "user" -> "message_user_card"
      else -> "message_uri_card"
    }
  }
