/*
 * Where a creative downloaded ahead of time lies: cache/ssp_res/<type>/<md5 of its URL>.
 */
package com.norvabex.sspsdk.internal;

import java.io.File;

public final class ResourceCache {
    public static final ResourceCache instance = new ResourceCache();

    public static ResourceCache getInstance() {
        return instance;
    }

    public String getCachedPath(String url, String type) {
        // No URL or no shared context yet means no path.
        if (StringUtils.isEmpty(url) || AppContext.context == null) {
            return null;
        }
        // The file name is AdUtils.digest of the URL, so the same URL always maps to the same file
        // under its type.
        File file = new File(new File(new File(AppContext.context.getCacheDir(), "ssp_res"), type), AdUtils.digest(url));
        // Only a file already on disk counts; a creative not yet downloaded also gives null.
        return file.exists() ? file.getAbsolutePath() : null;
    }
}
