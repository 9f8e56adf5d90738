/*
 * Exercises folio and part downloads against the stub server. setUp starts the shared stub server,
 * injects this test from the application graph plus the test module, and refreshes network info.
 * It then runs a library update on the calling thread, so the sample folio is in the library model
 * before each test. Every operation here starts with a direct executor, so its state is final when
 * start returns.
 */
package com.adobe.dpspub.engage.android.library.operation;

import com.adobe.dpspub.engage.android.MainApplication;
import com.adobe.dpspub.engage.android.TestModule;
import com.adobe.dpspub.engage.android.library.model.LibraryModel;
import com.adobe.dpspub.engage.android.model.Article;
import com.adobe.dpspub.engage.android.model.ContentImpl;
import com.adobe.dpspub.engage.android.model.Folio;
import com.adobe.dpspub.engage.android.model.FolioPart;
import com.adobe.dpspub.engage.android.utils.ModificationKey;
import com.adobe.dpspub.engage.android.utils.NetworkUtils;
import com.google.common.util.concurrent.MoreExecutors;

import stubserver.StubServer;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;

import javax.inject.Inject;

import org.junit.Before;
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
    private Folio _folio;

    @Before
    public void setUp() throws Exception {
        StubServer.startShared(new File("stubs/server/content"));
        MainApplication.getApplication().getApplicationGraph().plus(new TestModule()).inject(this);
        _networkUtils.updateNetworkInfo();
        _operationFactory.createUpdate(_libraryModel).start(MoreExecutors.directExecutor());
        _folio = _libraryModel.getFolios().get("sample-weekly-01");
    }

    @Test
    public void theFreeSampleFolioDownloadsAndBecomesViewable() throws Exception {
        FolioDownload download = _operationFactory.createFolioDownload(_folio);
        download.start(MoreExecutors.directExecutor());

        assertEquals(OperationState.COMPLETED, download.getState());
        // A completed download must leave the folio both installed and viewable.
        assertTrue(_folio.isInstalled() && _folio.isViewable());
        assertEquals(3, _folio.getArticles().size());
        for (Article article : _folio.getArticles()) {
            assertTrue(article.isInstalled());
            // Each article's root must hold its unpacked Folio.xml.
            assertTrue(new File(article.getRoot(), "Folio.xml").exists());
        }
    }

    /**
     * A part without MD5 whose full-size temp file is corrupt fails once; the retry fetches it
     * again and installs it.
     */
    @Test
    public void aCorruptFullSizeTempFileIsFetchedAgainOnTheNextAttempt() throws Exception {
        _operationFactory.createFolioDownload(_folio).start(MoreExecutors.directExecutor());
        // The folio's modification key is private to ContentImpl, so reflection reads it; reset
        // and getTempFile below both take it.
        Field keyField = ContentImpl.class.getDeclaredField("modificationKey");
        keyField.setAccessible(true);
        ModificationKey key = (ModificationKey) keyField.get(_folio);
        // Resets the folio with its own key before the part is downloaded again below.
        _folio.reset(key);
        Article part = _folio.getArticles().get(0);
        Field md5 = FolioPart.class.getDeclaredField("_md5");
        md5.setAccessible(true);
        // Clearing _md5 sets up the part without a checksum that the method comment describes.
        md5.set(part, null);
        try (RandomAccessFile file = new RandomAccessFile(part.getTempFile(key), "rw")) {
            // Growing the temp file to the full download size makes it look complete, although its
            // content is not the part's data.
            file.setLength(part.getDownloadSize());
        }

        PartDownload failed = _operationFactory.createPartDownload(part);
        // The first attempt meets the full-size temp file and fails on it.
        failed.start(MoreExecutors.directExecutor());
        PartDownload retry = _operationFactory.createPartDownload(part);
        // A new operation for the same part; the assertions show it fetches the file again and
        // installs it.
        retry.start(MoreExecutors.directExecutor());

        assertEquals(OperationState.FAILED, failed.getState());
        assertEquals(OperationState.COMPLETED, retry.getState());
        assertTrue(part.isInstalled());
        assertTrue(new File(part.getRoot(), "Folio.xml").exists());
    }
}
