/*
 * Drives one path end to end against a local stub content server. Injection comes from the
 * application graph plus TestModule, then the library update, download and parse of one folio,
 * then a web view for one of its articles. The checks follow the page's life in order: the loaded
 * URL, the registered JavaScript interfaces and settings, the scripts evaluated when loading
 * starts and finishes, and the intent started when the page opens a new window. Every operation
 * runs on a direct executor, so each has finished before the next line reads its result.
 */
package com.adobe.dpspub.engage.android.webview;

import android.content.Intent;
import android.webkit.WebViewClient;

import com.adobe.dpspub.engage.android.InAppBrowserActivity;
import com.adobe.dpspub.engage.android.MainApplication;
import com.adobe.dpspub.engage.android.TestModule;
import com.adobe.dpspub.engage.android.content.ContentFactory;
import com.adobe.dpspub.engage.android.folioview.controller.FolioViewUtils;
import com.adobe.dpspub.engage.android.jsapi.ReadingApiMediator;
import com.adobe.dpspub.engage.android.library.model.LibraryModel;
import com.adobe.dpspub.engage.android.library.operation.OperationFactory;
import com.adobe.dpspub.engage.android.model.Article;
import com.adobe.dpspub.engage.android.model.Folio;
import com.adobe.dpspub.engage.android.utils.DpsActivity;
import com.adobe.dpspub.engage.android.utils.NetworkUtils;
import com.google.common.io.ByteStreams;
import com.google.common.util.concurrent.MoreExecutors;

import stubserver.StubServer;

import java.io.File;

import javax.inject.Inject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * An HTML article of a downloaded folio: its view loads the page, the client gives the page the
 * event bridge's scripts, and the page's new windows open in the in-app browser.
 */
@RunWith(RobolectricTestRunner.class)
public class DpsWebViewClientTest {

    /**
     * These fields stay null until the inject call in the test fills them.
     */
    @Inject LibraryModel _libraryModel;
    @Inject OperationFactory _operationFactory;
    @Inject NetworkUtils _networkUtils;
    @Inject FolioViewUtils _folioViewUtils;
    @Inject ContentFactory _contentFactory;

    @Test
    public void anHtmlArticleLoadsItsPageAndGetsTheEventBridge() throws Exception {
        // The server starts before injection and the operations below, so its content is in place
        // when they run.
        StubServer.startShared(new File("stubs/server/content"));
        MainApplication.getApplication().getApplicationGraph().plus(new TestModule()).inject(this);
        _networkUtils.updateNetworkInfo();
        // directExecutor runs the operation on this thread, so the library's folios are filled
        // when the next line reads them.
        _operationFactory.createUpdate(_libraryModel).start(MoreExecutors.directExecutor());
        // A folio id missing from the library gives null here and fails on the following line.
        Folio folio = _libraryModel.getFolios().get("sample-weekly-01");
        _operationFactory.createFolioDownload(folio).start(MoreExecutors.directExecutor());
        _operationFactory.createFolioParse(folio, 0).start(MoreExecutors.directExecutor());
        Article article = folio.getArticles().get(2);
        // setup() takes the activity through create, start and resume, so later activity starts
        // are recorded on it.
        DpsActivity reader = Robolectric.buildActivity(DpsActivity.class).setup().get();

        // The view is built for the article's first tile, with reader as its activity.
        DpsAbstractWebView view = (DpsAbstractWebView) _contentFactory.contentForTile(article,
                _folioViewUtils.getCurrentArticleTiles(article).get(0), reader);
        view.loadContent();
        ShadowWebView page = shadowOf(view);
        String url = page.getLastLoadedUrl();
        assertEquals("file://" + new File(article.getRoot(), "index.html").getAbsolutePath(), url);
        // The sample article is trusted content: its page gets the reading bridge.
        assertEquals(ReadingApiMediator.class, page.getJavascriptInterface("_adobedps_native_bridge").getClass());
        // Next to that bridge, the page's scripts may read neither other origins nor other files.
        assertFalse(view.getSettings().getAllowUniversalAccessFromFileURLs());

        // Robolectric loads no real page, so the test calls the client's callbacks itself, in the
        // order a load would.
        WebViewClient client = page.getWebViewClient();
        client.onPageStarted(view, url, null);
        // getLastEvaluatedJavascript keeps only the latest script, so each check must come
        // straight after its callback.
        assertEquals(asset("adobe_event_bridge_early.js"), page.getLastEvaluatedJavascript());
        client.onPageFinished(view, url);
        assertEquals(asset("adobedps_new_windows.js"), page.getLastEvaluatedJavascript());
        // The flag is read after onPageFinished, the callback just made.
        assertTrue(view._loadCompleted);

        // A web link the page opens in a new window shows in the in-app browser.
        ((DpsWebViewJavascriptInterface) page.getJavascriptInterface("_adobedps_native_overlay")).openInNewWindow("http://127.0.0.1:18080/");
        // The next started activity is the intent the new-window call started on reader.
        Intent browser = shadowOf(reader).getNextStartedActivity();
        assertEquals(InAppBrowserActivity.class.getName(), browser.getComponent().getClassName());
        // The link reaches the browser unchanged, as the "url" extra.
        assertEquals("http://127.0.0.1:18080/", browser.getStringExtra("url"));
    }

    /**
     * Reads a file under the assets' webview folder as UTF-8 text, so it can be compared exactly
     * with the evaluated script.
     */
    private static String asset(String name) throws Exception {
        return new String(ByteStreams.toByteArray(MainApplication.getApplication().getAssets().open("webview/" + name)), "UTF-8");
    }
}
