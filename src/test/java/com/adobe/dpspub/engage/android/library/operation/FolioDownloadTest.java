package com.adobe.dpspub.engage.android.library.operation;

import com.adobe.dpspub.engage.android.MainApplication;
import com.adobe.dpspub.engage.android.TestModule;
import com.adobe.dpspub.engage.android.library.model.LibraryModel;
import com.adobe.dpspub.engage.android.model.Article;
import com.adobe.dpspub.engage.android.model.Folio;
import com.adobe.dpspub.engage.android.utils.NetworkUtils;
import com.google.common.util.concurrent.MoreExecutors;

import stubserver.StubServer;

import java.io.File;

import javax.inject.Inject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

/**
 * Downloading the free sample folio from the stub server: its parts arrive, check out and unpack.
 */
@RunWith(RobolectricTestRunner.class)
public class FolioDownloadTest {

    @Inject LibraryModel _libraryModel;
    @Inject OperationFactory _operationFactory;
    @Inject NetworkUtils _networkUtils;

    @Test
    public void theFreeSampleFolioDownloadsAndBecomesViewable() throws Exception {
        StubServer.startShared(new File("stubs/server/content"));
        MainApplication.getApplication().getApplicationGraph().plus(new TestModule()).inject(this);
        _networkUtils.updateNetworkInfo();
        _operationFactory.createUpdate(_libraryModel).start(MoreExecutors.directExecutor());
        Folio folio = _libraryModel.getFolios().get("sample-weekly-01");

        FolioDownload download = _operationFactory.createFolioDownload(folio);
        download.start(MoreExecutors.directExecutor());

        assertEquals(OperationState.COMPLETED, download.getState());
        assertTrue(folio.isInstalled() && folio.isViewable());
        assertEquals(3, folio.getArticles().size());
        for (Article article : folio.getArticles()) {
            assertTrue(article.isInstalled());
            assertTrue(new File(article.getRoot(), "Folio.xml").exists());
        }
    }
}
