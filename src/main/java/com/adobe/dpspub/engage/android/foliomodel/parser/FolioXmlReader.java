/*
 * Turns folio manifest XML into model objects in two stages: readDocument loads the whole document
 * into a tree of Element nodes (name, attributes, child elements), and the read methods then walk
 * that tree. readTopLevelFolioXml fills a FolioDescriptor with the folio's attributes, previews,
 * sections and one ArticleDescriptor per article, then hands it to the injected FolioFactory.
 * readArticleFolioXml fills a ContentStack, and toArticleDescriptor lays its pages out as Tiles
 * and gives each overlay to the tile it starts on. Overlays, their children and their actions are
 * read recursively, with containers and slideshows rebuilt as MultiStateOverlays. A missing
 * required attribute throws FolioReaderException at once, while a malformed value throws a runtime
 * exception that the two public methods wrap in FolioReaderException.
 */
package com.adobe.dpspub.engage.android.foliomodel.parser;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;

import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;
import com.adobe.dpspub.engage.android.foliomodel.AdOverlay;
import com.adobe.dpspub.engage.android.foliomodel.Asset;
import com.adobe.dpspub.engage.android.foliomodel.AudioOverlay;
import com.adobe.dpspub.engage.android.foliomodel.BaseOverlayAction;
import com.adobe.dpspub.engage.android.foliomodel.BindableOverlay;
import com.adobe.dpspub.engage.android.foliomodel.ButtonOverlay;
import com.adobe.dpspub.engage.android.foliomodel.ChangeStateOverlayAction;
import com.adobe.dpspub.engage.android.foliomodel.Dimension;
import com.adobe.dpspub.engage.android.foliomodel.HorizontalJustification;
import com.adobe.dpspub.engage.android.foliomodel.HtmlAsset;
import com.adobe.dpspub.engage.android.foliomodel.HyperlinkOverlay;
import com.adobe.dpspub.engage.android.foliomodel.ImageOverlay;
import com.adobe.dpspub.engage.android.foliomodel.ImagePanOverlay;
import com.adobe.dpspub.engage.android.foliomodel.ImageSequenceOverlay;
import com.adobe.dpspub.engage.android.foliomodel.LayoutType;
import com.adobe.dpspub.engage.android.foliomodel.MatchOverlayBinding;
import com.adobe.dpspub.engage.android.foliomodel.MultiStateOverlay;
import com.adobe.dpspub.engage.android.foliomodel.NextStateOverlayAction;
import com.adobe.dpspub.engage.android.foliomodel.OnEventOverlayBinding;
import com.adobe.dpspub.engage.android.foliomodel.OpenLinkAction;
import com.adobe.dpspub.engage.android.foliomodel.Overlay;
import com.adobe.dpspub.engage.android.foliomodel.OverlayAction;
import com.adobe.dpspub.engage.android.foliomodel.OverlayActionGroup;
import com.adobe.dpspub.engage.android.foliomodel.OverlayEvent;
import com.adobe.dpspub.engage.android.foliomodel.PanoramaOverlay;
import com.adobe.dpspub.engage.android.foliomodel.PauseOverlayAction;
import com.adobe.dpspub.engage.android.foliomodel.PdfAsset;
import com.adobe.dpspub.engage.android.foliomodel.PlaySlideshowOverlayAction;
import com.adobe.dpspub.engage.android.foliomodel.RasterAsset;
import com.adobe.dpspub.engage.android.foliomodel.ResetOverlayAction;
import com.adobe.dpspub.engage.android.foliomodel.ScalingBehavior;
import com.adobe.dpspub.engage.android.foliomodel.ScrollableFrameOverlay;
import com.adobe.dpspub.engage.android.foliomodel.SetPropertyOverlayAction;
import com.adobe.dpspub.engage.android.foliomodel.SleepOverlayAction;
import com.adobe.dpspub.engage.android.foliomodel.StartOverlayAction;
import com.adobe.dpspub.engage.android.foliomodel.StopOverlayAction;
import com.adobe.dpspub.engage.android.foliomodel.SupportedOrientations;
import com.adobe.dpspub.engage.android.foliomodel.TargetDimension;
import com.adobe.dpspub.engage.android.foliomodel.Tile;
import com.adobe.dpspub.engage.android.foliomodel.VerticalJustification;
import com.adobe.dpspub.engage.android.foliomodel.VideoOverlay;
import com.adobe.dpspub.engage.android.foliomodel.WebviewOverlay;
import com.adobe.dpspub.engage.android.model.DistributionState;
import com.adobe.dpspub.engage.android.model.Folio;
import com.adobe.dpspub.engage.android.model.FolioFactory;
import com.adobe.dpspub.engage.android.model.vo.ArticleDescriptor;
import com.adobe.dpspub.engage.android.model.vo.FolioDescriptor;
import com.adobe.dpspub.engage.android.model.vo.SectionDescriptor;
import com.adobe.dpspub.engage.android.utils.BaseXmlParser;
import com.adobe.dpspub.engage.android.utils.Version;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Reads folio manifests (Folio.xml): the top-level one into a Folio, an article's one into an
 * ArticleDescriptor. The format, in short:
 * <pre>
 * Elements and attributes are named after the model fields they fill; an absent attribute keeps the
 * field's default (in parentheses below); unknown elements and attributes are ignored. * = required.
 *   BOOL "true"|"false"   INT, FLOAT decimal   DATE "yyyy-MM-dd" or "yyyy-MM-dd'T'HH:mm:ss'Z'" (UTC)
 *   RECT "left,top,right,bottom" (px)   POINT "x,y"   COLOR "#RRGGBB"|"#AARRGGBB"   LIST "a,b,c"
 *   SRC  a path relative to the article folder (read as an absolute file: URI) or an absolute URI
 *   ORIENTATION "never"|"always"|"landscape"|"portrait"   DIMENSIONS "1024x768" (either order)
 *
 * Top level, [folio folder]/Folio.xml -> FolioDescriptor (root = the folio folder) -> Folio:
 *   [folio id* orientation*=ORIENTATION targetDimensions*=DIMENSIONS formatVersion
 *          targetViewerVersion(20.0) isRightBinding(false) date lastUpdated coverDate magazineTitle
 *          folioNumber issueTitle description storeDescription productId issueId isFree price
 *          priceCurrencyCode priceAmountMicros subpath filter serverVersion hasSections
 *          distributionState="disabled|test|production"]
 *     [preview orientation="portrait|landscape" version=INT source/]*  version -> [o]PreviewVersion;
 *                                     source (a file in the folio folder) is for the library server
 *     [section name serverVersion/]*
 *     [article id* subFolio(=id) serverId serverVersion section title kicker description author/]+
 *                                     root = [folio folder]/[subFolio], index = position
 *   [/folio]
 * Article, [article folder]/Folio.xml -> ContentStack -> ArticleDescriptor (root = article folder):
 *   [folio id* orientation*=ORIENTATION (the folio's) targetDimensions*=DIMENSIONS formatVersion
 *          targetViewerVersion(20.0)]
 *     [contentStack layout(vertical)="vertical|horizontal" smoothScrolling(never)=ORIENTATION
 *          enableZooming(false) alwaysDisplayOverlays(true) toc=SRC title description author kicker
 *          section lastUpdated tags=LIST intents=LIST isAdvertisement hideFromToc isTrustedContent
 *          hasPhoto hasVideo hasAudio hasSlideshow]
 *       [portraitAssets] PAGE+ [/portraitAssets]  [landscapeAssets] PAGE+ [/landscapeAssets]
 *                                     (one list per orientation the folio shows)
 *       [overlays] OVERLAY* [/overlays]
 *       [otherMetadata key value/]*
 *     [/contentStack]
 *   [/folio]
 *   PAGE := [asset] [content R/] [thumbnail R/]? [scrubber R/]? [/asset]       one page = one Tile
 *   R    := [... type(raster)="raster|pdf|web" source*=SRC width height paginated includesOverlays/]
 *           size (all three) defaults to the page size; a pdf page needs a raster thumbnail;
 *           the n-th paginated page of one PDF shows its page n, any other pdf page its page 1.
 *   Tiles are stacked along the layout axis in page order; with right binding and horizontal layout
 *   the list is reversed (first page rightmost, Tile.index = visual position).
 *   OVERLAY := [overlay type* id* portraitBounds=RECT landscapeBounds=RECT
 *                contentDescriptionForAutomation + the attributes and children of its type]
 *           top-level bounds are in article px (the overlay goes to the page holding its top-left
 *           corner); children's bounds are relative to their parent. No bounds = not shown there.
 *   ASSET := [NAME source*=SRC width height type(raster)="raster|pdf" id tag/]
 *   ASSETS := [NAME] [asset .../]* [/NAME]              (ASSET/ASSETS: NAME = the model field)
 *   image      backgroundColor=COLOR pdfBackgroundColor=COLOR scalingBehavior="isomorphic|
 *              anisomorphic|none" horizontalJustification="left|right|center" verticalJustification=
 *              "top|bottom|center"; ASSET portraitAsset landscapeAsset portraitPdfThumbnail
 *              landscapePdfThumbnail
 *   button     stateTransitionDuration(500 ms); ASSET portraitNormalAsset landscapeNormalAsset
 *              portraitDownAsset landscapeDownAsset landscapeSelectedAsset portraitDisabledAsset
 *              landscapeDisabledAsset; BINDING*
 *   hyperlink  uri (as written: navto://article, goto:, http:, HTMLResources/x.html) uriDescription
 *              upStateAssetUri=SRC downStateAssetUri=SRC requestNavigationConfirmation
 *              openInApplication
 *   audio      uri=SRC autoStart autoStartDelay(ms) continuePlayingInBackground;
 *              ASSETS portraitPlayAssets landscapePlayAssets portraitPauseAssets landscapePauseAssets
 *   video      uri=SRC playInContext showControlsByDefault autoStart autoStartDelay(ms)
 *              hideWhenFinishedPlaying allowPause
 *   webview    uri=SRC hasSoftBottom autoStart autoStartDelay(ms) useTransparentBackground
 *              userInteractionEnabled scaleContentToFit isTrustedContent
 *   imagepan   anchorPoint=POINT portraitInitialViewport=RECT landscapeInitialViewport=RECT;
 *              ASSET portraitAsset landscapeAsset
 *   360        circularViewEnabled swipeEnabled tapEnabled framesPerSecond autoStart autoStartDelay
 *              loopCount autoPlayStopAtLast reverseImageOrder; ASSETS portraitAssets landscapeAssets
 *   scrollable frame  showScrollIndicators allowVerticalScroll allowHorizontalScroll
 *              portraitScrollableBounds=RECT landscapeScrollableBounds=RECT;
 *              [children] OVERLAY* [/children]; BINDING*
 *   container  defaultState layoutPolicy="none|snap" showScrollIndicators hiddenUntilTriggered
 *              circularViewEnabled stateTransitionDuration(500 ms); [children] OVERLAY* [/children]
 *              [overlayStates] [state id children=LIST of child ids/]+ [/overlayStates]
 *              [overlayEvents] [overlayEvent type="verticalSwipe|horizontalSwipe"
 *                  handler="scroll|changeState" reverseDirection/]* [/overlayEvents]; BINDING*
 *   slideshow  crossFadeImages crossFadeImageDelay(0.5 s) defaultSelected autoStart autoStartDelay(s)
 *              reverseImageOrder tapEnabled swipeEnabled loopCount(-1) swipeStop
 *              autoTransitionDuration(2 s) autoPlayStopAtLast; ASSETS portraitAssets landscapeAssets
 *              (each asset with an id); [portraitLayout|landscapeLayout displayBounds=RECT]
 *                  [button bounds=RECT defaultId selectedId stopEnabled targetId/]* [/...]
 *   panorama   upLimit downLimit leftLimit rightLimit rotX rotY initialFieldOfView minFieldOfView
 *              maxFieldOfView useRectilinearFieldOfView; ASSETS portraitAssets landscapeAssets (6 each)
 *   ad         provider slotName keywords=LIST blockingKeywords=LIST; [keyValue key value/]*
 *   application  (no model: skipped)
 *   container and slideshow both become a MultiStateOverlay (see toMultiStateOverlay).
 *   BINDING := [match target attributeToMatch valueToMatch attributeToSet valueToSetIfMatch
 *                valueToSetIfNoMatch/]
 *            | [onEvent type="click|doubleclick|enterview" target] ACTION [/onEvent]
 *   ACTION  := [group type="sequence|parallel" loopCount(1)] ACTION+ [/group]
 *            | [start stopAtEnd/] | [stop/] | [pause/] | [reset/] | [sleep timeInMs/]
 *            | [changeState state/] | [nextState isForwardDirection(true) stopAtEnd/]
 *            | [playSlideshow stopAtEnd delayInMs reverseDirection toggle stateTransitionDurationInMs/]
 *            | [setProperty propertyName propertyValue/] | [openLink uri requestConfirmation openInApp/]
 *            each with target (an overlay id; none = the binding's own overlay) and loopCount(1).
 * </pre>
 * ([ and ] stand for angle brackets.) Malformed input gives a FolioReaderException.
 */
@Singleton
public class FolioXmlReader extends BaseXmlParser {

    /**
     * Builds the Folio from a finished FolioDescriptor; it is the only instance field, and every
     * other piece of parse state lives in locals and Element trees, so one injected instance can
     * serve every read.
     */
    private final FolioFactory _folioFactory;

    @Inject
    public FolioXmlReader(FolioFactory folioFactory) {
        _folioFactory = folioFactory;
    }

    /**
     * Reads the top-level manifest of the folio in folioRoot (a file: Uri) into a new Folio. The
     * folio's root is the folio folder and each article's root its subFolio folder.
     */
    public Folio readTopLevelFolioXml(InputStream inputStream, Uri folioRoot) throws FolioReaderException {
        // readDocument stays outside the try: it already reports XML and I/O errors as
        // FolioReaderException and closes the stream itself, so only value errors raised while
        // walking the tree need wrapping here.
        Element root = readDocument(inputStream);
        FolioDescriptor descriptor;
        try {
            // The Uri's path becomes the folio folder, which later anchors each article's subFolio
            // folder. The catch turns runtime errors from the value helpers (a bad boolean,
            // number, colour, rectangle or date) into the checked FolioReaderException that
            // callers expect.
            descriptor = readTopLevelDescriptor(root, new File(folioRoot.getPath()));
        } catch (RuntimeException e) {
            throw new FolioReaderException(e);
        }
        // The factory is reached only once the descriptor is complete; a folio with no article has
        // already thrown.
        return _folioFactory.createFolio(descriptor);
    }

    /**
     * Reads an article manifest; asset sources resolve against articleRoot. With right binding a
     * horizontal article's tiles are listed last page first.
     */
    public ArticleDescriptor readArticleFolioXml(InputStream inputStream, File articleRoot, boolean isRightBinding)
            throws FolioReaderException {
        // The whole document is read and the stream closed before any model object is built, so a
        // syntax error leaves nothing half-made.
        Element root = readDocument(inputStream);
        try {
            // readContentStack must run first: toArticleDescriptor needs the page lists and the
            // overlays sorted by orientation in order to build tiles, and the binding flag decides
            // only whether horizontal tiles are reversed.
            return toArticleDescriptor(readContentStack(root, articleRoot), articleRoot, isRightBinding);
        } catch (RuntimeException e) {
            throw new FolioReaderException(e);
        }
    }

    ///////////////////////////////////////////////////////////////////
    // Document
    ///////////////////////////////////////////////////////////////////

    /**
     * One element of the manifest with its attributes and child elements (text is not used).
     */
    private static final class Element {
        final String name;
        /**
         * Attribute values keep their raw text; trimming and type conversion happen later in the
         * value helpers, and children stay in document order, which fixes article indexes, page
         * order and state order.
         */
        final Map<String, String> attributes = new HashMap<String, String>();
        final List<Element> children = new ArrayList<Element>();

        Element(String name) {
            this.name = name;
        }
    }

    /**
     * Parses the stream fully into memory and returns the root element; the stream is closed on
     * every path, including failures.
     */
    private static Element readDocument(InputStream inputStream) throws FolioReaderException {
        try {
            XmlPullParser parser = createParser(inputStream);
            // Advances to the root's start tag, skipping leading whitespace, so readElement begins
            // on a START_TAG as it requires.
            parser.nextTag();
            return readElement(parser);
        } catch (XmlPullParserException e) {
            throw new FolioReaderException(e);
        } catch (IOException e) {
            throw new FolioReaderException(e);
        } finally {
            // A failed close is only logged, so it never hides the tree already read or the parse
            // error already being thrown.
            try {
                inputStream.close();
            } catch (IOException e) {
                DpsLog.w(DpsLogCategory.FOLIO_PROCESSING, "Could not close folio manifest: %s", e.getMessage());
            }
        }
    }

    /**
     * Reads the element at the current START_TAG through its END_TAG.
     */
    private static Element readElement(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Copies every attribute, then recurses for each nested start tag; text and other events
        // are skipped, since manifests carry their data in attributes.
        Element element = new Element(parser.getName());
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            element.attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
        }
        int event;
        // Each nested readElement consumes its own end tag, so the first END_TAG seen at this
        // level belongs to this element and ends the loop.
        while ((event = parser.next()) != XmlPullParser.END_TAG) {
            if (event == XmlPullParser.START_TAG) {
                element.children.add(readElement(parser));
            } else if (event == XmlPullParser.END_DOCUMENT) {
                // A document cut off inside an element would otherwise loop on END_DOCUMENT
                // without end, so truncation is reported with the name of the open element.
                throw new XmlPullParserException("Unexpected end of folio manifest in <" + element.name + ">");
            }
        }
        return element;
    }

    ///////////////////////////////////////////////////////////////////
    // Top level
    ///////////////////////////////////////////////////////////////////

    private static FolioDescriptor readTopLevelDescriptor(Element root, File folioDir) throws FolioReaderException {
        // Reads the shared root attributes first, then the store and catalog attributes; absent
        // optional attributes stay null instead of taking a default.
        FolioDescriptor d = new FolioDescriptor();
        readFolioElement(root, d);
        // The descriptor's root is the folio folder itself; articles below get their own folders.
        d.root = folioDir;
        d.date = date(root, "date");
        d.coverDate = date(root, "coverDate");
        d.magazineTitle = attr(root, "magazineTitle");
        d.folioNumber = attr(root, "folioNumber");
        d.issueTitle = attr(root, "issueTitle");
        d.description = attr(root, "description");
        d.storeDescription = attr(root, "storeDescription");
        d.productId = attr(root, "productId");
        d.issueId = attr(root, "issueId");
        d.isFree = boolOrNull(root, "isFree");
        d.price = attr(root, "price");
        d.priceCurrencyCode = attr(root, "priceCurrencyCode");
        d.priceAmountMicros = attr(root, "priceAmountMicros");
        d.subpath = attr(root, "subpath");
        d.filter = attr(root, "filter");
        d.serverVersion = intOrNull(root, "serverVersion");
        d.hasSections = boolOrNull(root, "hasSections");
        // distributionState keeps the descriptor's own default unless the attribute is present.
        if (attr(root, "distributionState") != null) {
            d.distributionState = DistributionState.fromString(attr(root, "distributionState"));
        }

        for (Element e : root.children) {
            if (e.name.equals("preview")) {
                // When the orientation parses to LANDSCAPE_ONLY the version goes to the landscape
                // field; any other value, portrait included, fills the portrait field, and a later
                // preview for the same orientation overwrites an earlier one. A preview without
                // orientation throws.
                if (SupportedOrientations.fromString(required(e, "orientation")) == SupportedOrientations.LANDSCAPE_ONLY) {
                    d.landscapePreviewVersion = intOrNull(e, "version");
                } else {
                    d.portraitPreviewVersion = intOrNull(e, "version");
                }
            } else if (e.name.equals("section")) {
                SectionDescriptor section = new SectionDescriptor();
                section.name = required(e, "name");
                section.serverVersion = intOrNull(e, "serverVersion");
                d.sectionDescriptors.add(section);
            } else if (e.name.equals("article")) {
                ArticleDescriptor article = new ArticleDescriptor();
                article.id = required(e, "id");
                // The index is taken before the add, so articles are numbered 0, 1, 2… in document
                // order; sections, previews and unknown elements in between do not shift the
                // count.
                article.index = d.articleDescriptors.size();
                // With no subFolio the article folder is named after the id: id "a1" in folio
                // folder F resolves to F/a1.
                article.root = new File(folioDir, attr(e, "subFolio", article.id));
                article.serverId = attr(e, "serverId");
                article.serverVersion = intOrNull(e, "serverVersion");
                article.section = attr(e, "section");
                article.title = attr(e, "title");
                article.kicker = attr(e, "kicker");
                article.description = attr(e, "description");
                article.author = attr(e, "author");
                d.articleDescriptors.add(article);
            }
        }
        // Checked only after every child is read, so a manifest with sections but no article
        // elements still fails here.
        if (d.articleDescriptors.isEmpty()) {
            throw new FolioReaderException("Folio " + d.id + " has no article");
        }
        return d;
    }

    /**
     * The attributes shared by the root element of both manifests.
     */
    private static void readFolioElement(Element root, FolioDescriptor d) throws FolioReaderException {
        // Shared by both manifests; the root must be named folio, and id, orientation and
        // targetDimensions are required on it.
        if (!root.name.equals("folio")) {
            throw new FolioReaderException("Folio manifest root is <" + root.name + ">, not <folio>");
        }
        d.id = required(root, "id");
        d.orientation = SupportedOrientations.fromString(required(root, "orientation"));
        d.targetDimensions = TargetDimension.fromString(required(root, "targetDimensions"));
        // formatVersion stays null when absent, whereas targetViewerVersion falls back to the
        // default constant.
        d.formatVersion = attr(root, "formatVersion") == null ? null : Version.fromString(attr(root, "formatVersion"));
        d.targetViewerVersion = attr(root, "targetViewerVersion") == null
                ? FolioXmlParserConstants.DEFAULT_TARGET_VIEWER_VERSION : Version.fromString(attr(root, "targetViewerVersion"));
        d.isRightBinding = bool(root, "isRightBinding", false);
        d.lastUpdated = date(root, "lastUpdated");
    }

    ///////////////////////////////////////////////////////////////////
    // Article
    ///////////////////////////////////////////////////////////////////

    private ContentStack readContentStack(Element root, File articleRoot) throws FolioReaderException {
        // The ContentStack takes the folio root attributes first, so the article inherits id,
        // orientation, target dimensions, versions, binding and lastUpdated before the
        // contentStack element adds its own.
        ContentStack cs = new ContentStack();
        readFolioElement(root, cs);
        // Only the first contentStack child is used; any later one is ignored.
        Element e = child(root, "contentStack");
        if (e == null) {
            throw new FolioReaderException("Article " + cs.id + " has no <contentStack>");
        }
        // layout and smoothScrolling keep the ContentStack defaults unless present.
        if (attr(e, "layout") != null) {
            cs.layout = LayoutType.fromString(attr(e, "layout"));
        }
        if (attr(e, "smoothScrolling") != null) {
            cs.smoothScrolling = SupportedOrientations.fromString(attr(e, "smoothScrolling"));
        }
        // Each optional flag passes the current field as its default, so an absent attribute
        // leaves the ContentStack's initial value untouched.
        cs.enableZooming = bool(e, "enableZooming", cs.enableZooming);
        cs.alwaysDisplayOverlays = bool(e, "alwaysDisplayOverlays", cs.alwaysDisplayOverlays);
        // The table-of-contents image resolves like any asset source: a relative path becomes a
        // file under the article folder.
        cs.toc = attr(e, "toc") == null ? null : source(articleRoot, attr(e, "toc"));
        cs.title = attr(e, "title", cs.title);
        cs.description = attr(e, "description", cs.description);
        cs.author = attr(e, "author", cs.author);
        cs.kicker = attr(e, "kicker", cs.kicker);
        cs.section = attr(e, "section", cs.section);
        cs.subFolio = attr(e, "subFolio");
        cs.contentId = attr(e, "contentId");
        // lastUpdated was already read from the folio root; the contentStack value replaces it
        // only when present, so an absent one keeps the root's date.
        if (attr(e, "lastUpdated") != null) {
            cs.lastUpdated = date(e, "lastUpdated");
        }
        // Lists are appended to the existing collections, and empty items such as those in "a,,b"
        // are dropped.
        cs.tags.addAll(list(e, "tags"));
        cs.intents.addAll(list(e, "intents"));
        cs.isAdvertisement = bool(e, "isAdvertisement", cs.isAdvertisement);
        cs.hideFromToc = bool(e, "hideFromToc", cs.hideFromToc);
        cs.isTrustedContent = bool(e, "isTrustedContent", cs.isTrustedContent);
        cs.hasPhoto = bool(e, "hasPhoto", cs.hasPhoto);
        cs.hasVideo = bool(e, "hasVideo", cs.hasVideo);
        cs.hasAudio = bool(e, "hasAudio", cs.hasAudio);
        cs.hasSlideshow = bool(e, "hasSlideshow", cs.hasSlideshow);

        // Children are dispatched by name and anything else is skipped; a repeated portraitAssets
        // or landscapeAssets replaces the earlier list.
        for (Element c : e.children) {
            if (c.name.equals("portraitAssets")) {
                cs.portraitAssets = readPages(c, articleRoot);
            } else if (c.name.equals("landscapeAssets")) {
                cs.landscapeAssets = readPages(c, articleRoot);
            } else if (c.name.equals("overlays")) {
                // A new overlays element starts both lists afresh, so only the last overlays
                // element counts.
                cs.portraitOverlays = new ArrayList<Overlay>();
                cs.landscapeOverlays = new ArrayList<Overlay>();
                for (Element o : c.children) {
                    // One element can yield several overlays (a slideshow also yields its buttons)
                    // or none. An overlay with both bounds is the same object in both lists; one
                    // with neither bounds is dropped.
                    for (Overlay overlay : readOverlay(o, articleRoot)) {
                        if (overlay.portraitBounds != null) {
                            cs.portraitOverlays.add(overlay);
                        }
                        if (overlay.landscapeBounds != null) {
                            cs.landscapeOverlays.add(overlay);
                        }
                    }
                }
            } else if (c.name.equals("otherMetadata")) {
                // A value-less entry maps to the empty string; a repeated key replaces the earlier
                // value.
                cs.otherMetadata.put(required(c, "key"), attr(c, "value", ""));
            }
        }
        return cs;
    }

    /**
     * Every child of the list counts as one page whatever its name, in document order.
     */
    private static List<ContentStackAsset> readPages(Element list, File articleRoot) throws FolioReaderException {
        List<ContentStackAsset> pages = new ArrayList<ContentStackAsset>();
        for (Element e : list.children) {
            ContentStackAsset page = new ContentStackAsset();
            // Thumbnail and scrubber are optional and stay null when missing.
            page.content = readRendition(child(e, "content"), articleRoot);
            page.thumbnail = readRendition(child(e, "thumbnail"), articleRoot);
            page.scrubber = readRendition(child(e, "scrubber"), articleRoot);
            // A page must have content, since tiles are built from it; the check runs after all
            // three renditions are read, so a bad thumbnail source is reported first.
            if (page.content == null) {
                throw new FolioReaderException("Page without <content>");
            }
            pages.add(page);
        }
        return pages;
    }

    /**
     * Returns null for a missing element, which lets callers pass child(...) results straight in.
     */
    private static AssetRendition readRendition(Element e, File articleRoot) throws FolioReaderException {
        if (e == null) {
            return null;
        }
        AssetRendition rendition = new AssetRendition();
        // With no type attribute the rendition is raster.
        rendition.type = AssetType.fromString(attr(e, "type", AssetType.RASTER.toString()));
        rendition.source = source(articleRoot, required(e, "source"));
        // size stays null when neither width nor height is given; buildTiles then uses the page
        // size for the orientation.
        rendition.size = size(e);
        rendition.includesOverlays = bool(e, "includesOverlays", false);
        rendition.paginated = bool(e, "paginated", false);
        return rendition;
    }

    /**
     * Copies the ContentStack into an ArticleDescriptor and builds one tile list per orientation.
     */
    private static ArticleDescriptor toArticleDescriptor(ContentStack cs, File articleRoot, boolean isRightBinding) {
        ArticleDescriptor a = new ArticleDescriptor();
        a.id = cs.id;
        a.root = articleRoot;
        a.orientations = cs.orientation;
        a.targetDimensions = cs.targetDimensions;
        a.formatVersion = cs.formatVersion;
        a.targetViewerVersion = cs.targetViewerVersion;
        // A single layout attribute drives both orientations.
        a.portraitLayoutPolicy = cs.layout;
        a.landscapeLayoutPolicy = cs.layout;
        // smoothScrolling is one orientation setting split into two flags: BOTH turns both on,
        // PORTRAIT_ONLY or LANDSCAPE_ONLY only its own, and any other value neither.
        a.isPortraitSmoothscrolling = cs.smoothScrolling == SupportedOrientations.BOTH
                || cs.smoothScrolling == SupportedOrientations.PORTRAIT_ONLY;
        a.isLandscapeSmoothscrolling = cs.smoothScrolling == SupportedOrientations.BOTH
                || cs.smoothScrolling == SupportedOrientations.LANDSCAPE_ONLY;
        // Right binding reverses only horizontal layouts; a vertical stack keeps its order.
        boolean reverse = isRightBinding && cs.layout == LayoutType.HORIZONTAL;
        TargetDimension td = cs.targetDimensions;
        // The portrait default page is narrow by wide and the landscape one wide by narrow: with a
        // narrow side of 768 and a wide side of 1024, portrait pages default to 768x1024 and
        // landscape pages to 1024x768.
        a.portraitTiles = buildTiles(cs.portraitAssets, cs.portraitOverlays, true, cs.layout, reverse,
                new Dimension(td.narrowDimension, td.wideDimension));
        a.landscapeTiles = buildTiles(cs.landscapeAssets, cs.landscapeOverlays, false, cs.layout, reverse,
                new Dimension(td.wideDimension, td.narrowDimension));
        // An orientation without an assets list has null tiles and a null page count, while an
        // empty list gives zero.
        a.portraitPages = a.portraitTiles == null ? null : a.portraitTiles.size();
        a.landscapePages = a.landscapeTiles == null ? null : a.landscapeTiles.size();
        // The toc Uri is stored as its string form.
        a.tocThumbnail = cs.toc == null ? null : cs.toc.toString();
        a.title = cs.title;
        a.description = cs.description;
        a.author = cs.author;
        a.kicker = cs.kicker;
        a.section = cs.section;
        a.lastUpdated = cs.lastUpdated;
        a.tags = cs.tags;
        a.intents = cs.intents;
        a.otherMetadata = cs.otherMetadata;
        a.hasPhoto = cs.hasPhoto;
        a.hasVideo = cs.hasVideo;
        a.hasAudio = cs.hasAudio;
        a.hasSlideshow = cs.hasSlideshow;
        a.isAdvertisement = cs.isAdvertisement;
        a.hideFromToc = cs.hideFromToc;
        a.isTrustedContent = cs.isTrustedContent;
        a.alwaysDisplayOverlays = cs.alwaysDisplayOverlays;
        a.enableZooming = cs.enableZooming;
        return a;
    }

    /**
     * Makes one tile per page, stacked along the layout axis, and gives each overlay to the tile
     * holding its top-left corner. In reversed order the overlays move with their tile.
     */
    private static List<Tile> buildTiles(List<ContentStackAsset> pages, List<Overlay> overlays, boolean portrait,
                                         LayoutType layout, boolean reverse, Dimension pageSize) {
        // A missing page list gives null, not an empty list, so callers can tell an unsupported
        // orientation from an empty one.
        if (pages == null) {
            return null;
        }
        boolean horizontal = layout == LayoutType.HORIZONTAL;
        int count = pages.size();
        Asset[] contents = new Asset[count];
        Rect[] readingBounds = new Rect[count];
        // Counts pages already taken from each paginated PDF source in this orientation only; the
        // two orientations keep separate counts.
        Map<Uri, Integer> pdfPages = new HashMap<Uri, Integer>();
        int offset = 0;
        for (int i = 0; i < count; i++) {
            AssetRendition content = pages.get(i).content;
            // A content without size takes the orientation's page size.
            Dimension size = content.size != null ? content.size : pageSize;
            int pageIndex = 1;
            // The n-th paginated page naming a PDF shows its page n: three paginated pages naming
            // the same file get pages 1, 2 and 3. A non-paginated pdf page, and any raster or html
            // page, get page 1.
            if (content.type == AssetType.PDF && content.paginated) {
                pageIndex = pdfPages.containsKey(content.source) ? pdfPages.get(content.source) + 1 : 1;
                pdfPages.put(content.source, pageIndex);
            }
            contents[i] = toAsset(content.type, content.source, size, pageIndex);
            // Reading bounds stack pages end to end along the layout axis: horizontal pages 1024
            // px wide span 0–1024, 1024–2048 and 2048–3072; vertically the tops advance by each
            // height.
            readingBounds[i] = horizontal ? new Rect(offset, 0, offset + size.width, size.height)
                    : new Rect(0, offset, size.width, offset + size.height);
            offset += horizontal ? size.width : size.height;
        }

        // Maps a reading index back to its tile, so overlays, which are placed in reading
        // coordinates, can reach the tile even when the visible order is reversed.
        Tile[] tilesInReadingOrder = new Tile[count];
        List<Tile> tiles = new ArrayList<Tile>();
        offset = 0;
        for (int position = 0; position < count; position++) {
            // position is the tile's place on screen and i the page in reading order; reversed,
            // position 0 shows the last page.
            int i = reverse ? count - 1 - position : position;
            ContentStackAsset page = pages.get(i);
            Rect bounds = new Rect(readingBounds[i]);
            // Only horizontal layouts reverse, so a reversed tile is moved along x alone: with
            // three 1024 px pages the last page moves to 0–1024 and the first to 2048–3072.
            if (reverse) {
                bounds.offsetTo(offset, 0);
                offset += bounds.width();
            }
            // The scrubber falls back to the thumbnail; both default their size to the page size.
            AssetRendition scrubber = page.scrubber != null ? page.scrubber : page.thumbnail;
            Tile tile = new Tile(position, contents[i], bounds, rendition(page.thumbnail, pageSize),
                    rendition(scrubber, pageSize));
            tilesInReadingOrder[i] = tile;
            tiles.add(tile);
        }

        // Overlays are placed only when there is at least one tile; with no pages they stay
        // unassigned.
        if (overlays != null && count > 0) {
            for (Overlay overlay : overlays) {
                Rect bounds = portrait ? overlay.portraitBounds : overlay.landscapeBounds;
                // The overlay is placed by the start of its bounds along the layout axis, that is
                // its top-left corner in article coordinates.
                int start = horizontal ? bounds.left : bounds.top;
                int i = 0;
                // Advances while the next page starts at or before the overlay's start: for pages
                // starting at 0, 1024 and 2048, an overlay at x=1500 stops on page 1, one at
                // x=2048 goes to page 2, and one past the end or before 0 goes to the last or the
                // first page.
                while (i + 1 < count && (horizontal ? readingBounds[i + 1].left : readingBounds[i + 1].top) <= start) {
                    i++;
                }
                Tile tile = tilesInReadingOrder[i];
                // Moves the overlay by the distance its page moved. The overlay's own Rect is
                // changed in place: with three 1024 px pages reversed, an overlay at x=100 on the
                // first page (now at 2048) ends at x=2148.
                if (reverse) {
                    bounds.offset(tile.bounds.left - readingBounds[i].left, 0);
                }
                tile.overlays.add(overlay);
            }
        }
        return tiles;
    }

    /**
     * Thumbnails and scrubbers always show the first page of a PDF, and their size defaults to the
     * page size.
     */
    private static Asset rendition(AssetRendition rendition, Dimension pageSize) {
        return rendition == null ? null
                : toAsset(rendition.type, rendition.source, rendition.size != null ? rendition.size : pageSize, 1);
    }

    /**
     * PDF and HTML get their own asset classes; every other type becomes a raster asset.
     */
    private static Asset toAsset(AssetType type, Uri uri, Dimension size, int pageIndex) {
        switch (type) {
            case PDF:
                return new PdfAsset(uri, pageIndex, size);
            case HTML:
                return new HtmlAsset(uri, size);
            default:
                return new RasterAsset(uri, size);
        }
    }

    ///////////////////////////////////////////////////////////////////
    // Overlays
    ///////////////////////////////////////////////////////////////////

    /**
     * Reads one overlay element. Most give one overlay; a slideshow also gives its layout buttons
     * and an application overlay (no model) gives none.
     */
    private List<Overlay> readOverlay(Element e, File root) throws FolioReaderException {
        // id and type are required on every overlay, nested ones included, since children are read
        // through here too.
        String id = required(e, "id");
        OverlayType type = OverlayType.fromString(required(e, "type"));
        Overlay overlay;
        switch (type) {
            case IMAGE:
                overlay = readImageOverlay(e, id, root);
                break;
            case BUTTON:
                overlay = readButtonOverlay(e, id, root);
                break;
            case HYPERLINK:
                overlay = readHyperlinkOverlay(e, id, root);
                break;
            case AUDIO:
                overlay = readAudioOverlay(e, id, root);
                break;
            case VIDEO:
                overlay = readVideoOverlay(e, id, root);
                break;
            case WEBVIEW:
                overlay = readWebviewOverlay(e, id, root);
                break;
            case IMAGE_PAN:
                overlay = readImagePanOverlay(e, id, root);
                break;
            case IMAGE_SEQUENCE:
                overlay = readImageSequenceOverlay(e, id, root);
                break;
            case SCROLLABLE_FRAME:
                overlay = readScrollableFrameOverlay(e, id, root);
                break;
            case PANORAMA:
                overlay = readPanoramaOverlay(e, id, root);
                break;
            case AD:
                overlay = readAdOverlay(e, id);
                break;
            case CONTAINER:
                // The container's bounds must be read before conversion, because the
                // MultiStateOverlay copies them; skipping readCommon here would leave it without
                // bounds.
                ContainerOverlay container = readContainerOverlay(e, id, root);
                readCommon(e, container);
                return Collections.<Overlay>singletonList(toMultiStateOverlay(container));
            case SLIDESHOW:
                SlideshowOverlay slideshow = readSlideshowOverlay(e, id, root);
                readCommon(e, slideshow);
                return toMultiStateOverlay(slideshow);
            // Types with no reader are logged and contribute no overlay rather than failing the
            // article.
            default:
                DpsLog.w(DpsLogCategory.FOLIO_PROCESSING, "Overlay %s of type %s has no model; skipped", id, type);
                return Collections.emptyList();
        }
        // Common attributes are read after the type-specific ones; either order works for these
        // types, since none of their readers uses bounds.
        readCommon(e, overlay);
        return Collections.singletonList(overlay);
    }

    /**
     * Missing bounds stay null, and a null bound later keeps the overlay out of that orientation's
     * list.
     */
    private static void readCommon(Element e, Overlay overlay) {
        overlay.portraitBounds = rect(e, "portraitBounds");
        overlay.landscapeBounds = rect(e, "landscapeBounds");
        overlay.contentDescriptionForAutomation = attr(e, "contentDescriptionForAutomation");
    }

    /**
     * Each asset is optional and stays null when its child element is missing.
     */
    private static ImageOverlay readImageOverlay(Element e, String id, File root) throws FolioReaderException {
        ImageOverlay o = new ImageOverlay(id);
        o.portraitAsset = asset(e, "portraitAsset", root);
        o.landscapeAsset = asset(e, "landscapeAsset", root);
        o.portraitPdfThumbnail = asset(e, "portraitPdfThumbnail", root);
        o.landscapePdfThumbnail = asset(e, "landscapePdfThumbnail", root);
        // Colours use the overlay's own defaults when absent and parse with Color.parseColor,
        // which also fills a #RRGGBB colour as fully opaque.
        o.backgroundColor = color(e, "backgroundColor", o.backgroundColor);
        o.pdfBackgroundColor = color(e, "pdfBackgroundColor", o.pdfBackgroundColor);
        if (attr(e, "scalingBehavior") != null) {
            o.scalingBehavior = ScalingBehavior.fromString(attr(e, "scalingBehavior"));
        }
        if (attr(e, "horizontalJustification") != null) {
            o.horizontalJustification = HorizontalJustification.fromString(attr(e, "horizontalJustification"));
        }
        if (attr(e, "verticalJustification") != null) {
            o.verticalJustification = VerticalJustification.fromString(attr(e, "verticalJustification"));
        }
        return o;
    }

    /**
     * stateTransitionDuration keeps the ButtonOverlay default when absent.
     */
    private static ButtonOverlay readButtonOverlay(Element e, String id, File root) throws FolioReaderException {
        ButtonOverlay o = new ButtonOverlay(id);
        o.stateTransitionDuration = integer(e, "stateTransitionDuration", o.stateTransitionDuration);
        o.portraitNormalAsset = asset(e, "portraitNormalAsset", root);
        o.landscapeNormalAsset = asset(e, "landscapeNormalAsset", root);
        o.portraitDownAsset = asset(e, "portraitDownAsset", root);
        o.landscapeDownAsset = asset(e, "landscapeDownAsset", root);
        o.landscapeSelectedAsset = asset(e, "landscapeSelectedAsset", root);
        o.portraitDisabledAsset = asset(e, "portraitDisabledAsset", root);
        o.landscapeDisabledAsset = asset(e, "landscapeDisabledAsset", root);
        // Bindings are read from the overlay's own child elements; the asset children are ignored
        // there.
        readBindings(e, o);
        return o;
    }

    /**
     * The link uri is parsed as written, not resolved against the article folder, so relative
     * targets stay relative; only the up and down state images resolve to files.
     */
    private static HyperlinkOverlay readHyperlinkOverlay(Element e, String id, File root) {
        HyperlinkOverlay o = new HyperlinkOverlay(id);
        o.uri = attr(e, "uri") == null ? null : Uri.parse(attr(e, "uri"));
        o.uriDescription = attr(e, "uriDescription");
        o.upStateAssetUri = attr(e, "upStateAssetUri") == null ? null : source(root, attr(e, "upStateAssetUri"));
        o.downStateAssetUri = attr(e, "downStateAssetUri") == null ? null : source(root, attr(e, "downStateAssetUri"));
        o.requestNavigationConfirmation = bool(e, "requestNavigationConfirmation", o.requestNavigationConfirmation);
        o.openInApplication = bool(e, "openInApplication", o.openInApplication);
        return o;
    }

    /**
     * uri is required and resolved as a source; a relative path becomes a file under the article
     * folder.
     */
    private static AudioOverlay readAudioOverlay(Element e, String id, File root) throws FolioReaderException {
        AudioOverlay o = new AudioOverlay(id);
        o.uri = source(root, required(e, "uri"));
        o.autoStart = bool(e, "autoStart", o.autoStart);
        o.autoStartDelay = integer(e, "autoStartDelay", o.autoStartDelay);
        o.continuePlayingInBackground = bool(e, "continuePlayingInBackground", o.continuePlayingInBackground);
        o.portraitPlayAssets = assets(e, "portraitPlayAssets", root);
        o.landscapePlayAssets = assets(e, "landscapePlayAssets", root);
        o.portraitPauseAssets = assets(e, "portraitPauseAssets", root);
        o.landscapePauseAssets = assets(e, "landscapePauseAssets", root);
        return o;
    }

    /**
     * As for audio, the media uri is required and resolved against the article folder.
     */
    private static VideoOverlay readVideoOverlay(Element e, String id, File root) throws FolioReaderException {
        VideoOverlay o = new VideoOverlay(id);
        o.uri = source(root, required(e, "uri"));
        o.playInContext = bool(e, "playInContext", o.playInContext);
        o.showControlsByDefault = bool(e, "showControlsByDefault", o.showControlsByDefault);
        o.autoStart = bool(e, "autoStart", o.autoStart);
        o.autoStartDelay = integer(e, "autoStartDelay", o.autoStartDelay);
        o.hideWhenFinishedPlaying = bool(e, "hideWhenFinishedPlaying", o.hideWhenFinishedPlaying);
        o.allowPause = bool(e, "allowPause", o.allowPause);
        return o;
    }

    /**
     * The page uri is required; a relative path resolves to a file: Uri under the article folder.
     */
    private static WebviewOverlay readWebviewOverlay(Element e, String id, File root) throws FolioReaderException {
        WebviewOverlay o = new WebviewOverlay(id);
        o.uri = source(root, required(e, "uri"));
        o.hasSoftBottom = bool(e, "hasSoftBottom", o.hasSoftBottom);
        o.autoStart = bool(e, "autoStart", o.autoStart);
        o.autoStartDelay = integer(e, "autoStartDelay", o.autoStartDelay);
        o.useTransparentBackground = bool(e, "useTransparentBackground", o.useTransparentBackground);
        o.userInteractionEnabled = bool(e, "userInteractionEnabled", o.userInteractionEnabled);
        o.scaleContentToFit = bool(e, "scaleContentToFit", o.scaleContentToFit);
        o.isTrustedContent = bool(e, "isTrustedContent", o.isTrustedContent);
        return o;
    }

    /**
     * Both assets and both viewports are optional and stay null when missing.
     */
    private static ImagePanOverlay readImagePanOverlay(Element e, String id, File root) throws FolioReaderException {
        ImagePanOverlay o = new ImagePanOverlay(id);
        o.portraitAsset = asset(e, "portraitAsset", root);
        o.landscapeAsset = asset(e, "landscapeAsset", root);
        if (attr(e, "anchorPoint") != null) {
            // The anchor needs exactly two comma-separated numbers, such as "0.5,0.5"; any other
            // count throws.
            float[] xy = floats(attr(e, "anchorPoint"), 2);
            o.anchorPoint = new PointF(xy[0], xy[1]);
        }
        o.portraitInitialViewport = rect(e, "portraitInitialViewport");
        o.landscapeInitialViewport = rect(e, "landscapeInitialViewport");
        return o;
    }

    /**
     * Asset lists stay null when their element is missing and keep document order.
     */
    private static ImageSequenceOverlay readImageSequenceOverlay(Element e, String id, File root) throws FolioReaderException {
        ImageSequenceOverlay o = new ImageSequenceOverlay(id);
        o.portraitAssets = assets(e, "portraitAssets", root);
        o.landscapeAssets = assets(e, "landscapeAssets", root);
        o.circularViewEnabled = bool(e, "circularViewEnabled", o.circularViewEnabled);
        o.swipeEnabled = bool(e, "swipeEnabled", o.swipeEnabled);
        o.tapEnabled = bool(e, "tapEnabled", o.tapEnabled);
        // framesPerSecond is a float and may be fractional.
        o.framesPerSecond = number(e, "framesPerSecond", o.framesPerSecond);
        o.autoStart = bool(e, "autoStart", o.autoStart);
        o.autoStartDelay = integer(e, "autoStartDelay", o.autoStartDelay);
        o.loopCount = integer(e, "loopCount", o.loopCount);
        o.autoPlayStopAtLast = bool(e, "autoPlayStopAtLast", o.autoPlayStopAtLast);
        o.reverseImageOrder = bool(e, "reverseImageOrder", o.reverseImageOrder);
        return o;
    }

    /**
     * Its children are read through readOverlay, so a frame can nest any overlay type, other
     * frames included.
     */
    private ScrollableFrameOverlay readScrollableFrameOverlay(Element e, String id, File root) throws FolioReaderException {
        ScrollableFrameOverlay o = new ScrollableFrameOverlay(id);
        o.showScrollIndicators = bool(e, "showScrollIndicators", o.showScrollIndicators);
        o.allowVerticalScroll = bool(e, "allowVerticalScroll", o.allowVerticalScroll);
        o.allowHorizontalScroll = bool(e, "allowHorizontalScroll", o.allowHorizontalScroll);
        o.portraitScrollableBounds = rect(e, "portraitScrollableBounds");
        o.landscapeScrollableBounds = rect(e, "landscapeScrollableBounds");
        // Children go straight into the frame's own lists, each by the orientations it has bounds
        // for.
        readChildren(e, root, o.portraitChildren, o.landscapeChildren);
        readBindings(e, o);
        return o;
    }

    /**
     * The view limits and field-of-view values are floats and keep the PanoramaOverlay defaults
     * when absent.
     */
    private static PanoramaOverlay readPanoramaOverlay(Element e, String id, File root) throws FolioReaderException {
        PanoramaOverlay o = new PanoramaOverlay(id);
        o.upLimit = number(e, "upLimit", o.upLimit);
        o.downLimit = number(e, "downLimit", o.downLimit);
        o.leftLimit = number(e, "leftLimit", o.leftLimit);
        o.rightLimit = number(e, "rightLimit", o.rightLimit);
        o.rotX = number(e, "rotX", o.rotX);
        o.rotY = number(e, "rotY", o.rotY);
        o.initialFieldOfView = number(e, "initialFieldOfView", o.initialFieldOfView);
        o.minFieldOfView = number(e, "minFieldOfView", o.minFieldOfView);
        o.maxFieldOfView = number(e, "maxFieldOfView", o.maxFieldOfView);
        o.useRectilinearFieldOfView = bool(e, "useRectilinearFieldOfView", o.useRectilinearFieldOfView);
        List<Asset> portrait = assets(e, "portraitAssets", root);
        List<Asset> landscape = assets(e, "landscapeAssets", root);
        // Copies the listed assets into the fixed-size arrays by position: missing entries stay
        // null and extra ones are ignored. The portrait array's length bounds the loop for both
        // orientations.
        for (int i = 0; i < o.portraitAssets.length; i++) {
            o.portraitAssets[i] = portrait != null && i < portrait.size() ? portrait.get(i) : null;
            o.landscapeAssets[i] = landscape != null && i < landscape.size() ? landscape.get(i) : null;
        }
        return o;
    }

    /**
     * provider and slotName keep the AdOverlay defaults when absent.
     */
    private static AdOverlay readAdOverlay(Element e, String id) throws FolioReaderException {
        AdOverlay o = new AdOverlay(id);
        o.provider = attr(e, "provider", o.provider);
        o.slotName = attr(e, "slotName", o.slotName);
        o.keywords.addAll(list(e, "keywords"));
        o.blockingKeywords.addAll(list(e, "blockingKeywords"));
        for (Element c : e.children) {
            if (c.name.equals("keyValue")) {
                // Each keyValue child needs a key; a missing value becomes the empty string and a
                // repeated key replaces the earlier value.
                o.keyValues.put(required(c, "key"), attr(c, "value", ""));
            }
        }
        return o;
    }

    /**
     * Reads the container's raw form; toMultiStateOverlay later turns it into the model.
     */
    private ContainerOverlay readContainerOverlay(Element e, String id, File root) throws FolioReaderException {
        ContainerOverlay o = new ContainerOverlay(id);
        o.defaultState = attr(e, "defaultState");
        if (attr(e, "layoutPolicy") != null) {
            o.layoutPolicy = ContainerOverlay.LayoutPolicy.fromString(attr(e, "layoutPolicy"));
        }
        o.showScrollIndicators = bool(e, "showScrollIndicators", o.showScrollIndicators);
        o.hiddenUntilTriggered = bool(e, "hiddenUntilTriggered", o.hiddenUntilTriggered);
        o.circularViewEnabled = bool(e, "circularViewEnabled", o.circularViewEnabled);
        o.stateTransitionDuration = integer(e, "stateTransitionDuration", o.stateTransitionDuration);
        readChildren(e, root, o.portraitChildren, o.landscapeChildren);
        Element states = child(e, "overlayStates");
        if (states != null) {
            for (Element s : states.children) {
                // Each state maps its id to the child ids it shows, deduplicated and in listed
                // order; a state id given twice replaces the earlier entry.
                o.overlayStates.put(required(s, "id"), new LinkedHashSet<String>(list(s, "children")));
            }
        }
        Element events = child(e, "overlayEvents");
        if (events != null) {
            for (Element ev : events.children) {
                OverlayEvent event = new OverlayEvent();
                // Both type and handler are required on each event; reverseDirection defaults to
                // false.
                event.type = OverlayEvent.Type.fromString(required(ev, "type"));
                event.handler = OverlayEvent.Handler.fromString(required(ev, "handler"));
                event.reverseDirection = bool(ev, "reverseDirection", false);
                o.overlayEvents.add(event);
            }
        }
        readBindings(e, o);
        return o;
    }

    /**
     * Reads the slideshow's raw form; toMultiStateOverlay turns it into a MultiStateOverlay and
     * buttons.
     */
    private static SlideshowOverlay readSlideshowOverlay(Element e, String id, File root) throws FolioReaderException {
        SlideshowOverlay o = new SlideshowOverlay(id);
        o.crossFadeImages = bool(e, "crossFadeImages", o.crossFadeImages);
        // crossFadeImageDelay, autoStartDelay and autoTransitionDuration are seconds read as
        // floats and are turned into milliseconds later.
        o.crossFadeImageDelay = number(e, "crossFadeImageDelay", o.crossFadeImageDelay);
        o.defaultSelected = bool(e, "defaultSelected", o.defaultSelected);
        o.autoStart = bool(e, "autoStart", o.autoStart);
        o.autoStartDelay = number(e, "autoStartDelay", o.autoStartDelay);
        o.reverseImageOrder = bool(e, "reverseImageOrder", o.reverseImageOrder);
        o.tapEnabled = bool(e, "tapEnabled", o.tapEnabled);
        o.swipeEnabled = bool(e, "swipeEnabled", o.swipeEnabled);
        o.loopCount = integer(e, "loopCount", o.loopCount);
        o.swipeStop = bool(e, "swipeStop", o.swipeStop);
        o.autoTransitionDuration = number(e, "autoTransitionDuration", o.autoTransitionDuration);
        o.autoPlayStopAtLast = bool(e, "autoPlayStopAtLast", o.autoPlayStopAtLast);
        // Assets are kept by id so layout buttons can name their images; ids absent from the
        // manifest fall back to position.
        o.portraitAssets = assetMap(child(e, "portraitAssets"), root, false);
        o.landscapeAssets = assetMap(child(e, "landscapeAssets"), root, true);
        o.portraitLayout = readSlideshowLayout(child(e, "portraitLayout"));
        o.landscapeLayout = readSlideshowLayout(child(e, "landscapeLayout"));
        return o;
    }

    /**
     * A missing layout element gives null, which elsewhere means the slideshow fills its whole
     * overlay and has no buttons.
     */
    private static SlideshowOverlay.Layout readSlideshowLayout(Element e) {
        if (e == null) {
            return null;
        }
        SlideshowOverlay.Layout layout = new SlideshowOverlay.Layout();
        layout.displayBounds = rect(e, "displayBounds");
        layout.buttons = new ArrayList<SlideshowOverlay.Button>();
        // Every child of the layout counts as a button whatever its name; stopEnabled defaults to
        // false.
        for (Element b : e.children) {
            SlideshowOverlay.Button button = new SlideshowOverlay.Button();
            button.bounds = rect(b, "bounds");
            button.defaultId = attr(b, "defaultId");
            button.selectedId = attr(b, "selectedId");
            button.stopEnabled = bool(b, "stopEnabled", false);
            button.targetId = attr(b, "targetId");
            layout.buttons.add(button);
        }
        return layout;
    }

    /**
     * Reads the [children] of a container or frame into the lists of the orientations they have
     * bounds for.
     */
    private void readChildren(Element e, File root, List<Overlay> portraitChildren, List<Overlay> landscapeChildren)
            throws FolioReaderException {
        // Only the first children element is read; a missing one leaves both lists as they were.
        Element children = child(e, "children");
        if (children != null) {
            for (Element c : children.children) {
                for (Overlay overlay : readOverlay(c, root)) {
                    if (overlay.portraitBounds != null) {
                        portraitChildren.add(overlay);
                    }
                    if (overlay.landscapeBounds != null) {
                        landscapeChildren.add(overlay);
                    }
                }
            }
        }
    }

    /**
     * A container becomes a MultiStateOverlay whose states hold the children their ids list; a
     * changeState swipe event sets the swipe behaviour.
     */
    private static MultiStateOverlay toMultiStateOverlay(ContainerOverlay container) {
        // States follow the iteration order of overlayStates; a child joins each state whose id
        // list names it, so one child can appear in several states.
        MultiStateOverlay mso = newMultiStateOverlay(container);
        mso.hiddenUntilTriggered = container.hiddenUntilTriggered;
        mso.circularViewEnabled = container.circularViewEnabled;
        mso.stateTransitionDuration = container.stateTransitionDuration;
        // The container's own bindings carry over unchanged.
        mso.bindings.addAll(container.bindings);
        // Ids in a state that match no child are ignored, and a child in no state is shown in
        // none.
        for (Map.Entry<String, Set<String>> entry : container.overlayStates.entrySet()) {
            MultiStateOverlay.State state = new MultiStateOverlay.State(entry.getKey(), mso);
            for (Overlay child : container.portraitChildren) {
                if (entry.getValue().contains(child.id)) {
                    state.portraitChildren.add(child);
                }
            }
            for (Overlay child : container.landscapeChildren) {
                if (entry.getValue().contains(child.id)) {
                    state.landscapeChildren.add(child);
                }
            }
            mso.states.put(state.id, state);
        }
        // The default state is the named one if it exists, otherwise the first state.
        setDefaultState(mso, container.defaultState);
        // Only changeState events set swipe behaviour, and a later one overrides an earlier one; a
        // type other than a vertical swipe counts as horizontal, and scroll handlers are not used
        // here.
        for (OverlayEvent event : container.overlayEvents) {
            if (event.handler == OverlayEvent.Handler.CHANGE_STATE) {
                if (event.type == OverlayEvent.Type.VERTICAL_SWIPE) {
                    mso.swipeBehavior = event.reverseDirection ? MultiStateOverlay.SwipeBehavior.VERTICAL_REVERSE
                            : MultiStateOverlay.SwipeBehavior.VERTICAL;
                } else {
                    mso.swipeBehavior = event.reverseDirection ? MultiStateOverlay.SwipeBehavior.HORIZONTAL_REVERSE
                            : MultiStateOverlay.SwipeBehavior.HORIZONTAL;
                }
            }
        }
        return mso;
    }

    /**
     * A slideshow becomes a MultiStateOverlay with one state per image (ids "[slideshow].[asset]"),
     * each image shown in the layout's displayBounds (else the whole overlay). Tap steps to the next
     * state, swipe swipes horizontally, autoStart plays on entering view. Layout buttons become
     * ButtonOverlays next to it (bounds moved into the parent's space; up = defaultId image, down =
     * selectedId image, click changes to targetId, selected while that state shows), and their
     * images are not states.
     */
    private static List<Overlay> toMultiStateOverlay(SlideshowOverlay slideshow) {
        // The MultiStateOverlay goes first in the result and the buttons follow it, so the list
        // starts with the slideshow itself.
        MultiStateOverlay mso = newMultiStateOverlay(slideshow);
        List<Overlay> result = new ArrayList<Overlay>();
        result.add(mso);
        // With cross-fading the delay in seconds becomes milliseconds: 0.5 s gives 500 ms; without
        // cross-fading the change is instant.
        int duration = slideshow.crossFadeImages ? Math.round(slideshow.crossFadeImageDelay * 1000) : 0;
        mso.stateTransitionDuration = duration;
        mso.swipeBehavior = slideshow.swipeEnabled ? MultiStateOverlay.SwipeBehavior.HORIZONTAL
                : MultiStateOverlay.SwipeBehavior.NONE;

        // Buttons are built first because they record which images they use, and those ids must be
        // left out of the states.
        Set<String> buttonImages = new LinkedHashSet<String>();
        addButtons(slideshow, slideshow.portraitLayout, slideshow.portraitAssets, true, buttonImages, result);
        addButtons(slideshow, slideshow.landscapeLayout, slideshow.landscapeAssets, false, buttonImages, result);

        // State ids are the union of both orientations' asset ids, portrait order first and then
        // new landscape ids.
        Set<String> ids = new LinkedHashSet<String>();
        if (slideshow.portraitAssets != null) {
            ids.addAll(slideshow.portraitAssets.keySet());
        }
        if (slideshow.landscapeAssets != null) {
            ids.addAll(slideshow.landscapeAssets.keySet());
        }
        // Images used as button faces are removed so they don't become slides.
        ids.removeAll(buttonImages);
        for (String id : ids) {
            MultiStateOverlay.State state = new MultiStateOverlay.State(id, mso);
            // The image id joins slideshow and asset id: asset "p2" in slideshow "ss" gives
            // "ss.p2".
            ImageOverlay image = new ImageOverlay(slideshow.id + "." + id);
            image.portraitAsset = slideshow.portraitAssets == null ? null : slideshow.portraitAssets.get(id);
            image.landscapeAsset = slideshow.landscapeAssets == null ? null : slideshow.landscapeAssets.get(id);
            // An image enters an orientation only when it has an asset there and the slideshow has
            // bounds there; a state can therefore be empty in one orientation.
            if (image.portraitAsset != null && slideshow.portraitBounds != null) {
                image.portraitBounds = displayBounds(slideshow.portraitLayout, slideshow.portraitBounds);
                state.portraitChildren.add(image);
            }
            if (image.landscapeAsset != null && slideshow.landscapeBounds != null) {
                image.landscapeBounds = displayBounds(slideshow.landscapeLayout, slideshow.landscapeBounds);
                state.landscapeChildren.add(image);
            }
            mso.states.put(id, state);
        }
        // Passing null makes the first state the default.
        setDefaultState(mso, null);

        // A tap advances to the next state, backward when the image order is reversed; swipeStop
        // decides whether it stops at the last image.
        if (slideshow.tapEnabled) {
            NextStateOverlayAction next = new NextStateOverlayAction(!slideshow.reverseImageOrder);
            next.stopAtEnd = slideshow.swipeStop;
            mso.bindings.add(onEvent(OnEventOverlayBinding.Type.CLICK, next));
        }
        // Autoplay starts on entering view, with autoTransitionDuration in seconds as the delay
        // between images: 2 s gives 2000 ms; loopCount carries over as set on the slideshow.
        if (slideshow.autoStart) {
            PlaySlideshowOverlayAction play = new PlaySlideshowOverlayAction();
            play.delayInMs = Math.round(slideshow.autoTransitionDuration * 1000);
            play.reverseDirection = slideshow.reverseImageOrder;
            play.stopAtEnd = slideshow.autoPlayStopAtLast;
            play.stateTransitionDurationInMs = duration;
            play.loopCount = slideshow.loopCount;
            BaseOverlayAction action = play;
            // A positive start delay puts a sleep before playing in a sequence group: 1.5 s gives
            // a 1500 ms sleep and then play.
            if (slideshow.autoStartDelay > 0) {
                SleepOverlayAction sleep = new SleepOverlayAction();
                sleep.timeInMs = Math.round(slideshow.autoStartDelay * 1000);
                OverlayActionGroup group = new OverlayActionGroup(OverlayActionGroup.Type.SEQUENCE);
                group.actions = new ArrayList<BaseOverlayAction>(Arrays.asList(sleep, play));
                action = group;
            }
            mso.bindings.add(onEvent(OnEventOverlayBinding.Type.ENTERVIEW, action));
        }
        return result;
    }

    private static void addButtons(SlideshowOverlay slideshow, SlideshowOverlay.Layout layout, Map<String, Asset> assets,
                                   boolean portrait, Set<String> buttonImages, List<Overlay> result) {
        // Buttons are built only for an orientation that has a layout, a button list and slideshow
        // bounds; otherwise none are added.
        Rect parent = portrait ? slideshow.portraitBounds : slideshow.landscapeBounds;
        if (layout == null || layout.buttons == null || parent == null) {
            return;
        }
        for (int i = 0; i < layout.buttons.size(); i++) {
            SlideshowOverlay.Button b = layout.buttons.get(i);
            // Button ids are the slideshow id plus the button's position in the layout, so "ss"
            // gets "ss.button0", "ss.button1" and so on.
            ButtonOverlay button = new ButtonOverlay(slideshow.id + ".button" + i);
            Rect bounds = new Rect(b.bounds);
            // Layout bounds are relative to the slideshow; adding its top-left moves them into the
            // parent's space: a slideshow at 100,200 and a button at 10,10–60,40 give
            // 110,210–160,240.
            bounds.offset(parent.left, parent.top);
            Asset up = assets == null ? null : assets.get(b.defaultId);
            Asset down = assets == null ? null : assets.get(b.selectedId);
            if (portrait) {
                button.portraitBounds = bounds;
                button.portraitNormalAsset = up;
                button.portraitDownAsset = down;
            } else {
                button.landscapeBounds = bounds;
                button.landscapeNormalAsset = up;
                button.landscapeDownAsset = down;
                button.landscapeSelectedAsset = down;
            }
            // Both the default and the selected image ids are recorded so neither becomes a state.
            buttonImages.add(b.defaultId);
            buttonImages.add(b.selectedId);

            // Clicking the button changes the slideshow, not the button, to the button's target
            // state.
            ChangeStateOverlayAction change = new ChangeStateOverlayAction();
            change.target = slideshow.id;
            change.state = b.targetId;
            BaseOverlayAction action = change;
            // With stopEnabled the slideshow's playback stops first, then the state changes, in
            // sequence.
            if (b.stopEnabled) {
                StopOverlayAction stop = new StopOverlayAction();
                stop.target = slideshow.id;
                OverlayActionGroup group = new OverlayActionGroup(OverlayActionGroup.Type.SEQUENCE);
                group.actions = new ArrayList<BaseOverlayAction>(Arrays.asList(stop, change));
                action = group;
            }
            button.bindings.add(onEvent(OnEventOverlayBinding.Type.CLICK, action));
            // Keeps the button selected exactly while the slideshow shows the button's target
            // state.
            MatchOverlayBinding match = new MatchOverlayBinding();
            match.target = slideshow.id;
            match.attributeToMatch = "state";
            match.valueToMatch = b.targetId;
            match.attributeToSet = "selected";
            match.valueToSetIfMatch = "true";
            match.valueToSetIfNoMatch = "false";
            button.bindings.add(match);
            result.add(button);
        }
    }

    /**
     * Slide images use the layout's display bounds when given, otherwise the overlay's own size at
     * the origin: bounds 100,200–500,500 give 0,0–400,300.
     */
    private static Rect displayBounds(SlideshowOverlay.Layout layout, Rect overlayBounds) {
        return layout != null && layout.displayBounds != null ? new Rect(layout.displayBounds)
                : new Rect(0, 0, overlayBounds.width(), overlayBounds.height());
    }

    /**
     * The new overlay takes the very same bound Rects as the holder, not copies, so changing one
     * changes both.
     */
    private static MultiStateOverlay newMultiStateOverlay(Overlay holder) {
        MultiStateOverlay mso = new MultiStateOverlay(holder.id);
        mso.portraitBounds = holder.portraitBounds;
        mso.landscapeBounds = holder.landscapeBounds;
        mso.contentDescriptionForAutomation = holder.contentDescriptionForAutomation;
        return mso;
    }

    /**
     * An unknown or null id falls back to the first state; with no states the default stays null.
     */
    private static void setDefaultState(MultiStateOverlay mso, String id) {
        mso.defaultState = id != null ? mso.states.get(id) : null;
        if (mso.defaultState == null && !mso.states.isEmpty()) {
            mso.defaultState = mso.states.values().iterator().next();
        }
    }

    /**
     * Builds a binding with no target, which per the format means the overlay it is added to.
     */
    private static OnEventOverlayBinding onEvent(OnEventOverlayBinding.Type type, BaseOverlayAction action) {
        OnEventOverlayBinding binding = new OnEventOverlayBinding(type);
        binding.action = action;
        return binding;
    }

    ///////////////////////////////////////////////////////////////////
    // Bindings and actions
    ///////////////////////////////////////////////////////////////////

    private static void readBindings(Element e, BindableOverlay overlay) throws FolioReaderException {
        // Only match and onEvent children become bindings; other children, such as assets or
        // nested overlays, are skipped.
        for (Element b : e.children) {
            if (b.name.equals("match")) {
                MatchOverlayBinding match = new MatchOverlayBinding();
                match.target = attr(b, "target");
                match.attributeToMatch = required(b, "attributeToMatch");
                match.valueToMatch = attr(b, "valueToMatch");
                match.attributeToSet = required(b, "attributeToSet");
                match.valueToSetIfMatch = attr(b, "valueToSetIfMatch");
                match.valueToSetIfNoMatch = attr(b, "valueToSetIfNoMatch");
                overlay.bindings.add(match);
            } else if (b.name.equals("onEvent")) {
                // The event type is required; the target is optional.
                OnEventOverlayBinding binding = new OnEventOverlayBinding(OnEventOverlayBinding.Type.fromString(required(b, "type")));
                binding.target = attr(b, "target");
                // An onEvent must hold exactly one action element; several actions go inside a
                // group.
                if (b.children.size() != 1) {
                    throw new FolioReaderException("<onEvent> of overlay " + overlay.id + " needs one action");
                }
                binding.action = readAction(b.children.get(0));
                overlay.bindings.add(binding);
            }
        }
    }

    /**
     * Actions nest through groups; a group holds any number of actions, none included, and an
     * unknown element name throws.
     */
    private static BaseOverlayAction readAction(Element e) throws FolioReaderException {
        BaseOverlayAction action;
        if (e.name.equals("group")) {
            OverlayActionGroup group = new OverlayActionGroup(OverlayActionGroup.Type.fromString(required(e, "type")));
            group.actions = new ArrayList<BaseOverlayAction>();
            // Each group child is read recursively as an action, so groups can contain groups.
            for (Element c : e.children) {
                group.actions.add(readAction(c));
            }
            action = group;
        } else {
            OverlayAction simple;
            if (e.name.equals("start")) {
                StartOverlayAction start = new StartOverlayAction();
                start.stopAtEnd = bool(e, "stopAtEnd", start.stopAtEnd);
                simple = start;
            } else if (e.name.equals("stop")) {
                simple = new StopOverlayAction();
            } else if (e.name.equals("pause")) {
                simple = new PauseOverlayAction();
            } else if (e.name.equals("reset")) {
                simple = new ResetOverlayAction();
            } else if (e.name.equals("sleep")) {
                SleepOverlayAction sleep = new SleepOverlayAction();
                sleep.timeInMs = integer(e, "timeInMs", sleep.timeInMs);
                simple = sleep;
            } else if (e.name.equals("changeState")) {
                ChangeStateOverlayAction change = new ChangeStateOverlayAction();
                change.state = required(e, "state");
                simple = change;
            } else if (e.name.equals("nextState")) {
                // Next-state actions go forward unless isForwardDirection is "false".
                NextStateOverlayAction next = new NextStateOverlayAction(bool(e, "isForwardDirection", true));
                next.stopAtEnd = bool(e, "stopAtEnd", next.stopAtEnd);
                simple = next;
            } else if (e.name.equals("playSlideshow")) {
                PlaySlideshowOverlayAction play = new PlaySlideshowOverlayAction();
                play.stopAtEnd = bool(e, "stopAtEnd", play.stopAtEnd);
                play.delayInMs = integer(e, "delayInMs", play.delayInMs);
                play.reverseDirection = bool(e, "reverseDirection", play.reverseDirection);
                play.toggle = bool(e, "toggle", play.toggle);
                play.stateTransitionDurationInMs = integer(e, "stateTransitionDurationInMs", play.stateTransitionDurationInMs);
                simple = play;
            } else if (e.name.equals("setProperty")) {
                SetPropertyOverlayAction set = new SetPropertyOverlayAction();
                set.propertyName = required(e, "propertyName");
                set.propertyValue = attr(e, "propertyValue");
                simple = set;
            } else if (e.name.equals("openLink")) {
                // The link uri is required and parsed as written; both confirmation flags default
                // to false.
                simple = new OpenLinkAction(Uri.parse(required(e, "uri")), bool(e, "requestConfirmation", false),
                        bool(e, "openInApp", false));
            } else {
                // Unknown actions throw, whereas unknown overlay types are only skipped.
                throw new FolioReaderException("Unknown overlay action <" + e.name + ">");
            }
            // Only simple actions take a target; a group's target attribute is not read.
            simple.target = attr(e, "target");
            action = simple;
        }
        // loopCount applies to groups and simple actions alike and keeps the action's default when
        // absent.
        action.loopCount = integer(e, "loopCount", action.loopCount);
        return action;
    }

    ///////////////////////////////////////////////////////////////////
    // Assets
    ///////////////////////////////////////////////////////////////////

    /**
     * The overlay asset in child element name, or null if there is none.
     */
    private static Asset asset(Element e, String name, File root) throws FolioReaderException {
        // Whether the asset is a landscape one follows from the element name's prefix:
        // "landscapeAsset" is landscape, "portraitAsset" is not.
        Element c = child(e, name);
        return c == null ? null : toAsset(readOverlayAsset(c, name.startsWith("landscape")), root);
    }

    /**
     * The overlay assets listed in child element name, or null if there is none.
     */
    private static List<Asset> assets(Element e, String name, File root) throws FolioReaderException {
        // The list keeps document order; ids, used by slideshows, are dropped here.
        LinkedHashMap<String, Asset> map = assetMap(child(e, name), root, name.startsWith("landscape"));
        return map == null ? null : new ArrayList<Asset>(map.values());
    }

    /**
     * The assets of a list element by id (position when an asset has none), in document order.
     */
    private static LinkedHashMap<String, Asset> assetMap(Element list, File root, boolean isLandscape) throws FolioReaderException {
        // A missing list gives null, not an empty map, so callers can tell a missing list from an
        // empty one.
        if (list == null) {
            return null;
        }
        LinkedHashMap<String, Asset> map = new LinkedHashMap<String, Asset>();
        for (Element c : list.children) {
            OverlayAsset asset = readOverlayAsset(c, isLandscape);
            // An asset without id is keyed by the map's size at that point: three id-less assets
            // get "0", "1" and "2"; a repeated id replaces the earlier asset but keeps its place.
            map.put(asset.id != null ? asset.id : String.valueOf(map.size()), toAsset(asset, root));
        }
        return map;
    }

    /**
     * source is required; id, size, type and tag are optional, and an absent type keeps the
     * OverlayAsset default.
     */
    private static OverlayAsset readOverlayAsset(Element e, boolean isLandscape) throws FolioReaderException {
        OverlayAsset asset = new OverlayAsset();
        asset.id = attr(e, "id");
        asset.source = required(e, "source");
        asset.size = size(e);
        asset.isLandscape = isLandscape;
        // type is parsed only when present.
        if (attr(e, "type") != null) {
            asset.type = AssetType.fromString(attr(e, "type"));
        }
        asset.tag = attr(e, "tag");
        return asset;
    }

    private static Asset toAsset(OverlayAsset asset, File root) {
        // Overlay assets resolve against the article folder and always show page 1 of a PDF; a
        // missing size stays null instead of taking a page size.
        return toAsset(asset.type, source(root, asset.source), asset.size, 1);
    }

    /**
     * A relative source becomes the absolute file: Uri of that file under root; a Uri with a scheme
     * is kept.
     */
    private static Uri source(File root, String source) {
        // "images/a.png" under article folder A becomes the file: Uri of A/images/a.png; a value
        // with a scheme, such as an http: address, is kept as is.
        Uri uri = Uri.parse(source);
        return uri.getScheme() != null ? uri : Uri.fromFile(new File(root, source));
    }

    ///////////////////////////////////////////////////////////////////
    // Attribute values
    ///////////////////////////////////////////////////////////////////

    private static Element child(Element e, String name) {
        // Returns the first child with the name, or null, so later duplicates are invisible to
        // callers.
        for (Element c : e.children) {
            if (c.name.equals(name)) {
                return c;
            }
        }
        return null;
    }

    /**
     * Returns null for an absent attribute; an empty value is returned as given, not as null.
     */
    private static String attr(Element e, String name) {
        return e.attributes.get(name);
    }

    /**
     * The default applies only when the attribute is absent, not when it is empty.
     */
    private static String attr(Element e, String name, String defaultValue) {
        String value = e.attributes.get(name);
        return value != null ? value : defaultValue;
    }

    /**
     * Throws the checked FolioReaderException naming the element and attribute, unlike the
     * conversion helpers, which throw runtime exceptions.
     */
    private static String required(Element e, String name) throws FolioReaderException {
        String value = e.attributes.get(name);
        if (value == null) {
            throw new FolioReaderException("<" + e.name + "> has no " + name);
        }
        return value;
    }

    /**
     * Absent gives the default; a present but invalid value still throws.
     */
    private static boolean bool(Element e, String name, boolean defaultValue) {
        Boolean value = boolOrNull(e, name);
        return value != null ? value : defaultValue;
    }

    /**
     * Only the exact, untrimmed, lower-case strings "true" and "false" are accepted; "True" or "
     * true" throws IllegalArgumentException.
     */
    private static Boolean boolOrNull(Element e, String name) {
        String value = attr(e, name);
        if (value == null) {
            return null;
        }
        if (!value.equals("true") && !value.equals("false")) {
            throw new IllegalArgumentException(name + " is not a boolean: " + value);
        }
        return Boolean.valueOf(value);
    }

    /**
     * Absent gives the default; a present non-number throws NumberFormatException.
     */
    private static int integer(Element e, String name, int defaultValue) {
        Integer value = intOrNull(e, name);
        return value != null ? value : defaultValue;
    }

    private static Integer intOrNull(Element e, String name) {
        String value = attr(e, name);
        // Surrounding whitespace is trimmed, so " 42 " reads as 42; decimals such as "1.5" throw.
        return value == null ? null : Integer.valueOf(value.trim());
    }

    private static float number(Element e, String name, float defaultValue) {
        String value = attr(e, name);
        // Trimmed and parsed as a float; absent gives the default.
        return value == null ? defaultValue : Float.parseFloat(value.trim());
    }

    private static int color(Element e, String name, int defaultValue) {
        String value = attr(e, name);
        // Trimmed and parsed with Color.parseColor; an unrecognised value throws
        // IllegalArgumentException.
        return value == null ? defaultValue : Color.parseColor(value.trim());
    }

    /**
     * Splits on commas, trims each item and drops blank ones: "a, b,,c" gives a, b and c; absent
     * gives an empty list, never null.
     */
    private static List<String> list(Element e, String name) {
        List<String> items = new ArrayList<String>();
        String value = attr(e, name);
        if (value != null) {
            for (String item : value.split(",")) {
                if (!item.trim().isEmpty()) {
                    items.add(item.trim());
                }
            }
        }
        return items;
    }

    /**
     * Requires exactly count comma-separated numbers: "1,2,3" with count 4 throws, as does a
     * non-number part.
     */
    private static float[] floats(String value, int count) {
        String[] parts = value.split(",");
        if (parts.length != count) {
            throw new IllegalArgumentException("Expected " + count + " numbers: " + value);
        }
        float[] numbers = new float[count];
        for (int i = 0; i < count; i++) {
            numbers[i] = Float.parseFloat(parts[i].trim());
        }
        return numbers;
    }

    /**
     * Reads four numbers as left, top, right and bottom, rounding each: "0.4,0,10.6,20" gives
     * 0,0,11,20; absent gives null.
     */
    private static Rect rect(Element e, String name) {
        String value = attr(e, name);
        if (value == null) {
            return null;
        }
        float[] n = floats(value, 4);
        return new Rect(Math.round(n[0]), Math.round(n[1]), Math.round(n[2]), Math.round(n[3]));
    }

    /**
     * The width and height attributes, or null when neither is given.
     */
    private static Dimension size(Element e) {
        // If only one side is given the other becomes 0: width="300" alone gives 300x0.
        if (attr(e, "width") == null && attr(e, "height") == null) {
            return null;
        }
        return new Dimension(integer(e, "width", 0), integer(e, "height", 0));
    }

    /**
     * Absent gives null; an unparsable value throws IllegalArgumentException carrying the parse
     * error.
     */
    private static Date date(Element e, String name) {
        String value = attr(e, name);
        if (value == null) {
            return null;
        }
        // The pattern is chosen by length: a ten-character value is read as a date alone, and
        // anything longer as a timestamp with literal T and Z.
        String pattern = value.length() > 10 ? "yyyy-MM-dd'T'HH:mm:ss'Z'" : "yyyy-MM-dd";
        // A new formatter is made for each call, so no formatter instance is shared between calls;
        // both patterns are read as UTC.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(value);
        } catch (ParseException ex) {
            throw new IllegalArgumentException(name + " is not a date: " + value, ex);
        }
    }
}
