/*
 * Sends tracking reports through StatsReporter, TrackingReporter and AdnTrackingUtils to a local
 * AdServer and checks the URLs that arrive, polling the server's /track log. Each test builds its
 * tracking JSON by hand with placeholders such as __ADID__ or __CUPID_ETI__, then checks the
 * values that replaced them.
 */
package com.norvabex.sspsdk.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norvabex.sspserver.AdServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrackingReporterTest {
    private String server;

    @Before
    public void setUp() throws Exception {
        AppContext.context = RuntimeEnvironment.getApplication();
        server = AdServer.start();
    }

    /** Waits for the first tracking call whose query contains the marker. */
    private static String trackingCall(String marker) throws InterruptedException {
        // Polls for up to 20 s because reports go out in the background. Fails with an
        // AssertionError naming the marker.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            for (String request : AdServer.requests("/track")) {
                if (request.contains(marker)) {
                    return request;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no tracking call with " + marker);
    }

    @Test
    public void theTrackingUrlsOfAReportGetTheAdAndTheTimeFilledIn() throws Exception {
        JSONObject ad = new JSONObject().put("adId", "track-1").put("impressionId", "imp 7").put("tracking",
                new JSONObject().put("impression", new JSONObject().put("cupidTracking",
                        new JSONArray().put(server + "/track?m=show&id=__ADID__&imp=__IMPID__&ts=__TS__&os=__OS__"))));
        long before = System.currentTimeMillis();
        // Report type 12 with this ad sends its impression URL with the placeholders filled.
        StatsReporter.getInstance().report(12, AdData.parse(ad, new AdGroup()), null);
        String call = trackingCall("m=show");
        // The placeholders are filled with the ad id, the impression id form-encoded (the space
        // becomes +), a numeric timestamp and 2 for the OS.
        assertTrue(call, call.matches("/track\\?m=show&id=track-1&imp=imp\\+7&ts=\\d+&os=2"));
        long ts = Long.parseLong(call.replaceAll(".*ts=(\\d+).*", "$1"));
        // The timestamp must lie between the report call and now, in milliseconds.
        assertTrue(ts >= before && ts <= System.currentTimeMillis());
    }

    @Test
    public void theInstallTrackingCarriesItsDetailsInTheEtiPlaceholder() throws Exception {
        String tracking = new JSONObject()
                .put("installed", new JSONObject().put("thirdParty", new JSONArray().put(server + "/track?m=inst&eti=__CUPID_ETI__")))
                .put("extraJson", new JSONObject().put("ch", "7"))
                .put("trackingExtInfo", "src:ad;").toString();
        HashMap<ReportKeys, Object> extras = new HashMap<>();
        extras.put(ReportKeys.KEY_DOWNLOAD_TYPE, 2);
        extras.put(ReportKeys.KEY_INSTALL_EVENT_TYPE, 5);
        // The extras add a dw=2 parameter. Together with extraJson and trackingExtInfo they also
        // fill the eti placeholder.
        TrackingReporter.sendTrackingJson(35, tracking, extras);
        String call = trackingCall("m=inst");
        assertTrue(call, call.endsWith("&dw=2"));
        // eti arrives encoded. Decoded, it starts with trackingExtInfo and holds otp, dw, lcas and
        // the ch from extraJson, each as a key:value; pair.
        String eti = AdUtils.decode(call.replaceAll(".*eti=([^&]*).*", "$1"));
        assertTrue(eti, eti.startsWith("src:ad;"));
        for (String part : new String[]{"otp:2;", "dw:2;", "lcas:5;", "ch:7;"}) {
            assertTrue(eti, eti.contains(part));
        }
    }

    @Test
    public void anAdnResultGoesToTheTunnelsUrlWithItsNetworkCode() throws Exception {
        AdnAd adnAd = new AdnAd();
        // The tunnel JSON in adExtra gives the report URL plus extra query pairs, here k=v.
        adnAd.adExtra.put("tunnel", new JSONObject().put("url", server + "/track?m=adn").put("trp", new JSONObject().put("k", "v")).toString());
        AdnTrackingUtils.reportAdn(0, adnAd, new JSONObject().put("adnType", 8).put("price", "1.5").put("appName", "A B").toString());
        String call = trackingCall("m=adn");
        // The sp and app values from the result JSON may come in either order, so the pattern
        // accepts both.
        assertTrue(call, call.matches("/track\\?m=adn&a=0&ds=71000247&b=\\d+&dspt=2&k=v&(sp=1.5&app=A\\+B|app=A\\+B&sp=1.5)"));
        // The result is also kept on the ad's lossResult, with the price as given.
        assertEquals("1.5", adnAd.lossResult.get("price"));
    }
}
