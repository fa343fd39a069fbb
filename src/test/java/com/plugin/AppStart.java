package com.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.tapsdk.tapad.group.DirichletAdNative;
import com.taptap.service.AchievementRoutes;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app's start under Robolectric (the Android host here), as the README's start command runs it:
 * launches the LAUNCHER activity as Android would, prints what the screen shows, and follows the
 * activities it opens. -Dtap=agree|exit taps a button of the consent dialog. The app's stored
 * preferences are kept in target/app-data between starts, as a device keeps them.
 * <p>
 * Once the game activity runs, the engine stand-in plays the game's side: -Dcalls="login;
 * createCloudArchive(sum,name,data)" makes the game's calls to NativeBridge in order, on the game's
 * thread (arguments as the scripts pass them: bare or in JSON quotes; $N is the Nth argument of the
 * last script the plugin handed back). Every script handed back is printed ("[game] ..."), and so
 * are the plugin's log lines, the pages it opens and the clipboard. The
 * stand-ins' screens are answered by -Dname=NAME (sign in as NAME; without it the sign-in is
 * cancelled), -Dadult=yes|no (default yes) and -Dad=watch|close|click (default watch: the video plays
 * to the end, then the player closes it). -Dachievements=a1,a2:5 sets up the game's achievements
 * on the TapTap service stand-in (id, or id:steps). -Dcode=, -DinviteId= ride on the launch Intent;
 * -Dnetwork=off starts the device offline. The device has a browser and no QQ.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private static final File STATE = new File("target/app-data/shared_prefs");
    /** The plugin's own log tags: several of its jobs only log their outcome. */
    private static final List<String> PLUGIN_TAGS =
            Arrays.asList("NativeBridge", "TapTapSdkMgr", "TapRep", "DirichletAdMgr", "NetworkHelper");

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File prefs = new File(app.getDataDir(), "shared_prefs");
        copy(STATE, prefs);
        device(app);
        for (String a : split(System.getProperty("achievements", ""), ',')) {
            String[] idSteps = a.trim().split(":");
            if (!idSteps[0].isEmpty()) {
                AchievementRoutes.INSTANCE.define(idSteps[0], idSteps[0], idSteps.length > 1 ? Integer.parseInt(idSteps[1]) : 1);
            }
        }

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
        launch.setClassName(app, launcher.activityInfo.name);
        for (String extra : new String[]{"code", "inviteId"}) {
            if (System.getProperty(extra) != null) launch.putExtra(extra, System.getProperty(extra));
        }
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
        if (NativeBridge.mMainActivity != null) {
            mark();
            settle();
            for (String call : split(System.getProperty("calls", ""), ';')) {
                if (!call.trim().isEmpty()) call(call.trim());
            }
        }
        copy(prefs, STATE);
    }

    /** A device with a browser, no QQ, and a validated Wi-Fi network unless -Dnetwork=off. */
    private static void device(Context app) {
        ComponentName browser = new ComponentName("com.android.browser", "com.android.browser.BrowserActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        web.addDataScheme("https");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        if ("off".equals(System.getProperty("network"))) {
            shadowOf(cm).setActiveNetworkInfo(null);
        } else {
            NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
            shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
            shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        }
    }

    /** One of the game's calls, e.g. incrementAchievement(a1,2), made on the game's thread. */
    private static void call(String call) throws Exception {
        int paren = call.indexOf('(');
        String name = paren < 0 ? call : call.substring(0, paren).trim();
        List<String> args = paren < 0 ? new ArrayList<>() : split(call.substring(paren + 1, call.lastIndexOf(')')), ',');
        List<String> last = lastScriptArgs();
        Method method = null;
        for (Method m : NativeBridge.class.getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.size()) method = m;
        }
        System.out.println("[call] " + call);
        if (method == null) {
            System.out.println("[error] NativeBridge has no " + name + " with " + args.size() + " arguments");
            return;
        }
        Object[] values = new Object[args.size()];
        for (int i = 0; i < values.length; i++) {
            String arg = args.get(i).trim();
            if (arg.matches("\\$\\d+")) {
                int n = Integer.parseInt(arg.substring(1));
                arg = n <= last.size() ? last.get(n - 1) : "";
            } else {
                arg = unquote(arg);
            }
            Class<?> type = method.getParameterTypes()[i];
            values[i] = type == int.class ? Integer.valueOf(arg) : type == float.class ? Float.valueOf(arg)
                    : type == boolean.class ? Boolean.valueOf(arg) : arg;
        }
        Method target = method;
        mark();
        CocosHelper.runOnGameThread(() -> {
            try {
                target.invoke(null, values);
            } catch (Exception e) {
                System.out.println("[error] " + name + ": " + (e.getCause() != null ? e.getCause() : e));
            }
        });
        settle();
    }

    private static CharSequence clip;
    private static Dialog seen;
    private static int scripts, logs;

    /** Marks where the output stands (clipboard, latest dialog, scripts, log lines), before a call is posted. */
    private static void mark() {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        clip = clipboard.hasPrimaryClip() ? clipboard.getPrimaryClip().getItemAt(0).getText() : null;
        seen = ShadowDialog.getLatestDialog();
        scripts = CocosJavascriptJavaBridge.evaluated().size();
        logs = ShadowLog.getLogs().size();
    }

    /** Runs the app until it is quiet for two seconds, printing what it did since the mark, answering the stand-ins' screens on the way. */
    private static void settle() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        long end = System.currentTimeMillis() + 60_000;
        for (long quietSince = System.currentTimeMillis(); System.currentTimeMillis() - quietSince < 2000
                && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog != seen && dialog.isShowing()) {
                seen = dialog;
                quietSince = System.currentTimeMillis();
                System.out.println("[dialog]");
                print(dialog.getWindow().getDecorView());
                answer(dialog);
            }
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null) {
                quietSince = System.currentTimeMillis();
                if (started.getComponent() != null && started.getComponent().getPackageName().equals(app.getPackageName())) {
                    open(started);
                } else {
                    System.out.println("[opens] " + started.getAction() + " " + started.getDataString());
                }
            }
            CharSequence now = clipboard.hasPrimaryClip() ? clipboard.getPrimaryClip().getItemAt(0).getText() : null;
            if (now != null && !now.equals(clip)) {
                clip = now;
                System.out.println("[clipboard] " + now);
            }
            List<ShadowLog.LogItem> logged = ShadowLog.getLogs();
            for (ShadowLog.LogItem item : logged.subList(logs, logged.size())) {
                if (PLUGIN_TAGS.contains(item.tag)) System.out.println("[log] " + item.tag + ": " + item.msg);
            }
            logs = logged.size();
            if (CocosJavascriptJavaBridge.evaluated().size() != scripts) {
                scripts = CocosJavascriptJavaBridge.evaluated().size();
                quietSince = System.currentTimeMillis();
            }
        }
    }

    /** The stand-ins' screens: sign-in, the age check, the ad. Other dialogs are left to the player. */
    private static void answer(Dialog dialog) {
        List<View> found = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), found);
        if (dialog instanceof AlertDialog && found.stream().anyMatch(v -> v instanceof EditText)) {
            String name = System.getProperty("name", "");
            if (!name.isEmpty()) {
                found.stream().filter(v -> v instanceof EditText).forEach(v -> ((EditText) v).setText(name));
            }
            press((AlertDialog) dialog, name.isEmpty() ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_POSITIVE);
        } else if (dialog instanceof AlertDialog && "是".contentEquals(((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).getText())) {
            press((AlertDialog) dialog, "no".equals(System.getProperty("adult"))
                    ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_POSITIVE);
        } else if (found.stream().anyMatch(v -> v instanceof TextView && "关闭".contentEquals(((TextView) v).getText()))) {
            String ad = System.getProperty("ad", "watch");
            if (ad.equals("click")) tapText(found, "广告");
            if (!ad.equals("close")) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(DirichletAdNative.VIDEO_SECONDS + 1));
            }
            tapText(found, "关闭");
        }
    }

    private static void press(AlertDialog dialog, int which) {
        System.out.println("[tap] " + dialog.getButton(which).getText());
        dialog.getButton(which).performClick();
    }

    private static void tapText(List<View> views, String text) {
        for (View v : views) {
            if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
                System.out.println("[tap] " + text);
                v.performClick();
                return;
            }
        }
    }

    /** The arguments of the last script handed back, e.g. onArchiveListCb("u","f") gives [u, f]. */
    private static List<String> lastScriptArgs() throws Exception {
        List<String> scripts = CocosJavascriptJavaBridge.evaluated();
        List<String> args = new ArrayList<>();
        if (scripts.isEmpty()) return args;
        String last = scripts.get(scripts.size() - 1);
        int open = last.lastIndexOf("(", last.lastIndexOf(')'));
        if (open < 0) return args;
        for (String a : split(last.substring(open + 1, last.lastIndexOf(')')), ',')) args.add(unquote(a.trim()));
        return args;
    }

    private static String unquote(String arg) throws Exception {
        return arg.length() >= 2 && arg.startsWith("\"") && arg.endsWith("\"") ? new JSONArray("[" + arg + "]").getString(0) : arg;
    }

    /** Splits at `sep` outside quotes and brackets. */
    private static List<String> split(String text, char sep) {
        List<String> parts = new ArrayList<>();
        StringBuilder part = new StringBuilder();
        int depth = 0;
        boolean quoted = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (quoted && c == '\\' && i + 1 < text.length()) {
                part.append(c).append(text.charAt(++i));
                continue;
            }
            if (c == '"') quoted = !quoted;
            else if (!quoted && "([{".indexOf(c) >= 0) depth++;
            else if (!quoted && ")]}".indexOf(c) >= 0) depth--;
            if (c == sep && !quoted && depth == 0) {
                parts.add(part.toString());
                part.setLength(0);
            } else {
                part.append(c);
            }
        }
        if (part.length() > 0 || !parts.isEmpty()) parts.add(part.toString());
        return parts;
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

    private static void collect(View view, List<View> into) {
        into.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), into);
        }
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
