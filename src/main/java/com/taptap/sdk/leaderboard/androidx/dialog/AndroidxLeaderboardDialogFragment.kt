/*
 * Hosts a leaderboard web page in a WebView that fills the activity's content area. The dialog
 * arguments travel as a JSON string in the fragment Bundle and are decoded in onCreate. onCreate
 * also prepares the save-image handler. onViewCreated builds the WebView with its JS bridge
 * handlers, starts collecting the view model's URL state, and then asks the view model for the
 * URL. Each successful state loads its URL. Every close path, the native close button or the
 * progress wrapper's callback, ends in hide, which finishes the whole host activity.
 */
package com.taptap.sdk.leaderboard.androidx.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.taptap.sdk.components.androidx.webview.TapSDKWebViewFactory
import com.taptap.sdk.components.androidx.webview.TapSDKWebViewProgress
import com.taptap.sdk.components.support.webview.inteceptor.DefaultInterceptor
import com.taptap.sdk.components.support.webview.inteceptor.RealChain
import com.taptap.sdk.components.androidx.webview.jsbridge.handler.NativeCloseHandler
import com.taptap.sdk.components.androidx.webview.jsbridge.handler.OpenUserProfileDialogHandler
import com.taptap.sdk.components.androidx.webview.jsbridge.handler.SaveImageHandler
import com.taptap.sdk.components.androidx.webview.jsbridge.handler.ShareImageHandler
import com.taptap.sdk.components.support.webview.jsbridge.handler.TapSdkCommonParamsHandler
import com.taptap.sdk.components.support.webview.jsbridge.handler.TapSdkEnvHandler
import com.taptap.sdk.kit.internal.extensions.gone
import com.taptap.sdk.kit.internal.extensions.setDebounceClickListener
import com.taptap.sdk.kit.internal.extensions.visible
import com.taptap.sdk.leaderboard.LeaderboardInitializeTask
import com.taptap.sdk.leaderboard.androidx.LeaderboardFactory
import com.taptap.sdk.leaderboard.androidx.TapTapLeaderboard
import com.taptap.sdk.leaderboard.androidx.databinding.DialogFragmentLeaderboardBinding
import com.taptap.sdk.leaderboard.androidx.viewmodel.LeaderboardViewModel
import com.taptap.sdk.leaderboard.data.model.LeaderboardDialogArguments
import com.taptap.sdk.leaderboard.ui.ILeaderboardDialogFragment
import com.taptap.sdk.leaderboard.ui.Target
import com.taptap.sdk.profile.internal.ui.UiState
import com.taptap.sdk.login.api.LoginService
import com.taptap.sdk.servicemanager.ServiceManager
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json

internal class AndroidxLeaderboardDialogFragment : Fragment(),
    ILeaderboardDialogFragment {

    /**
     * Assigned in onCreateView; as a lateinit it throws if read earlier.
     */
    private lateinit var binding: DialogFragmentLeaderboardBinding

    /**
     * Set only when the Bundle carries the encoded key, which newInstance always writes; loadData
     * reads it unconditionally, so the fragment must be created through newInstance.
     */
    private lateinit var dialogArgs: LeaderboardDialogArguments

    /**
     * Null until configureWebviewContainer runs; kept so onDestroy can release the wrapped
     * WebView.
     */
    private var progressWebViewContainer: TapSDKWebViewProgress.ProgressWebViewContainer? = null

    /**
     * Built by LeaderboardFactory from the SDK options held by LeaderboardInitializeTask.
     */
    private val viewModel: LeaderboardViewModel by viewModels { LeaderboardFactory(LeaderboardInitializeTask.sdkOptions) }

    /**
     * 用于保存图片的Handler
     */
    private lateinit var saveImageHandler: SaveImageHandler

    /**
     * 权限请求启动器
     */
    private lateinit var permissionLauncher: ActivityResultLauncher<String>

    /**
     * Looked up on first use, while the WebView is configured; a null service just yields a null
     * access token.
     */
    private val loginService by lazy {
        ServiceManager.getService(LoginService::class.java)
    }

    /**
     * Puts this fragment in android.R.id.content under TAG; if target.manager is not a
     * FragmentManager, the safe calls make this a no-op.
     */
    override fun show(target: Target) {
        (target.manager as? FragmentManager)
            ?.beginTransaction()
            ?.replace(android.R.id.content, this, TAG)
            ?.commit()
    }

    /**
     * Finishes the host activity rather than popping the fragment; requireActivity throws if the
     * fragment is detached.
     */
    override fun hide() {
        requireActivity().finish()
    }

    /**
     * Cookies and every JS bridge handler are attached to the builder before build, so the page
     * has them from its first load; saveImageHandler must already exist, which onCreate ensures.
     */
    private fun configureWebviewContainer(): WebView {
        val webview = TapSDKWebViewFactory
            .create(requireContext().applicationContext)
            .applyTapSDKBasicSettings()
            .withDefaultWebViewClient(chain = RealChain(
                interceptors = listOf(
                    DefaultInterceptor()
                )
            )).withDefaultWebChromeClient()
            .withCookies(
                "https://www.cookiehost.example/",
                hashMapOf("skip_captcha" to "1")
            )
            .withWebContentsDebuggingEnabled(false)
            .registerJSBridgeHandler(saveImageHandler)
            .registerJSBridgeHandler(
                ShareImageHandler(
                    "openImgShareWindow", requireContext(),
                    { path ->
                        TapTapLeaderboard.getShareCallback()?.onShareSuccess(path)
                    }, { error ->
                        TapTapLeaderboard.getShareCallback()?.onShareFailed(error)
                    }
                )
            )
            .registerJSBridgeHandler(
                NativeCloseHandler("showNativeClose", requireContext(),
                    callback = { visible ->
                        if (visible) {
                            // The page decides through the showNativeClose bridge call whether the
                            // native close button is shown.
                            binding.leaderboardWebClose.visible()
                        } else {
                            binding.leaderboardWebClose.gone()
                        }
                    }
                )
            )
            .registerJSBridgeHandler(
                OpenUserProfileDialogHandler(
                    "openTapUserCard", requireContext(),
                    callback = { openId ->
                        TapTapLeaderboard.showTapUserProfile(requireActivity(), openId)
                    }
                )
            )
            .registerJSBridgeHandler(
                TapSdkEnvHandler("tapEnv", requireContext(),
                    LeaderboardInitializeTask.sdkOptions,
                    isSharingEnabled = TapTapLeaderboard.getShareCallback() != null)
            )
            .registerJSBridgeHandler(
                TapSdkCommonParamsHandler("getCommonParams", requireContext(),
                    LeaderboardInitializeTask.sdkOptions,
                    accessToken = getAccessTokenByLoginService(loginService))
            )
            .build().also {
            // The progress wrapper, not the bare WebView, is what goes into the layout, filling
            // webViewContainer; its callback closes the screen via hide.
            progressWebViewContainer =
                TapSDKWebViewProgress.wrapWithProgressBar(requireContext(), it, {
                    hide()
                }, true)
            binding.webViewContainer.addView(
                progressWebViewContainer,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
        // The unwrapped WebView is returned so setupObservers can load URLs into it.
        return webview
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments are decoded before anything else so dialogArgs is ready by onViewCreated.
        parseArgumentFromBundleOrNull()
        // 初始化保存图片Handler并设置权限启动器
        initSaveImageHandler()
    }

    private fun parseArgumentFromBundleOrNull() {
        arguments?.apply {
            // Nothing is decoded when arguments or this key are absent; malformed JSON makes
            // decodeFromString throw.
            getString("extra_com_taptap_sdk_leaderboard_androidx_leaderboard")?.let { args ->
                dialogArgs = Json.decodeFromString<LeaderboardDialogArguments>(args)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // attachToParent is false because the fragment manager adds the returned root itself.
        binding = DialogFragmentLeaderboardBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        // cleanup runs before destroy on the same wrapper.
        progressWebViewContainer?.cleanup()
        progressWebViewContainer?.destroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The WebView is built and its collector launched before loadData requests the URL.
        setupObservers(configureWebviewContainer())
        loadData()
        // The debounce guards against repeated taps on the close button.
        binding.leaderboardWebClose.setDebounceClickListener {
            hide()
        }
    }

    /**
     * 初始化保存图片Handler并设置权限启动器
     */
    private fun initSaveImageHandler() {
        // Needs an attached fragment, since requireContext and requireActivity throw otherwise;
        // onCreate meets this.
        saveImageHandler = SaveImageHandler("saveImage", requireContext())
        permissionLauncher = saveImageHandler.createPermissionLauncher(requireActivity())
        saveImageHandler.setPermissionLauncher(permissionLauncher)
    }

    private fun loadData() {
        // No result is returned here; the URL comes back through webViewState.
        viewModel.getLeaderboardUrl(dialogArgs.leaderboardId, dialogArgs.collection)
    }

    private fun setupObservers(webView: WebView) {
        lifecycleScope.launch {
            // Runs in lifecycleScope, so collection stops when the fragment is destroyed;
            // non-Success states are ignored, and every Success emission loads its URL again.
            viewModel.webViewState.collect { state ->
                if (state is UiState.Success) {
                    val url = state.data
                    webView.loadUrl(url)
                }
            }
        }
    }

    /**
     * Returns the JSON form of the current account's sdkToken, or null when the service, the
     * account or the token is missing, e.g. with no logged-in account the common-params handler
     * gets null.
     */
    private fun getAccessTokenByLoginService(loginService : LoginService?) : String? {
        val sdkToken = loginService?.getCurrentTapAccount()?.sdkToken
        if (sdkToken != null) {
            return Json.encodeToString(sdkToken)
        }
        return null
    }

    companion object {
        /**
         * Tag under which show registers this fragment.
         */
        private const val TAG = "com_taptap_sdk_leaderboard_androidx_leaderboard_dialog_fragment"

        fun newInstance(arguments: LeaderboardDialogArguments): AndroidxLeaderboardDialogFragment {
            return AndroidxLeaderboardDialogFragment().apply {
                this.arguments = Bundle().apply {
                    // The key must match the one parseArgumentFromBundleOrNull reads, or
                    // dialogArgs stays unset.
                    putString("extra_com_taptap_sdk_leaderboard_androidx_leaderboard", Json.encodeToString(arguments))
                }
            }
        }
    }
}
