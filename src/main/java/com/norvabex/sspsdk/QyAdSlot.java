/*
 * The app's description of one ad slot: its code id, ad type, reward texts and the video it
 * rewards. Built with QyAdSlot.Builder.
 */
package com.norvabex.sspsdk;

/**
 * A plain holder whose fields are set only through Builder and read through getters. Nothing is
 * validated, so unset strings stay null, typeKey stays 0 and supportPreRequest stays false.
 */
public final class QyAdSlot {
    private String codeId;
    private int typeKey;
    private boolean supportPreRequest;
    private String rewardTips;
    private String videoId;
    private String albumId;
    private String exitSetting;

    public String getCodeId() {
        return codeId;
    }

    public int getTypeKey() {
        return typeKey;
    }

    public boolean isSupportPreRequest() {
        return supportPreRequest;
    }

    public String getRewardTips() {
        return rewardTips;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getAlbumId() {
        return albumId;
    }

    public String getExitSetting() {
        return exitSetting;
    }

    public static final class Builder {
        /**
         * Every setter writes into this one object and build() returns it without copying. A
         * setter called after build() therefore still changes the built slot, and repeated build()
         * calls return the same instance.
         */
        private final QyAdSlot slot = new QyAdSlot();

        public Builder codeId(String codeId) {
            slot.codeId = codeId;
            return this;
        }

        /** Ad type: 1 rewarded video, 2 splash, 3 full screen, 4 banner, 5 native. */
        public Builder adType(int typeKey) {
            // Any int is stored unchanged, including values outside the listed ones.
            slot.typeKey = typeKey;
            return this;
        }

        public Builder supportPreRequest(boolean support) {
            slot.supportPreRequest = support;
            return this;
        }

        public Builder rewardTips(String rewardTips) {
            slot.rewardTips = rewardTips;
            return this;
        }

        /**
         * Sets both ids together, so passing null for one of them clears it.
         */
        public Builder video(String videoId, String albumId) {
            slot.videoId = videoId;
            slot.albumId = albumId;
            return this;
        }

        public Builder exitSetting(String exitSetting) {
            slot.exitSetting = exitSetting;
            return this;
        }

        public QyAdSlot build() {
            return slot;
        }
    }
}
