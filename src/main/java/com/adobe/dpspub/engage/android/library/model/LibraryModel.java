package com.adobe.dpspub.engage.android.library.model;

import com.adobe.dpspub.engage.android.auth.AuthenticationProvider;
import com.adobe.dpspub.engage.android.configuration.SettingsService;
import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;
import com.adobe.dpspub.engage.android.library.operation.LibraryUpdate;
import com.adobe.dpspub.engage.android.library.operation.Operation;
import com.adobe.dpspub.engage.android.library.operation.OperationFactory;
import com.adobe.dpspub.engage.android.library.operation.OperationOwner;
import com.adobe.dpspub.engage.android.library.operation.SignIn;
import com.adobe.dpspub.engage.android.library.operation.SignOut;
import com.adobe.dpspub.engage.android.library.operation.Subscribe;
import com.adobe.dpspub.engage.android.model.Folio;
import com.adobe.dpspub.engage.android.model.FolioFactory;
import com.adobe.dpspub.engage.android.model.PropertyChange;
import com.adobe.dpspub.engage.android.model.Subscription;
import com.adobe.dpspub.engage.android.model.Subscription.SubscriptionHashKey;
import com.adobe.dpspub.engage.android.persistence.PersistenceManager;
import com.adobe.dpspub.engage.android.purchasing.PurchasingService;
import com.adobe.dpspub.engage.android.signal.Signal;
import com.adobe.dpspub.engage.android.signal.SignalFactory;
import com.adobe.dpspub.engage.android.signal.collection.SignalingHashMap;
import com.adobe.dpspub.engage.android.signal.collection.SignalingMap;
import com.adobe.dpspub.engage.android.utils.AssetUtils;
import com.adobe.dpspub.engage.android.utils.ModificationKey;
import com.adobe.dpspub.engage.android.utils.concurrent.BackgroundExecutor;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Holds the library's folios and subscriptions. Only an operation holding the current
 * _modificationKey may change them, and at most one state-changing operation runs at a time.
 */
@Singleton
public class LibraryModel implements OperationOwner {


    /*=================================
     * LibraryModel instance variables *
     ========================================================================*/

    @Inject OperationFactory _operationFactory;
    @Inject PersistenceManager _persistenceManager;
    @Inject BackgroundExecutor _executor;
    @Inject SignalFactory _signalFactory;
    @Inject FolioFactory _folioFactory;
    @Inject AssetUtils _assetUtils;
    @Inject SettingsService _settingsService;

    /**
     * Compared by identity in validateKey(). It is replaced whenever a state-changing operation
     * completes, so older keys stop working.
     */
    protected ModificationKey _modificationKey = new ModificationKey();

    // all operations get added here, even the state changing ones
    // that are also added to _currentStateChangingOperation
    protected final SignalingHashMap<String,Operation<?>> _currentOperations
        = new SignalingHashMap<String,Operation<?>>();
    // this one gets assigned iff we are not already state changing when
    // an operation is added, and then gets cleared at the end of
    // operationComplete()
    protected Operation<?> _currentStateChangingOperation = null;

    /**
     * Each flag is set once, by the first caller, before loading starts. If that load fails, later
     * calls do not retry; they get whatever was loaded.
     */
    private AtomicBoolean _haveLoadedFolios = new AtomicBoolean(false);
    protected AtomicBoolean _haveLoadedSubscriptions = new AtomicBoolean(false);

    private final SignalingHashMap<String,Folio> _folios = new SignalingHashMap<String,Folio>();
    private final SignalingHashMap<SubscriptionHashKey,Subscription>
        _subscriptions = new SignalingHashMap<SubscriptionHashKey,Subscription>();

    private String _serverLastModifiedDate = null;
    private Subscription _activeSubscription = null;

    /**
     * Starts the chained sign-out after the cancelled update signals removal. _signOut() still
     * checks for a state-changing operation and does nothing if one is registered.
     */
    private final Signal.Handler<Operation<Void>> _chainedSignOutHandler
        = new Signal.Handler<Operation<Void>>() {
        public void onDispatch(Operation<Void> op) {
            _signOut();
        }
    };

    private final Signal.Handler<List<PropertyChange<Subscription>>> _subscriptionChangedHandler
        = new Signal.Handler<List<PropertyChange<Subscription>>>() {
        public void onDispatch(List<PropertyChange<Subscription>> propList) {
            for (PropertyChange<Subscription> p: propList) {
                // Only endDate matters here, since a subscription counts as active only while its
                // end date is null.
                if (p.getPropertyName().equals("endDate")) {
                    refreshIsCurrentlySubscribed();
                }
            }
        }
    };

    private final Signal.Handler<Boolean> _authenticationChangedHandler
        = new Signal.Handler<Boolean>(){
        public void onDispatch(Boolean isAuthenticated) {
            // The old value is taken to be the opposite of the new one, so only real flips should
            // be dispatched.
            _changedSignal.dispatch(
                PropertyChange.createList(
                        LibraryModel.this,
                        "isSignedIn",
                        !isAuthenticated,
                        isAuthenticated
                )
            );
        }
    };


    /*=====================
     * public interface *
     ========================================================================*/

    @Inject public LibraryModel(
        final SignalFactory signalFactory,
        final AuthenticationProvider authenticationProvider
    ) {
        _changedSignal = signalFactory.createSignal();
        _authenticationProvider = authenticationProvider;
        // The model is a singleton, and this handler is never removed.
        _authenticationProvider.getAuthenticationChangedSignal().add(_authenticationChangedHandler);
    }


    // this grabs from the DB if we haven't yet
    public SignalingMap<String,Folio> getFolios() {
        SignalingHashMap<String,Folio> retval;

        // On a database error, callers still get the map as it stands, which may be empty.
        try {
            retval = _getFolios();
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "There was a problem accessing the Database");
            retval = _folios;
        }
        return retval;
    }

    private SignalingHashMap<String,Folio> _getFolios() throws SQLException {

        // Lock order is the flag lock first, then this. getAndSet sits inside the lock so only one
        // thread loads, and others wait until the load is done.
        synchronized(_haveLoadedFolios) {

            if (!_haveLoadedFolios.getAndSet(true)) {

                // hoisted lock to ensure we don't interleave with calls that are inserting/updating
                // in the db and set/remove elements from the hashmap (adding/removeFolios)
                // OK to also make statements in function synchronized, since lock is always accessed
                // in the same order
                synchronized (this) {

                    try {
                        // load up the _folios hashmap from the database
                        for (Folio f: Folio.getDao()) {
                            // A folio stays in the map only if it should persist or has an
                            // installed version (anything above -1). Others are deleted from the
                            // database instead.
                            if (f.shouldPersist() || f.getInstalledVersion() > -1) {
                                _folios.put(f.getId(), f);
                            } else {
                                f.unpersist();
                            }
                        }

                    } catch (SQLException e) {
                        DpsLog.e(DpsLogCategory.DATABASE, e, "There was a problem accessing the Database");
                    }

                }

            }

        }

        return _folios;

    }

    public SignalingMap<Subscription.SubscriptionHashKey,Subscription> getSubscriptions() {
        return _getSubscriptions();
    }

    private SignalingHashMap<SubscriptionHashKey,Subscription> _getSubscriptions() {

        synchronized(_haveLoadedSubscriptions) {

            if (!_haveLoadedSubscriptions.getAndSet(true)) {

                try {
                    // hoisted lock to ensure we don't interleave with calls that are inserting/updating
                    // in the db and set/remove elements from the hashmap (adding/removeFolios)
                    // OK to also make statements in function synchronized, since lock is always accessed
                    // in the same order
                    synchronized (this) {

                        // load up the _subscriptions hashmap from the database
                        for (Subscription s: Subscription.getDao()) {
                            _subscriptions.put(s.getHashKey(), s);
                        }

                        // Reentrant on this. The nested _getSubscriptions() call sees the flag
                        // already set, so it returns the map without loading again.
                        refreshIsCurrentlySubscribed();

                    }

                } catch (SQLException e) {
                    DpsLog.e(DpsLogCategory.DATABASE, e, "There was a problem accessing the Database");
                }

            }

        }

        return _subscriptions;
    }

    public Signal<List<PropertyChange<LibraryModel>>> getChangedSignal() {
        return _changedSignal;
    }

    /**
     * Requires the library's current key. If the list has two folios with the same id, the later
     * one wins, and existing entries with that id are replaced.
     */
    public void addFolios(ModificationKey key, List<Folio> folios) {

        // this method is meant to be called from operations
        if (! validateKey(key)) {
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        }

        // for SQLException
        try {

            // transform list to key/value pairs
            Map<String,Folio> m = new HashMap<String,Folio>();

            for (Folio f: folios) {
                m.put(f.getId(), f);
            }

            // Triggers the lazy database load first, so the added folios are not overwritten by a
            // later load.
            SignalingHashMap<String,Folio> folioHash = _getFolios();

            // hoisted lock to ensure we don't interleave with calls that are inserting/updating
            // in the db and set/remove elements from the hashmap (adding/removeFolios)
            // OK to also make statements in function synchronized, since lock is always accessed
            // in the same order
            synchronized (this) {

                // well, the _folios hashmap should be registered to not get
                // too far out of sync, so just put in _all_ of 'em.
                folioHash.putAll(m);
            }

        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "There was a problem accessing the Database");
        }

    }

    /**
     * Accepts either the library key or a key that every listed folio validates. With an empty
     * list and a non-library key, validated stays false and the call throws.
     */
    public void removeFolios(ModificationKey key, List<Folio> folios) {

        // this method is meant to be called from operations
        // they can either pass in the library modificationKey, or all the keys of the Folios
        // to be removed.
        boolean validated = validateKey(key);
        if (!validated) {
            for (Folio f: folios) {
                validated = f.validateKey(key);
                if (!validated) {
                    break;
                }
            }
        }

        if (!validated) {
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        }

        // for SQLException
        try {

            List<String> folioIds = new ArrayList<String>();

            for (Folio f: folios) {
                folioIds.add(f.getId());
            }

            SignalingHashMap<String,Folio> folioHash = _getFolios();

            // hoisted lock to ensure we don't interleave with calls that are inserting/updating
            // in the db and set/remove elements from the hashmap (adding/removeFolios)
            // OK to also make statements in function synchronized, since lock is always accessed
            // in the same order
            synchronized (this) {

                // _folios hashmap is the local copy, remove from that
                folioHash.removeAll(folioIds);

            }

        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "There was a problem accessing the Database");
        }

    }


    /**
     * Requires the library's current key. Entries with an equal hash key replace existing ones,
     * and the active subscription is recomputed afterwards.
     */
    public void addSubscriptions(ModificationKey key, List<Subscription> subscriptions) {

        // this method is meant to be called from operations
        if (! validateKey(key)) {
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        }

        // transform list to key/value pairs
        Map<SubscriptionHashKey,Subscription> m = new HashMap<SubscriptionHashKey,Subscription>();

        for (Subscription s: subscriptions) {
            m.put(s.getHashKey(), s);
        }

        SignalingHashMap<SubscriptionHashKey,Subscription> subHash = _getSubscriptions();

        // hoisted lock to ensure we don't interleave with calls that are inserting/updating
        // in the db and set/remove elements from the hashmap (adding/removeFolios)
        // OK to also make statements in function synchronized, since lock is always accessed
        // in the same order
        synchronized (this) {

            // well, the _subscriptions hashmap should be registered to not get
            // too far out of sync, so just put in _all_ of 'em.
            subHash.putAll(m);

            refreshIsCurrentlySubscribed();

        }

    }

    /**
     * Requires the library key only. Unlike removeFolios, folio-level keys are not accepted here.
     */
    public void removeSubscriptions(ModificationKey key, List<Subscription> subscriptions) {

        // this method is meant to be called from operations
        if (! validateKey(key)) {
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        }

        List<SubscriptionHashKey> subscriptionIds = new ArrayList<SubscriptionHashKey>();

        for (Subscription s: subscriptions) {
            subscriptionIds.add(s.getHashKey());
        }

        SignalingHashMap<SubscriptionHashKey,Subscription> subHash = _getSubscriptions();

        // hoisted lock to ensure we don't interleave with calls that are inserting/updating
        // in the db and set/remove elements from the hashmap (adding/removeFolios)
        // OK to also make statements in function synchronized, since lock is always accessed
        // in the same order
        synchronized (this) {

            // _subscriptions hashmap is the local copy, remove from that
            subHash.removeAll(subscriptionIds);
            refreshIsCurrentlySubscribed();

        }

    }

    /**
     * Returns null if a state-changing operation is already registered, or if start reports a
     * double start.
     */
    public LibraryUpdate update() {

        LibraryUpdate retval = null;

        if (getCurrentStateChangingOperation() == null) {

            retval = _operationFactory.createUpdate(this);

            try {

                retval.start(_executor);
            } catch (Operation.DoubleStartException e) {
                DpsLog.w(DpsLogCategory.MODEL, e, "Unexpected double start");
                retval = null;
            }

        }

        return retval;
    }

    public SignIn signIn(String username, String password) {

        SignIn retval = null;

        if (getCurrentStateChangingOperation() == null) {

            retval = _operationFactory.createSignIn(username, password, null);

            try {

                retval.start(_executor);
            } catch (Operation.DoubleStartException e) {
                DpsLog.w(DpsLogCategory.MODEL, e, "Unexpected double start");
                retval = null;
            }

        }

        return retval;
    }

    /**
     * If an update is running, it is cancelled and sign-out is chained onto its removal, and null
     * is returned. Any other state-changing operation blocks sign-out, and null is also returned.
     */
    public SignOut signOut() {

        SignOut retval = null;

        Operation<?> op = getCurrentStateChangingOperation();
        if (op == null) {
            retval = _signOut();

        } else {

            // if there's an update, we need to let it cancel, then do the signOut
            if (op instanceof LibraryUpdate) {
                LibraryUpdate update = (LibraryUpdate)op;
                // The handler is added before cancel(), so a removal signalled during cancel() is
                // not missed.
                update.getRemovedSignal().addOnce(_chainedSignOutHandler);
                op.cancel();
            }

        }

        return retval;

    }

    private SignOut _signOut() {

        SignOut retval = null;

        if (getCurrentStateChangingOperation() == null) {

            retval = _operationFactory.createSignOut();

            try {
                retval.start(_executor);
            } catch (Operation.DoubleStartException e) {
                DpsLog.w(DpsLogCategory.MODEL, e, "Unexpected double start");
                retval = null;
            }

        }
        return retval;
    }

    /**
     * Returns null if a state-changing operation is already registered.
     */
    public Subscribe subscribe(String folioId, PurchasingService.PurchaseResponse purchaseResponse) {


        Subscribe retval = null;

        if (getCurrentStateChangingOperation() == null) {

            retval = _operationFactory.createSubscribe(this, folioId, purchaseResponse);

            try {

                retval.start(_executor);
            } catch (Operation.DoubleStartException e) {
                DpsLog.w(DpsLogCategory.MODEL, e, "Unexpected double start");
            }

        }

        return retval;

    }

    /**
     * Identity comparison. An equal-looking key that is a different instance is rejected.
     */
    public synchronized boolean validateKey(ModificationKey key) {
        return (key == _modificationKey);
    }

    public synchronized Operation<?> getCurrentStateChangingOperation() {
        return _currentStateChangingOperation;
    }

    // all ops that are added - even state-changing ops - are added
    // into _currentOperations
    // but only those that are state-changing are set into _currentStateChangingOperation
    @Override
    public synchronized void registerOperation(Operation<?> op) {

        List<PropertyChange<LibraryModel>> changes = null;

        if (op.isStateChanging()) {

            // it's illegal to add a second state-changing operation at the same time
            if (null != _currentStateChangingOperation) {
                throw new IllegalArgumentException("Cannot add a StateChanging Operation when one already exists");
            }

            _currentStateChangingOperation = op;

            // Only state-changing operations receive the key that lets them modify the model.
            op.provideKey(_modificationKey);

            changes = PropertyChange.createList(
                this,
                "currentStateChangingOperation",
                null,
                _currentStateChangingOperation
            );
        }

        // Operations are keyed by id, so registering another with the same id replaces the earlier
        // entry.
        _currentOperations.put(op.getId(), op);

        if (null != changes) {
            _changedSignal.dispatch(changes);
        }
    }

    /**
     * For operations that are not state-changing, this only removes them from _currentOperations;
     * no signal is sent.
     */
    @Override
    public synchronized void operationComplete(Operation<?> op) {

        _currentOperations.remove(op.getId());

        // if this is our state changing operation, reflect that
        if (_currentStateChangingOperation == op) {
            _currentStateChangingOperation = null;
            // regenerate the model's key every time a state-changing op
            // finishes, to ensure clients discard whatever they have with
            // the old key.
            _modificationKey = new ModificationKey();

            List<PropertyChange<LibraryModel>> changes = PropertyChange.createList(
                this,
                "currentStateChangingOperation",
                op,
                null
            );

            _changedSignal.dispatch(changes);

        }

    }



    public synchronized String getServerLastModifiedDate() {
        return _serverLastModifiedDate;
    }

    /**
     * The key is checked before taking the lock; the write itself is guarded so
     * getServerLastModifiedDate() sees it.
     */
    public void setServerLastModifiedDate(ModificationKey key, String date) {

        // this method is meant to be called from operations
        if (! validateKey(key)) {
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        }

        synchronized (this) {

            _serverLastModifiedDate = date;

        }

    }

    public boolean isSignedIn() {
        return _authenticationProvider.isAuthenticated();
    }

    /**
     * Calling this triggers the lazy subscription load if nothing has loaded it yet.
     */
    public boolean isCurrentlySubscribed() {

        if (! _haveLoadedSubscriptions.get()) {
            _getSubscriptions();
        }

        return (null != _activeSubscription);
    }

    /**
     * Picks the first subscription with a null end date, in the map's iteration order. The endDate
     * handler is moved to that subscription, so only it is watched. With several open
     * subscriptions, which one is chosen follows that order.
     */
    private void refreshIsCurrentlySubscribed() {

        boolean changed = false;
        boolean newIsCurrentlySubscribed = false;

        SignalingHashMap<SubscriptionHashKey,Subscription> subHash = _getSubscriptions();

        synchronized(this) {

            // only the first current subscription is considered
            for (Subscription s: subHash.values()) {

                // current subscriptions have no end date
                if (s.getEndDate() != null) {
                    continue;
                }

                // there currently is an active subscription.
                newIsCurrentlySubscribed = true;

                if (_activeSubscription != s) {

                    if (null != _activeSubscription) {
                        _activeSubscription.getChangedSignal().remove(_subscriptionChangedHandler);
                    }
                    _activeSubscription = s;
                    _activeSubscription.getChangedSignal().add(_subscriptionChangedHandler);

                    changed = true;
                }
                break;

            }

            // we also need to check if _activeSubscription is non-null, since
            // we had one until it got removed
            if (!newIsCurrentlySubscribed && _activeSubscription != null) {
                _activeSubscription = null;
                changed = true;
            }

        } // synchronized(this)

        // Dispatched outside the lock, and only when the active subscription was set, replaced or
        // cleared.
        if (changed) {
            _changedSignal.dispatch(
                PropertyChange.createList(
                    this,
                    "isCurrentlySubscribed",
                    !newIsCurrentlySubscribed,
                    newIsCurrentlySubscribed
                )
            );
        }

    }

    /**
     * Subscriptions are saved first, then folios. An SQLException stops the remaining saves, and
     * the ones already done are kept.
     */
    public void persist() {

        // "persist" this model and its subtree
        // subscriptions
        try {
            SignalingHashMap<SubscriptionHashKey,Subscription> subHash = _getSubscriptions();
            for (Subscription s: subHash.values()) {
                s.persist();
            }

            // folios
            SignalingHashMap<String,Folio> folioHash = _getFolios();
            for (Folio f: folioHash.values()) {
                f.persist();
            }

        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Error when trying to persist LibraryModel state to database");
        }

    }


    /*=================
     * Private stuff *
     ========================================================================*/

    final AuthenticationProvider _authenticationProvider;

    private final SignalFactory.SignalImpl<List<PropertyChange<LibraryModel>>> _changedSignal;



}
