/*
 * Checks a paid folio's rules on one folio built in setUp: id paid, not free, price $1.99, one
 * article a at index 0. Keys form a chain: the library model's key validates folios, and a folio's
 * key validates its articles and sections, but not the other way round. updateWith returns whether
 * anything changed, so a repeated entitlement returns false, and a manifest given twice adds its
 * parts only once.
 */
package com.adobe.dpspub.engage.android.model;

import com.adobe.dpspub.engage.android.MainApplication;
import com.adobe.dpspub.engage.android.TestModule;
import com.adobe.dpspub.engage.android.library.model.LibraryModel;
import com.adobe.dpspub.engage.android.model.vo.ArticleDescriptor;
import com.adobe.dpspub.engage.android.model.vo.FolioDescriptor;
import com.adobe.dpspub.engage.android.utils.ModificationKey;

import java.lang.reflect.Field;

import javax.inject.Inject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

/**
 * The rules a folio keeps: who may change it, what it allows, what an update changes.
 */
@RunWith(RobolectricTestRunner.class)
public class FolioTest {

    @Inject FolioFactory _folioFactory;
    @Inject LibraryModel _libraryModel;

    private Folio _folio;

    @Before
    public void setUp() {
        MainApplication.getApplication().getApplicationGraph().plus(new TestModule()).inject(this);
        FolioDescriptor descriptor = new FolioDescriptor();
        descriptor.id = "paid";
        descriptor.isFree = false;
        descriptor.price = "$1.99";
        descriptor.serverVersion = 1;
        ArticleDescriptor article = new ArticleDescriptor();
        article.id = "a";
        article.index = 0;
        descriptor.articleDescriptors.add(article);
        _folio = _folioFactory.createFolio(descriptor);
    }

    @Test
    public void theLibrarysKeyUnlocksItsFoliosAndAFoliosKeyItsParts() throws Exception {
        // The library's key is private, so reflection reads it.
        Field libraryKey = LibraryModel.class.getDeclaredField("_modificationKey");
        libraryKey.setAccessible(true);
        assertTrue(_folio.validateKey((ModificationKey) libraryKey.get(_libraryModel)));

        Article article = _folio.getArticles().get(0);
        assertTrue(article.validateKey(_folio.modificationKey));
        assertTrue(_folio.getSections().get("").validateKey(_folio.modificationKey));
        assertFalse(_folio.validateKey(article.modificationKey));
        assertFalse(article.validateKey(new ModificationKey()));
        try {
            // A setter given a key that fails validation throws IllegalArgumentException.
            _folio.setViewable(new ModificationKey(), true);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void aPaidFolioIsPurchasableUntilEntitledThenDownloadable() {
        assertTrue(_folio.canPurchase());
        assertFalse(_folio.canDownload());

        FolioDescriptor entitlement = new FolioDescriptor();
        entitlement.entitlementType = "receipt";
        // A descriptor carrying only an entitlement type changes the folio, so updateWith returns
        // true; the price from setUp stays.
        assertTrue(_folio.updateWith(_folio.modificationKey, entitlement));

        assertFalse(_folio.canPurchase());
        assertTrue(_folio.canDownload());
        assertEquals("$1.99", _folio.getPrice());
        // The same entitlement again changes nothing, so the result is false.
        assertFalse(_folio.updateWith(_folio.modificationKey, entitlement));
    }

    @Test
    public void aManifestAddsPartsOnceAndUpdatesKnownOnes() {
        FolioDescriptor manifest = new FolioDescriptor();
        ArticleDescriptor known = new ArticleDescriptor();
        known.id = "a";
        known.serverVersion = 3;
        ArticleDescriptor shared = new ArticleDescriptor();
        shared.id = "HTMLResources";
        manifest.articleDescriptors.add(known);
        manifest.articleDescriptors.add(shared);

        _folio.updateWith(_folio.modificationKey, manifest);
        // Applying the manifest a second time shows that no duplicate parts are added.
        _folio.updateWith(_folio.modificationKey, manifest);

        // Two parts: the known article a, now at server version 3, and HTMLResources, which has no
        // index and so is not an article; the empty-keyed section holds both.
        assertEquals(2, _folio.getPartsMap().size());
        assertEquals(1, _folio.getArticles().size());
        assertEquals(3, _folio.getArticles().get(0).getCurrentServerVersion());
        assertEquals(2, _folio.getSections().get("").getPartsMap().size());
    }
}
