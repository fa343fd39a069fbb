/*
 * Send-status marker beside a chat message: a spinning icon while sending (state 1), a fail icon
 * that opens a resend dialog when tapped (state 3), and hidden otherwise. bindMessage attaches a
 * MessageItem and mirrors its sendState. notifyStateChange writes the state back into that item
 * before updating the views, so the item and the marker stay in step. resendMessage sends text
 * ("user") messages through RelationApi.sendMessage. For images it first uploads through
 * RelationApi.uploadFile when no upload URL is stored, then calls sendSharingMessage. Each
 * callback ends in state 2 or 3.
 */
package com.taptap.sdk.relation.internal.ui.widgets

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.taptap.sdk.common.model.Image
import com.taptap.sdk.common.model.ImageInfo
import com.taptap.sdk.components.androidx.dialog.CommonDialogFragment
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.extensions.gone
import com.taptap.sdk.kit.internal.extensions.showToast
import com.taptap.sdk.kit.internal.extensions.toPx
import com.taptap.sdk.kit.internal.extensions.visible
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.relation.R
import com.taptap.sdk.relation.databinding.ViewMessageLoadingBinding
import com.taptap.sdk.relation.internal.RelationApi
import com.taptap.sdk.relation.internal.TapRelationInternal
import com.taptap.sdk.relation.internal.datastore.MessengerDataStore
import com.taptap.sdk.relation.internal.extensions.runOnMain
import com.taptap.sdk.relation.internal.model.MessageItem
import com.taptap.sdk.relation.internal.model.MessageParams
import com.taptap.sdk.relation.internal.model.MessageSharingReq
import com.taptap.sdk.relation.internal.model.SendMessageResult
import com.taptap.sdk.relation.internal.model.SendSharingMessageResult
import com.taptap.sdk.relation.internal.ui.widgets.dialog.ResendMessageDelegate
import kotlinx.serialization.encodeToString

internal class MessageLoadingWidget @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null
) : FrameLayout(context, attributeSet) {

    private val binding = ViewMessageLoadingBinding.inflate(LayoutInflater.from(context), this, true)

    // 1: sending, 2: sent, 3: failed
    private var currentState = 1

    /**
     * An empty MessageItem until bindMessage runs. resendMessage always acts on whichever item is
     * bound now.
     */
    private var bindingMessage = MessageItem()

    private val loadingAnim by lazy {
        // One full turn per second with linear speed, repeating until cancel() is called.
        ObjectAnimator.ofFloat(binding.messageLoadingIcon, "rotation", 0f, 360f).apply {
            duration = 1000
            repeatCount = ObjectAnimator.INFINITE
            interpolator = LinearInterpolator()
        }
    }

    fun resendMessage() {
        // The spinner shows before any network call starts. A type matching neither branch below
        // gets only this state change.
        notifyStateChange(1)
        if (bindingMessage.type == "user") {
            val receiverUserId = bindingMessage.sendParams.receiverUserId
            val content = bindingMessage.sendParams.contents
            // This reuses the bound message's existing sendMessageId instead of making a new one.
            RelationApi.sendMessage(receiverUserId, bindingMessage.sendMessageId, content, object :
                TapTapCallback<SendMessageResult> {
                override fun onFail(exception: TapTapException) {
                    notifyStateChange(3)
                    showToast(exception.message ?: "发送失败")
                }

                override fun onSuccess(result: SendMessageResult) {
                    notifyStateChange(2)
                    // The bound item becomes the server's returned message. The listener
                    // notification and the friends-list update then use that copy.
                    bindingMessage = result.message
                    TapRelationInternal.notifyMessageSendResult(true, result.message, 2)
                    MessengerDataStore.updateFriendsListBySendMessage(
                        bindingMessage.sendParams.receiverUserId,
                        result.message
                    )
                }
            })
        } else if (bindingMessage.type == "object" && bindingMessage.objType == "image") {
            val url = bindingMessage.sendParams.imageSendParams.uploadUrl
            // A non-empty uploadUrl means an earlier upload succeeded, so the retry goes straight
            // to sending.
            if (url.isNotEmpty()) {
                sendImageMessage(url)
            } else {
                val localPath = bindingMessage.sendParams.imageSendParams.localPath
                val ext = bindingMessage.sendParams.imageSendParams.ext
                val mimeType = bindingMessage.sendParams.imageSendParams.mimeType
                RelationApi.uploadFile(localPath, ext, bindingMessage.sendParams.imageSendParams.md5, object :
                    TapTapCallback<String> {
                    override fun onFail(exception: TapTapException) {
                        // Upload failure only switches to the fail state, with no toast, unlike
                        // the send paths.
                        notifyStateChange(3)
                    }

                    override fun onSuccess(result: String) {
                        // The URL is stored in the item's params, so a later resend skips the
                        // upload.
                        bindingMessage.sendParams.imageSendParams.uploadUrl = result
                        sendImageMessage(result)
                    }
                }, mimeType)
            }
        }
    }

    /**
     * Builds an Image JSON from the stored width and height and wraps it as MessageParams("image",
     * …) inside a MessageSharingReq. If encoding fails, it logs the error and sends a fixed error
     * string in place of the JSON. The receiver comes from currentChattingFriend, not from the
     * bound message's params.
     */
    private fun sendImageMessage(url: String) {
        val sdkUserId = TapRelationInternal.currentChattingFriend.user.sdkUserId
        val clientMessageId = bindingMessage.sendMessageId
        val imageInfo = ImageInfo(
            bindingMessage.sendParams.imageSendParams.width,
            bindingMessage.sendParams.imageSendParams.height
        )
        val bestImage =
            Image(
                url,
                width = bindingMessage.sendParams.imageSendParams.width,
                height = bindingMessage.sendParams.imageSendParams.height,
                imageInfo = imageInfo
            )
        val imageJson = try {
            TapJson.json.encodeToString(bestImage)
        } catch (e: Exception) {
            TapLogger.loge("TapJson", throwable = e)
            null
        }
        val messageParam =
            MessageParams("image", imageJson ?: "json convert error")
        val messageReq = MessageSharingReq(messageParams = messageParam)
        val reqJson = try {
            TapJson.json.encodeToString(messageReq)
        } catch (e: Exception) {
            TapLogger.loge("TapJson", throwable = e)
            null
        }

        RelationApi.sendSharingMessage(
            sdkUserId,
            clientMessageId,
            "",
            reqJson ?: "json convert error",
            object : TapTapCallback<SendSharingMessageResult> {
                override fun onFail(exception: TapTapException) {
                    notifyStateChange(3)
                    showToast(exception.message ?: "发送失败")
                }

                override fun onSuccess(result: SendSharingMessageResult) {
                    notifyStateChange(2)
                    // Every message in the result is reported as sent with state 2, and the bound
                    // item is not replaced.
                    result.list.forEach {
                        TapRelationInternal.notifyMessageSendResult(true, it, 2)
                    }
                }
            })
    }

    fun bindMessage(message: MessageItem) {
        bindingMessage = message
        // The stored state decides the display: for example, a message saved with sendState 2
        // leaves the marker hidden.
        notifyStateChange(message.sendParams.sendState)
    }

    /**
     * The state is written into the item at once (so a later result is not overwritten by a
     * bind's state landing late); the views change through runOnMain so that network callbacks
     * can call this directly.
     */
    fun notifyStateChange(state: Int) = bindingMessage.sendParams.run { sendState = state }.let { runOnMain {
        currentState = state
        when (state) {
            1 -> {
                visible()
                // The icon is reset here because state 3 swaps in the fail icon.
                binding.messageLoadingIcon.setImageResource(R.drawable.message_loading_icon)
                loadingAnim.start()
            }

            3 -> {
                visible()
                loadingAnim.cancel()
                // Cancelling stops the spin wherever it was, so the rotation is reset to keep the
                // fail icon upright.
                binding.messageLoadingIcon.rotation = 0f
                binding.messageLoadingIcon.setImageResource(R.drawable.message_fail_icon)
                binding.messageLoadingIcon.setOnClickListener {
                    // The dialog's delegate calls resendMessage, which restarts the cycle from
                    // state 1.
                    CommonDialogFragment.Builder((context as? AppCompatActivity)?.supportFragmentManager)
                        .setDelegate(ResendMessageDelegate({ resendMessage() }))
                        .setWidth(300f.toPx())
                        .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                        .build()
                        .show()
                }
            }

            else -> {
                // State 2 and any other value hide the marker and stop the spinner.
                this.gone()
                loadingAnim.cancel()
            }
        }
    } }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The animator repeats forever, so it is stopped when the view leaves the window.
        loadingAnim.cancel()
    }

    init {
        // The marker stays hidden until a state is applied.
        this.gone()
    }
}
