/*
 * Article state falls into two groups. Server metadata fields are OrmLite columns, changed through
 * applyDescriptor, which records a PropertyChange for each difference and marks the object
 * unsaved. Manifest fields live only in memory and are set by updateWith, which also flips
 * isArticleManifestLoaded and dispatches all collected changes after the write lock is released.
 * The getters of stored and manifest fields read under the read lock. Reading progress, scroll
 * position and viewed pages, is stored too, and scroll changes are announced on their own signal.
 */
package com.adobe.dpspub.engage.android.model;

import android.net.Uri;

import com.adobe.dpspub.engage.android.foliomodel.LayoutType;
import com.adobe.dpspub.engage.android.foliomodel.SupportedOrientations;
import com.adobe.dpspub.engage.android.foliomodel.TargetDimension;
import com.adobe.dpspub.engage.android.foliomodel.Tile;
import com.adobe.dpspub.engage.android.model.vo.ArticleDescriptor;
import com.adobe.dpspub.engage.android.model.vo.ArticleInstallationDescriptor;
import com.adobe.dpspub.engage.android.signal.ChangeSignalMessage;
import com.adobe.dpspub.engage.android.signal.Signal;
import com.adobe.dpspub.engage.android.signal.SignalFactory;
import com.adobe.dpspub.engage.android.utils.ModificationKey;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

/**
 * One article (stack) of a folio. What the server's metadata says of it (title, index, table of
 * contents entry) is stored; what its own Folio.xml says (tiles, layouts, orientations) is read
 * again each time the folio is opened, which sets isArticleManifestLoaded.
 */
@DatabaseTable
public class Article extends FolioPart<Article> {

    /**
     * Created on the first call of getDao and shared by every article.
     */
    private static Dao<Article, String> _dao = null;

    /**
     * -1 until a descriptor supplies an index.
     */
    @DatabaseField(columnName = "articleIndex")
    private int _index = -1;
    @DatabaseField(columnName = "title")
    private String _title;
    @DatabaseField(columnName = "description")
    private String _description;
    @DatabaseField(columnName = "author")
    private String _author;
    @DatabaseField(columnName = "kicker")
    private String _kicker;
    @DatabaseField(columnName = "tocThumbnail")
    private String _tocThumbnail;
    @DatabaseField(columnName = "hideFromToc")
    private boolean _hideFromToc = false;
    @DatabaseField(columnName = "isAdvertisement")
    private boolean _isAdvertisement = false;
    @DatabaseField(columnName = "isTrustedContent")
    private boolean _isTrustedContent = false;
    /**
     * This field and _pagesViewed are each stored as one serialized Java object in a single
     * column.
     */
    @DatabaseField(columnName = "scrollPosition", dataType = DataType.SERIALIZABLE)
    private ScrollPosition _scrollPosition = ScrollPosition.BEGINNING;
    @DatabaseField(columnName = "pagesViewed", dataType = DataType.SERIALIZABLE)
    private BitSet _pagesViewed = new BitSet();

    // From the article's own Folio.xml, not stored
    private boolean _isArticleManifestLoaded = false;
    /**
     * These keep their defaults (null, false or -1) until updateWith fills them.
     */
    private List<Tile> _portraitTiles;
    private List<Tile> _landscapeTiles;
    private int _portraitPages = -1;
    private int _landscapePages = -1;
    private LayoutType _portraitLayoutPolicy;
    private LayoutType _landscapeLayoutPolicy;
    private boolean _isPortraitSmoothscrolling = false;
    private boolean _isLandscapeSmoothscrolling = false;
    private SupportedOrientations _orientations;
    private TargetDimension _targetDimensions;
    private boolean _isZoomingEnabled = false;
    private String _namedAnchor;

    /**
     * Created in postConstruct, so it is null before that call.
     */
    private SignalFactory.SignalImpl<ChangeSignalMessage<ScrollPosition>> _scrollPositionChangedSignal;

    public static Dao<Article, String> getDao() throws SQLException {
        if (_dao == null) {
            // The folio and section DAOs come first, so that the foreign folio and section of a
            // loaded article are refreshed through the model's object cache.
            Folio.getDao();
            Section.getDao();
            // _persistenceManager is inherited; the DAO is created once and kept in _dao.
            _dao = _persistenceManager.createDao(Article.class);
        }
        return _dao;
    }

    Article(NewInstanceKey key) {
        super(key);
    }

    Article() {
        super();
    }

    /**
     * The scroll signal exists only after this runs; the article is then registered in the model's
     * object cache under Article.class.
     */
    @Override
    public void postConstruct() {
        super.postConstruct();
        _scrollPositionChangedSignal = _signalFactory.createSignal();
        addToCache(Article.class);
    }

    @Override
    protected Dao<Article, String> getInternalDao() throws SQLException {
        return getDao();
    }

    /**
     * Takes over the article's Folio.xml, after which its manifest counts as loaded.
     */
    public void updateWith(ModificationKey key, ArticleDescriptor descriptor) {
        // Only a holder of the matching ModificationKey may change the article; any other caller
        // gets IllegalArgumentException.
        if (!validateKey(key))
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        // Changes are gathered under the write lock and dispatched at the end, after the unlock,
        // so listeners never run while the lock is held.
        List<PropertyChange<Article>> changes = new ArrayList<PropertyChange<Article>>();
        _writeLock.lock();
        try {
            applyDescriptor(descriptor, changes);
            // The manifest values are overwritten as they come, without change records; only the
            // loaded flag below is reported.
            _portraitTiles = descriptor.portraitTiles;
            _landscapeTiles = descriptor.landscapeTiles;
            _portraitPages = safeAssign(descriptor.portraitPages);
            _landscapePages = safeAssign(descriptor.landscapePages);
            _portraitLayoutPolicy = descriptor.portraitLayoutPolicy;
            _landscapeLayoutPolicy = descriptor.landscapeLayoutPolicy;
            _isPortraitSmoothscrolling = safeAssign(descriptor.isPortraitSmoothscrolling);
            _isLandscapeSmoothscrolling = safeAssign(descriptor.isLandscapeSmoothscrolling);
            _orientations = descriptor.orientations;
            _targetDimensions = descriptor.targetDimensions;
            _isZoomingEnabled = safeAssign(descriptor.enableZooming);
            // Reported once per load: a second updateWith with no reset in between adds no change
            // for the flag.
            if (!_isArticleManifestLoaded) {
                changes.add(new PropertyChange<Article>(this, "isArticleManifestLoaded", false, true));
                _isArticleManifestLoaded = true;
            }
        } finally {
            _writeLock.unlock();
        }
        _changedSignal.dispatch(changes);
    }

    @Override
    void applyDescriptor(ArticleDescriptor descriptor, List<PropertyChange<Article>> changes) {
        super.applyDescriptor(descriptor, changes);
        // Counted after the superclass has added its changes, so only the article's own metadata
        // decides the save flag below.
        int oldSize = changes.size();
        // A null index means the descriptor gives none, and the current one stays; the boxed value
        // is unboxed for the comparison.
        if (descriptor.index != null && descriptor.index != _index) {
            changes.add(new PropertyChange<Article>(this, "index", _index, descriptor.index));
            _index = descriptor.index;
        }
        // changed gets the change list, the property name and the old and new values, and its
        // result becomes the field's value.
        _title = changed(changes, "title", _title, descriptor.title);
        _description = changed(changes, "description", _description, descriptor.description);
        _author = changed(changes, "author", _author, descriptor.author);
        _kicker = changed(changes, "kicker", _kicker, descriptor.kicker);
        _tocThumbnail = changed(changes, "tocThumbnail", _tocThumbnail, descriptor.tocThumbnail);
        _hideFromToc = changed(changes, "hideFromToc", _hideFromToc, descriptor.hideFromToc);
        _isAdvertisement = changed(changes, "isAdvertisement", _isAdvertisement, descriptor.isAdvertisement);
        _isTrustedContent = changed(changes, "isTrustedContent", _isTrustedContent, descriptor.isTrustedContent);
        // Example: a new title alone adds one change, the size grows past oldSize and the article
        // is marked unsaved; an identical descriptor leaves the flag as it was.
        if (changes.size() > oldSize) {
            _persisted.set(false);
        }
    }

    /**
     * Describes the article as FolioPart does, with its metadata.
     */
    @Override
    public ArticleInstallationDescriptor createArticleInstallationDescriptor(boolean withInstallationInfo) {
        // The superclass fills the common part first; the metadata is then added under the read
        // lock. Manifest values are not included.
        ArticleInstallationDescriptor descriptor = super.createArticleInstallationDescriptor(withInstallationInfo);
        _readLock.lock();
        try {
            descriptor.index = _index;
            descriptor.title = _title;
            descriptor.description = _description;
            descriptor.author = _author;
            descriptor.kicker = _kicker;
            descriptor.tocThumbnail = _tocThumbnail;
            descriptor.hideFromToc = _hideFromToc;
            descriptor.isAdvertisement = _isAdvertisement;
            descriptor.isTrustedContent = _isTrustedContent;
        } finally {
            _readLock.unlock();
        }
        return descriptor;
    }

    /**
     * Also forgets the article's Folio.xml and reading position.
     */
    @Override
    void reset() {
        // The superclass is reset first, outside this write lock. The viewed pages are kept.
        super.reset();
        _writeLock.lock();
        try {
            _isArticleManifestLoaded = false;
            _scrollPosition = ScrollPosition.BEGINNING;
            _persisted.set(false);
        } finally {
            _writeLock.unlock();
        }
    }

    public int getIndex() {
        _readLock.lock();
        try {
            return _index;
        } finally {
            _readLock.unlock();
        }
    }

    public String getTitle() {
        _readLock.lock();
        try {
            return _title;
        } finally {
            _readLock.unlock();
        }
    }

    public String getDescription() {
        _readLock.lock();
        try {
            return _description;
        } finally {
            _readLock.unlock();
        }
    }

    public String getAuthor() {
        _readLock.lock();
        try {
            return _author;
        } finally {
            _readLock.unlock();
        }
    }

    public String getKicker() {
        _readLock.lock();
        try {
            return _kicker;
        } finally {
            _readLock.unlock();
        }
    }

    /**
     * The thumbnail is kept as a string and parsed into a new Uri on each call; no thumbnail gives
     * null.
     */
    public Uri getTocThumbnail() {
        _readLock.lock();
        try {
            return _tocThumbnail == null ? null : Uri.parse(_tocThumbnail);
        } finally {
            _readLock.unlock();
        }
    }

    public boolean hideFromToc() {
        _readLock.lock();
        try {
            return _hideFromToc;
        } finally {
            _readLock.unlock();
        }
    }

    public boolean isAdvertisement() {
        _readLock.lock();
        try {
            return _isAdvertisement;
        } finally {
            _readLock.unlock();
        }
    }

    public boolean isTrustedContent() {
        _readLock.lock();
        try {
            return _isTrustedContent;
        } finally {
            _readLock.unlock();
        }
    }

    /**
     * True after updateWith, false again after reset.
     */
    public boolean isArticleManifestLoaded() {
        _readLock.lock();
        try {
            return _isArticleManifestLoaded;
        } finally {
            _readLock.unlock();
        }
    }

    public List<Tile> getPortraitTiles() {
        _readLock.lock();
        try {
            return _portraitTiles;
        } finally {
            _readLock.unlock();
        }
    }

    public List<Tile> getLandscapeTiles() {
        _readLock.lock();
        try {
            return _landscapeTiles;
        } finally {
            _readLock.unlock();
        }
    }

    /**
     * @return the page count the manifest gives, or -1 when it gives none
     */
    public int getPortraitPages() {
        _readLock.lock();
        try {
            return _portraitPages;
        } finally {
            _readLock.unlock();
        }
    }

    public int getLandscapePages() {
        _readLock.lock();
        try {
            return _landscapePages;
        } finally {
            _readLock.unlock();
        }
    }

    public LayoutType getPortraitLayoutPolicy() {
        _readLock.lock();
        try {
            return _portraitLayoutPolicy;
        } finally {
            _readLock.unlock();
        }
    }

    public LayoutType getLandscapeLayoutPolicy() {
        _readLock.lock();
        try {
            return _landscapeLayoutPolicy;
        } finally {
            _readLock.unlock();
        }
    }

    public boolean isPortraitSmoothscrolling() {
        _readLock.lock();
        try {
            return _isPortraitSmoothscrolling;
        } finally {
            _readLock.unlock();
        }
    }

    public boolean isLandscapeSmoothscrolling() {
        _readLock.lock();
        try {
            return _isLandscapeSmoothscrolling;
        } finally {
            _readLock.unlock();
        }
    }

    public SupportedOrientations getOrientations() {
        _readLock.lock();
        try {
            return _orientations;
        } finally {
            _readLock.unlock();
        }
    }

    public TargetDimension getTargetDimensions() {
        _readLock.lock();
        try {
            return _targetDimensions;
        } finally {
            _readLock.unlock();
        }
    }

    public boolean isZoomingEnabled() {
        _readLock.lock();
        try {
            return _isZoomingEnabled;
        } finally {
            _readLock.unlock();
        }
    }

    /**
     * @return the anchor to open the article at, once; null when there is none
     */
    public String getAndResetNamedAnchor() {
        // Takes the write lock because reading also clears the value, so two callers cannot both
        // get the same anchor.
        _writeLock.lock();
        try {
            String namedAnchor = _namedAnchor;
            _namedAnchor = null;
            return namedAnchor;
        } finally {
            _writeLock.unlock();
        }
    }

    /**
     * @return the pages of this article that were viewed, by index
     */
    public BitSet getPagesViewed() {
        // Returns the stored BitSet itself, not a copy; the lock covers only the read of the
        // field, not later changes through the returned object.
        _readLock.lock();
        try {
            return _pagesViewed;
        } finally {
            _readLock.unlock();
        }
    }

    /**
     * Marks the article unsaved after a change to the bitset getPagesViewed returned.
     */
    public void pagesViewedWasModified() {
        // Sets only the unsaved flag, without taking a lock.
        _persisted.set(false);
    }

    public ScrollPosition getScrollPosition() {
        _readLock.lock();
        try {
            return _scrollPosition;
        } finally {
            _readLock.unlock();
        }
    }

    /**
     * Dispatches the change with its sender, when the position changes or forceDispatch is set.
     */
    public void setScrollPosition(ScrollPosition scrollPosition, Object sender, boolean forceDispatch) {
        // scrollPosition must not be null, as its equals is called.
        ScrollPosition oldPosition;
        _writeLock.lock();
        try {
            oldPosition = _scrollPosition;
            // The new value is stored even when equal; the article is marked unsaved only when the
            // position differs.
            _scrollPosition = scrollPosition;
            if (!scrollPosition.equals(oldPosition)) {
                _persisted.set(false);
            }
        } finally {
            _writeLock.unlock();
        }
        // The comparison is repeated after the unlock, so listeners run outside the lock. Example:
        // setting the same position with forceDispatch true sends a message whose old and new
        // values are equal.
        if (forceDispatch || !scrollPosition.equals(oldPosition)) {
            _scrollPositionChangedSignal.dispatch(new ChangeSignalMessage<ScrollPosition>(oldPosition, scrollPosition, sender));
        }
    }

    public Signal<ChangeSignalMessage<ScrollPosition>> getScrollPositionChangedSignal() {
        return _scrollPositionChangedSignal;
    }

    @Override
    public String toString() {
        // Reads the fields without taking the read lock.
        return String.format("Article[%s, index %d, %s]", _id, _index, _localStorageId);
    }
}
