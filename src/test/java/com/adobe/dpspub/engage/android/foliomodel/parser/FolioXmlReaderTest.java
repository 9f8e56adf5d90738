/*
 * Parses the manifests of the sample folio in stubs/server/content with the FolioXmlReader the
 * application graph injects. The top-level manifest must yield a Folio whose root, id, title,
 * orientation and articles are checked. Each article manifest must yield an ArticleDescriptor
 * whose tiles carry assets and overlays, with file names resolved against the article's folder. A
 * truncated manifest must raise FolioReaderException.
 */
package com.adobe.dpspub.engage.android.foliomodel.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.adobe.dpspub.engage.android.MainApplication;
import com.adobe.dpspub.engage.android.TestModule;
import com.adobe.dpspub.engage.android.foliomodel.AudioOverlay;
import com.adobe.dpspub.engage.android.foliomodel.ButtonOverlay;
import com.adobe.dpspub.engage.android.foliomodel.HyperlinkOverlay;
import com.adobe.dpspub.engage.android.foliomodel.ImageOverlay;
import com.adobe.dpspub.engage.android.foliomodel.PdfAsset;
import com.adobe.dpspub.engage.android.foliomodel.RasterAsset;
import com.adobe.dpspub.engage.android.foliomodel.SupportedOrientations;
import com.adobe.dpspub.engage.android.foliomodel.Tile;
import com.adobe.dpspub.engage.android.foliomodel.VideoOverlay;
import com.adobe.dpspub.engage.android.foliomodel.WebviewOverlay;
import com.adobe.dpspub.engage.android.model.Article;
import com.adobe.dpspub.engage.android.model.Folio;
import com.adobe.dpspub.engage.android.model.vo.ArticleDescriptor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.List;

import javax.inject.Inject;

/**
 * Reads the sample folios of stubs/server/content through the reader the application graph injects.
 */
@RunWith(RobolectricTestRunner.class)
public class FolioXmlReaderTest {

    /**
     * Made absolute so that it equals folio.getRoot() and the paths the reader builds from
     * Uri.fromFile.
     */
    private static final File FOLIO = new File("stubs/server/content/sample-weekly-01").getAbsoluteFile();

    /**
     * Set by setUp before each test, and null until then.
     */
    @Inject FolioXmlReader _reader;

    @Before
    public void setUp() {
        MainApplication.getApplication().getApplicationGraph().plus(new TestModule()).inject(this);
    }

    @Test
    public void readsTopLevelManifestIntoFolioWithArticles() throws Exception {
        // The folder's Uri tells the reader where the folio lives, and getRoot must return that
        // same folder.
        Folio folio = _reader.readTopLevelFolioXml(new FileInputStream(new File(FOLIO, "Folio.xml")), Uri.fromFile(FOLIO));

        assertEquals("sample-weekly-01", folio.getId());
        assertEquals("Sample Weekly", folio.getMagazineTitle());
        assertEquals(Boolean.TRUE, folio.isFree());
        assertEquals(SupportedOrientations.PORTRAIT_ONLY, folio.getSupportedOrientations());
        assertEquals(FOLIO, folio.getRoot());
        List<Article> articles = folio.getArticles();
        // The three articles and the parts map must agree in size.
        assertEquals(3, articles.size());
        assertEquals(3, folio.getPartsMap().size());
        assertEquals("cover", articles.get(0).getId());
        // An article's index is its position in the manifest: the first article is 0 and the third
        // is 2.
        assertEquals(0, articles.get(0).getIndex());
        // The second article's root is its own subfolder of the folio, named pdfpages.
        assertEquals(new File(FOLIO, "pdfpages"), articles.get(1).getRoot());
        assertEquals(2, articles.get(2).getIndex());
    }

    @Test
    public void readsArticleManifestIntoTilesAndOverlays() throws Exception {
        File cover = new File(FOLIO, "cover");
        // The article's folder is passed along with its manifest, and the descriptor's root must
        // be that folder.
        ArticleDescriptor article = _reader.readArticleFolioXml(new FileInputStream(new File(cover, "Folio.xml")), cover, false);

        assertEquals("cover", article.id);
        assertEquals("Cover", article.title);
        assertEquals(cover, article.root);
        assertEquals(SupportedOrientations.PORTRAIT_ONLY, article.orientations);
        assertEquals(1, article.portraitTiles.size());
        // A portrait-only article leaves landscapeTiles null rather than an empty list.
        assertNull(article.landscapeTiles);
        Tile tile = article.portraitTiles.get(0);
        assertTrue(tile.content instanceof RasterAsset);
        // The asset's file name is resolved against the article folder, and the paths are compared
        // because uri is a Uri.
        assertEquals(new File(cover, "page.png").getPath(), tile.content.uri.getPath());
        // The overlays keep manifest order: index 0 is an image, 1 a hyperlink, 3 a button with
        // one binding and 4 an audio overlay.
        assertEquals(5, tile.overlays.size());
        assertTrue(tile.overlays.get(0) instanceof ImageOverlay);
        assertEquals("navto://pdfpages", ((HyperlinkOverlay) tile.overlays.get(1)).uri.toString());
        assertEquals(1, ((ButtonOverlay) tile.overlays.get(3)).bindings.size());
        assertEquals(new File(cover, "tune.mp3").getPath(), ((AudioOverlay) tile.overlays.get(4)).uri.getPath());

        File pdfpages = new File(FOLIO, "pdfpages");
        article = _reader.readArticleFolioXml(new FileInputStream(new File(pdfpages, "Folio.xml")), pdfpages, false);
        assertEquals(2, article.portraitTiles.size());
        // The second tile's content is a PDF asset whose pageIndex must be 2.
        assertEquals(2, ((PdfAsset) article.portraitTiles.get(1).content).pageIndex);
        assertTrue(article.portraitTiles.get(0).overlays.get(0) instanceof VideoOverlay);
        assertTrue(article.portraitTiles.get(1).overlays.get(0) instanceof WebviewOverlay);
    }

    @Test(expected = FolioReaderException.class)
    public void malformedManifestThrows() throws Exception {
        // The folio and article elements are left open, so the reader hits the end of input inside
        // them.
        String truncated = "<folio id=\"x\" orientation=\"portrait\" targetDimensions=\"1024x768\"><article id=\"a\">";
        // Encoded explicitly as UTF-8, so the bytes do not depend on the platform charset.
        _reader.readTopLevelFolioXml(new ByteArrayInputStream(truncated.getBytes("UTF-8")), Uri.fromFile(FOLIO));
    }
}
