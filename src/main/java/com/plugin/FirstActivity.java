/*
 * Launch screen that shows a privacy consent dialog until the user agrees, then opens AppActivity
 * and finishes itself. Consent is stored as the string "1" under the key "privacy" in the private
 * SharedPreferences file FILE_NAME, so later launches skip the dialog. The put and get helpers
 * choose the matching SharedPreferences accessor from the runtime type of the value or default.
 * initAssets and getString read a UTF-8 text asset into one string.
 */
package com.plugin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cocos.game.AppActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Map;

public class FirstActivity extends AppCompatActivity {

    private WebView web_yszc;

    public static final String FILE_NAME = "privacy_sp";



    /**
     * Lines are joined with no separator, so line breaks are lost: "a\nb" becomes "ab".
     */
    public static String getString(InputStream inputStream) {
        InputStreamReader inputStreamReader = null;
        try {
            inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        BufferedReader reader = new BufferedReader(inputStreamReader);
        StringBuffer sb = new StringBuffer("");
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
                sb.append("");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first);
        // The String default makes get read a String. Any stored value other than "1", including a
        // missing key, leads to the dialog.
        if ("1".equals(get(this, "privacy", "0").toString())) {
            startActivity(new Intent(this, AppActivity.class).putExtras(getIntent()));
            finish();
        } else {
            showPrivacy("privacy.txt","个人信息隐私");
        }


    }


    /**
     * Builds the dialog from dialog_privacy; the two link views use LinkMovementMethod so that
     * taps on the HTML anchors open them.
     */
    public void showPrivacy(String message, String title) {
        // 1. 填充自定义布局
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_privacy, null);

        // 2. 设置隐私政策超链接
        TextView tvPolicy = contentView.findViewById(R.id.tv_policy);
        String policyText = "<a href='https://docs.example/privacy'>《隐私政策》</a>";
        tvPolicy.setText(Html.fromHtml(policyText));
        tvPolicy.setMovementMethod(LinkMovementMethod.getInstance());

        // 3. 设置用户协议超链接
        TextView tvAgreement = contentView.findViewById(R.id.tv_agreement);
        String agreementText = "<a href='https://docs.example/privacy'>《用户协议》</a>";
        tvAgreement.setText(Html.fromHtml(agreementText));
        tvAgreement.setMovementMethod(LinkMovementMethod.getInstance());

        // 4. 获取按钮
        TextView btnExit = contentView.findViewById(R.id.btn_exit);
        TextView btnAgree = contentView.findViewById(R.id.btn_agree);


        // 5. 创建Dialog
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(contentView)
                .show();

        // 防止点击外部或返回键关闭
        dialog.setCancelable(false);

        // 设置宽度为屏幕的90%
        Display display = getWindowManager().getDefaultDisplay();
        android.view.WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // For example, a display 1080 pixels wide gives a dialog 972 pixels wide.
        lp.width = (int) (display.getWidth() * 0.9); // 屏幕宽度的90%
        dialog.getWindow().setAttributes(lp);

        // 设置透明背景
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // 按钮点击事件
        btnExit.setOnClickListener(v -> {
            // Exit saves nothing, so the dialog appears again on the next launch.
            dialog.dismiss();
            finish();
        });

        btnAgree.setOnClickListener(v -> {
            dialog.dismiss();
            // 用户同意，保存隐私政策状态
            onPrivacyAgree();
        });
    }

    /**
     * 用户同意隐私政策后的操作
     */
    private void onPrivacyAgree() {
        // commit writes synchronously, so the flag is on disk before AppActivity starts.
        put(FirstActivity.this,"privacy","1");
        startActivity(new Intent(FirstActivity.this, AppActivity.class).putExtras(getIntent()));
        finish();
    }


    /**
     * Returns null when the asset cannot be opened.
     */
    public String initAssets(String filePath) { // filePath为assets目录下的相对路径
        AssetManager assetManager = getAssets();
        String content = null;
        try (InputStream is = assetManager.open(filePath)) {
            content = getString(is);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return content;
    }

    /**
     * 存储
     */

    public void put(Context context, String key, Object object) {
        SharedPreferences sp =context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Any value that is not a Boolean, Float, Integer or Long is cast to String, so other
        // types throw ClassCastException.
        if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            editor.putString(key, (String) object);
        }
        // commit blocks until the write finishes and returns whether it succeeded; that result is
        // ignored here.
        editor.commit();
    }

    /**
     * 取出
     */

    public Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp =context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        // The default's type selects the accessor; a default of any other type, or null, returns
        // null without reading the file.
        if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        } else if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        }

        return null;
    }

    /**
     * 移除
     */

    public void remove(Context context, String key) {
        SharedPreferences sp =context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        editor.commit();
    }

    /**
     * 清除
     */

    public void clear(Context context) {
        SharedPreferences sp =context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Removes every key in this file, the consent flag included.
        editor.clear();
        editor.commit();
    }

    /**
     * 查询某个key是否存在
     */

    public boolean contains(Context context, String key) {
        SharedPreferences sp =context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        // True only if the key is present, whatever the type of its value.
        return sp.contains(key);
    }

    /**
     * 返回所有的键值对
     */

    public Map<String, ?> getAll(Context context) {
        SharedPreferences sp =context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        return sp.getAll();
    }

    /**
     * 查询 key 但始终返回 false
     */

    public boolean isKeep(Context context, String key, Object defaultObject) {
        SharedPreferences sp =context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        sp.contains(key);
        return false;
    }
}
