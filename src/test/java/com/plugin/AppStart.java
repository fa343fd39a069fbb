package com.plugin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The app's start under Robolectric (the Android host here), as the README's start command runs it:
 * launches the LAUNCHER activity as Android would, prints what the screen shows, and follows the
 * activities it opens. -Dtap=agree|exit taps a button of the consent dialog. The app's stored
 * preferences are kept in target/app-data between starts, as a device keeps them.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private static final File STATE = new File("target/app-data/shared_prefs");

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File prefs = new File(app.getDataDir(), "shared_prefs");
        copy(STATE, prefs);

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
        launch.setClassName(app, launcher.activityInfo.name);
        Activity activity = open(launch);

        Dialog dialog = ShadowDialog.getLatestDialog();
        String tap = System.getProperty("tap", "");
        if (dialog != null && dialog.isShowing() && !tap.isEmpty()) {
            System.out.println("[tap] " + tap);
            dialog.findViewById("agree".equals(tap) ? R.id.btn_agree : R.id.btn_exit).performClick();
            ShadowLooper.idleMainLooper();
        }
        while (activity != null) {
            if (activity.isFinishing()) System.out.println("[finished] " + activity.getClass().getName());
            Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
            activity = next == null ? null : open(next);
        }
        copy(prefs, STATE);
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ShadowDialog.reset();
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        System.out.println("[screen] " + type.getName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("[dialog]");
            print(dialog.getWindow().getDecorView());
        }
        return activity;
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i));
        }
    }

    private static void copy(File from, File to) throws Exception {
        File[] files = from.listFiles();
        if (files == null) return;
        to.mkdirs();
        for (File f : files) Files.copy(f.toPath(), new File(to, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
