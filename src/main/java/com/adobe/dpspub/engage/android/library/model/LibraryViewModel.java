/*
 * Keeps a filtered, sorted list of library folios for display and fires a signal when that list
 * changes. updateDisplayableFolios copies the model's folios, removes those that fail the
 * eligibility rules or the text filter, and sorts the rest newest first. It replaces the stored
 * list and dispatches the changed signal only when the result differs from the previous list. A
 * LibraryUpdate or SignOut operation seen through the model's change signal schedules an
 * asynchronous refresh when it finishes without error. The filter string is read and written under
 * the instance lock, because refreshes run on the executor thread.
 */
package com.adobe.dpspub.engage.android.library.model;

import com.adobe.dpspub.engage.android.MainApplication;
import com.adobe.dpspub.engage.android.configuration.SettingsService;
import com.adobe.dpspub.engage.android.library.operation.FolioArchive;
import com.adobe.dpspub.engage.android.library.operation.FolioDownload;
import com.adobe.dpspub.engage.android.library.operation.FolioDownloadProgress;
import com.adobe.dpspub.engage.android.library.operation.LibraryUpdate;
import com.adobe.dpspub.engage.android.library.operation.Operation;
import com.adobe.dpspub.engage.android.library.operation.OperationManager;
import com.adobe.dpspub.engage.android.library.operation.SignOut;
import com.adobe.dpspub.engage.android.model.Folio;
import com.adobe.dpspub.engage.android.model.PropertyChange;
import com.adobe.dpspub.engage.android.signal.Signal;
import com.adobe.dpspub.engage.android.signal.SignalFactory;
import com.adobe.dpspub.engage.android.utils.RenditionUtils;
import com.adobe.dpspub.engage.android.utils.concurrent.BackgroundExecutor;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class LibraryViewModel
{
    @Inject
    BackgroundExecutor _executor;
    @Inject
    LibraryModel _libraryModel;
    @Inject
    RenditionUtils _renditionUtils;
    @Inject
    SettingsService _settingsService;
    @Inject
    OperationManager _operationManager;
    
    /**
     * Dispatched with null each time the displayable list is replaced; listeners then read the new
     * list through getDisplayableFolios.
     */
    private final SignalFactory.SignalImpl<Void> _changedSignal;
    /**
     * Null until the first update completes, so getDisplayableFolios returns null before then.
     */
    private List<Folio> _displayableFolios = null;
    /**
     * Null or empty means no text filtering is applied.
     */
    private String _filterConstraint = null;
    
    @Inject
    public LibraryViewModel(SignalFactory signalFactory, final LibraryModel libraryModel)
    {
        // Fills the @Inject fields before the next line reads _operationManager; moving this call
        // later would make that read throw a NullPointerException.
        MainApplication.getApplication().getApplicationGraph().inject(this);

        _operationManager.getCurrentOperations().getAddSignal().add(_operationAddedHandler);
        _changedSignal = signalFactory.createSignal();
        // Subscribes through the constructor's libraryModel argument, while the handler and
        // updateDisplayableFolios read the injected _libraryModel field.
        libraryModel.getChangedSignal().add(_changeHandler);
    }

    public SignalFactory.SignalImpl<Void> getChangedSignal ()
    {
        return _changedSignal;
    }

    public void updateDisplayableFoliosAsync()
    {
        // Returns at once; the rebuild, and any changed-signal dispatch it causes, happen on an
        // executor thread.
        _executor.execute (new Runnable ()
        {
            @Override
            public void run ()
            {
                updateDisplayableFolios();
            }
        });
    }

    public void updateDisplayableFolios()
    {
        // Read once through the synchronized getter, so the whole pass uses one filter value even
        // if it is changed meanwhile.
        String filter = getFilterConstraint();

        // Copies the model's values into a new list, so the removals below do not touch the
        // model's own map.
        List<Folio> folios = new ArrayList<Folio>(_libraryModel.getFolios().values());

        for (Iterator<Folio> iter = folios.iterator(); iter.hasNext(); )
        {
            Folio folio = iter.next();
            if (_settingsService.isAdobeContentViewer())
            {
                // Only free or viewable folios that match the filter are shown.
                if ((folio.isFree() || folio.isViewable()) && folioMatchesConstraint(folio, filter))
                {
                    continue;
                }
                else
                {
                    // Removal must go through the iterator; calling folios.remove inside this loop
                    // would make the next iter.next() throw ConcurrentModificationException.
                    iter.remove ();
                }
            }
            else
            {
                // Keep folios that are viewable, busy, free, entitled or priced
                // and that match the filter.
                if ((folio.isViewable()
                        || folio.getCurrentStateChangingOperation() != null
                        || folio.isFree()
                        || !Strings.isNullOrEmpty(folio.getEntitlementType())
                        || !Strings.isNullOrEmpty(folio.getPrice())
                        ) && folioMatchesConstraint(folio, filter))
                {
                    continue;
                }
                else
                {
                    iter.remove();
                }
            }
        }

        // Sorting must come before the comparison below, because List.equals compares order as
        // well as elements.
        Collections.sort (folios, _folioComparator);
        
        // If the folios are identical to the previously displayed folios
        // we don't need to update the displayable folios
        if (!folios.equals(_displayableFolios))
        {
            // The list itself is stored and handed out later, so callers of getDisplayableFolios
            // get this same object.
            _displayableFolios = folios;
            _changedSignal.dispatch(null);
        }
    }

    public List<Folio> getDisplayableFolios ()
    {
        return _displayableFolios;
    }

    /**
     * Does a case-insensitive substring match against the magazine title, folio number or product
     * id; a null field never matches, and a null or empty filter matches every folio. Example: the
     * filter "vol" becomes VOL and matches the title "Volume 3", which upper-cases to VOLUME 3.
     */
    private boolean folioMatchesConstraint (Folio folio, CharSequence filter)
    {
        boolean matches = true;
        if (filter != null && filter.length () != 0)
        {
            String filterString = filter.toString ().toUpperCase();
            matches = ((folio.getMagazineTitle () != null && folio.getMagazineTitle ().toUpperCase ().contains (filterString))
                    || (folio.getFolioNumber () != null && folio.getFolioNumber ().toUpperCase ().contains (filterString))
                    || (folio.getProductId () != null && folio.getProductId ().toUpperCase ().contains (filterString))
            );
        }
        return matches;
    }

    /**
     * Only the currentStateChangingOperation property matters here. When the model's current
     * operation is a LibraryUpdate or SignOut, this handler attaches the refresh handler once to
     * that operation's work-done signal.
     */
    private final Signal.Handler<List<PropertyChange<LibraryModel>>> _changeHandler = new Signal.Handler<List<PropertyChange<LibraryModel>>>()
    {
        @Override
        public void onDispatch(List<PropertyChange<LibraryModel>> libraryChanges)
        {
            for (PropertyChange<LibraryModel> libraryChange : libraryChanges)
            {
                if (libraryChange.getPropertyName().equals ("currentStateChangingOperation"))
                {
                    // Read the current operation directly from the model.
                    Operation stateChangingOp = _libraryModel.getCurrentStateChangingOperation();
                    if (stateChangingOp instanceof LibraryUpdate || stateChangingOp instanceof SignOut)
                    {
                        // The cast lets the handler typed for Operation<Void> be attached to the
                        // work-done signal.
                        Operation<Void> op = (Operation<Void>) stateChangingOp;
                        op.getWorkDoneSignal().addOnce(_updateDoneHandler);
                    }
                }
            }
        }
    };

    /**
     * Refreshes only when the operation finished with no throwable, so a failed update or sign-out
     * leaves the displayed list as it was.
     */
    private final Signal.Handler<Operation<Void>> _updateDoneHandler = new Signal.Handler<Operation<Void>>()
    {
        @Override
        public void onDispatch(Operation<Void> updateOperation)
        {
            if (updateOperation.getThrowable() == null)
            {
                updateDisplayableFoliosAsync();
            }
        }
    };

    private final Signal.Handler<Operation<FolioDownloadProgress>> _folioDownloadDoneHandler = new Signal.Handler<Operation<FolioDownloadProgress>>()
    {
        @Override
        public void onDispatch(Operation<FolioDownloadProgress> downloadOperation)
        {
        }
    };

    private final Signal.Handler<Operation<Void>> _folioArchiveDoneHandler = new Signal.Handler<Operation<Void>>()
    {
        @Override
        public void onDispatch(Operation<Void> archiveOperation)
        {
        }
    };
    
    /**
     * Looks only at the first element of the added list. A FolioDownload or FolioArchive gets the
     * matching handler on its removed signal; other operation types are ignored.
     */
    private final Signal.Handler<List<Operation<?>>> _operationAddedHandler = new Signal.Handler<List<Operation<?>> >()
    {
        @Override
        public void onDispatch(List<Operation<?>> operationAdded)
        {
            Operation<?> operation = operationAdded.get(0);
            if (operation == null)
            return;

            if (operation instanceof FolioDownload)
            {
                FolioDownload download = (FolioDownload) operation;
                download.getRemovedSignal().add(_folioDownloadDoneHandler);
            }
            else if (operation instanceof FolioArchive)
            {
                FolioArchive archive = (FolioArchive) operation;
                archive.getRemovedSignal().add(_folioArchiveDoneHandler);
            }
        }
    };
    
    /**
     * Sort order is by date, newest first, with a null date placed before any dated folio. Ties
     * are broken by magazine title, then folio number, both ignoring case and with null first. A
     * stage folio comes before a non-stage one.
     */
    public final Comparator<Folio> _folioComparator = new Comparator<Folio> ()
    {
        public int compare(Folio f1, Folio f2)
        {
            int retVal = 0;

            Date date1 = f1.getDate();
            Date date2 = f2.getDate();

            if ((date1 == null) && (date2 == null))
            {
                retVal = 0;
            }
            else if (date1 == null)
            {
                retVal = -1;
            }
            else if (date2 == null)
            {
                retVal = 1;
            }
            else
            {
                // The sign is flipped to reverse natural date order: an earlier date against a
                // later one gives a negative compareTo, negated to positive, so the later folio
                // sorts first.
                retVal = -date1.compareTo(date2);
            }

            if (retVal == 0)
            {
                String magazineTitle1 = f1.getMagazineTitle();
                String magazineTitle2 = f2.getMagazineTitle();

                if ((magazineTitle1 == null) && (magazineTitle2 == null))
                {
                    retVal = 0;
                }
                else if (magazineTitle1 == null)
                {
                    retVal = -1;
                }
                else if (magazineTitle2 == null)
                {
                    retVal = 1;
                }
                else
                {
                    retVal = magazineTitle1.compareToIgnoreCase(magazineTitle2);
                }

                // The folio number is compared only when date and title both tie.
                if (retVal == 0)
                {
                    String folioNumber1 = f1.getFolioNumber();
                    String folioNumber2 = f2.getFolioNumber();

                    if ((folioNumber1 == null) && (folioNumber2 == null))
                    {
                        retVal = 0;
                    }
                    else if (folioNumber1 == null)
                    {
                        retVal = -1;
                    }
                    else if (folioNumber2 == null)
                    {
                        retVal = 1;
                    }
                    else
                    {
                        retVal = folioNumber1.compareToIgnoreCase(folioNumber2);
                    }
                }

                if (retVal == 0)
                {
                    Boolean isStage1 = f1.isStage();
                    Boolean isStage2 = f2.isStage();
                    // The arguments are swapped to reverse Boolean order, where false comes before
                    // true, so a folio whose isStage is true sorts first.
                    retVal = isStage2.compareTo(isStage1);
                }
            }

            return retVal;
        }
     };

    /**
     * Synchronized so that a value set on one thread is seen by updateDisplayableFolios on the
     * executor thread; setting the filter does not start a refresh by itself.
     */
    public synchronized void setFilterConstraint(String filter)
    {
        _filterConstraint = filter;
    }
    
    public synchronized String getFilterConstraint ()
    {
        return _filterConstraint;
    }
}
