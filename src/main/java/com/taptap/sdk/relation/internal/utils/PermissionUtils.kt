/*
 * Works out whether the app has storage access and, if not, leads the user to it. On API 30 and up
 * the check is all-files access, which only the system settings screen can grant. Below that it is
 * the WRITE_EXTERNAL_STORAGE runtime permission, handled with a settings dialog, a rationale
 * dialog or a direct request. There are three request entry points: one for an Activity, one for a
 * Fragment with a Boolean callback, and one for a Fragment with an ActivityResultLauncher. Results
 * come back to the host, which must forward them to handlePermissionResult,
 * handleFragmentPermissionResult or handleActivityResult. Each handler matches request code 1001.
 * The callback-based Fragment path keeps its callback in a map keyed by the fragment's hashCode
 * until its handler runs.
 */
package com.taptap.sdk.relation.internal.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import android.util.Log
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.taptap.sdk.relation.R

/**
 * 存储权限请求工具类
 * 提供统一的存储权限申请方案，包括引导用户开启权限的功能
 */
object PermissionUtils {
    
    private const val TAG = "PermissionUtils"
    /**
     * Both runtime-permission requests and settings screens opened with startActivityForResult use
     * this one code. The handlers therefore tell storage results apart from the host's other
     * results only by this value.
     */
    private const val STORAGE_PERMISSION_REQUEST_CODE = 1001
    
    // 用于存储Fragment的权限回调
    private val permissionCallbacks = mutableMapOf<Int, (Boolean) -> Unit>()

    // 本进程内是否已发起过存储权限请求
    private var storagePermissionRequested = false
    
    /**
     * 检查是否有存储权限
     * @param context 上下文
     * @return true表示有权限，false表示没有权限
     */
    fun hasStoragePermission(context: Context): Boolean {
        // On API 30 and up the answer comes only from Environment.isExternalStorageManager, which
        // reflects the all-files toggle in system settings. The context argument is not used on
        // that path.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Android 11+ 检查MANAGE_EXTERNAL_STORAGE权限
            Environment.isExternalStorageManager()
        } else {
            // Android 11以下检查WRITE_EXTERNAL_STORAGE权限
            ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        }
    }
    
    /**
     * 请求存储权限 - Activity版本
     * @param activity Activity
     */
    fun requestStoragePermission(activity: Activity) {
        Log.d(TAG, "requestStoragePermission: 开始请求存储权限")
        
        // This overload has no callback, so on this early return nobody is notified. Callers that
        // need the outcome should check hasStoragePermission themselves.
        if (hasStoragePermission(activity)) {
            Log.d(TAG, "requestStoragePermission: 已有存储权限")
            return
        }
        
        when {
            // Android 11+ 需要特殊处理
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> {
                Log.d(TAG, "requestStoragePermission: Android 11及以上，跳转到设置页面")
                // If the user picks the negative button or dismisses the dialog, nothing happens.
                // If they confirm, the settings screen's return arrives in the Activity's
                // onActivityResult with code 1001, and that is where handleActivityResult re-reads
                // the permission.
                showStoragePermissionDialog(
                    context = activity,
                    onConfirm = {
                        // 跳转到系统设置页面
                        try {
                            val intent = Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION)
                            intent.data = Uri.parse("package:${activity.packageName}")
                            // If no activity handles the all-files intent, startActivityForResult
                            // throws. The catch then tries the generic app-details screen, and if
                            // that also fails it only logs.
                            activity.startActivityForResult(intent, STORAGE_PERMISSION_REQUEST_CODE)
                        } catch (e: Exception) {
                            Log.e(TAG, "requestStoragePermission: 跳转到设置页面失败", e)
                            // 降级到应用设置页面
                            try {
                                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                intent.data = Uri.fromParts("package", activity.packageName, null)
                                activity.startActivityForResult(intent, STORAGE_PERMISSION_REQUEST_CODE)
                            } catch (e2: Exception) {
                                Log.e(TAG, "requestStoragePermission: 跳转到应用设置页面也失败", e2)
                            }
                        }
                    }
                )
            }
            
            // Below API 30 this branch is checked before the rationale branch. A denied permission
            // with no rationale flag, once requested before, is sent to the app-details screen
            // instead of a runtime request.
            isPermissionPermanentlyDenied(activity) -> {
                Log.d(TAG, "requestStoragePermission: 用户已永久拒绝权限，引导去设置页面")
                showGoToSettingsDialog(
                    context = activity,
                    onConfirm = {
                        try {
                            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                            intent.data = Uri.fromParts("package", activity.packageName, null)
                            activity.startActivityForResult(intent, STORAGE_PERMISSION_REQUEST_CODE)
                        } catch (e: Exception) {
                            Log.e(TAG, "requestStoragePermission: 跳转到应用设置页面失败", e)
                        }
                    }
                )
            }
            // This is reached only when the rationale flag is true. The request starts only after
            // the user accepts the explanation, and its result arrives in the Activity's
            // onRequestPermissionsResult.
            shouldShowRequestPermissionRationale(activity) -> {
                Log.d(TAG, "requestStoragePermission: 用户之前拒绝过，显示权限说明")
                showRationaleDialog(
                    context = activity,
                    onConfirm = {
                        Log.d(TAG, "requestStoragePermission: 用户同意后请求权限")
                        storagePermissionRequested = true
                        ActivityCompat.requestPermissions(
                            activity,
                            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                            STORAGE_PERMISSION_REQUEST_CODE
                        )
                    }
                )
            }
            else -> {
                Log.d(TAG, "requestStoragePermission: 首次请求权限")
                storagePermissionRequested = true
                // The outcome arrives in the Activity's onRequestPermissionsResult with code 1001.
                // It is meant to be forwarded to handlePermissionResult.
                ActivityCompat.requestPermissions(
                    activity,
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    STORAGE_PERMISSION_REQUEST_CODE
                )
            }
        }
    }
    
    /**
     * 请求存储权限 - Fragment简化版本
     * @param fragment Fragment
     * @param callback 权限请求结果回调
     */
    fun requestStoragePermission(
        fragment: Fragment,
        callback: (Boolean) -> Unit
    ) {
        // requireContext and requireActivity throw IllegalStateException if the fragment is not
        // attached, so call this only while it is attached.
        val context = fragment.requireContext()
        val activity = fragment.requireActivity()
        
        Log.d(TAG, "requestStoragePermission(简化版): 开始请求存储权限")
        
        if (hasStoragePermission(context)) {
            Log.d(TAG, "requestStoragePermission(简化版): 已有存储权限")
            // When access already exists, the callback runs synchronously, before this method
            // returns.
            callback(true)
            return
        }
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Android 11+ 的简化处理
            Log.d(TAG, "requestStoragePermission(简化版): Android 11及以上，跳转到设置页面")
            showStoragePermissionDialog(
                context = context,
                onConfirm = {
                    try {
                        val intent = Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION)
                        intent.data = Uri.parse("package:${context.packageName}")
                        // startActivity is used here rather than startActivityForResult, so
                        // nothing comes back through onActivityResult. Instead, the hint dialog is
                        // shown at once behind the settings screen. When the user taps it after
                        // returning, the callback receives a fresh hasStoragePermission check.
                        activity.startActivity(intent)
                        
                        // 显示返回应用的提示对话框
                        showReturnHintDialog(
                            context = context,
                            onConfirm = {
                                // 用户点击"我已设置完成"后，重新检查权限
                                callback(hasStoragePermission(context))
                            }
                        )
                    } catch (e: Exception) {
                        Log.e(TAG, "requestStoragePermission(简化版): 跳转到设置页面失败", e)
                        // The callback reports false only when the settings intent cannot be
                        // started. Cancelling the first dialog never invokes the callback.
                        callback(false)
                    }
                }
            )
        } else {
            // Android 11以下的标准处理
            val fragmentHashCode = fragment.hashCode()
            
            // The callback is stored under the fragment's hashCode only when a runtime request is issued.
            // Only handleFragmentPermissionResult removes entries. The settings branch reports
            // through the hint dialog directly.
            when {
                isPermissionPermanentlyDenied(activity) -> {
                    Log.d(TAG, "requestStoragePermission(简化版): 用户已永久拒绝权限，引导去设置页面")
                    showGoToSettingsDialog(
                        context = context,
                        onConfirm = {
                            try {
                                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                intent.data = Uri.fromParts("package", context.packageName, null)
                                activity.startActivity(intent)
                                
                                // 显示返回应用的提示对话框
                                showReturnHintDialog(
                                    context = context,
                                    onConfirm = {
                                        // 用户点击"我已设置完成"后，重新检查权限
                                        callback(hasStoragePermission(context))
                                    }
                                )
                            } catch (e: Exception) {
                                Log.e(TAG, "requestStoragePermission(简化版): 跳转到应用设置页面失败", e)
                                callback(false)
                            }
                        }
                    )
                }
                // The rationale flag comes from the hosting Activity, although the request itself
                // is issued through the fragment.
                ActivityCompat.shouldShowRequestPermissionRationale(
                    activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) -> {
                    Log.d(TAG, "requestStoragePermission(简化版): 用户之前拒绝过，显示权限说明")
                    showRationaleDialog(
                        context = context,
                        onConfirm = {
                            Log.d(TAG, "requestStoragePermission(简化版): 用户同意后请求权限")
                            // 保存回调
                            permissionCallbacks[fragmentHashCode] = callback
                            storagePermissionRequested = true
                            fragment.requestPermissions(
                                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                                STORAGE_PERMISSION_REQUEST_CODE
                            )
                        }
                    )
                }
                else -> {
                    Log.d(TAG, "requestStoragePermission(简化版): 首次请求权限")
                    // Fragment.requestPermissions delivers to the fragment's own
                    // onRequestPermissionsResult. That method must pass this same fragment
                    // instance to handleFragmentPermissionResult so that the stored callback is
                    // found.
                    // 保存回调
                    permissionCallbacks[fragmentHashCode] = callback
                    storagePermissionRequested = true
                    fragment.requestPermissions(
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        STORAGE_PERMISSION_REQUEST_CODE
                    )
                }
            }
        }
    }

    /**
     * 请求存储权限 - Fragment专用版本
     * @param fragment Fragment
     * @param permissionLauncher Fragment的权限请求Launcher
     * @param onPermissionGranted 权限授予成功回调
     * @param onPermissionDenied 权限被拒绝回调
     */
    fun requestStoragePermission(
        fragment: Fragment,
        permissionLauncher: ActivityResultLauncher<String>,
        onPermissionGranted: () -> Unit,
        onPermissionDenied: () -> Unit
    ) {
        // Both calls throw if the fragment is detached. The activity is needed for the rationale
        // checks, and the context is needed for the dialogs and the permission check.
        val context = fragment.requireContext()
        val activity = fragment.requireActivity()
        
        Log.d(TAG, "requestStoragePermission(Fragment): 开始请求存储权限")
        
        if (hasStoragePermission(context)) {
            Log.d(TAG, "requestStoragePermission(Fragment): 已有存储权限")
            // The granted callback runs synchronously when access is already present. Neither
            // callback runs later for this call.
            onPermissionGranted()
            return
        }
        
        when {
            // Android 11+ 需要特殊处理
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> {
                Log.d(TAG, "requestStoragePermission(Fragment): Android 11及以上，跳转到设置页面")
                showStoragePermissionDialog(
                    context = context,
                    onConfirm = {
                        // 跳转到系统设置页面
                        try {
                            val intent = Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION)
                            intent.data = Uri.parse("package:${context.packageName}")
                            // Because the intent is started through the fragment, the return
                            // arrives in the fragment's onActivityResult with code 1001. Pass it
                            // to handleActivityResult to re-check access.
                            fragment.startActivityForResult(intent, STORAGE_PERMISSION_REQUEST_CODE)
                        } catch (e: Exception) {
                            Log.e(TAG, "requestStoragePermission(Fragment): 跳转到设置页面失败", e)
                            // 降级到应用设置页面
                            try {
                                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                intent.data = Uri.fromParts("package", context.packageName, null)
                                fragment.startActivityForResult(intent, STORAGE_PERMISSION_REQUEST_CODE)
                            } catch (e2: Exception) {
                                Log.e(TAG, "requestStoragePermission(Fragment): 跳转到应用设置页面也失败", e2)
                                // onPermissionDenied runs only when neither settings intent can be
                                // opened. Cancelling the dialog calls neither callback.
                                onPermissionDenied()
                            }
                        }
                    }
                )
            }
            
            isPermissionPermanentlyDenied(activity) -> {
                Log.d(TAG, "requestStoragePermission(Fragment): 用户已永久拒绝权限，引导去设置页面")
                showGoToSettingsDialog(
                    context = context,
                    onConfirm = {
                        try {
                            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                            intent.data = Uri.fromParts("package", context.packageName, null)
                            fragment.startActivityForResult(intent, STORAGE_PERMISSION_REQUEST_CODE)
                        } catch (e: Exception) {
                            Log.e(TAG, "requestStoragePermission(Fragment): 跳转到应用设置页面失败", e)
                            onPermissionDenied()
                        }
                    }
                )
            }
            // This branch is only reachable below API 30, where the runtime permission applies.
            ActivityCompat.shouldShowRequestPermissionRationale(
                activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) -> {
                Log.d(TAG, "requestStoragePermission(Fragment): 用户之前拒绝过，显示权限说明")
                showRationaleDialog(
                    context = context,
                    onConfirm = {
                        Log.d(TAG, "requestStoragePermission(Fragment): 用户同意后请求权限")
                        storagePermissionRequested = true
                        permissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    }
                )
            }
            else -> {
                Log.d(TAG, "requestStoragePermission(Fragment): 首次请求权限")
                storagePermissionRequested = true
                // The outcome goes to whatever callback was registered with this launcher. None of
                // the result handlers here is involved, and onPermissionGranted and
                // onPermissionDenied are not called for it.
                permissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
        }
    }
    
    /**
     * 处理权限请求结果（Fragment版本）
     * @param fragment Fragment
     * @param requestCode 请求码
     * @param permissions 权限数组
     * @param grantResults 授权结果数组
     * @return true表示处理了权限结果，false表示没有处理
     */
    fun handleFragmentPermissionResult(
        fragment: Fragment, 
        requestCode: Int, 
        permissions: Array<out String>, 
        grantResults: IntArray
    ): Boolean {
        // Any other request code returns false untouched, so the host can route its own requests
        // on.
        if (requestCode == STORAGE_PERMISSION_REQUEST_CODE) {
            // An empty grantResults counts as denied, which happens when the request is
            // interrupted. Only the first entry is read, because exactly one permission is
            // requested.
            val granted = grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
            // Fragment's hashCode is identity-based. A recreated fragment instance therefore has a
            // different key and will not find a callback stored by the old instance.
            val fragmentHashCode = fragment.hashCode()
            
            // 执行回调
            permissionCallbacks[fragmentHashCode]?.invoke(granted)
            
            // 清理回调
            permissionCallbacks.remove(fragmentHashCode)
            
            Log.d(TAG, "handleFragmentPermissionResult: 权限请求结果: $granted")
            // This returns true for code 1001 even when no callback was stored, for example after
            // the Activity or launcher paths used the same code.
            return true
        }
        return false
    }
    
    /**
     * 处理权限请求结果（Activity版本，简化版）
     * @param requestCode 请求码
     * @param permissions 权限数组
     * @param grantResults 授权结果数组
     * @param onPermissionGranted 权限授予成功回调
     * @param onPermissionDenied 权限被拒绝回调
     */
    fun handlePermissionResult(
        requestCode: Int, 
        permissions: Array<out String>, 
        grantResults: IntArray,
        onPermissionGranted: () -> Unit,
        onPermissionDenied: () -> Unit
    ) {
        Log.d(TAG, "handlePermissionResult: 处理权限请求结果，requestCode=$requestCode")
        
        // Results with any other code are ignored without invoking either callback.
        if (requestCode == STORAGE_PERMISSION_REQUEST_CODE) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "handlePermissionResult: 权限已授予")
                onPermissionGranted()
            } else {
                Log.d(TAG, "handlePermissionResult: 权限被拒绝")
                onPermissionDenied()
            }
        }
    }
    
    /**
     * 处理Activity返回结果（设置页面返回）
     * @param context 上下文
     * @param requestCode 请求码
     * @param onPermissionGranted 权限授予成功回调
     * @param onPermissionDenied 权限被拒绝回调
     */
    fun handleActivityResult(
        context: Context,
        requestCode: Int,
        onPermissionGranted: () -> Unit,
        onPermissionDenied: () -> Unit
    ) {
        Log.d(TAG, "handleActivityResult: 处理Activity返回结果，requestCode=$requestCode")
        
        // This re-reads the permission instead of using the result code, because the settings
        // screens do not report whether access was granted.
        if (requestCode == STORAGE_PERMISSION_REQUEST_CODE) {
            if (hasStoragePermission(context)) {
                Log.d(TAG, "handleActivityResult: 权限已授予")
                onPermissionGranted()
            } else {
                Log.d(TAG, "handleActivityResult: 权限被拒绝")
                onPermissionDenied()
            }
        }
    }
    
    /**
     * 判断是否应该显示权限说明
     * @param activity Activity
     * @return true表示应该显示权限说明
     */
    fun shouldShowRequestPermissionRationale(activity: Activity): Boolean {
        // This returns the platform's rationale flag for WRITE_EXTERNAL_STORAGE, which is true
        // after a plain denial and false after "don't ask again".
        return ActivityCompat.shouldShowRequestPermissionRationale(
            activity, 
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
    }
    
    /**
     * 检查用户是否永久拒绝了存储权限
     * @param activity Activity
     * @return true表示用户永久拒绝了权限
     */
    fun isPermissionPermanentlyDenied(activity: Activity): Boolean {
        // This is true only when the rationale flag is false and the permission is still denied.
        // For example, after "don't ask again" the flag is false and the check is DENIED, giving
        // true. Android also reports the flag as false before any request has been made, so it
        // also requires that a request was already made in this process.
        return storagePermissionRequested && !ActivityCompat.shouldShowRequestPermissionRationale(
            activity, 
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) && ContextCompat.checkSelfPermission(
            activity, 
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_DENIED
    }
    
    /**
     * 显示存储权限申请对话框
     * @param context 上下文
     * @param onConfirm 用户确认后的回调
     */
    private fun showStoragePermissionDialog(context: Context, onConfirm: () -> Unit) {
        // The negative button has no listener, and the dialog stays cancelable. Cancelling,
        // pressing back or tapping outside closes it without calling onConfirm.
        AlertDialog.Builder(context)
            .setTitle(R.string.storage_permission_title)
            .setMessage(R.string.storage_permission_message)
            .setPositiveButton(R.string.go_to_settings) { _, _ ->
                onConfirm()
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }
    
    /**
     * 显示权限说明对话框
     * @param context 上下文
     * @param onConfirm 用户确认后的回调
     */
    private fun showRationaleDialog(context: Context, onConfirm: () -> Unit) {
        // Same pattern as the settings dialog, but it shows the rationale text and an OK button.
        // onConfirm runs only on OK.
        AlertDialog.Builder(context)
            .setTitle(R.string.storage_permission_title)
            .setMessage(R.string.storage_permission_rationale)
            .setPositiveButton(R.string.ok) { _, _ ->
                onConfirm()
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }
    
    /**
     * 显示去设置页面的确认对话框
     * @param context 上下文
     * @param onConfirm 用户确认后的回调
     */
    private fun showGoToSettingsDialog(context: Context, onConfirm: () -> Unit) {
        // The message explains the permanent denial. Only the positive button leads to the
        // settings redirect in onConfirm.
        AlertDialog.Builder(context)
            .setTitle(R.string.storage_permission_title)
            .setMessage(R.string.storage_permission_permanently_denied)
            .setPositiveButton(R.string.go_to_settings) { _, _ ->
                onConfirm()
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }
    
    /**
     * 显示返回应用的提示对话框
     * @param context 上下文
     * @param onConfirm 用户点击后的回调
     */
    internal fun showReturnHintDialog(context: Context, onConfirm: () -> Unit) {
        // Its texts are fixed strings rather than resources. Because it is not cancelable, the
        // button is the only normal way to close it, and that button always runs onConfirm.
        AlertDialog.Builder(context)
            .setTitle(R.string.storage_permission_title)
            .setMessage("请在设置中开启存储权限，然后返回应用继续操作")
            .setPositiveButton("我已设置完成") { _, _ ->
                onConfirm()
            }
            .setCancelable(false) // 禁止点击外部关闭
            .show()
    }
}
