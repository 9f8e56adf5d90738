/*
 * Models one issue as an ORMLite row that also holds its sections and parts and its reading state.
 * Data mostly comes in through updateWith. It writes the scalar fields under the inherited write
 * lock, then merges sections and parts in updateSectionsAndParts. It finishes by dispatching one
 * batch of property changes, including the derived canPurchase. A folio read from the database
 * fills its collections lazily through loadParts, guarded by _haveLoadedParts, and every change to
 * those collections synchronizes on _partsMap. updateWith, reset, setViewable and
 * setDownloadEntitlementType refuse a key that validateKey rejects. persist and unpersist cascade
 * to sections and parts.
 */
package com.adobe.dpspub.engage.android.model;

import com.adobe.dpspub.engage.android.MainApplication;
import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;
import com.adobe.dpspub.engage.android.foliomodel.Dimension;
import com.adobe.dpspub.engage.android.foliomodel.SupportedOrientations;
import com.adobe.dpspub.engage.android.foliomodel.TargetDimension;
import com.adobe.dpspub.engage.android.library.model.LibraryModel;
import com.adobe.dpspub.engage.android.library.operation.BaseFolioDownload;
import com.adobe.dpspub.engage.android.model.vo.ArticleDescriptor;
import com.adobe.dpspub.engage.android.model.vo.FolioDescriptor;
import com.adobe.dpspub.engage.android.model.vo.SectionDescriptor;
import com.adobe.dpspub.engage.android.persistence.PersistenceManager;
import com.adobe.dpspub.engage.android.signal.ChangeSignalMessage;
import com.adobe.dpspub.engage.android.signal.Signal;
import com.adobe.dpspub.engage.android.signal.SignalFactory;
import com.adobe.dpspub.engage.android.signal.collection.SignalingArrayList;
import com.adobe.dpspub.engage.android.signal.collection.SignalingHashMap;
import com.adobe.dpspub.engage.android.signal.collection.SignalingMap;
import com.adobe.dpspub.engage.android.utils.FolioDescriptorUtils;
import com.adobe.dpspub.engage.android.utils.ModificationKey;
import com.adobe.dpspub.engage.android.utils.Version;
import com.google.common.base.Strings;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * One issue in the library: what the fulfillment server and the store say of it, its sections and
 * parts, and its reading state. A folio read back from the database loads its sections and parts
 * on first use. Property changes carry the field names (magazineTitle, price, isViewable, ...), and
 * the derived canPurchase joins canDownload, canArchive and canUpdate. The library's key also
 * unlocks its folios.
 */
@DatabaseTable
public class Folio extends ContentImpl<Folio> {

    /**
     * getDao dereferences this static field, so static injection must have run before the first
     * DAO access.
     */
    @Inject static PersistenceManager _persistenceManager;

    /**
     * Shared by all folios; stays null until the first getDao call creates it.
     */
    private static Dao<Folio, String> _dao = null;

    /**
     * Used only by validateKey; when it is null, only the folio's own key is accepted.
     */
    @Inject LibraryModel _libraryModel;
    /**
     * Builds the sections, articles and other parts that updateSectionsAndParts creates.
     */
    @Inject FolioFactory _folioFactory;
    /**
     * Decides isStage from a descriptor that carries a subpath or distribution state.
     */
    @Inject FolioDescriptorUtils _folioDescriptorUtils;

    @DatabaseField(columnName = "id")
    private String _id;
    @DatabaseField(columnName = "productId")
    private String _productId;
    @DatabaseField(columnName = "issueId")
    private String _issueId;
    @DatabaseField(columnName = "magazineTitle")
    private String _magazineTitle;
    @DatabaseField(columnName = "folioNumber")
    private String _folioNumber;
    @DatabaseField(columnName = "description")
    private String _description;
    @DatabaseField(columnName = "storeDescription")
    private String _storeDescription;
    @DatabaseField(columnName = "filter")
    private String _filter;
    @DatabaseField(columnName = "subpath")
    private String _subpath;
    @DatabaseField(columnName = "date")
    private Date _date;
    /**
     * Version objects are stored as serialized blobs, as are the target version, dimensions and
     * scroll position.
     */
    @DatabaseField(columnName = "formatVersion", dataType = DataType.SERIALIZABLE)
    private Version _formatVersion;
    @DatabaseField(columnName = "targetViewerVersion", dataType = DataType.SERIALIZABLE)
    private Version _targetViewerVersion;
    /**
     * The column and the descriptor field are both named orientation, but updateWith reports the
     * change as supportedOrientations.
     */
    @DatabaseField(columnName = "orientation")
    private SupportedOrientations _supportedOrientations;
    @DatabaseField(columnName = "targetDimensions", dataType = DataType.SERIALIZABLE)
    private TargetDimension _targetDimensions;
    @DatabaseField(columnName = "isRightBinding")
    private boolean _isRightBinding = false;
    @DatabaseField(columnName = "isFree")
    private boolean _isFree = false;
    @DatabaseField(columnName = "isStage")
    private boolean _isStage = false;
    @DatabaseField(columnName = "isViewable")
    private boolean _isViewable = false;
    /**
     * -1 means no size came from the server; getDownloadSize then sums the sections instead.
     */
    @DatabaseField(columnName = "downloadSize")
    private long _downloadSize = -1;
    /**
     * Both preview versions stay at -1 until a descriptor sets them.
     */
    @DatabaseField(columnName = "landscapePreviewVersion")
    private int _landscapePreviewVersion = -1;
    @DatabaseField(columnName = "portraitPreviewVersion")
    private int _portraitPreviewVersion = -1;
    @DatabaseField(columnName = "price")
    private String _price;
    @DatabaseField(columnName = "priceAmountMicros")
    private String _priceAmountMicros;
    @DatabaseField(columnName = "priceCurrencyCode")
    private String _priceCurrencyCode;
    @DatabaseField(columnName = "entitlementType")
    private String _entitlementType;
    /**
     * updateWith never touches this field; only setDownloadEntitlementType writes it, and that
     * method signals no change.
     */
    @DatabaseField(columnName = "downloadEntitlementType")
    private String _downloadEntitlementType;
    @DatabaseField(columnName = "subscriberId")
    private String _subscriberId;
    @DatabaseField(columnName = "subscriberType")
    private String _subscriberType;
    /**
     * reset puts this back to BEGINNING without dispatching the scroll signal.
     */
    @DatabaseField(columnName = "scrollPosition", dataType = DataType.SERIALIZABLE)
    private ScrollPosition _scrollPosition = ScrollPosition.BEGINNING;

    /**
     * Set from the ScaleHtmlArticlesToFill setting while the folio is read; not stored.
     */
    private Dimension _scaleHtmlArticlesToFillDimension;

    /**
     * Sections keyed by name, parts keyed by id, and the articles in reading order.
     */
    private final SignalingHashMap<String, Section> _sections = new SignalingHashMap<String, Section>();
    /**
     * Its monitor is the lock for all three collections, including _sections, in add, remove, sort
     * and merge.
     */
    private final SignalingHashMap<String, FolioPart<?>> _partsMap = new SignalingHashMap<String, FolioPart<?>>();
    /**
     * Holds only Article parts, kept sorted by ArticleComparatorByIndex after each merge or load
     * that changes anything.
     */
    private final SignalingArrayList<Article> _articles = new SignalingArrayList<Article>();
    /**
     * Stays false for a row read from the database until loadParts succeeds; the NewInstanceKey
     * constructor sets it to true at once.
     */
    private final AtomicBoolean _haveLoadedParts = new AtomicBoolean(false);

    /**
     * Created in postConstruct, so it is null before that call.
     */
    private SignalFactory.SignalImpl<ChangeSignalMessage<ScrollPosition>> _scrollPositionChangedSignal;

    /**
     * Orders articles by index, or by descending index for a right-binding folio, whose reading
     * order runs the other way.
     */
    public static class ArticleComparatorByIndex implements Comparator<Article> {
        private final boolean _rightBinding;

        public ArticleComparatorByIndex(boolean rightBinding) {
            _rightBinding = rightBinding;
        }

        @Override
        public int compare(Article a, Article b) {
            // Example: indexes 2 and 5 give -1, so 2 comes first; with right binding the sign
            // flips and 5 comes first.
            int result = Integer.valueOf(a.getIndex()).compareTo(b.getIndex());
            return _rightBinding ? -result : result;
        }
    }

    /**
     * Creates the DAO on first use and reuses it for every later folio.
     */
    public static Dao<Folio, String> getDao() throws SQLException {
        if (_dao == null) {
            _dao = _persistenceManager.createDao(Folio.class);
        }
        return _dao;
    }

    Folio(NewInstanceKey key) {
        super(key);
        // A new folio has no stored sections or parts to load.
        _haveLoadedParts.set(true);
    }

    /**
     * ORMLite needs a no-argument constructor to build rows it reads back, so such folios leave
     * _haveLoadedParts false and load lazily.
     */
    Folio() {
        super();
    }

    @Override
    public void postConstruct() {
        super.postConstruct();
        // The scroll signal exists only after this call; getScrollPositionChangedSignal and
        // setScrollPosition depend on it.
        _scrollPositionChangedSignal = _signalFactory.createSignal();
        addToCache(Folio.class);
    }

    /**
     * Gives the superclass's persistence code the shared folio DAO.
     */
    @Override
    protected Dao<Folio, String> getInternalDao() throws SQLException {
        return getDao();
    }

    /**
     * Takes over every value the descriptor sets, then its sections and parts: known ones are
     * updated, new ones created. A descriptor that sets only a few values (a price from the store)
     * changes only those.
     *
     * @return true if anything changed
     */
    public boolean updateWith(ModificationKey key, FolioDescriptor descriptor) {
        if (!validateKey(key))
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        // Loads the stored sections and parts first, so the merge below matches them by name and
        // id instead of creating duplicates.
        loadParts();
        List<PropertyChange<Folio>> changes = new ArrayList<PropertyChange<Folio>>();
        // Snapshots the derived values before any write, so getCalculatedChanges can compare them
        // with the values after the parts merge.
        Queue<Object> oldValues = getCalculatedPropertyValues();
        _writeLock.lock();
        try {
            _id = changed(changes, "id", _id, descriptor.id);
            _productId = changed(changes, "productId", _productId, descriptor.productId);
            _issueId = changed(changes, "issueId", _issueId, descriptor.issueId);
            _magazineTitle = changed(changes, "magazineTitle", _magazineTitle, descriptor.magazineTitle);
            _folioNumber = changed(changes, "folioNumber", _folioNumber, descriptor.folioNumber);
            _description = changed(changes, "description", _description, descriptor.description);
            _storeDescription = changed(changes, "storeDescription", _storeDescription, descriptor.storeDescription);
            _filter = changed(changes, "filter", _filter, descriptor.filter);
            _subpath = changed(changes, "subpath", _subpath, descriptor.subpath);
            _date = changed(changes, "date", _date, descriptor.date);
            _formatVersion = changed(changes, "formatVersion", _formatVersion, descriptor.formatVersion);
            _targetViewerVersion = changed(changes, "targetViewerVersion", _targetViewerVersion, descriptor.targetViewerVersion);
            _supportedOrientations = changed(changes, "supportedOrientations", _supportedOrientations, descriptor.orientation);
            _targetDimensions = changed(changes, "targetDimensions", _targetDimensions, descriptor.targetDimensions);
            _isRightBinding = changed(changes, "isRightBinding", _isRightBinding, descriptor.isRightBinding);
            _isFree = changed(changes, "isFree", _isFree, descriptor.isFree);
            _downloadSize = changed(changes, "downloadSize", _downloadSize, descriptor.downloadSize);
            _landscapePreviewVersion = changed(changes, "landscapePreviewVersion", _landscapePreviewVersion, descriptor.landscapePreviewVersion);
            _portraitPreviewVersion = changed(changes, "portraitPreviewVersion", _portraitPreviewVersion, descriptor.portraitPreviewVersion);
            _price = changed(changes, "price", _price, descriptor.price);
            _priceAmountMicros = changed(changes, "priceAmountMicros", _priceAmountMicros, descriptor.priceAmountMicros);
            _priceCurrencyCode = changed(changes, "priceCurrencyCode", _priceCurrencyCode, descriptor.priceCurrencyCode);
            _entitlementType = changed(changes, "entitlementType", _entitlementType, descriptor.entitlementType);
            _subscriberId = changed(changes, "subscriberId", _subscriberId, descriptor.subscriberId);
            _subscriberType = changed(changes, "subscriberType", _subscriberType, descriptor.subscriberType);
            // Set before the merge, so a newly created section with no version of its own picks up
            // this value through getCurrentServerVersion.
            _currentServerVersion = changed(changes, "currentServerVersion", _currentServerVersion, descriptor.serverVersion);
            // isStage is recomputed only when the descriptor carries a subpath or distribution
            // state; a descriptor with neither leaves it as it is.
            if (descriptor.subpath != null || descriptor.distributionState != null) {
                _isStage = changed(changes, "isStage", _isStage, _folioDescriptorUtils.isStage(descriptor));
            }
            // The root is replaced only when one is given. The change is not reported and does not
            // on its own mark the folio unsaved.
            if (descriptor.root != null) {
                _root = descriptor.root;
            }
            // An update that changes nothing keeps the persisted flag as it was.
            if (!changes.isEmpty()) {
                _persisted.set(false);
            }
        } finally {
            _writeLock.unlock();
        }

        // Runs after the write lock is released; the merge takes its own _partsMap lock.
        boolean partsChanged = updateSectionsAndParts(descriptor);

        // Added after the merge, so canPurchase is judged on the folio's final state.
        changes.addAll(getCalculatedChanges(oldValues));
        if (!changes.isEmpty()) {
            _changedSignal.dispatch(changes);
        }
        // Returns true even when only sections or parts changed, which dispatches no folio
        // property change.
        return partsChanged || !changes.isEmpty();
    }

    private boolean updateSectionsAndParts(FolioDescriptor descriptor) {
        boolean changed = false;
        synchronized (_partsMap) {
            // Example: a first descriptor with no sections creates section "" at the descriptor's
            // server version, and later such descriptors update that version. A folio that already
            // has named sections gets no "" section.
            if (descriptor.sectionDescriptors.isEmpty() && (_sections.isEmpty() || _sections.containsKey(""))) {
                // A folio without sections downloads as one section, at the folio's version.
                changed |= getOrCreateSection("", descriptor.serverVersion);
            }
            for (SectionDescriptor sectionDescriptor : descriptor.sectionDescriptors) {
                // A null section name becomes "", so an unnamed section merges with the default
                // section.
                changed |= getOrCreateSection(Strings.nullToEmpty(sectionDescriptor.name), sectionDescriptor.serverVersion);
            }
            for (ArticleDescriptor articleDescriptor : descriptor.articleDescriptors) {
                String sectionName = FolioPart.sectionName(articleDescriptor);
                // The part's section is created first if missing. It is given no version, so a new
                // section takes the folio's version.
                changed |= getOrCreateSection(sectionName, null);
                // Parts are matched by descriptor id; a known part is updated in place rather than
                // replaced.
                FolioPart<?> part = _partsMap.get(articleDescriptor.id);
                if (part == null) {
                    // A descriptor with an index becomes an Article; one without becomes an
                    // OtherFolioPart.
                    part = articleDescriptor.index != null
                            ? _folioFactory.createArticle(articleDescriptor, this)
                            : _folioFactory.createOtherFolioPart(articleDescriptor, this);
                    // The section is looked up after getOrCreateSection, so it exists at this
                    // point.
                    part.associateSection(_sections.get(sectionName), true);
                    changed = true;
                } else {
                    changed |= part.update(articleDescriptor);
                }
            }
            // Re-sorts because a new part or a changed index can move articles; isRightBinding may
            // have changed in the same update.
            if (changed) {
                Collections.sort(_articles, new ArticleComparatorByIndex(isRightBinding()));
            }
        }
        return changed;
    }

    /**
     * @return true if the section was created
     */
    private boolean getOrCreateSection(String name, Integer serverVersion) {
        // Example: for a missing "x" with a null version, the section is created at position
        // _sections.size() with the folio's version, and true is returned. An existing "x" with a
        // null version keeps its version and returns false.
        Section section = _sections.get(name);
        boolean created = section == null;
        if (created) {
            // The position is the count of sections so far, so sections are numbered in the order
            // they are first seen.
            section = _folioFactory.createSection(name, _sections.size(), this);
        }
        // A section the descriptor gives no version keeps its own; a new one starts at the folio's.
        if (created || serverVersion != null) {
            section.setCurrentServerVersion(serverVersion != null ? serverVersion : getCurrentServerVersion());
        }
        // Changing an existing section's version does not count as a change here.
        return created;
    }

    /**
     * Reads back the sections and parts a stored folio has, once it succeeds; a failed read is
     * tried again on the next access. Orphaned parts stay out.
     */
    private void loadParts() {
        // Locking the flag makes a concurrent caller wait for the first load to finish rather than
        // see half-filled collections.
        synchronized (_haveLoadedParts) {
            // The flag is set before loading, so a nested call on the same thread returns at once
            // instead of loading twice.
            if (!_haveLoadedParts.getAndSet(true)) {
                try {
                    for (Section section : Section.getDao().queryForEq("folioId", this)) {
                        addSection(section);
                    }
                    // Articles and other parts are gathered into one list so both go through the
                    // same orphan check and registration.
                    List<FolioPart<?>> parts = new ArrayList<FolioPart<?>>();
                    parts.addAll(Article.getDao().queryForEq("folioId", this));
                    parts.addAll(OtherFolioPart.getDao().queryForEq("folioId", this));
                    for (FolioPart<?> part : parts) {
                        if (!part.isOrphaned()) {
                            addPart(part);
                            if (part.getSection() != null) {
                                // A loaded part is also registered with its own section, so
                                // section and folio list the same parts.
                                part.getSection().addPart(part);
                            }
                        }
                    }
                    synchronized (_partsMap) {
                        Collections.sort(_articles, new ArticleComparatorByIndex(isRightBinding()));
                    }
                } catch (SQLException e) {
                    // Clearing the flag lets the next access retry. Entries added before the
                    // failure stay, and the retry puts them again by name or id.
                    _haveLoadedParts.set(false);
                    DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to load the sections and parts of [%s]", this);
                }
            }
        }
    }

    /**
     * Keyed by name, so a second section with the same name replaces the first.
     */
    void addSection(Section section) {
        synchronized (_partsMap) {
            _sections.put(section.getName(), section);
        }
    }

    /**
     * The contains check keeps each article in the list once. The list is not re-sorted here;
     * callers sort afterwards.
     */
    void addPart(FolioPart<?> part) {
        synchronized (_partsMap) {
            _partsMap.put(part.getId(), part);
            if (part instanceof Article && !_articles.contains(part)) {
                _articles.add((Article) part);
            }
        }
    }

    void removePart(FolioPart<?> part) {
        synchronized (_partsMap) {
            // Removes the map entry only if it is this same instance, so a newer part registered
            // under the same id stays.
            if (_partsMap.get(part.getId()) == part) {
                _partsMap.remove(part.getId());
            }
            _articles.remove(part);
        }
    }

    /**
     * Returns the live signaling map, loaded first, not a copy.
     */
    public SignalingMap<String, Section> getSections() {
        loadParts();
        return _sections;
    }

    /**
     * Returns the live map of every part, articles and others alike, after loading.
     */
    public SignalingMap<String, FolioPart<?>> getPartsMap() {
        loadParts();
        return _partsMap;
    }

    /**
     * Returns the live sorted article list after loading.
     */
    public SignalingArrayList<Article> getArticles() {
        loadParts();
        return _articles;
    }

    /**
     * Saves the folio with its sections and parts.
     */
    @Override
    public void persist() throws SQLException {
        // The folio row is saved first, then its sections, then its parts; unpersist deletes in
        // the opposite order.
        super.persist();
        for (Section section : getSections().values()) {
            section.persist();
        }
        for (FolioPart<?> part : getPartsMap().values()) {
            part.persist();
        }
    }

    /**
     * Deletes the folio with its sections and parts.
     */
    @Override
    public void unpersist() throws SQLException {
        for (FolioPart<?> part : getPartsMap().values()) {
            part.unpersist();
        }
        for (Section section : getSections().values()) {
            section.unpersist();
        }
        super.unpersist();
    }

    /**
     * Removes the folio's content from storage: it is no longer installed nor viewable, and a next
     * download starts over, on the storage location selected then.
     */
    public void reset(ModificationKey key) {
        if (!validateKey(key))
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        // The root is captured before it is cleared below, so its directory can still be deleted
        // afterwards.
        File root = getRoot();
        List<PropertyChange<Folio>> changes = new ArrayList<PropertyChange<Folio>>();
        Queue<Object> oldValues = getCalculatedPropertyValues();
        _writeLock.lock();
        try {
            // Only isInstalled, isViewable and installedVersion are reported; scroll position,
            // volume and root change silently.
            _isInstalled = changed(changes, "isInstalled", _isInstalled, false);
            _isViewable = changed(changes, "isViewable", _isViewable, false);
            _installedVersion = changed(changes, "installedVersion", _installedVersion, -1);
            _scrollPosition = ScrollPosition.BEGINNING;
            _volumeId = null;
            _root = null;
            _persisted.set(false);
        } finally {
            _writeLock.unlock();
        }
        // Sections and parts are reset after the folio's lock is released.
        for (Section section : getSections().values()) {
            section.reset();
        }
        for (FolioPart<?> part : getPartsMap().values()) {
            part.reset();
        }
        // A null root means there is nothing on disk to delete.
        if (root != null) {
            delete(root);
        }
        changes.addAll(getCalculatedChanges(oldValues));
        if (!changes.isEmpty()) {
            _changedSignal.dispatch(changes);
        }
    }

    /**
     * Deletes depth-first, children before their directory. listFiles returns null for a plain
     * file or on an I/O error, so recursion stops there.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // The exists check avoids a warning for a file already gone. A failed delete is logged,
        // not thrown, so reset continues.
        if (file.exists() && !file.delete()) {
            DpsLog.w(DpsLogCategory.DATABASE, "Unable to delete [%s]", file);
        }
    }

    /**
     * Dispatches only isViewable; derived values such as canPurchase are not recomputed here.
     */
    public void setViewable(ModificationKey key, boolean viewable) {
        if (!validateKey(key))
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        List<PropertyChange<Folio>> changes = new ArrayList<PropertyChange<Folio>>();
        _writeLock.lock();
        try {
            _isViewable = changed(changes, "isViewable", _isViewable, viewable);
            if (!changes.isEmpty()) {
                _persisted.set(false);
            }
        } finally {
            _writeLock.unlock();
        }
        if (!changes.isEmpty()) {
            _changedSignal.dispatch(changes);
        }
    }

    public void setDownloadEntitlementType(ModificationKey key, String downloadEntitlementType) {
        if (!validateKey(key))
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        _writeLock.lock();
        try {
            // Marks the folio unsaved even when the value is unchanged, and dispatches no signal.
            _downloadEntitlementType = downloadEntitlementType;
            _persisted.set(false);
        } finally {
            _writeLock.unlock();
        }
    }

    public void setScaleHtmlArticlesToFillDimension(Dimension dimension) {
        // Needs no key and takes no lock, and the value is never stored.
        _scaleHtmlArticlesToFillDimension = dimension;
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
        ScrollPosition oldPosition;
        // scrollPosition must not be null, because equals is called on it.
        _writeLock.lock();
        try {
            oldPosition = _scrollPosition;
            _scrollPosition = scrollPosition;
            // Only a real change marks the folio unsaved. A forced dispatch of the same position
            // leaves the persisted flag alone.
            if (!scrollPosition.equals(oldPosition)) {
                _persisted.set(false);
            }
        } finally {
            _writeLock.unlock();
        }
        // Example: from BEGINNING to BEGINNING with forceDispatch true, listeners get old and new
        // both BEGINNING; with forceDispatch false, nothing is sent.
        if (forceDispatch || !scrollPosition.equals(oldPosition)) {
            _scrollPositionChangedSignal.dispatch(new ChangeSignalMessage<ScrollPosition>(oldPosition, scrollPosition, sender));
        }
    }

    /**
     * Listeners receive the old position, the new one and the sender passed to setScrollPosition.
     */
    public Signal<ChangeSignalMessage<ScrollPosition>> getScrollPositionChangedSignal() {
        return _scrollPositionChangedSignal;
    }

    /**
     * Besides its own key, the library's current key.
     */
    @Override
    public boolean validateKey(ModificationKey key) {
        // The folio's own key is checked first; the library's key counts only when a library model
        // was injected.
        return super.validateKey(key) || (_libraryModel != null && _libraryModel.validateKey(key));
    }

    /**
     * A paid folio downloads only once it is entitled.
     */
    @Override
    public boolean canDownload() {
        // Example: a paid folio whose entitlement type is "" cannot download, even when the
        // superclass would allow it.
        return super.canDownload() && (isFree() || !Strings.isNullOrEmpty(getEntitlementType()));
    }

    /**
     * True for a paid folio that is not entitled, has a store price, is not installed and has no
     * state-changing operation.
     */
    public boolean canPurchase() {
        // Read before taking the read lock; the remaining fields are then read together under one
        // lock.
        boolean stateChangingOperationAllowed = isNewStateChangingOperationAllowed();
        _readLock.lock();
        try {
            return stateChangingOperationAllowed && !_isInstalled && !_isFree &&
                    Strings.isNullOrEmpty(_entitlementType) && !Strings.isNullOrEmpty(_price);
        } finally {
            _readLock.unlock();
        }
    }

    @Override
    protected Queue<Object> getCalculatedPropertyValues() {
        // canPurchase goes last in the queue, so getCalculatedChanges must let the superclass take
        // its values first.
        Queue<Object> values = super.getCalculatedPropertyValues();
        values.add(canPurchase());
        return values;
    }

    @Override
    protected List<PropertyChange<Folio>> getCalculatedChanges(Queue<Object> oldValues) {
        List<PropertyChange<Folio>> changes = super.getCalculatedChanges(oldValues);
        // Taken after the superclass has removed its own values, matching the order they were
        // added.
        Object oldCanPurchase = oldValues.remove();
        // The old value is unboxed to a primitive, so the test compares values, not Boolean
        // instances.
        if ((Boolean) oldCanPurchase != canPurchase()) {
            changes.add(new PropertyChange<Folio>(this, "canPurchase", oldCanPurchase, canPurchase()));
        }
        return changes;
    }

    /**
     * True when this viewer is as new as the folio requires.
     */
    public boolean isCompatible() {
        Version targetViewerVersion = getTargetViewerVersion();
        // A null target version accepts any viewer. Otherwise the folio's required version must
        // not exceed the running viewer's version.
        return targetViewerVersion == null || targetViewerVersion.compareTo(MainApplication.VIEWER_VERSION) <= 0;
    }

    public boolean isDownloading() {
        // Also true for any subclass of BaseFolioDownload.
        return getCurrentStateChangingOperation() instanceof BaseFolioDownload;
    }

    /**
     * The sum of its sections' sizes when the server gave no size.
     */
    @Override
    public long getDownloadSize() {
        _readLock.lock();
        try {
            // A server size of zero counts as given and is returned as is. Only a negative value
            // falls through to the sum.
            if (_downloadSize >= 0) {
                return _downloadSize;
            }
        } finally {
            _readLock.unlock();
        }
        // Summed outside the lock, because getSections may load parts from the database.
        long size = 0;
        for (Section section : getSections().values()) {
            size += section.getDownloadSize();
        }
        return size;
    }

    /**
     * Each getter reads one field under the shared read lock.
     */
    public String getId() { _readLock.lock(); try { return _id; } finally { _readLock.unlock(); } }
    public String getProductId() { _readLock.lock(); try { return _productId; } finally { _readLock.unlock(); } }
    public String getIssueId() { _readLock.lock(); try { return _issueId; } finally { _readLock.unlock(); } }
    public String getMagazineTitle() { _readLock.lock(); try { return _magazineTitle; } finally { _readLock.unlock(); } }
    public String getFolioNumber() { _readLock.lock(); try { return _folioNumber; } finally { _readLock.unlock(); } }
    public String getDescription() { _readLock.lock(); try { return _description; } finally { _readLock.unlock(); } }
    public String getStoreDescription() { _readLock.lock(); try { return _storeDescription; } finally { _readLock.unlock(); } }
    public String getFilter() { _readLock.lock(); try { return _filter; } finally { _readLock.unlock(); } }
    public String getSubpath() { _readLock.lock(); try { return _subpath; } finally { _readLock.unlock(); } }
    public Date getDate() { _readLock.lock(); try { return _date; } finally { _readLock.unlock(); } }
    public Version getFormatVersion() { _readLock.lock(); try { return _formatVersion; } finally { _readLock.unlock(); } }
    public Version getTargetViewerVersion() { _readLock.lock(); try { return _targetViewerVersion; } finally { _readLock.unlock(); } }
    public SupportedOrientations getSupportedOrientations() { _readLock.lock(); try { return _supportedOrientations; } finally { _readLock.unlock(); } }
    public TargetDimension getTargetDimensions() { _readLock.lock(); try { return _targetDimensions; } finally { _readLock.unlock(); } }
    /**
     * The boolean flags are returned boxed as Boolean.
     */
    public Boolean isRightBinding() { _readLock.lock(); try { return _isRightBinding; } finally { _readLock.unlock(); } }
    public Boolean isFree() { _readLock.lock(); try { return _isFree; } finally { _readLock.unlock(); } }
    public Boolean isStage() { _readLock.lock(); try { return _isStage; } finally { _readLock.unlock(); } }
    public Boolean isViewable() { _readLock.lock(); try { return _isViewable; } finally { _readLock.unlock(); } }
    public int getLandscapePreviewVersion() { _readLock.lock(); try { return _landscapePreviewVersion; } finally { _readLock.unlock(); } }
    public int getPortraitPreviewVersion() { _readLock.lock(); try { return _portraitPreviewVersion; } finally { _readLock.unlock(); } }
    public String getPrice() { _readLock.lock(); try { return _price; } finally { _readLock.unlock(); } }
    public String getPriceAmountMicros() { _readLock.lock(); try { return _priceAmountMicros; } finally { _readLock.unlock(); } }
    public String getPriceCurrencyCode() { _readLock.lock(); try { return _priceCurrencyCode; } finally { _readLock.unlock(); } }
    public String getEntitlementType() { _readLock.lock(); try { return _entitlementType; } finally { _readLock.unlock(); } }
    public String getDownloadEntitlementType() { _readLock.lock(); try { return _downloadEntitlementType; } finally { _readLock.unlock(); } }
    public String getSubscriberId() { _readLock.lock(); try { return _subscriberId; } finally { _readLock.unlock(); } }
    public String getSubscriberType() { _readLock.lock(); try { return _subscriberType; } finally { _readLock.unlock(); } }

    @Override
    public String toString() {
        // Reads the fields directly rather than through the locked getters, and does not load
        // parts.
        return String.format("Folio[%s, %s, %s]", _id, _magazineTitle, _localStorageId);
    }
}
