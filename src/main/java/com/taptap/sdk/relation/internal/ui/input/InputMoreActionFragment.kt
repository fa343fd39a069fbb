/*
 * Shows a horizontal row of extra send actions under the chat input and turns a tap on one of them
 * into an image message for the friend currently being chatted with. MoreActionAdapter supplies
 * the camera and gallery tiles and reports each click back here, where the widget type picks which
 * flow runs. Both flows log a click event, then let PictureSelector capture or pick one image
 * using MeSandboxFileEngine. They build an image message from it and emit that message on the
 * activity view model's appendMessage from lifecycleScope. The gallery flow first checks storage
 * permission and asks for it if it is missing, continuing only when every requested permission is
 * granted.
 */
package com.taptap.sdk.relation.internal.ui.input

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.extensions.showToast
import com.taptap.sdk.relation.databinding.FragmentInputMoreActionBinding
import com.taptap.sdk.relation.internal.RelationTracker
import com.taptap.sdk.relation.internal.TapRelationInternal
import com.taptap.sdk.relation.internal.base.BaseMessengerFragment
import com.taptap.sdk.relation.internal.extensions.buildImageMessageItem
import com.taptap.sdk.relation.internal.model.MessageItem
import com.taptap.sdk.relation.internal.model.AddWidgetItem
import com.taptap.sdk.relation.internal.utils.MeSandboxFileEngine
import com.taptap.sdk.relation.internal.utils.PermissionUtils
import com.taptap.sdk.ui.arch.LifecycleAwareViewBinding
import com.taptap.sdk.ui.arch.inflateByReflect
import kotlinx.coroutines.launch

internal class InputMoreActionFragment : BaseMessengerFragment() {

	/**
	 * Inflated through inflateByReflect by this delegate; onCreateView returns its root, so the
	 * fragment's view is the one this binding creates.
	 */
	private val binding: FragmentInputMoreActionBinding by LifecycleAwareViewBinding {
		FragmentInputMoreActionBinding::class.java.inflateByReflect(this)
	}

	private val moreActionAdapter = MoreActionAdapter()

	override val trackPage: String = ""

	/**
	 * Registers the whole fragment view as the "more_send_type_block" element of the message
	 * detail page, tagged with the sdkUserId of the friend currently chatted with; nothing is
	 * registered while view is null.
	 */
	override fun initElementTrackers() {
		view?.let {
			registerElementTracker(
				it,
				"message_detail",
				"more_send_type_block",
				mutableMapOf(
					"message_obj_type" to "userMsg",
					"message_obj_id" to TapRelationInternal.currentChattingFriend.user.sdkUserId
				)
			)
		}
	}

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View {
		return binding.root
	}

	override fun onRequestPermissionsResult(
		requestCode: Int,
		permissions: Array<out String>,
		grantResults: IntArray
	) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults)
		if (!PermissionUtils.handleFragmentPermissionResult(
				this,
				requestCode,
				permissions,
				grantResults
			)) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults)
		}
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		binding.inputDialogMoreActionRv.layoutManager =
			LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)

		// Type 1 and type 2 match the camera and gallery entries built in MoreActionAdapter; a
		// click on any other type is ignored.
		moreActionAdapter.setOnItemClickListener(object : OnItemClickListener {
			override fun onItemClick(view: View, item: AddWidgetItem) {
				when (item.widgetType) {
					1 -> {
						openCamera()
					}

					2 -> {
						openGallery()
					}
				}
			}
		})
		binding.inputDialogMoreActionRv.adapter = moreActionAdapter
		binding.inputDialogMoreActionRv.addItemDecoration(MoreActionItemDecoration())
	}

	private fun openCamera() {
		RelationTracker.click(
			"message_detail",
			"photograph",
			mutableMapOf(
				"message_obj_type" to "userMsg",
				"message_obj_id" to TapRelationInternal.currentChattingFriend.user.sdkUserId
			)
		)
		PictureSelector.create(context)
			.openCamera(SelectMimeType.ofImage())
			.setSandboxFileEngine(MeSandboxFileEngine())
			.forResult(object : OnResultCallbackListener<LocalMedia> {
				override fun onResult(result: ArrayList<LocalMedia>) {
					// Only the first captured item is used; the emit runs inside a launched
					// coroutine because this callback is an ordinary function.
					val media = result[0]
					lifecycleScope.launch {
						activityViewModel.appendMessage.emit(media.buildImageMessageItem(context!!).asUnsent())
					}
				}

				override fun onCancel() {
				}
			})
	}

	private fun openGallery() {
		RelationTracker.click(
			"message_detail",
			"photo_album",
			mutableMapOf(
				"message_obj_type" to "userMsg",
				"message_obj_id" to TapRelationInternal.currentChattingFriend.user.sdkUserId
			)
		)

		// With storage permission already held, the picker opens at once; otherwise it opens only
		// after the request reports every permission granted, and a denial just shows a toast
		// explaining that storage access is needed for the album.
		if (!PermissionUtils.hasStoragePermission(requireContext())) {
			PermissionUtils.requestStoragePermission(this) { allGranted ->
				if (allGranted) {
					performGallerySelection()
				} else {
					showToast("需要存储权限才能访问相册")
				}
			}
		} else {
			performGallerySelection()
		}
	}

	/**
	 * Opens the system gallery in single-selection mode, so at most one image comes back in
	 * result.
	 */
	private fun performGallerySelection() {
		PictureSelector.create(context)
			.openSystemGallery(SelectMimeType.ofImage())
			// single selection
			.setSelectionMode(1)
			.setSandboxFileEngine(MeSandboxFileEngine())
			.forSystemResult(object : OnResultCallbackListener<LocalMedia> {
				override fun onResult(result: ArrayList<LocalMedia>) {
					val media = result[0]
					// Images larger than 10 * 1024 * 1024 = 10,485,760 bytes are rejected with a
					// toast and nothing is sent; because the test is strictly greater, an image of
					// exactly 10,485,760 bytes is still sent.
					if (media.size > (10 * 1024 * 1024)) {
						showToast("图片大小不能超过 10M")
						return
					}
					lifecycleScope.launch {
						activityViewModel.appendMessage.emit(
							media.buildImageMessageItem(TapTapKit.context).asUnsent()
						)
					}
				}

				override fun onCancel() {
				}
			})
	}

	/** The local echo of a picked image is still to send (state 1), so its row uploads and sends it. */
	private fun MessageItem.asUnsent(): MessageItem = apply { sendParams.sendState = 1 }
}
