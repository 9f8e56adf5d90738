/*
 * Runs FolioActivity under Robolectric with native graphics on the sample folios. A folio is
 * opened either from a folder through the folio_dir extra, or from the library after a download
 * through the stub server with the folioId extra. Each test calls start, which waits until every
 * article manifest is parsed, and then drives the activity with touch events and menu clicks,
 * moves time with idle and idleUntil, and checks the views that find returns and pixels drawn into
 * bitmaps. Article views are found by their id, which equals the article index. Which article
 * shows is judged by comparing the folio's scroll offset with that article view's left edge.
 */
package com.adobe.dpspub.engage.android.folioview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.adobe.dpspub.engage.android.MainApplication;
import com.adobe.dpspub.engage.android.R;
import com.adobe.dpspub.engage.android.TestModule;
import com.adobe.dpspub.engage.android.content.AssetView;
import com.adobe.dpspub.engage.android.content.CrossfadeView;
import com.adobe.dpspub.engage.android.content.HtmlAssetView;
import com.adobe.dpspub.engage.android.content.overlays.AudioOverlayView;
import com.adobe.dpspub.engage.android.content.overlays.ButtonOverlayView;
import com.adobe.dpspub.engage.android.content.overlays.CrossfadeOverlayView;
import com.adobe.dpspub.engage.android.content.overlays.ImageOverlayView;
import com.adobe.dpspub.engage.android.content.overlays.ImageSequenceOverlayView;
import com.adobe.dpspub.engage.android.content.overlays.MultiStateOverlayView;
import com.adobe.dpspub.engage.android.content.overlays.ScrollableFrameOverlayView;
import com.adobe.dpspub.engage.android.folioview.view.ArticleInfoView;
import com.adobe.dpspub.engage.android.folioview.view.ArticleView;
import com.adobe.dpspub.engage.android.folioview.view.FolioDrawerLayout;
import com.adobe.dpspub.engage.android.library.model.LibraryModel;
import com.adobe.dpspub.engage.android.library.operation.OperationFactory;
import com.adobe.dpspub.engage.android.model.Article;
import com.adobe.dpspub.engage.android.model.Folio;
import com.adobe.dpspub.engage.android.utils.NetworkUtils;
import com.google.common.util.concurrent.MoreExecutors;

import stubserver.StubServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The reader on the sample folios: opening (from a folder or the library), pages, overlays,
 * navigation, table of contents, HUD, back stack and the saved reading position.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FolioActivityTest {

    /**
     * These three are injected only by downloadTheFreeSample, so they stay null in the tests that
     * open a folder.
     */
    @Inject LibraryModel _libraryModel;
    @Inject OperationFactory _operationFactory;
    @Inject NetworkUtils _networkUtils;

    /**
     * Set by start and replaced on each start, and used by idle, tap and swipe.
     */
    private ActivityController<FolioActivity> _controller;
    private FolioActivity _activity;

    @Test
    public void aDownloadedLibraryFolioOpensByItsId() throws Exception {
        // The update and download run on a direct executor, so the folio is already downloaded
        // when this returns.
        Folio folio = downloadTheFreeSample();

        start(new Intent(MainApplication.getAppContext(), FolioActivity.class).putExtra("folioId", folio.getId()));

        // assertSame: the reader must use the very Folio object the library holds, not a copy read
        // again.
        assertSame(folio, _activity._viewModel.getCurrentFolio());
        assertEquals(1, find(articleView(0), CrossfadeView.class).size());
    }

    @Test
    public void theReadingPositionIsSavedWhenTheReaderPausesAndShownOnReopening() throws Exception {
        Folio folio = downloadTheFreeSample();
        start(new Intent(MainApplication.getAppContext(), FolioActivity.class).putExtra("folioId", folio.getId()));
        // Moves to the third article, index 2, and lets the scroll settle before pausing.
        _activity._navigationController.setFolioPosition(folio.getArticles().get(2));
        idle(500);

        // Pausing is what must write the position; nothing else is done before polling the
        // database.
        _controller.pause();

        idleUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Clearing the DAO cache forces the query to read the stored row, so a position
                // held only in memory cannot pass the check.
                Folio.getDao().clearObjectCache();
                // get(0) takes the first row found for the sample's product id.
                return Folio.getDao().queryForEq("productId", "com.example.sampleweekly.issue01").get(0)
                        .getScrollPosition().getFocusIndex() == 2;
            }
        });
        // and the reader opens there again
        _activity.finish();
        _controller.destroy();
        start(new Intent(MainApplication.getAppContext(), FolioActivity.class).putExtra("folioId", folio.getId()));
        // The folio's scroll offset equals article 2's left edge, so it reopened on that article.
        assertEquals(articleView(2).getLeft(), folioScrollX());
    }

    @Test
    public void aFolderFolioOpensWithItsArticlesParsedAndShowsTheCoverPageWithItsOverlays() throws Exception {
        // Opened from the folder without the stub server or injection, so the library fields stay
        // null.
        open("sample-weekly-01");
        Folio folio = _activity._viewModel.getCurrentFolio();

        assertEquals("PDF pages", folio.getArticles().get(1).getTitle());
        View cover = articleView(0);
        assertTrue(find(cover, ArticleInfoView.class).isEmpty());
        assertEquals(1, find(cover, CrossfadeView.class).size());
        assertEquals(1, find(cover, ImageOverlayView.class).size());
        assertEquals(3, find(cover, ButtonOverlayView.class).size());
        assertEquals(1, find(cover, AudioOverlayView.class).size());
        // the raster page, and the photo of the image overlay on it
        Bitmap window = draw(_activity.getWindow().getDecorView());
        // The window bitmap is sampled 5% across and 95% down the cover, which pixelAt shifts by
        // the cover's position in the window.
        assertEquals(0xffc0392b, pixelAt(window, cover, 0.05f, 0.95f));
        // The centre of the image overlay must show the overlay's own picture, not the page
        // beneath it.
        assertEquals(0xff2e86c1, pixelAt(window, find(cover, ImageOverlayView.class).get(0), 0.5f, 0.5f));
    }

    @Test
    public void theOverlayViewsAreBuiltAndATapShowsTheNextStateOfAMultiStateOverlay() throws Exception {
        open("sample-weekly-02");

        List<MultiStateOverlayView> multiStates = find(articleView(0), MultiStateOverlayView.class);
        // find walks the tree depth-first with each parent before its children, so get(1) is the
        // second multi-state overlay met in that order.
        assertEquals(2, multiStates.size());
        assertEquals(1, find(articleView(1), ImageSequenceOverlayView.class).size());
        assertEquals(1, find(articleView(1), ScrollableFrameOverlayView.class).size());
        assertEquals(1, find(articleView(2), CrossfadeOverlayView.class).size());
        // the container: a tap goes from its state "a" to "b"
        MultiStateOverlayView container = multiStates.get(1);
        assertEquals(View.VISIBLE, container.getChildAt(0).getVisibility());
        // A tap at the container's centre, followed by a second of looper time, is enough for the
        // state change to run.
        tap(container, 0.5f, 0.5f);
        idle(1000);
        assertEquals(View.INVISIBLE, container.getChildAt(0).getVisibility());
        assertEquals(View.VISIBLE, container.getChildAt(1).getVisibility());
    }

    @Test
    public void swipingUpAVerticalArticleToItsEndMakesItsLastPageTheCurrentOne() throws Exception {
        open("sample-weekly-02");
        Article gallery = _activity._viewModel.getCurrentFolio().getArticles().get(1);
        // Moves to article 1 first, so the swipe acts on a visible article.
        _activity._navigationController.setFolioPosition(gallery);
        idle(500);

        // The finger goes from 90% down to 10% down the article's height, an upward swipe through
        // the middle.
        swipe(articleView(1), 0.5f, 0.9f, 0.5f, 0.1f);
        idle(1000);

        // The page is read from the article's own scroll position, not the folio's.
        assertEquals(1, gallery.getScrollPosition().getFocusIndex());
    }

    @Test
    public void aPdfPageRendersIntoItsForegroundLayer() throws Exception {
        open("sample-weekly-01");
        Folio folio = _activity._viewModel.getCurrentFolio();
        // There is no idle here: idleUntil below moves time until the PDF layer shows, for 10 s at
        // most.
        _activity._navigationController.setFolioPosition(folio.getArticles().get(1));

        // layers: raster thumbnail, PDF page, PDF viewport
        final AssetView pdfLayer = (AssetView) find(articleView(1), CrossfadeView.class).get(0).getChildAt(1);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return pdfLayer.getVisibility() == View.VISIBLE;
            }
        });
        // Only the layer is drawn, so its bitmap matches the view's size and pixelAt adds no
        // window offset.
        assertEquals(0xff3366cc, pixelAt(draw(pdfLayer), pdfLayer, 0.5f, 0.5f));
    }

    @Test
    public void anHtmlPageLoadsItsFileIntoAWebView() throws Exception {
        open("sample-weekly-01");
        Folio folio = _activity._viewModel.getCurrentFolio();
        _activity._navigationController.setFolioPosition(folio.getArticles().get(2));
        // A second of looper time, in 40 steps, for the HTML article to build its web view and
        // load it.
        idle(1000);

        WebView webView = find(articleView(2), HtmlAssetView.class).get(0);
        assertEquals(View.VISIBLE, webView.getVisibility());
        // The loaded URL is the failure message, so a mismatch shows what was loaded instead.
        assertTrue(shadowOf(webView).getLastLoadedUrl(), shadowOf(webView).getLastLoadedUrl().endsWith("/html/index.html"));
    }

    @Test
    public void tappingANavtoLinkMovesTheFolioToItsArticle() throws Exception {
        open("sample-weekly-01");

        // The cover's first button overlay, in tree order, holds the navto link to the next
        // article.
        tap(find(articleView(0), ButtonOverlayView.class).get(0), 0.5f, 0.5f);
        idle(500);

        assertEquals(1, _activity._viewModel.getCurrentFolio().getScrollPosition().getFocusIndex());
        // The folio must also have scrolled so that article 1's left edge is at the scroll offset.
        assertEquals(articleView(1).getLeft(), folioScrollX());
    }

    @Test
    public void theTocListsTheArticlesNotHiddenFromItAndARowOpensItsArticle() throws Exception {
        open("sample-weekly-02");
        ListView toc = _activity.findViewById(R.id.drawerToc);

        // The sample has three articles and only two are listed; row 1 is the gallery.
        assertEquals(2, toc.getAdapter().getCount());
        assertEquals("gallery", ((Article) toc.getAdapter().getItem(1)).getId());
        // The drawer is taken to be the list's direct parent.
        FolioDrawerLayout drawer = (FolioDrawerLayout) toc.getParent();
        shadowOf(_activity).clickMenuItem(R.id.toc);
        idle(500);
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        // Clicks row 1 with id 1, as a touch on that row would.
        toc.performItemClick(toc.getChildAt(1), 1, 1);
        idle(500);
        assertEquals(1, _activity._viewModel.getCurrentFolio().getScrollPosition().getFocusIndex());
        // Choosing a row also closes the drawer.
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
    }

    @Test
    public void aSingleTapShowsTheHudWithTheFolioTitleForAWhile() throws Exception {
        open("sample-weekly-01");
        // The action bar starts hidden.
        assertFalse(_activity.getActionBar().isShowing());

        // A tap 90% of the way down the cover's page view.
        tap(find(articleView(0), CrossfadeView.class).get(0), 0.5f, 0.9f);
        idle(400);

        assertTrue(_activity.getActionBar().isShowing());
        assertEquals("Sample Weekly", _activity.getActionBar().getTitle());
        assertEquals("Issue 1", _activity.getActionBar().getSubtitle());
        // After three more seconds the action bar has hidden itself again.
        idle(3000);
        assertFalse(_activity.getActionBar().isShowing());
    }

    @Test
    public void theBackItemReturnsToThePreviousReadingPosition() throws Exception {
        open("sample-weekly-01");
        Folio folio = _activity._viewModel.getCurrentFolio();
        _activity._navigationController.setFolioPosition(folio.getArticles().get(2));
        idle(500);
        // The back item appears only once the position has moved, and it is gone again after going
        // back.
        assertNotNull(_activity.findViewById(R.id.back));

        shadowOf(_activity).clickMenuItem(R.id.back);
        idle(500);

        // Back returns to the first article, both in the model's focus index and in the scroll
        // offset.
        assertEquals(0, folio.getScrollPosition().getFocusIndex());
        assertEquals(0, folioScrollX());
        assertNull(_activity.findViewById(R.id.back));
    }

    // ---------------------------------------------------------------------------------------

    private Folio downloadTheFreeSample() throws Exception {
        // The order matters: the stub serves the library, injection fills the fields, network info
        // is refreshed before the update, and the update fills getFolios before the download is
        // asked for.
        StubServer.startShared(new File("stubs/server/content"));
        MainApplication.getApplication().getApplicationGraph().plus(new TestModule()).inject(this);
        _networkUtils.updateNetworkInfo();
        _operationFactory.createUpdate(_libraryModel).start(MoreExecutors.directExecutor());
        // getFolios is keyed by folio id.
        Folio folio = _libraryModel.getFolios().get("sample-weekly-01");
        _operationFactory.createFolioDownload(folio).start(MoreExecutors.directExecutor());
        return folio;
    }

    private void open(String folioDir) throws Exception {
        // An absolute path, so the activity does not depend on the process's working folder.
        Intent intent = new Intent(MainApplication.getAppContext(), FolioActivity.class)
                .putExtra("folio_dir", new File("stubs/server/content/" + folioDir).getAbsolutePath());
        start(intent);
    }

    private void start(Intent intent) throws Exception {
        // setup drives the activity through create, start, resume and visibility before returning
        // it.
        _controller = Robolectric.buildActivity(FolioActivity.class, intent).setup();
        _activity = _controller.get();
        // Waits until every article's manifest is loaded, then gives 500 ms more for layout and
        // drawing.
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return allParsed();
            }
        });
        idle(500);
    }

    /** Lets the main looper run until the condition holds, for 10 s at most. */
    private void idleUntil(Callable<Boolean> condition) throws Exception {
        // There are at most 400 steps of 25 ms, so 10 s of looper time, with the condition checked
        // before each step.
        for (int i = 0; i < 400 && !condition.call(); i++) {
            idle(25);
        }
        // One last check turns a timeout into a test failure.
        assertTrue(condition.call());
    }

    private boolean allParsed() {
        for (Article article : _activity._viewModel.getCurrentFolio().getArticles()) {
            if (!article.isArticleManifestLoaded()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Lets the main looper run for the given time, and the background work along with it. The
     * window is drawn at each step, as the screen would be; that moves animations such as the
     * drawer's on.
     */
    private void idle(long millis) throws InterruptedException {
        // Time goes in 25 ms steps, rounded up: idle(500) is 20 steps, and idle(30) is 2 steps, so
        // 50 ms.
        for (long t = 0; t < millis; t += 25) {
            // Advances the main looper's clock by 25 ms and runs the messages that fall due.
            ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS);
            // Before start sets _activity there is no window to draw.
            if (_activity != null) {
                draw(_activity.getWindow().getDecorView());
            }
            // A real 5 ms sleep lets background threads move on; idle(1000) therefore takes at
            // least 200 ms of real time.
            Thread.sleep(5);
        }
    }

    /** How far the folio's scroll view has scrolled. */
    private int folioScrollX() {
        // Assumes the scrolling view is the grandparent of each article view.
        return ((View) articleView(0).getParent().getParent()).getScrollX();
    }

    /** The article's view in the folio's scroll view; its id is the article's index. */
    private View articleView(int index) {
        // Searches the whole window, so an article whose view is not built yet is not found.
        for (ArticleView view : find(_activity.getWindow().getDecorView(), ArticleView.class)) {
            if (view.getId() == index) {
                return view;
            }
        }
        // Thrown as an AssertionError, so a missing article fails the test rather than erroring
        // it.
        throw new AssertionError("no view for article " + index);
    }

    /**
     * Depth-first: a view is added before its children, and children follow in index order. The
     * get(0) and get(1) calls in the tests rely on this order.
     */
    private static <T> List<T> find(View view, Class<T> type) {
        List<T> found = new ArrayList<T>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }

    private static Bitmap draw(View view) {
        // The bitmap has the view's laid-out size, so the view must already be measured, with no
        // zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The pixel at the given fraction of the view, in a bitmap of the view or of the window. */
    private static int pixelAt(Bitmap bitmap, View view, float fx, float fy) {
        int[] location = new int[2];
        // A bitmap of the view's own size keeps the offset at (0,0); any other size is taken to be
        // the window. Example: a 400x300 view at (100,200) in the window, with fx 0.5 and fy 0.5,
        // gives pixel (300,350).
        if (bitmap.getWidth() != view.getWidth() || bitmap.getHeight() != view.getHeight()) {
            view.getLocationInWindow(location);
        }
        return bitmap.getPixel(location[0] + (int) (fx * view.getWidth()), location[1] + (int) (fy * view.getHeight()));
    }

    /** A finger moved from one fraction of the view to another, in 10 steps. */
    private void swipe(View view, float fromX, float fromY, float toX, float toY) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        long down = SystemClock.uptimeMillis();
        // Twelve events: i = 0 is the down, 1 to 10 are moves and 11 is the up, 20 ms apart.
        for (int i = 0; i <= 11; i++) {
            // Capping i at 10 makes f reach 1 at i = 10, so the last move and the up both land on
            // the end point.
            float f = Math.min(i, 10) / 10f;
            // Example: a view at x 0 that is 1000 wide, with fromX = toX = 0.5, gives x = 500 at
            // every step.
            float x = location[0] + (fromX + f * (toX - fromX)) * view.getWidth();
            float y = location[1] + (fromY + f * (toY - fromY)) * view.getHeight();
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Every event shares the down time, so they form one gesture; sent to the activity,
            // they go through the whole window.
            _activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * i, action, x, y, 0));
        }
    }

    /** A finger down and up at the given fraction of the view. */
    private void tap(View view, float fx, float fy) {
        int[] location = new int[2];
        // Screen coordinates, since the events enter through the activity's dispatchTouchEvent.
        view.getLocationOnScreen(location);
        float x = location[0] + fx * view.getWidth();
        float y = location[1] + fy * view.getHeight();
        long down = SystemClock.uptimeMillis();
        _activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Up comes 50 ms after down at the same point, so the finger does not move.
        _activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
