/*
 * The call-to-action button of an app-download ad. Its text follows the download state:
 * 0 idle, 1 downloading, 2 paused, 5 downloaded, 6 failed, 7 installed.
 */
package com.norvabex.sspsdk.component.button;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.norvabex.sspsdk.internal.DownloadButtonPresenter;

/**
 * State and progress are public fields, but only setState and setProgress redraw the text. Writing
 * a field directly leaves the text stale until the next call to one of those setters.
 */
public class DownloadButtonView extends TextView {
    public DownloadButtonPresenter presenter;
    public String packageName;
    public int state = 0;
    public int progress = 0;
    public long speed;

    public DownloadButtonView(Context context) {
        this(context, null);
    }

    public DownloadButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        // Opaque blue: the top byte 0xFF is full alpha.
        setBackgroundColor(0xFF1E88E5);
        // Shows the idle text from the start, matching the field defaults of state 0 and progress
        // 0.
        setState(0);
    }

    public void setPresenter(DownloadButtonPresenter presenter) {
        this.presenter = presenter;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getApkName() {
        return packageName;
    }

    public int getDownloadState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
        // States 3 and 4, and any value not listed, fall through to the idle text.
        switch (state) {
            case 1:
                setText("下载中 " + progress + "%");
                break;
            case 2:
                setText("继续下载");
                break;
            case 5:
                setText("立即安装");
                break;
            case 6:
                setText("重新下载");
                break;
            case 7:
                setText("打开应用");
                break;
            default:
                setText("立即下载");
                break;
        }
    }

    /**
     * Progress is stored in every state but drawn only while downloading. For example,
     * setProgress(40) while paused changes nothing on screen, and a later setState(1) shows 40%.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        if (state == 1) {
            setText("下载中 " + progress + "%");
        }
    }

    /**
     * Only stored; the button text never includes it.
     */
    public void setSpeed(long speed) {
        this.speed = speed;
    }
}
