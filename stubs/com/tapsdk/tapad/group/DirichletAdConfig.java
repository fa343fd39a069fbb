/*
 * Stand-in for the TapAd "Dirichlet" SDK's media configuration (an ad service, not rebuilt): the
 * media id, name and key the app registers with.
 */
package com.tapsdk.tapad.group;

public class DirichletAdConfig {
    final long mediaId;
    final String mediaName;
    final String mediaKey;
    final boolean debug;

    private DirichletAdConfig(Builder builder) {
        mediaId = builder.mediaId;
        mediaName = builder.mediaName;
        mediaKey = builder.mediaKey;
        debug = builder.debug;
    }

    boolean isComplete() {
        return mediaId > 0 && mediaName != null && !mediaName.isEmpty() && mediaKey != null && !mediaKey.isEmpty();
    }

    public static class Builder {
        private long mediaId;
        private String mediaName;
        private String mediaKey;
        private boolean debug;

        public Builder withMediaId(long mediaId) {
            this.mediaId = mediaId;
            return this;
        }

        public Builder withMediaName(String mediaName) {
            this.mediaName = mediaName;
            return this;
        }

        public Builder withMediaKey(String mediaKey) {
            this.mediaKey = mediaKey;
            return this;
        }

        public Builder enableDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public DirichletAdConfig build() {
            return new DirichletAdConfig(this);
        }
    }
}
