/*
 * Round-trips folios and operations through their DAOs. createFolio builds a descriptor with one
 * indexed article, cover at index 0, and one unindexed part, HTMLResources, and hands it to the
 * injected folio factory. Each test persists, then clears the DAOs' object caches so the next
 * query builds objects from stored rows instead of returning cached instances. It then checks what
 * the read object holds: set-up fields, back references, a deletion mark, and columns that point
 * at a part or an operation.
 */
package com.adobe.dpspub.engage.android.model;

import com.adobe.dpspub.engage.android.MainApplication;
import com.adobe.dpspub.engage.android.TestModule;
import com.adobe.dpspub.engage.android.library.operation.FolioArchive;
import com.adobe.dpspub.engage.android.library.operation.OperationFactory;
import com.adobe.dpspub.engage.android.library.operation.SectionDownload;
import com.adobe.dpspub.engage.android.model.vo.ArticleDescriptor;
import com.adobe.dpspub.engage.android.model.vo.FolioDescriptor;

import javax.inject.Inject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class FolioPersistenceTest {

    @Inject FolioFactory _folioFactory;
    @Inject OperationFactory _operationFactory;

    @Before
    public void setUp() {
        MainApplication.getApplication().getApplicationGraph().plus(new TestModule()).inject(this);
    }

    private Folio createFolio() {
        FolioDescriptor descriptor = new FolioDescriptor();
        descriptor.id = "folio-1";
        descriptor.productId = "product-1";
        descriptor.magazineTitle = "Sample";
        descriptor.isFree = true;
        descriptor.serverVersion = 2;
        descriptor.articleDescriptors.add(part("cover", 0));
        // A null index makes this a part that is not an article; the first test reads it back as
        // OtherFolioPart and counts only one article.
        descriptor.articleDescriptors.add(part("HTMLResources", null));
        return _folioFactory.createFolio(descriptor);
    }

    private static ArticleDescriptor part(String id, Integer index) {
        ArticleDescriptor descriptor = new ArticleDescriptor();
        descriptor.id = id;
        descriptor.index = index;
        descriptor.serverVersion = 1;
        return descriptor;
    }

    @Test
    public void aFolioFromTheFactoryIsPersistedAndReadBackInjectedAndPostConstructed() throws Exception {
        createFolio().persist();
        // Both caches are cleared so the folio and its articles are built anew from the stored
        // rows.
        Folio.getDao().clearObjectCache();
        Article.getDao().clearObjectCache();

        Folio folio = Folio.getDao().queryForEq("productId", "product-1").get(0);

        assertEquals("Sample", folio.getMagazineTitle());
        assertEquals(2, folio.getCurrentServerVersion());
        // A non-null signal and root show that the read folio was set up after loading, as the
        // test name states.
        assertNotNull(folio.getChangedSignal());
        assertNotNull(folio.getRoot());
        assertEquals(1, folio.getArticles().size());
        // The article points back to the same read folio instance, not to a second copy.
        assertSame(folio, folio.getArticles().get(0).getFolio());
        assertTrue(folio.getPartsMap().get("HTMLResources") instanceof OtherFolioPart);
    }

    /** A stored folio marked for deletion keeps the mark after it is read back. */
    @Test
    public void aDeletionMarkOnAStoredFolioSurvivesAReload() throws Exception {
        Folio folio = createFolio();
        folio.persist();
        // Marking and persisting again stores the mark; the read folio then reports server version
        // -1 instead of the 2 it was created with.
        folio.markForDeletion(folio.modificationKey);
        folio.persist();
        Folio.getDao().clearObjectCache();

        Folio read = Folio.getDao().queryForEq("productId", "product-1").get(0);

        assertEquals(-1, read.getCurrentServerVersion());
    }

    @Test
    public void aPartColumnReadsBackAsItsArticle() throws Exception {
        Folio folio = createFolio();
        folio.persist();
        // The folio's section is keyed by the empty string.
        SectionDownload download = _operationFactory.createSectionDownload(folio.getSections().get(""));
        download.setId("section-download-1");
        // _prioritizedArticle is declared in SectionDownload's superclass, so the lookup goes
        // through getSuperclass.
        java.lang.reflect.Field field = download.getClass().getSuperclass().getDeclaredField("_prioritizedArticle");
        field.setAccessible(true);
        field.set(download, folio.getArticles().get(0));
        SectionDownload.getDao().create(download);
        SectionDownload.getDao().clearObjectCache();
        Article.getDao().clearObjectCache();

        // The same field is read from the freshly loaded download, so the article comes from the
        // stored column.
        Object read = field.get(SectionDownload.getDao().queryForId("section-download-1"));

        assertTrue(read instanceof Article);
        assertEquals("cover", ((Article) read).getId());
    }

    @Test
    public void anOperationColumnReadsBackAsItsOperation() throws Exception {
        Folio folio = createFolio();
        FolioArchive archive = _operationFactory.createFolioArchive("archive-1", folio);
        archive.persist();
        // Registering the operation saves the folio in the background.
        for (int i = 0; i < 100 && Folio.getDao().countOf() == 0; i++) {
            Thread.sleep(20);
        }
        Folio.getDao().clearObjectCache();
        FolioArchive.getDao().clearObjectCache();

        Folio read = Folio.getDao().queryForEq("productId", "product-1").get(0);

        // A different instance shows the folio was read from the database rather than from the
        // cleared cache.
        assertNotSame(folio, read);
        assertTrue(read.getCurrentStateChangingOperation() instanceof FolioArchive);
        assertEquals("archive-1", read.getCurrentStateChangingOperation().getId());
    }
}
