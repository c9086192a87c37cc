/*
 * Runs the request classes against a local ContentServer started with 0 as its port; its base
 * address is written to the server_url setting before each test, and the server is stopped
 * afterwards. Each request is sent with requestBackground and a listener that stores the outcome
 * in a Got. await then idles the main looper and sleeps until that outcome arrives, so callbacks
 * posted to the main thread get to run. Tests check success and failure routing, the replay of the
 * last answer once the server is down, paging through nextPage, and how UrlUtils rewrites
 * addresses to the configured server.
 */
package com.dalneno.convenientcalerdar.request;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.dalneno.convenientcalerdar.request.LifePlanListRequest.LifePlanListRequest;
import com.dalneno.convenientcalerdar.request.LifePlanListRequest.LifePlanListRequestParams;
import com.dalneno.convenientcalerdar.request.LifePlanListRequest.LifePlanListResult;
import com.dalneno.convenientcalerdar.request.LifePlanTabRequest.LifePlanTabRequest;
import com.dalneno.convenientcalerdar.request.LifePlanTabRequest.LifePlanTabRequestParams;
import com.dalneno.convenientcalerdar.request.LifePlanTabRequest.LifePlanTabResult;
import com.dalneno.convenientcalerdar.request.TeamListRequest.TeamListRequest;
import com.dalneno.convenientcalerdar.util.UrlUtils;
import com.dalneno.screenlockcommonlib.device.ConfigHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ContentServer;

/** Requests sent the way the fragments send them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class RequestLayerTest {
    private Context ctx;
    private String base;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        // start returns the base address that the expected URLs are built on.
        base = ContentServer.start(0);
        // toServer reads server_url, so it must be set before any request goes out.
        ConfigHelper.getInstance(ctx).putString("server_url", base);
    }

    @After
    public void tearDown() {
        // Stopping after every test keeps the server running in one test from leaking into the
        // next.
        ContentServer.stop();
    }

    /** What a listener got: success flag, result, and whether it ran on the main thread. */
    static class Got<R> {
        /**
         * Boxed so that null means no callback yet; await polls on it.
         */
        Boolean ok;
        R result;
        boolean onMain;

        void set(boolean ok, R result) {
            this.ok = ok;
            this.result = result;
            // The thread is recorded at callback time so tests can check delivery went to the main
            // thread.
            onMain = Looper.myLooper() == Looper.getMainLooper();
        }
    }

    private static void await(Got<?> got) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (got.ok == null && System.currentTimeMillis() < deadline) {
            // Main-thread callbacks only run when the paused looper is idled, so each pass drains
            // it before sleeping to let the background work move on.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Ten seconds without a callback fail the test here rather than later with a null result.
        assertNotNull("no answer", got.ok);
    }

    private static Got<LifePlanTabResult> tabs(LifePlanTabRequest request) throws InterruptedException {
        final Got<LifePlanTabResult> got = new Got<>();
        request.requestBackground(new LifePlanTabRequestParams(), new LifePlanTabRequest.LifePlanTabOnResponseListener() {
            @Override
            public void onRequestSuccess(LifePlanTabResult result) {
                got.set(true, result);
            }

            @Override
            public void onRequestFail(LifePlanTabResult result) {
                got.set(false, result);
            }
        });
        await(got);
        return got;
    }

    private static Got<LifePlanListResult> list(String url) throws InterruptedException {
        final Got<LifePlanListResult> got = new Got<>();
        LifePlanListRequest request = new LifePlanListRequest();
        // The given url is set as is, including an empty one, which exercises the case where
        // nothing is sent.
        request.setUrl(url);
        request.requestBackground(new LifePlanListRequestParams(), new LifePlanListRequest.LifePlanListOnResponseListener() {
            @Override
            public void onRequestSuccess(LifePlanListResult result) {
                got.set(true, result);
            }

            @Override
            public void onRequestFail(LifePlanListResult result) {
                got.set(false, result);
            }
        });
        await(got);
        return got;
    }

    private static LifePlanTabResult.Result.Items tab(Got<LifePlanTabResult> got, int i) {
        // Walks from the envelope to the items list; a failed result without an inner result
        // throws here.
        return got.result.result.items.get(i);
    }

    @Test
    public void tabRequestGetsServerTabsOnMainThread() throws Exception {
        Got<LifePlanTabResult> got = tabs(new LifePlanTabRequest());
        assertTrue(got.ok);
        assertTrue(got.onMain);
        // The default tab request returns three tabs, and their fetch URLs come back under the
        // same base.
        assertEquals(3, got.result.result.items.size());
        assertEquals("生活", tab(got, 0).title);
        assertEquals(1, tab(got, 0).tabStyle);
        assertEquals(2, tab(got, 2).tabStyle);
        assertEquals(base + "/api/lifeplans/life", tab(got, 0).fetchUrl);
    }

    @Test
    public void failingOrUnparsableAnswersReachOnRequestFail() throws Exception {
        LifePlanTabRequest notFound = new LifePlanTabRequest();
        // An address that answers with an error must end in onRequestFail.
        notFound.setUrl(base + "/api/lifeplan/details/none");
        assertFalse(tabs(notFound).ok);
        LifePlanTabRequest html = new LifePlanTabRequest();
        // An HTML page answers, but its body cannot be read as the tab result, so it is still a
        // failure.
        html.setUrl(base + "/pages/privacy");
        Got<LifePlanTabResult> got = tabs(html);
        assertFalse(got.ok);
        assertTrue(got.onMain);
        // JSON without the status and result envelope is a failure
        assertFalse(list(base + "/api/update").ok);
        // no fetch url: nothing is sent, the fail still arrives
        assertFalse(list("").ok);
        // an error reply without "result" is read, not thrown on
        LifePlanListRequest error = new LifePlanListRequest();
        // loadResponse parses a body directly, without any network, and must keep the status even
        // when the result field is absent.
        error.loadResponse("{\"status\":1}");
        assertEquals(1, error.result.status);
    }

    @Test
    public void serverStoppedReplaysLastGoodAnswer() throws Exception {
        assertTrue(tabs(new LifePlanTabRequest()).ok);
        // With the server gone, the same URL is answered from the copy kept from its last success.
        ContentServer.stop();
        Got<LifePlanTabResult> got = tabs(new LifePlanTabRequest());
        assertTrue(got.ok);
        assertEquals("生活", tab(got, 0).title);
        // a url never answered has no copy to replay
        LifePlanTabRequest other = new LifePlanTabRequest();
        other.setUrl(base + "/api/lifeplans/bill");
        assertFalse(tabs(other).ok);
    }

    @Test
    public void listPagesFollowNextPageToTheLastPage() throws Exception {
        Got<LifePlanListResult> page1 = list(base + "/api/lifeplans/life");
        assertTrue(page1.ok);
        assertEquals(3, page1.result.result.itemsList.size());
        assertEquals(101, page1.result.result.itemsList.get(0).view_type);
        // A non-empty nextPage means more pages follow; the last page reports an empty string.
        assertFalse(page1.result.result.nextPage.isEmpty());
        // the list fragment asks for the next page with vi=1 added
        Got<LifePlanListResult> page2 = list(UrlUtils.appendParam(page1.result.result.nextPage, "vi", "1"));
        assertTrue(page2.ok);
        assertEquals(104, page2.result.result.itemsList.get(0).view_type);
        assertEquals(2, page2.result.result.itemsList.size());
        assertEquals("", page2.result.result.nextPage);
    }

    @Test
    public void toServerKeepsPathAndQueryAndLeavesOthersAlone() {
        // toServer replaces scheme, host and port with the configured base and keeps the path and
        // query, so /api/holidays/2018?a=1&b=2 survives unchanged.
        assertEquals(base + "/api/holidays/2018?a=1&b=2",
                UrlUtils.toServer(ctx, "https://holidays.example:8443/api/holidays/2018?a=1&b=2"));
        // With no path, only the query follows the base.
        assertEquals(base + "?v=3", UrlUtils.toServer(ctx, "http://update.example?v=3"));
        // Addresses that are not http or https come back unchanged.
        assertEquals("file:///sdcard/a.ics", UrlUtils.toServer(ctx, "file:///sdcard/a.ics"));
        // An empty server_url turns the rewrite off, and even https addresses come back unchanged.
        ConfigHelper.getInstance(ctx).putString("server_url", "");
        assertEquals("https://calendar.example/x", UrlUtils.toServer(ctx, "https://calendar.example/x"));
    }

    @Test
    public void teamUrlFromSportIdIsTheTeamsAddress() {
        TeamListRequest request = new TeamListRequest();
        // createUrl reports success for a sport id and stores the team address in the public url
        // field; the address does not pass through the server_url rewrite.
        assertTrue(request.createUrl("football"));
        assertEquals("https://api.example/api/lifeplans/sports/football/teams", request.url);
    }
}
