/*
 * Starts the shared stub server once for the class and injects the service, a folio factory and a
 * rendition helper before each test. The service is called as the app would call it: listing
 * folios with and without a last-modified stamp, signing in, reading manifest and metadata,
 * verifying entitlements and choosing renditions. The folio helper builds each Folio from a fresh
 * listing, so tests work from the server's current descriptors.
 */
package com.adobe.dpspub.engage.android.distribution;

import android.content.Context;

import com.adobe.dpspub.engage.android.MainApplication;
import com.adobe.dpspub.engage.android.TestModule;
import com.adobe.dpspub.engage.android.foliomodel.TargetDimension;
import com.adobe.dpspub.engage.android.model.Folio;
import com.adobe.dpspub.engage.android.model.FolioFactory;
import com.adobe.dpspub.engage.android.model.vo.ArticleDescriptor;
import com.adobe.dpspub.engage.android.model.vo.FolioDescriptor;
import com.adobe.dpspub.engage.android.utils.RenditionUtils;

import stubserver.StubServer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

/**
 * DistributionService against the stub server and its sample folios (publisher mode: the settings
 * name an AccountId).
 */
@RunWith(RobolectricTestRunner.class)
public class DistributionServiceTest {

    @Inject DistributionService _service;
    @Inject FolioFactory _folioFactory;
    @Inject RenditionUtils _renditionUtils;

    @BeforeClass
    public static void startStub() throws Exception {
        StubServer.startShared(new File("stubs/server/content"));
    }

    @Before
    public void setUp() {
        MainApplication.getApplication().getApplicationGraph().plus(new TestModule()).inject(this);
    }

    @Test
    public void getFoliosListsTheSampleFoliosAndAnswers304WhenUnchanged() {
        // A null stamp asks for the full listing, which answers 200.
        DistributionService.GetFoliosResponse response = _service.getFolios(null, "all");
        assertEquals(200, response.responseCode);
        List<String> ids = new ArrayList<String>();
        for (FolioDescriptor descriptor : response.descriptors) {
            ids.add(descriptor.id + (descriptor.isFree ? " free" : " paid"));
        }
        assertEquals(Arrays.asList("sample-weekly-01 free", "sample-weekly-02 paid"), ids);
        // Sending back the first answer's lastModified yields 304, since nothing changed on the
        // server.
        assertEquals(304, _service.getFolios(response.lastModified, "all").responseCode);
    }

    @Test
    public void aSignInStoresItsTicketButNotThePassword() throws Exception {
        assertTrue(_service.authenticate("reader@example.com", "reader-pass", null));
        // Reads every stored preference; toString in the message below shows them all if the check
        // fails.
        Map<String, ?> stored = MainApplication.getApplication().getSharedPreferences("DistributionPrefs", Context.MODE_PRIVATE).getAll();
        assertEquals(_service.getTicket(), stored.get("distributionTicket"));
        // No stored value may equal the password.
        assertFalse(stored.toString(), stored.containsValue("reader-pass"));
    }

    @Test
    public void manifestAndMetadataDescribeTheArticles() throws Exception {
        Folio folio = folio("sample-weekly-01", null);
        FolioDescriptor manifest = _service.retrieveManifest(folio);
        FolioDescriptor metadata = _service.retrieveMetadata(folio);
        // The sample issue has three articles. Each manifest entry has a 32-digit lowercase hex
        // md5, a positive size and server version 1. The metadata lists the same ids in the same
        // order, each with a title.
        assertEquals(3, manifest.articleDescriptors.size());
        for (int i = 0; i < 3; i++) {
            ArticleDescriptor part = manifest.articleDescriptors.get(i);
            assertTrue(part.md5.matches("[0-9a-f]{32}") && part.downloadSize > 0 && part.serverVersion == 1);
            assertEquals(part.id, metadata.articleDescriptors.get(i).id);
            assertNotNull(metadata.articleDescriptors.get(i).title);
        }
    }

    @Test
    public void verifyEntitlementRefusesAPaidFolioWithoutEntitlementAndAcceptsAFreeOne() {
        // entitled only locally: the server knows of no entitlement of this device
        assertNull(_service.verifyEntitlement(folio("sample-weekly-02", "receipt")));

        Folio free = folio("sample-weekly-01", null);
        EntitlementVerificationResponse response = _service.verifyEntitlement(free);
        assertEquals("sample-weekly-01", response.folioDescriptor.id);
        // The nonce from verification confirms the download once; a second send with the same
        // nonce is refused.
        assertTrue(_service.sendDownloadComplete(free, response.downloadCompleteNonce));
        assertFalse(_service.sendDownloadComplete(free, response.downloadCompleteNonce));
    }

    /** Of two viewable renditions of an issue, the one covering the display is chosen even when listed second. */
    @Test
    public void filterFolioByRenditionsPicksTheRenditionThatCoversTheDisplay() {
        // 200x150 against 4096x3072: only the large one covers the display, so it must win
        // although it is listed second.
        FolioDescriptor small = rendition(new TargetDimension(200, 150));
        FolioDescriptor large = rendition(new TargetDimension(4096, 3072));
        List<FolioDescriptor> chosen = _renditionUtils.filterFolioByRenditions(Arrays.asList(small, large));
        assertEquals(1, chosen.size());
        assertEquals(large.targetDimensions, chosen.get(0).targetDimensions);
    }

    private FolioDescriptor rendition(TargetDimension dimensions) {
        FolioDescriptor descriptor = new FolioDescriptor();
        descriptor.issueId = "sample-weekly-01";
        // Both share the minimum parseable format version, so neither is rejected for its format.
        descriptor.formatVersion = MainApplication.MINIMUM_PARSEABLE_FORMAT_VERSION;
        descriptor.targetDimensions = dimensions;
        return descriptor;
    }

    private Folio folio(String id, String entitlementType) {
        for (FolioDescriptor descriptor : _service.getFolios(null, "all").descriptors) {
            // The entitlement type is overwritten before the Folio is built: null for the free
            // issue, "receipt" for a local entitlement.
            if (descriptor.id.equals(id)) {
                descriptor.entitlementType = entitlementType;
                return _folioFactory.createFolio(descriptor);
            }
        }
        // Reached only if the listing has no folio with that id.
        throw new AssertionError("no folio " + id);
    }
}
