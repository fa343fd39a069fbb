/*
 * Wraps the TapTap SDK for a JavaScript game layer. Each public method starts one SDK request and
 * reports the outcome by building a window.SdkUtil JavaScript statement and passing it to
 * NativeBridge.callBackToJs. One shared instance comes from GetInstance. init must run first,
 * because it stores the Activity used for file paths and SDK calls and builds the cloud-save
 * metadata that createArchive and updateArchive reuse. All cloud saves go through one local file,
 * yuanqu_save.dat in the app's files directory: create and update write the data there before
 * uploading that path, and a download overwrites it. Login and isLogin chain into the compliance
 * check, whose result code decides the value sent to JS.
 */
package com.plugin;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.taptap.sdk.achievement.TapAchievementCallback;
import com.taptap.sdk.achievement.TapTapAchievement;
import com.taptap.sdk.achievement.TapTapAchievementResult;
import com.taptap.sdk.cloudsave.ArchiveData;
import com.taptap.sdk.cloudsave.ArchiveMetadata;
import com.taptap.sdk.cloudsave.TapTapCloudSave;
import com.taptap.sdk.cloudsave.internal.TapCloudSaveCallback;
import com.taptap.sdk.cloudsave.internal.TapCloudSaveRequestCallback;
import com.taptap.sdk.compliance.TapTapCompliance;
import com.taptap.sdk.compliance.TapTapComplianceCallback;
import com.taptap.sdk.kit.internal.callback.TapTapCallback;
import com.taptap.sdk.kit.internal.exception.TapTapException;
import com.taptap.sdk.leaderboard.androidx.TapTapLeaderboard;
import com.taptap.sdk.leaderboard.callback.TapTapLeaderboardCallback;
import com.taptap.sdk.leaderboard.callback.TapTapLeaderboardResponseCallback;
import com.taptap.sdk.leaderboard.data.request.SubmitScoresRequest;
import com.taptap.sdk.leaderboard.data.response.SubmitScoresResponse;
import com.taptap.sdk.login.TapTapAccount;
import com.taptap.sdk.login.TapTapLogin;
import com.taptap.sdk.moment.TapTapMoment;
import com.taptap.sdk.relation.TapTapRelationCallback;
import com.taptap.sdk.relation.lite.internal.TapTapRelationLiteCallback;
import com.taptap.sdk.rep.TapTapRep;
import com.taptap.sdk.rep.internal.TapRepResultCallback;
import com.taptap.sdk.review.TapTapReview;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TapTapSdkMgr{
     private String TAG = "TapTapSdkMgr";


    /**
     * Created lazily on the first GetInstance call and then returned to every later caller, so
     * mActivity, metadata and the leaderboard callback are shared by all code that uses the
     * manager.
     */
    private static TapTapSdkMgr _instatnce;

    public static TapTapSdkMgr GetInstance(){
        if(_instatnce == null){
            _instatnce = new TapTapSdkMgr();
        }
        return _instatnce;
    }

    /**
     * 成就回调
     */
    private static TapAchievementCallback achievementCallback;

    /**
     * Kept so unregisterLeaderboard can hand the same object back to the SDK; null means this
     * class has nothing registered.
     */
    private TapTapLeaderboardCallback leaderboardCallback;

    /**
     * TapSDK关系链回调
     */
    private static TapTapRelationCallback relationCallback;

    private static TapTapRelationLiteCallback relationLiteCallback;

    /**
     * Set only by init; every method that builds the save-file path or starts login, compliance,
     * leaderboard or scene UI reads it, so those calls need init to have run.
     */
    private Activity mActivity = null;

    /**
     * Tears down the activity stack with finishAffinity and then ends the process itself, so
     * nothing after a call to this method runs.
     */
    private void exitGame(Activity act){
         act.finishAffinity();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }


    /**
     * The dialog is built inside runOnUiThread so this method can be called from any thread,
     * including an SDK callback. setCancelable(false) blocks back-press and outside taps, leaving
     * the button as the only way out, and that button ends the app through exitGame.
     */
    private void showAgeLimitDialog(Activity act) {
        act.runOnUiThread(() -> {
            new AlertDialog.Builder(act)
                    .setTitle("防沉迷提示")
                    .setMessage("根据国家相关规定，未满18周岁的用户无法进入游戏。")
                    .setCancelable(false)
                    .setPositiveButton("确定", (dialog, which) -> {
                        dialog.dismiss();
                        exitGame(act);
                    })
                    .show();
        });
    }


    /**
     * Created and registered with the SDK in init; it only logs, and JS is never told about these
     * status codes.
     */
    private TapCloudSaveCallback cloudSaveCallback;

    /**
     * Built once in init and passed unchanged to every createArchive and updateArchive call, so
     * every upload carries the same name, summary and extra, with a playtime of 0.
     */
    private ArchiveMetadata metadata;
    /**
     * Must run before any other instance method. Calling it again replaces mActivity and metadata
     * and registers a new cloud-save callback.
     */
    public void init(Activity act) {
        mActivity = act;
        cloudSaveCallback = new TapCloudSaveCallback() {
            @Override
            public void onResult(int resultCode) {
                // Only the two listed codes are logged; any other result code passes without
                // output.
                switch (resultCode) {
                    case 300001:
                        // 需要登陆（未登陆状态）
                        Log.e(TAG, "云存档需要登录");
                        break;
                    case 300002:
                         Log.e(TAG, "云存档初始化失败");
                        break;
                }
            }
        };
        TapTapCloudSave.registerCloudSaveCallback(cloudSaveCallback);
         metadata = new ArchiveMetadata.Builder()
                .setName("yuanqu") // 存档名字
                .setSummary("userData") // 存档概览
                .setExtra("v1") // 存档版本
                .setPlaytime(0) // 游戏时长
                .build();
    }


    /**
     * Writes dataStr as UTF-8 to the shared save file, then uploads that file as a new archive
     * using the metadata from init. JS receives onArchiveListCb with the new uuid and file id on
     * success, or "0","0" when either the local write or the request fails.
     */
    public void createArchive(String name, String summary, String dataStr) {
        // Same path that updateArchive writes and getArchiveData downloads into, so each call
        // replaces whatever was last saved or downloaded there.
        String path=mActivity.getFilesDir().getAbsolutePath()+"/yuanqu_save.dat";
        File file = new File(path);
        try {
            // mode: false = 覆盖写入, true = 追加写入
            FileOutputStream fos = new FileOutputStream(file, false);
            try {
                // 将数据转为 byte[] 并写入
                byte[] bytes = dataStr.getBytes(StandardCharsets.UTF_8);
                fos.write(bytes);
            } finally {
                fos.close();
            }
        } catch (Exception e) {
            Log.e(TAG,"写入文件失败: " + e.getMessage());
            // When the local write fails, JS still gets onArchiveListCb with "0" for both values,
            // the same pair onRequestError sends, and no upload is started.
            String _callback = String.format("window.SdkUtil && window.SdkUtil.onArchiveListCb(\"%s\",\"%s\")","0","0");
            NativeBridge.callBackToJs(_callback);
            return ;
        }
        TapCloudSaveRequestCallback callback = new TapCloudSaveRequestCallback() {
            @Override
            public void onArchiveListResult(@NonNull List<ArchiveData> archives) {

            }

            @Override
            public void onArchiveCoverResult(@NonNull byte[] cover) {

            }

            @Override
            public void onArchiveDataResult(@NonNull byte[] data) {

            }

            @Override
            public void onArchiveCreated(@NonNull ArchiveData archive) {
                // Reuses the onArchiveListCb handler that getArchiveList calls, but passes two
                // arguments here instead of four.
                String _callback = String.format("window.SdkUtil && window.SdkUtil.onArchiveListCb(\"%s\",\"%s\")",archive.getUuid(),archive.getFileId());

                NativeBridge.callBackToJs(_callback);
                Log.e(TAG,"云存档创建成功: uuid=" + archive.getUuid());
            }

            @Override
            public void onArchiveUpdated(@NonNull ArchiveData archive) {

            }

            @Override
            public void onArchiveDeleted(@NonNull ArchiveData archive) {

            }

            @Override
            public void onRequestError(int errorCode, @NonNull String message) {
                String _callback = String.format("window.SdkUtil && window.SdkUtil.onArchiveListCb(\"%s\",\"%s\")","0","0");
                NativeBridge.callBackToJs(_callback);
                Log.e(TAG,"创建云存档失败: " + message);
            }
        };

        // The SDK receives the file path rather than the bytes, so the file has to be fully
        // written and closed first; that is why the write comes before this call.
        TapTapCloudSave.createArchive(metadata,path ,"", callback);
    }

    /**
     * Requests the player's archive list and reports only the first entry to JS. A request error
     * sends nothing back, so JS waits without a reply in that case.
     */
    public void getArchiveList() {
        TapCloudSaveRequestCallback callback = new TapCloudSaveRequestCallback() {
            @Override
            public void onArchiveListResult(@NonNull List<ArchiveData> archives) {
                // Values reported when the list is empty: "0" for uuid, file id and extra, and 0
                // for the time.
                String uuid="0";
                String  fileId="0";
                long modifiedTime=0;
                String extra="0";
                if (archives == null || archives.isEmpty()) {
                    Log.d(TAG,"没有存档");
                } else {
                    // archives 是一个 List<ArchiveData>
                    ArchiveData data = archives.get(0);


                    // Only index 0 is read. If there are several archives, the rest are ignored,
                    // and which one comes first depends on the order the SDK returns.
                    uuid=data.getUuid();
                    fileId=data.getFileId();
                    modifiedTime=data.getModifiedTime();
                    extra=data.getExtra();
                    if (extra != null) {
                        // Escapes extra so it can sit inside a double-quoted JavaScript string.
                        // Backslashes are doubled first, so the backslashes added afterwards for
                        // quotes and line breaks are not doubled again. For example, a"b becomes
                        // a\"b.
                        extra = extra.replace("\\", "\\\\");
                        extra = extra.replace("\"", "\\\"");
                        extra = extra.replace("\n", "\\n");
                        extra = extra.replace("\r", "\\r");
                     }
                    Log.d(TAG,"存档: uuid=" + uuid
                            + " fileId=" + fileId
                            + " 最后存档时间=" + modifiedTime
                            + " 存档版本=" + extra
                    );
                }

                // All four arguments are wrapped in quotes, so JS receives the modification time
                // as a decimal string; a null extra would appear as the text null.
                String _callback = String.format("window.SdkUtil && window.SdkUtil.onArchiveListCb(\"%s\",\"%s\",\"%d\",\"%s\")",uuid,fileId,modifiedTime,extra);
                NativeBridge.callBackToJs(_callback);
                Log.d(TAG,"没有存档");
            }

            @Override
            public void onArchiveCoverResult(@NonNull byte[] cover) {

            }

            @Override
            public void onArchiveDataResult(@NonNull byte[] data) {

            }

            @Override
            public void onArchiveCreated(@NonNull ArchiveData archive) {

            }

            @Override
            public void onArchiveUpdated(@NonNull ArchiveData archive) {

            }

            @Override
            public void onArchiveDeleted(@NonNull ArchiveData archive) {

            }

            @Override
            public void onRequestError(int errorCode, @NonNull String message) {

            }
        };

        TapTapCloudSave.getArchiveList(callback);
    }

    /**
     * Downloads one archive's contents, overwrites the local save file with them, and passes the
     * same bytes to JS as a UTF-8 string through onGetArchiveCb. Empty data and request errors are
     * only logged, so JS gets no callback in those cases.
     */
    public void getArchiveData(String uuid, String fileId) {
        TapCloudSaveRequestCallback callback = new TapCloudSaveRequestCallback() {
            @Override
            public void onArchiveListResult(@NonNull List<ArchiveData> archives) {

            }

            @Override
            public void onArchiveCoverResult(@NonNull byte[] cover) {

            }

            @Override
            public void onArchiveDataResult(@NonNull byte[] data) {
                // 判空
                if (data == null || data.length == 0) {
                    Log.e(TAG, "下载到的存档为空");
                    return;
                }
                // Same file that createArchive and updateArchive upload from, so a download
                // replaces the last local save.
                String savePath = mActivity.getFilesDir().getAbsolutePath();
                savePath=savePath+"/yuanqu_save.dat";
                File file = new File(savePath);
                try {
                    // 创建文件输出流（false 覆盖写入 / true 追加写入）
                    FileOutputStream fos = new FileOutputStream(file, false);
                    try {
                        // 写入数据（byte[]）
                        fos.write(data);

                        // 刷新并关闭
                        fos.flush();
                    } finally {
                        fos.close();
                    }

                    Log.d(TAG, "存档已下载并保存到: " + file.getAbsolutePath());
                } catch (Exception e) {
                    // 打印异常并提示用户
                    e.printStackTrace();
                    Log.e(TAG, "存档保存失败: " + e.getMessage());
                }
                // JS is notified even when saving the file failed, because the catch above only
                // logs.
                String datastr=new String(data, StandardCharsets.UTF_8);
                // JSONObject.quote wraps the text in double quotes and escapes quotes, backslashes
                // and control characters, which makes it a valid JavaScript string literal. For
                // example, {"a":1} becomes "{\"a\":1}".
                String quotedJson = JSONObject.quote(datastr);
                // 生成 JS 语句
                String js = "window.SdkUtil && window.SdkUtil.onGetArchiveCb(" + quotedJson + ")";
                NativeBridge.callBackToJs(js);
                Log.d(TAG,"存档数据="+datastr );
            }

            @Override
            public void onArchiveCreated(@NonNull ArchiveData archive) {

            }

            @Override
            public void onArchiveUpdated(@NonNull ArchiveData archive) {

            }

            @Override
            public void onArchiveDeleted(@NonNull ArchiveData archive) {

            }

            @Override
            public void onRequestError(int errorCode, @NonNull String message) {
                Log.e(TAG,"errorCode:"+errorCode+"获取存档错误:"+message );
            }
        };

        TapTapCloudSave.getArchiveData(uuid, fileId,callback);
    }

    /**
     * Writes dataStr to the shared save file and uploads it over the archive with the given uuid,
     * using the metadata from init. Unlike createArchive, it sends nothing to JS on any outcome;
     * success and errors are only logged.
     */
    public void updateArchive(String uuid, String name, String summary, String dataStr) {
        String path=mActivity.getFilesDir().getAbsolutePath()+"/yuanqu_save.dat";
        File file = new File(path);
        try {
            // mode: false = 覆盖写入, true = 追加写入
            FileOutputStream fos = new FileOutputStream(file, false);
            try {
                // 将数据转为 byte[] 并写入
                byte[] bytes = dataStr.getBytes(StandardCharsets.UTF_8);
                fos.write(bytes);
            } finally {
                fos.close();
            }
        } catch (Exception e) {
            Log.e(TAG,"写入文件失败: " + e.getMessage());
            // A failed local write stops here, before any upload request.
            return;
        }

        TapCloudSaveRequestCallback callback = new TapCloudSaveRequestCallback() {
            @Override
            public void onArchiveListResult(@NonNull List<ArchiveData> archives) {

            }

            @Override
            public void onArchiveCoverResult(@NonNull byte[] cover) {

            }

            @Override
            public void onArchiveDataResult(@NonNull byte[] data) {

            }

            @Override
            public void onArchiveCreated(@NonNull ArchiveData archive) {

            }

            @Override
            public void onArchiveUpdated(@NonNull ArchiveData archive) {
                Log.e(TAG,"更新存档成功:");
            }

            @Override
            public void onArchiveDeleted(@NonNull ArchiveData archive) {

            }

            @Override
            public void onRequestError(int errorCode, @NonNull String message) {
                Log.e(TAG,"errorCode:"+errorCode+"更新存档错误:"+message );
            }
        };
        Log.e(TAG,"savePath:"+path+"uid:"+uuid+"name:"+name+"dec:"+summary+"dataStr:"+dataStr);
        // Same upload-from-path pattern as createArchive, with uuid choosing which archive is
        // replaced.
        TapTapCloudSave.updateArchive(uuid, metadata,path, "",callback);
    }

    /**
     * Deletes the archive identified by the given id; the result is only logged and never passed
     * to JS.
     */
    public void deleteArchive(String fileId) {
        TapCloudSaveRequestCallback callback = new TapCloudSaveRequestCallback() {
            @Override
            public void onArchiveListResult(@NonNull List<ArchiveData> archives) {

            }

            @Override
            public void onArchiveCoverResult(@NonNull byte[] cover) {

            }

            @Override
            public void onArchiveDataResult(@NonNull byte[] data) {

            }

            @Override
            public void onArchiveCreated(@NonNull ArchiveData archive) {

            }

            @Override
            public void onArchiveUpdated(@NonNull ArchiveData archive) {

            }

            @Override
            public void onArchiveDeleted(@NonNull ArchiveData archive) {
                Log.e(TAG,"删除存档成功:");
            }

            @Override
            public void onRequestError(int errorCode, @NonNull String message) {

                Log.e(TAG, "errorCode:"+errorCode+"删除存档错误:"+message);
            }
        };

        TapTapCloudSave.deleteArchive(fileId, callback);
    }

    /**
     * Checks for a cached TapTap account without showing any login UI. With an account, it runs
     * the compliance check under the account's unionId and sends onDeviceIdCb the openId for code
     * 500, or an empty string for any other code. With no account, it sends an empty string at
     * once. Code 1100 also shows the dialog that exits the app.
     */
    public void isLogin()
    {
        TapTapAccount account = TapTapLogin.getCurrentTapAccount();

        if(account!=null)
        {
            String openId=account.getOpenId();
            String unionId=account.getUnionId();
            TapTapComplianceCallback toCallback = new TapTapComplianceCallback() {
                @Override
                public void onComplianceResult(int i, @Nullable Map<String, ?> map) {
                    String res="";
                     switch (i){
                        // 防沉迷验证通过
                        case 500 :
                        {
                             Log.e(TAG, "防沉迷验证通过"+"OpenId:"+openId);
                             res=openId;
                            break;
                        }
                        // 未成年，弹窗提示后退出游戏
                        case 1100 :
                        {
                            showAgeLimitDialog(NativeBridge.mMainActivity);
                            res="";
                            break;
                        }
                        default: {
                            res="";
                            break;
                        }
                     }
                    String _callback = String.format("window.SdkUtil && window.SdkUtil.onDeviceIdCb(\"%s\")",res);
                    NativeBridge.callBackToJs(_callback);
                }
            };
            // The callback is registered before startup so it is in place when startup reports a
            // result. A new callback is registered on every call.
            TapTapCompliance.registerComplianceCallback(toCallback);
            TapTapCompliance.startup(mActivity,unionId);
        }else
        {
            String _callback = String.format("window.SdkUtil && window.SdkUtil.onDeviceIdCb(\"%s\")","");
            NativeBridge.callBackToJs(_callback);
        }
    }
    /**
     * Shows TapTap authorization with three scopes. On success, it runs the same compliance check
     * as isLogin but reports through onLoginCb. JS gets the openId when the check passes, "-1" for
     * the listed refusal codes, cancellation or failure, and "" for 1100 (after the exit dialog)
     * and any unlisted code.
     */
    public void login() throws JSONException {




        String[] scopes = new String[]{
                "public_profile", "user_friends","basic_info"
        };


        TapTapLogin.loginWithScopes(mActivity, scopes
                , new TapTapCallback<TapTapAccount>() {
                    @Override
                    public void onSuccess(TapTapAccount account) {
                        //用户成功授权
                        String openId=account.getOpenId();
                        String unionId=account.getUnionId();
                        TapTapComplianceCallback toCallback = new TapTapComplianceCallback() {
                            @Override
                            public void onComplianceResult(int i, @Nullable Map<String, ?> map) {
                                String res="";
                                switch (i){
                                    // 防沉迷验证通过
                                    case 500 :
                                    {
                                        Log.e(TAG, "防沉迷验证通过可以登陆"+"OpenId:"+openId);
                                        res=openId;
                                        break;
                                    }
                                    // 不可登陆
                                    case 1030 :
                                    // These six codes all send "-1", the same value that
                                    // cancellation and failure send, so JS cannot tell these
                                    // outcomes apart.
                                    case 1050 :
                                    case 1200 :
                                    case 9002 :
                                    case 1000 :
                                    case 1001 :
                                    {
                                        res="-1";
                                        break;
                                    }
                                    // 未成年，弹窗提示后退出游戏
                                    case 1100 :
                                    {
                                        showAgeLimitDialog(NativeBridge.mMainActivity);
                                        res="";
                                        break;
                                    }
                                    // An unlisted code sends an empty string, which JS sees as
                                    // different from the "-1" of the refusal codes.
                                    default: {
                                        res="";
                                        break;
                                    }
                                }
                                String _callback = String.format("window.SdkUtil && window.SdkUtil.onLoginCb(\"%s\")",res);
                                NativeBridge.callBackToJs(_callback);
                            }
                        };
                        TapTapCompliance.registerComplianceCallback(toCallback);
                        TapTapCompliance.startup(mActivity,unionId);
                    }

                    @Override
                    public void onCancel() {
                        //用户取消授权
                        String _callback = String.format("window.SdkUtil && window.SdkUtil.onLoginCb(\"%s\")","-1");
                        NativeBridge.callBackToJs(_callback);
                    }

                    @Override
                    public void onFail(@NonNull TapTapException exception) {
                        //发生了错误
                        String _callback = String.format("window.SdkUtil && window.SdkUtil.onLoginCb(\"%s\")","-1");
                        NativeBridge.callBackToJs(_callback);
                    }
                });

    }


    public void fetchNotification() {
        TapTapMoment.fetchNotification();
    }

    /**
     * Opens a fixed scene id; nothing is passed in and no result returns to JS.
     */
    public void openSence() throws JSONException {
        TapTapMoment.openScene("taprl0788695001");
    }

    public void openReview() {
        TapTapReview.openReview();
    }

    /**
     * The outcome is only logged under the tag TapRep; nothing returns to JS.
     */
    public void openUrl(String repUrl) {
        TapTapRep.open(repUrl, new TapRepResultCallback() {
            @Override
            public void onRepSuccess() {
                // 打开成功
                Log.d("TapRep", "打开成功");
            }
            @Override
            public void onRepFail(int errorCode, @NonNull String msg) {
                // 打开失败
                Log.e("TapRep", "打开失败: " + errorCode + ", " + msg);
            }
        });
    }

    /**
     * No result is returned here. The only achievement result handler in this class is the logging
     * callback set by registerAchievement.
     */
    public void unlockAchievement(String id) {
        TapTapAchievement.unlock(id);
    }

    public void showAchievements() {
        TapTapAchievement.showAchievements();
    }

    public void increment(String id, int value) {
        TapTapAchievement.increment(id, value);
    }


    /**
     * The static achievementCallback acts as a guard, so a second call does nothing until
     * unregisterAchievement clears it.
     */
    public void registerAchievement() {
        if(achievementCallback!=null)
        {
            return;
        }
        Log.d(TAG, "成就回调注册");
        //注册成就回调监听
        achievementCallback = new TapAchievementCallback() {
            @Override
            public void onAchievementSuccess(int code,
                                             @Nullable TapTapAchievementResult achievementResult) {

                Log.d(TAG, "成就更新成功：" + "code:" + code + "result:" + achievementResult);
            }

            @Override
            public void onAchievementFailure(@NonNull String achievementId, int code,
                                             @NonNull String msg) {

                Log.d(TAG,
                        "成就：" + achievementId + "errorCode:" + code + "errorMessage:" + msg);

            }
        };

        TapTapAchievement.registerCallback(achievementCallback);
    }

    /**
     * Counterpart of registerAchievement; clearing the field lets a later registerAchievement
     * register again.
     */
    public void unregisterAchievement() {
        if(achievementCallback==null)
        {
            return;
        }
        Log.d(TAG, "成就回调取消注册");
        TapTapAchievement.unregisterCallback(achievementCallback);
        achievementCallback = null;
    }

    /**
     * Always passes the fixed "public" argument along with the given id.
     */
    public void openLeaderboard(String leaderboardId) {
        //打开公开排行榜
        TapTapLeaderboard.openLeaderboard(mActivity,
                leaderboardId,
                "public");
    }

    /**
     * Expects scoresJson to be an array of [id, score] pairs. For example, [["a",120],["b",95]]
     * yields two ScoreItems, ("a",120) and ("b",95).
     */
    public void submitScores(String scoresJson) {
        // 因为 SubmitScoresRequest 需要一个对象列表
        List<SubmitScoresRequest.ScoreItem> scores = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(scoresJson);
            for (int i = 0; i < array.length(); i++) {
                JSONArray item = array.getJSONArray(i);
                String uid = item.getString(0);
                long score = item.getLong(1);
                scores.add(new SubmitScoresRequest.ScoreItem(uid, score));
            }
        } catch (Exception e) {
            // On a parse error, the items added before the bad entry are still submitted; an
            // unparsable string submits an empty list.
            e.printStackTrace();
        }
         Log.d(TAG, "排行榜提交分数");
        TapTapLeaderboard.submitScores(scores, new TapTapLeaderboardResponseCallback<SubmitScoresResponse>() {
            @Override
            public void onSuccess(SubmitScoresResponse response) {
                Log.d(TAG, "提交成功: " + response);
            }
            @Override
            public void onFailure(int code, @NonNull String msg) {
                Log.e(TAG, "提交失败: code=" + code + ", message=" + msg);

            }
        });
    }

    /**
     * Assigns leaderboardCallback in the same expression that registers it, so
     * unregisterLeaderboard can remove it. There is no guard here: each call registers another
     * callback, and the field keeps only the latest.
     */
    public void registerLeaderboard() {
        TapTapLeaderboard.registerLeaderboardCallback(leaderboardCallback= new TapTapLeaderboardCallback() {
            @Override
            public void onLeaderboardResult(int i, @NonNull String s) {
                // Code 500102 is the only one forwarded to JS, as onRankCb with no arguments. The
                // extra onRankCb check inside the statement skips the call when JS has not defined
                // that handler. Every other code is only logged.
                if(i!=500102)
                {
                    Log.d(TAG, "code: "+i+", message: "+s);
                }else
                {
                    String _callback = String.format("window.SdkUtil && window.SdkUtil.onRankCb && window.SdkUtil.onRankCb()");
                    NativeBridge.callBackToJs(_callback);
                }
            }
        });
    }

    /**
     * Does nothing when no callback is stored; clearing the field after removal makes a repeat
     * call a no-op.
     */
    public void unregisterLeaderboard() {
        if(leaderboardCallback!=null)
        {
            TapTapLeaderboard.unregisterLeaderboardCallback(leaderboardCallback);
            leaderboardCallback = null;
        }
    }
}
