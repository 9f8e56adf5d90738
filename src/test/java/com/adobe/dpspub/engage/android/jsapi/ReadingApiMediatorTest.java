/*
 * Drives a reading-page bridge end to end under Robolectric. The stub server serves the library,
 * and the injected operations update it, then download and parse the sample folio on the calling
 * thread. The folio is set as current before the bridge is built. The WebView subclass catches
 * each outgoing loadUrl call and parses its argument array as JSON, so every message the bridge
 * sends lands in _sent in order. One batched message from the page announces the bridge, reports
 * readiness and asks three questions, and the assertions then read the four replies.
 */
package com.adobe.dpspub.engage.android.jsapi;

import android.webkit.WebView;

import com.adobe.dpspub.engage.android.MainApplication;
import com.adobe.dpspub.engage.android.TestModule;
import com.adobe.dpspub.engage.android.folioview.model.FolioViewModel;
import com.adobe.dpspub.engage.android.library.model.LibraryModel;
import com.adobe.dpspub.engage.android.library.operation.OperationFactory;
import com.adobe.dpspub.engage.android.model.Folio;
import com.adobe.dpspub.engage.android.utils.NetworkUtils;
import com.google.common.util.concurrent.MoreExecutors;

import stubserver.StubServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

/**
 * A trusted page in the reader: it learns the open folio and asks about its articles.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadingApiMediatorTest {

    @Inject LibraryModel _libraryModel;
    @Inject OperationFactory _operationFactory;
    @Inject NetworkUtils _networkUtils;
    @Inject FolioViewModel _folioViewModel;

    /**
     * Holds each message the bridge sends, in send order; only the overridden loadUrl below fills
     * it.
     */
    private final List<JSONArray> _sent = new ArrayList<JSONArray>();

    @Test
    public void aReadingPageGetsTheOpenFolioAndItsArticles() throws Exception {
        StubServer.startShared(new File("stubs/server/content"));
        MainApplication.getApplication().getApplicationGraph().plus(new TestModule()).inject(this);
        _networkUtils.updateNetworkInfo();
        // A direct executor runs each operation to its end before start returns, so the update,
        // download and parse are finished before the next line reads their results.
        _operationFactory.createUpdate(_libraryModel).start(MoreExecutors.directExecutor());
        Folio folio = _libraryModel.getFolios().get("sample-weekly-01");
        _operationFactory.createFolioDownload(folio).start(MoreExecutors.directExecutor());
        // Parsing runs only after the download above has completed, since the direct executor
        // finished it first.
        _operationFactory.createFolioParse(folio, 0).start(MoreExecutors.directExecutor());
        // The folio is set as current before the bridge exists, so it is already in place when the
        // page's messages arrive.
        _folioViewModel.setCurrentFolio(folio);

        ReadingApiMediator bridge = new ReadingApiMediator(new WebView(MainApplication.getApplication()) {
            @Override
            public void loadUrl(String url) {
                try {
                    // Keeps the text between the leading javascript:tb.input( and the last ,' in
                    // the URL; javascript:tb.input([{...}],'x') yields [{...}]. A URL that does
                    // not parse fails the test with that URL as the message.
                    _sent.add(new JSONArray(url.substring("javascript:tb.input(".length(), url.lastIndexOf(",'"))));
                } catch (Exception e) {
                    throw new AssertionError(url, e);
                }
            }
        });
        // One batch: BridgeInitialized names tb as the bridge location, which matches the prefix
        // the WebView strips; ReadingAPIReady announces the page; three folioDataService calls
        // carry callback ids 7, 8 and 9.
        bridge.out("[{\"event\":{\"type\":\"BridgeInitialized\",\"bridgeLocation\":\"tb\"}},"
                + "{\"event\":{\"type\":\"ReadingAPIReady\",\"version\":\"2.0\",\"id\":\"article\"}},"
                + "{\"event\":{\"type\":\"ReadingAPIActions\",\"actions\":["
                + "{\"action\":\"call\",\"path\":\"folioDataService\",\"data\":{\"method\":\"getArticleMetaData\",\"relativeIndex\":1,\"callbackId\":7}},"
                + "{\"action\":\"call\",\"path\":\"folioDataService\",\"data\":{\"method\":\"getArticleMetaData\",\"relativeIndex\":3,\"callbackId\":8}},"
                + "{\"action\":\"call\",\"path\":\"folioDataService\",\"data\":{\"method\":\"getArticlePosition\",\"callbackId\":9}}]}}]");

        // One initial message plus one reply for each of the three calls.
        assertEquals(4, _sent.size());
        JSONArray init = _sent.get(0);
        assertEquals(7, init.length());
        assertEquals("readingService", init.getJSONObject(0).getString("path"));
        assertEquals("sample-weekly-01", init.getJSONObject(0).getJSONObject("update").getJSONObject("currentFolio").getString("id"));
        assertEquals("folioDataService", init.getJSONObject(6).getString("path"));
        // The sample folio has three articles, the same count the download test finds.
        assertEquals(3, init.getJSONObject(6).getJSONObject("update").getInt("totalArticlesInFolio"));

        JSONObject next = _sent.get(1).getJSONObject(0).getJSONObject("update");
        assertEquals(7, next.getInt("callbackId"));
        // From the current article at index 0, relative index 1 points inside the folio and
        // answers status 1; relative index 3 lands past the last of indexes 0 to 2 and answers
        // status 0.
        assertEquals(1, next.getInt("status"));
        assertEquals("PDF pages", next.getString("title"));
        assertTrue(next.getBoolean("isHorizontalSwipeOnly"));
        JSONObject outside = _sent.get(2).getJSONObject(0).getJSONObject("update");
        assertEquals(8, outside.getInt("callbackId"));
        assertEquals(0, outside.getInt("status"));
        JSONObject position = _sent.get(3).getJSONObject(0).getJSONObject("update");
        // The current article is the first, and it has one page.
        assertEquals(0, position.getInt("currentIndexInFolio"));
        assertEquals(1, position.getInt("totalPageCount"));
    }
}
