/*
 * Inserts "_width_height" before a URL's file extension and keeps any query string as it was; a
 * null URL gives null.
 */
package com.norvabex.sspsdk.internal;

/**
 * 图片链接地址 -- 调整指定大小的添加逻辑
 */
public abstract class ImageUrlBuilder {
    /**
     * 添加图片尺寸后缀，包括width和height
     * @param url 原图片链接地址
     * @param width 指定的宽
     * @param height 指定的高
     * @return 修改后的图片链接地址
     */
    public static String addSizeSuffix(final String url, int width, int height) {
        if (url == null)
            return null;
        int urlLength = url.length();
        int queryParam = url.indexOf('?');
        // The dot is searched only before '?', so dots inside the query are ignored. For example,
        // "a/b.jpg?v=1.2" with 100x50 gives "a/b_100_50.jpg?v=1.2".
        int lastIndexOfDot = url.lastIndexOf('.', queryParam == -1 ? urlLength : queryParam);
        StringBuilder builder = new StringBuilder(urlLength + 10);
        if (lastIndexOfDot != -1) {
            builder.append(url, 0, lastIndexOfDot);
            builder.append('_');
            builder.append(width);
            builder.append('_');
            builder.append(height);
            builder.append(url, lastIndexOfDot, queryParam == -1 ? urlLength : queryParam);
            if (queryParam != -1) {
                builder.append(url, queryParam, urlLength);
            }
        } else if (queryParam != -1) {
            builder.append(url, 0, queryParam);
            builder.append('_');
            builder.append(width);
            builder.append('_');
            builder.append(height);
            builder.append(url, queryParam, urlLength);
        } else {
            builder.append(url);
            builder.append('_');
            builder.append(width);
            builder.append('_');
            builder.append(height);
        }

        return builder.toString();
    }
}
