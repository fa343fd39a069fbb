/*
 * Stand-in for the OpenImage image viewer library (io.github.FlyJingFish.OpenImage, not served):
 * the builder that opens the tapped image of a list full screen in OpenImageActivity, paging
 * through the list's images (items of MediaType.IMAGE), with the download button, the permission
 * hooks and the open/download callbacks the caller passes. The images are drawn by Glide.
 */
package com.flyjingfish.openimagelib

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.flyjingfish.openimagelib.beans.DownloadParams
import com.flyjingfish.openimagelib.beans.OpenImageUrl
import com.flyjingfish.openimagelib.enums.MediaType
import com.flyjingfish.openimagelib.listener.MediaActionCallback
import com.flyjingfish.openimagelib.listener.OnPermissionsInterceptListener
import com.flyjingfish.openimagelib.listener.SourceImageViewIdGet

class OpenImage private constructor(private val context: Context?) {
    private var imageUrls: List<OpenImageUrl> = emptyList()
    private var clickPosition = 0
    private var recyclerView: RecyclerView? = null
    private var sourceImageViewIdGet: SourceImageViewIdGet? = null
    private var srcScaleType: ImageView.ScaleType? = null

    /** The images shown, and the page the viewer opens on. */
    internal var images: List<OpenImageUrl> = emptyList()
        private set
    internal var startPage = 0
        private set

    /** The tapped row's image, shown on the first page while the full image loads. */
    internal var placeholder: Drawable? = null
        private set
    internal var downloadParams: DownloadParams? = null
        private set
    internal var mediaActionCallback: MediaActionCallback? = null
        private set
    internal var permissionsInterceptListener: OnPermissionsInterceptListener? = null
        private set

    /** The list the images were tapped in, and the id of the image view in its rows. */
    fun setClickRecyclerView(recyclerView: RecyclerView, sourceImageViewIdGet: SourceImageViewIdGet) =
        apply {
            this.recyclerView = recyclerView
            this.sourceImageViewIdGet = sourceImageViewIdGet
        }

    /** The scale type of the source image views (this stand-in plays no opening animation). */
    fun setSrcImageViewScaleType(scaleType: ImageView.ScaleType, autoSetScaleType: Boolean) =
        apply { srcScaleType = scaleType }

    /** The items of the list, in its order; only the images among them are shown. */
    fun setImageUrlList(list: List<OpenImageUrl>) = apply { imageUrls = list }

    /** The position, in the list given to setImageUrlList, of the tapped item. */
    fun setClickPosition(position: Int) = apply { clickPosition = position }

    fun setShowDownload(params: DownloadParams) = apply { downloadParams = params }

    fun setMediaActionCallback(callback: MediaActionCallback) = apply { mediaActionCallback = callback }

    fun setOnPermissionsInterceptListener(listener: OnPermissionsInterceptListener) =
        apply { permissionsInterceptListener = listener }

    fun show() {
        val context = context ?: return
        val clicked = imageUrls.getOrNull(clickPosition)
        images = imageUrls.filter { it.getType() == MediaType.IMAGE }
        if (images.isEmpty()) return
        startPage = images.indexOfFirst { it === clicked }.coerceAtLeast(0)
        placeholder = clicked?.let { item ->
            val id = sourceImageViewIdGet?.getImageViewId(item, clickPosition) ?: return@let null
            recyclerView?.findViewHolderForAdapterPosition(clickPosition)?.itemView
                ?.findViewById<ImageView>(id)?.drawable
        }
        pending = this
        val intent = Intent(context, OpenImageActivity::class.java)
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    companion object {
        /** The request the next OpenImageActivity shows. */
        internal var pending: OpenImage? = null

        @JvmStatic
        fun with(context: Context?): OpenImage = OpenImage(context)
    }
}
