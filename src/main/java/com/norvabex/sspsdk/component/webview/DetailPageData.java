/*
 * What the landing page needs of an ad: the page URL and the ad's id and title.
 */
package com.norvabex.sspsdk.component.webview;

import com.norvabex.sspsdk.internal.AdData;

import java.io.Serializable;

public final class DetailPageData implements Serializable {
    public String url;
    public String adId;
    public String title;

    public static DetailPageData create(String url, AdData adData) {
        DetailPageData data = new DetailPageData();
        data.url = url;
        if (adData != null) {
            data.adId = adData.adId;
            data.title = adData.getCreative().optString("title");
        }
        return data;
    }
}
