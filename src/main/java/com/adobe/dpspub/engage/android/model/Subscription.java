/*
 * Holds one store subscription as a persisted row, copied from a Receipt when created. Later
 * receipts refresh it through updateWith, which compares end date and purchase token, marks the
 * row unsaved and dispatches an endDate change once the write lock is released.
 * SubscriptionHashKey gives a value identity of product id, marketplace and start date, so two
 * receipts that differ only in end date or token give equal keys. Changes need a key accepted by
 * the subscription itself or by the injected LibraryModel.
 */
package com.adobe.dpspub.engage.android.model;

import com.adobe.dpspub.engage.android.library.model.LibraryModel;
import com.adobe.dpspub.engage.android.library.model.Marketplace;
import com.adobe.dpspub.engage.android.persistence.PersistenceManager;
import com.adobe.dpspub.engage.android.purchasing.Receipt;
import com.adobe.dpspub.engage.android.utils.ModificationKey;
import com.google.common.base.Objects;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

/**
 * A store subscription, taken from a subscription receipt. It is active while it has no end date.
 * The library's key also unlocks it.
 */
@DatabaseTable
public class Subscription extends ContentImpl<Subscription> {

    /**
     * Static so that the static getDao can reach it; it must be injected before the first getDao
     * call.
     */
    @Inject static PersistenceManager _persistenceManager;

    private static Dao<Subscription, String> _dao = null;

    /**
     * Injected per instance after construction; until then validateKey accepts only the
     * subscription's own key.
     */
    @Inject LibraryModel _libraryModel;

    @DatabaseField(columnName = "productId")
    private String _productId;
    @DatabaseField(columnName = "marketplace")
    private Marketplace _marketplace;
    @DatabaseField(columnName = "purchaseToken")
    private String _purchaseToken;
    /**
     * Stored as received; updateWith never changes it.
     */
    @DatabaseField(columnName = "userId")
    private String _userId;
    @DatabaseField(columnName = "startDate")
    private Date _startDate;
    @DatabaseField(columnName = "endDate")
    private Date _endDate;

    /**
     * Identifies a subscription across receipts: the same product, store and start date.
     */
    public static class SubscriptionHashKey {
        private final String _productId;
        private final Marketplace _marketplace;
        private final Date _startDate;

        SubscriptionHashKey(String productId, Marketplace marketplace, Date startDate) {
            _productId = productId;
            _marketplace = marketplace;
            _startDate = startDate;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof SubscriptionHashKey)) {
                return false;
            }
            SubscriptionHashKey other = (SubscriptionHashKey) o;
            // Objects.equal treats two nulls as equal, so keys with no start date still match. The
            // marketplace is compared by reference.
            return Objects.equal(_productId, other._productId) && _marketplace == other._marketplace &&
                    Objects.equal(_startDate, other._startDate);
        }

        @Override
        public int hashCode() {
            // Hashes the same three fields that equals compares, so equal keys always have equal
            // hash codes.
            return Objects.hashCode(_productId, _marketplace, _startDate);
        }
    }

    public static Dao<Subscription, String> getDao() throws SQLException {
        if (_dao == null) {
            _dao = _persistenceManager.createDao(Subscription.class);
        }
        return _dao;
    }

    Subscription(NewInstanceKey key, Receipt receipt) {
        super(key);
        // Takes the receipt's values as they are without checking them, so null values are stored
        // as null.
        _productId = receipt.productId;
        _marketplace = receipt.marketplace;
        _purchaseToken = receipt.purchaseToken;
        _userId = receipt.userId;
        _startDate = receipt.subscriptionStartDate;
        _endDate = receipt.subscriptionEndDate;
    }

    /**
     * No-arg constructor for ORMLite, which builds instances this way when reading rows and then
     * sets the fields.
     */
    Subscription() {
        super();
    }

    @Override
    public void postConstruct() {
        super.postConstruct();
        addToCache(Subscription.class);
    }

    @Override
    protected Dao<Subscription, String> getInternalDao() throws SQLException {
        return getDao();
    }

    @Override
    public long getDownloadSize() {
        // A subscription has no content to download, so it adds nothing to any size total.
        return 0;
    }

    public SubscriptionHashKey getHashKey() {
        _readLock.lock();
        try {
            // Builds a fresh key on each call, under the read lock so all three fields come from
            // one consistent state.
            return new SubscriptionHashKey(_productId, _marketplace, _startDate);
        } finally {
            _readLock.unlock();
        }
    }

    public Date getEndDate() {
        _readLock.lock();
        try {
            return _endDate;
        } finally {
            _readLock.unlock();
        }
    }

    /**
     * Takes over the receipt's end date and purchase token; a change of end date is dispatched as
     * "endDate".
     *
     * @return true if anything changed
     */
    public boolean updateWith(ModificationKey key, Receipt receipt) {
        // The key is checked before the lock is taken; a rejected key throws and leaves the
        // subscription unchanged.
        if (!validateKey(key))
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        List<PropertyChange<Subscription>> changes = null;
        boolean changed = false;
        _writeLock.lock();
        try {
            if (!Objects.equal(_endDate, receipt.subscriptionEndDate)) {
                // Example: a stored end date of null and a receipt end date that is set give one
                // endDate change from null to that date, and the method returns true.
                changes = PropertyChange.createList(this, "endDate", _endDate, receipt.subscriptionEndDate);
                _endDate = receipt.subscriptionEndDate;
                changed = true;
            }
            // A new purchase token marks the row unsaved and makes the method return true, but no
            // change is dispatched for it.
            if (!Objects.equal(_purchaseToken, receipt.purchaseToken)) {
                _purchaseToken = receipt.purchaseToken;
                changed = true;
            }
            if (changed) {
                _persisted.set(false);
            }
        } finally {
            _writeLock.unlock();
        }
        // Dispatched after the write lock is released, so listeners run without that lock held.
        if (changes != null) {
            _changedSignal.dispatch(changes);
        }
        return changed;
    }

    /**
     * Besides its own key, the library's current key.
     */
    @Override
    public boolean validateKey(ModificationKey key) {
        // The null check covers an instance not yet injected, which then accepts only its own key.
        return super.validateKey(key) || (_libraryModel != null && _libraryModel.validateKey(key));
    }
}
