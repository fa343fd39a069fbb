package com.norvabex.sspsdk.internal;

/**
 * 广告展示操作的接口。
 */
public interface AdDisplay {
    /**
     * 获取广告类型。
     */
    int getAdType();

    /**
     * 获取广告位id。
     */
    String getSlotId();

    /**
     * 获取广告信息。
     */
    AdInfo getAdInfo();

    /**
     * 展示广告。
     */
    void show();

    /***
     * 广告展示准备好。
     */
    boolean isReady();

    /***
     * 广告销毁。
     */
    void destroy();

    /***
     * 广告停止播放。
     */
    void stop();

    /***
     * 广告暂停播放。
     */
    void pause();

    /***
     * 广告继续播放。
     */
    void resume();

    /** Lays the display out again after a configuration change. */
    void relayout();

    /** The exit dialog's texts while this display shows, or null. */
    ExitDialogTexts getExitConfig();
}
