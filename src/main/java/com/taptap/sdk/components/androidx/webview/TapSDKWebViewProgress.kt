/*
 * Wraps a WebView in a full-screen FrameLayout that overlays a thin loading bar and a close
 * button. wrapWithProgressBar builds the container, then adds a progress-reporting chrome client
 * and a close-revealing page client to the WebView's existing composite clients. It finds those
 * clients through the platform getters or, below API 26, by reflection. Load progress then flows
 * from the chrome client into updateProgressBar, and a finished page makes the close button
 * visible. The container keeps references to its children so that cleanup and destroy can pass the
 * WebView to TapSDKWebViewFactory.Cleaner.
 */
package com.taptap.sdk.components.androidx.webview

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ClipDrawable
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import com.taptap.sdk.base.utils.ui.TapDensityUtils
import com.taptap.sdk.common.R
import com.taptap.sdk.components.androidx.kdrawable.layerDrawable
import com.taptap.sdk.components.androidx.kdrawable.shapeDrawable
import com.taptap.sdk.components.support.webview.client.CompositeChromeClient
import com.taptap.sdk.components.support.webview.client.CompositeWebViewClient
import com.taptap.sdk.kit.internal.extensions.isLandscape

internal object TapSDKWebViewProgress {
  /**
   * FrameLayout draws later children on top, so the WebView is added before the bar and the
   * button, keeping those two above the page.
   */
  class ProgressWebViewContainer(context: Context): FrameLayout(context){
    private var progressBar: ProgressBar? = null
    private var webView : WebView? = null
    private var closeButton : ImageView? = null

    init {
      layoutParams = LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT)
    }

    fun addWebView(webView: WebView){
      this.webView = webView
      (webView.parent as? ViewGroup)?.removeView(webView)
      // The WebView is detached from any former parent just above this line, because addView
      // throws if a view still has a parent.
      addView(webView , LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT))
    }
    fun addProgressBar(progressBar: ProgressBar){
      this.progressBar = progressBar
      addView(progressBar)
    }

    fun addCloseButton(closeButton: ImageView, layoutParams: ViewGroup.LayoutParams){
      this.closeButton = closeButton
      addView(closeButton,layoutParams)
    }

    /**
     * Clears the page but keeps the WebView attached and referenced; destroy below releases it for
     * good.
     */
    fun cleanup(){
      webView?.let {
        TapSDKWebViewFactory.Cleaner.cleanup(it)
      }
    }

    fun destroy(){
      webView?.let {
        TapSDKWebViewFactory.Cleaner.destroy(it)
      }
      // References are dropped after destroying, so any later cleanup or destroy call does
      // nothing.
      webView = null
      progressBar = null
      closeButton = null
    }
  }

  fun wrapWithProgressBar(context: Context, webView: WebView, onCloseClick: (View) -> Unit, autoHide: Boolean): ProgressWebViewContainer {
    // 创建容器
    val container = ProgressWebViewContainer(context)
    // 添加WebView
    container.addWebView(webView)

    // 创建进度条
    val progressBar = createProgressBar(context)
    container.addProgressBar(progressBar)

    // 获取现有的WebChromeClient
    val currentWebChromeClient = getWebChromeClient(webView)

    // 创建进度条客户端
    val progressClient = createProgressClient(
      progressBar = progressBar,
      autoHide = autoHide, // 进度完成时自动隐藏
    )

    // 如果当前WebChromeClient是CompositeChromeClient，则添加到其中
    if (currentWebChromeClient is CompositeChromeClient) {
      // The progress client is attached only when the chrome client is a CompositeChromeClient;
      // with any other client, the bar sits in the layout but receives no progress.
      currentWebChromeClient.add(progressClient)
    }

    val closeButton = createCloseButton(context,onCloseClick)
    val layoutParams = FrameLayout.LayoutParams(
      TapDensityUtils.getDip(38),
      TapDensityUtils.getDip(38)
    ).apply {
      gravity = Gravity.TOP or Gravity.END
      // In portrait the 38dp button sits 16dp from the top and end edges; in landscape it sits
      // 20dp from the top and 40dp from the end.
      if (!isLandscape()) {
        topMargin = TapDensityUtils.getDip(16)
        marginEnd = TapDensityUtils.getDip(16)
      } else {
        topMargin = TapDensityUtils.getDip(20)
        marginEnd = TapDensityUtils.getDip(40)
      }
    }
    container.addCloseButton(closeButton, layoutParams = layoutParams)

    val closeWebViewClient = createCloseWebViewClient(
      closeButton = closeButton
    )

    when(val currentWebViewClient = getWebViewClient(webView)){
      is CompositeWebViewClient -> {
        // The same rule applies here: the button, added hidden, becomes visible only if this
        // composite receives the page-finished callback.
        currentWebViewClient.add(closeWebViewClient)
      }
      // When the current client cannot be found, no page-finished callback will arrive, so the
      // button is shown at once.
      null -> closeButton.visibility = View.VISIBLE
    }
    return container
  }

  private fun getWebChromeClient(webView: WebView): WebChromeClient? {
    // The getter exists from API 26. Older versions read the private field by reflection, and any
    // failure returns null, which matches neither composite type, so nothing is attached.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      webView.webChromeClient
    } else {
      try {
        val field = WebView::class.java.getDeclaredField("mWebChromeClient")
        field.isAccessible = true
        field.get(webView) as? WebChromeClient
      } catch (e: Exception) {
        null
      }
    }
  }

  private fun getWebViewClient(webView: WebView): WebViewClient? {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      webView.webViewClient
    } else {
      try {
        val field = WebView::class.java.getDeclaredField("mWebViewClient")
        field.isAccessible = true
        field.get(webView) as? WebViewClient
      } catch (e: Exception) {
        null
      }
    }
  }

  private fun createProgressBar(context: Context): ProgressBar {
    return ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal).apply {
      id = View.generateViewId()
      layoutParams = FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT,
        context.resources.getDimensionPixelSize(com.taptap.sdk.components.androidx.R.dimen.tap_web_progress_height)
      ).apply {
        gravity = Gravity.TOP
      }
      // WebView reports progress from 0 to 100, so a max of 100 lets each value be assigned
      // directly.
      max = 100
      progress = 0
      progressDrawable = layerDrawable(
        shapeDrawable {
          setSolidColor(Color.parseColor("#EEEEEE"))
        },
        ClipDrawable(shapeDrawable {
          setSolidColor(Color.parseColor("#00D9C5"))
        }, Gravity.START, ClipDrawable.HORIZONTAL)
      ).apply {
        // ProgressBar sets the level of the layer with id progress; the clip draws that share.
        setId(0, android.R.id.background)
        setId(1, android.R.id.progress)
      }
    }
  }

  private fun createCloseButton(context: Context, onCloseClick: (View) -> Unit): ImageView {
    return ImageView(context).apply {
      id = View.generateViewId()
      setOnClickListener { view ->
        onCloseClick.invoke(view)
      }
      setImageResource(R.drawable.ic_webview_close)
      // The button starts hidden; the client from createCloseWebViewClient reveals it after a page
      // finishes loading.
      visibility = View.GONE
    }
  }

  private fun createProgressClient(progressBar: ProgressBar,autoHide: Boolean): WebChromeClient {
    return object : WebChromeClient() {
      override fun onProgressChanged(view: WebView?, newProgress: Int) {
        super.onProgressChanged(view, newProgress)
        updateProgressBar(progressBar, newProgress, autoHide)
      }
    }
  }

  private fun createCloseWebViewClient(closeButton: View): WebViewClient {
    return object : WebViewClient() {
      override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        // This runs on every finished page, but only the first call changes anything, since
        // nothing in this file hides the button again.
        closeButton.visibility = View.VISIBLE
      }
    }
  }

  internal fun updateProgressBar(progressBar: ProgressBar, progress: Int, autoHide : Boolean) {
    // 确保进度条可见
    if (progressBar.visibility != View.VISIBLE && progress < 100) {
      progressBar.visibility = View.VISIBLE
    }
    // 更新进度
    progressBar.progress = progress
    // 如果需要自动隐藏且进度达到100%，则隐藏进度条
    if (progress >= 100 && autoHide) {
      // With autoHide false, the bar stays full after loading.
      progressBar.postDelayed({
        progressBar.visibility = View.GONE
      }, 200) // 延迟隐藏
    }
  }
}
