/*
 * Library screen that shows the grid of folio covers and drives library updates, sign-in and
 * sign-out, and subscription purchases from the options menu, while reacting to library-model,
 * network and authentication signals. Dependencies are injected in the constructor. onCreate
 * registers the signal handlers and onDestroy removes the same instances, while onStart and onStop
 * attach and detach a preview caching strategy around the grid. Handlers post view changes through
 * runOnUiThread rather than touching views directly. updateLibrary is the shared refresh path,
 * reached from onResume, network reconnection, the refresh menu item and successful sign-in or
 * subscription, and it can ask the user before downloading over a metered connection.
 */
package com.adobe.dpspub.engage.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.SearchView;

import com.adobe.dpspub.engage.android.analytics.TrackerServiceUtils;
import com.adobe.dpspub.engage.android.auth.AuthenticationProvider;
import com.adobe.dpspub.engage.android.auth.ISignInHandler;
import com.adobe.dpspub.engage.android.configuration.SettingsService;
import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;
import com.adobe.dpspub.engage.android.foliomodel.parser.OverlayType;
import com.adobe.dpspub.engage.android.image.BitmapFactory;
import com.adobe.dpspub.engage.android.library.CoverAdapter;
import com.adobe.dpspub.engage.android.library.CoverGridView;
import com.adobe.dpspub.engage.android.library.LibraryInfoView;
import com.adobe.dpspub.engage.android.library.PreviewCachingStrategy;
import com.adobe.dpspub.engage.android.library.PreviewCachingStrategyFactory;
import com.adobe.dpspub.engage.android.library.model.LibraryModel;
import com.adobe.dpspub.engage.android.library.model.LibraryViewModel;
import com.adobe.dpspub.engage.android.library.operation.LibraryUpdate;
import com.adobe.dpspub.engage.android.library.operation.Operation;
import com.adobe.dpspub.engage.android.library.operation.OperationState;
import com.adobe.dpspub.engage.android.library.operation.SignIn;
import com.adobe.dpspub.engage.android.library.operation.SignOut;
import com.adobe.dpspub.engage.android.library.operation.Subscribe;
import com.adobe.dpspub.engage.android.library.operation.exceptions.DistributionException;
import com.adobe.dpspub.engage.android.library.operation.exceptions.PurchasingException;
import com.adobe.dpspub.engage.android.library.preview.FolioPreviewProvider;
import com.adobe.dpspub.engage.android.library.settings.SettingsActivity;
import com.adobe.dpspub.engage.android.model.PropertyChange;
import com.adobe.dpspub.engage.android.placeholder.SdcardBrowserActivity;
import com.adobe.dpspub.engage.android.purchasing.PurchasingService;
import com.adobe.dpspub.engage.android.purchasing.PurchasingServiceFactory;
import com.adobe.dpspub.engage.android.signal.Signal;
import com.adobe.dpspub.engage.android.utils.AlertUtils;
import com.adobe.dpspub.engage.android.utils.DeviceUtils;
import com.adobe.dpspub.engage.android.utils.ExternalIntentHandler;
import com.adobe.dpspub.engage.android.utils.NetworkUtils;
import com.adobe.dpspub.engage.android.utils.PdfUtils;
import com.adobe.dpspub.engage.android.utils.PreferencesService;
import com.adobe.dpspub.engage.android.utils.UriUtils;
import com.adobe.dpspub.engage.android.utils.concurrent.BackgroundExecutor;
import com.adobe.dpspub.engage.android.utils.concurrent.ThreadUtils;
import com.adobe.widget.ProgressBar;
import com.google.common.base.Strings;

import java.util.List;

import javax.inject.Inject;

/**
 * As the ISignInHandler, signIn starts the model's sign-in and queues a library update for when
 * that sign-in completes.
 */
public class NativeLibraryFragment extends Fragment implements ISignInHandler {
  /**
   * These fields are package-private so the injection adapter can assign them. They are filled
   * inside the constructor, so they are ready before any lifecycle callback.
   */
  @Inject PreviewCachingStrategyFactory _cachingStrategyFactory;
  @Inject LibraryModel _libraryModel;
  @Inject LibraryViewModel _libraryViewModel;
  @Inject ExternalIntentHandler _externalIntentHandler;
  @Inject DeviceUtils _deviceUtils;
  @Inject SettingsService _settingsService;
  @Inject PurchasingServiceFactory _purchasingServiceFactory;
  @Inject FolioPreviewProvider _previewProvider;
  @Inject AuthenticationProvider _authenticationProvider;
  @Inject BackgroundExecutor _executor;
  @Inject NetworkUtils _networkUtils;
  @Inject BitmapFactory _bitmapFactory;
  @Inject ThreadUtils _threadUtils;
  @Inject PreferencesService _preferencesService;
  @Inject TrackerServiceUtils _trackerServiceUtils;
  @Inject AlertUtils _alertUtils;

  /**
   * Fixed at construction. onCreateOptionsMenu reads it to decide whether the search item is wired
   * up or removed.
   */
  private final boolean _folioFilterOn;

  /**
   * Built in onStart for the current grid and nulled in onStop, so it exists only while the
   * fragment is started.
   */
  private PreviewCachingStrategy _cachingStrategy = null;
  private CoverGridView _gridView;
  private LibraryInfoView _libraryInfoView;
  private ProgressBar _progressBar;
  /**
   * Starts true, is set back to true on every onStart, and is cleared only when a LibraryUpdate
   * completes. While it is true, a network reconnect triggers updateLibrary.
   */
  private boolean _libraryUpdateNeeded = true;
  /**
   * Set after the menu has been inflated; until then workaroundMenuPrerendering does nothing.
   */
  private boolean _optionsMenuCreated = false;
  /**
   * Non-null while the metered-connection prompt is showing, so a repeated updateLibrary call does
   * not stack a second prompt. Every button resets it to null, and so does onStop, which
   * dismisses it; updateLibrary in the next onResume shows it again.
   */
  private AlertDialog _meteredAlertDialog = null;
  private MenuItem _searchItem;
  private SearchView _searchView;

  /**
   * Watches the model for a change of its current state-changing operation. For library updates,
   * sign-outs and subscriptions it shows the progress bar and attaches the done handler, which
   * hides the bar again when the work finishes.
   */
  private final Signal.Handler<List<PropertyChange<LibraryModel>>> _libraryChangeHandler = new Signal.Handler<List<PropertyChange<LibraryModel>>>() {
    @Override
    public void onDispatch(List<PropertyChange<LibraryModel>> value) {
      for (PropertyChange<LibraryModel> propertyChange : value) {
        if (propertyChange.getPropertyName().equals("currentStateChangingOperation")) {
          Operation operation = _libraryModel.getCurrentStateChangingOperation();
          // Other operation types, such as SignIn, get no progress bar from here. A null operation
          // fails every instanceof check and is ignored.
          if (operation instanceof LibraryUpdate || operation instanceof SignOut || operation instanceof Subscribe) {
            operation.getWorkDoneSignal().addOnce(_libraryOperationDoneHandler);

            runOnUiThread(new Runnable() {
              @Override
              public void run() {
                _progressBar.setVisibility(View.VISIBLE);
              }
            });
          }

          // A Subscribe operation also gets the exception handler. Each handler is added with
          // addOnce, so it fires for this operation's completion only.
          if (operation instanceof Subscribe) {
            ((Subscribe) operation).getWorkDoneSignal().addOnce(_subscribeExceptionHandler);
          }
        }

        if (propertyChange.getPropertyName().equals("isCurrentlySubscribed")) {
          workaroundMenuPrerendering();
        }
      }
    }
  };

  /**
   * Only a PurchasingException carries an alert message id; any other failure, and any successful
   * run, shows nothing. alert also skips an id of 0.
   */
  private final Signal.Handler<Operation<Void>> _subscribeExceptionHandler = new Signal.Handler<Operation<Void>>() {
    @Override
    public void onDispatch(Operation<Void> operation) {
      Throwable throwable = operation.getThrowable();
      if (throwable instanceof PurchasingException) {
        PurchasingException purchasingException = (PurchasingException) throwable;
        alert(purchasingException.getAlertMessageId());
      }
    }
  };

  private final Signal.Handler<NetworkInfo> _networkChangeHandler = new Signal.Handler<NetworkInfo>() {
    @Override
    public void onDispatch(NetworkInfo value) {
      // Refreshes only when a refresh is still needed, the reported network is connected and no
      // other state-changing operation is running. A null NetworkInfo is ignored.
      if (_libraryUpdateNeeded && value != null && value.isConnected() && _libraryModel.getCurrentStateChangingOperation() == null) {
        updateLibrary();
      }
    }
  };

  /**
   * Runs when a tracked operation finishes, whatever its outcome.
   */
  private final Signal.Handler<Operation<Void>> _libraryOperationDoneHandler = new Signal.Handler<Operation<Void>>() {
    @Override
    public void onDispatch(Operation<Void> operation) {
      if (operation instanceof LibraryUpdate) {
        // Any state other than COMPLETED counts as a failure here and leaves _libraryUpdateNeeded
        // true, so the next reconnect retries.
        if (operation.getState() == OperationState.COMPLETED) {
          _libraryUpdateNeeded = false;
        } else {
          Throwable throwable = operation.getThrowable();

          if (throwable instanceof DistributionException) {
            // Only a DistributionException with the INVALID_TICKET code signs the user out. Any
            // other error code or exception type just leaves the library as it is.
            if ((((DistributionException) throwable).getErrorCode() == ViewerExceptionCode.INVALID_TICKET)) {
              _libraryModel.signOut();
            }
          }

        }
      }
      // Runs for every finished operation, not only LibraryUpdate, so the progress bar shown by
      // the change handler is always hidden again and the info view is re-evaluated.
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          _progressBar.setVisibility(View.INVISIBLE);
          setupLibraryInfoView();
        }
      });
    }
  };

  /**
   * A change in authentication can alter the sign-in menu title and whether the info view shows,
   * so it refreshes both.
   */
  private Signal.Handler<Boolean> _authChangeHandler = new Signal.Handler<Boolean>() {
    @Override
    public void onDispatch(Boolean value) {
      workaroundMenuPrerendering();

      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          setupLibraryInfoView();
        }
      });
    }
  };

  /**
   * A second listener on the model's change signal. It reacts only to isCurrentlySubscribed, by
   * invalidating the menu so the subscription item's visibility is recomputed.
   */
  private Signal.Handler<List<PropertyChange<LibraryModel>>> _subscribedChangeHandler = new Signal.Handler<List<PropertyChange<LibraryModel>>>() {
    @Override
    public void onDispatch(List<PropertyChange<LibraryModel>> value) {
      for (PropertyChange<LibraryModel> propertyChange : value) {
        if (propertyChange.getPropertyName().equals("isCurrentlySubscribed")) {
          workaroundMenuPrerendering();
        }
      }
    }
  };


  public NativeLibraryFragment() {
    // Injects itself from the application graph before any lifecycle callback runs. Retaining the
    // instance keeps the injected fields and registered handlers across activity recreation, while
    // views are rebuilt in onCreateView.
    MainApplication.getApplication().getApplicationGraph().inject(this);
    setRetainInstance(true);

    _folioFilterOn = false;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);

    // Registration here and removal in onDestroy use the same handler instances. Because the
    // instance is retained, this pair runs once per fragment lifetime rather than once per
    // rotation.
    _libraryModel.getChangedSignal().add(_libraryChangeHandler);
    _networkUtils.getNetworkChangedSignal().add(_networkChangeHandler);
    _authenticationProvider.getAuthenticationChangedSignal().add(_authChangeHandler);

    _libraryModel.getChangedSignal().add(_subscribedChangeHandler);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    _libraryModel.getChangedSignal().remove(_libraryChangeHandler);
    _networkUtils.getNetworkChangedSignal().remove(_networkChangeHandler);
    _authenticationProvider.getAuthenticationChangedSignal().remove(_authChangeHandler);

    _libraryModel.getChangedSignal().remove(_subscribedChangeHandler);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Views are rebuilt on every onCreateView. The no-results footer and the info view are set up
    // only when the settings service reports the content-viewer build, and setupLibraryInfoView
    // checks that same setting before it touches _libraryInfoView.
    View rootView = inflater.inflate(R.layout.native_fragment_layout, container, false);

    _progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
    _progressBar.setIndeterminate(true);

    _gridView = (CoverGridView) rootView.findViewById(R.id.library_shelf);

    if(_settingsService.isAdobeContentViewer()) {
      inflater.inflate(R.layout.library_noresults_layout, (FrameLayout) rootView.findViewById(R.id.footerContainer));

      _libraryInfoView = (LibraryInfoView) rootView.findViewById(R.id.library_info);
      _libraryInfoView.setOnLinkClickListener(_onLinkClickListener);

      setupLibraryInfoView();
    }

    // The adapter starts from the view model's current displayable list, and an asynchronous
    // refresh of that list is then requested.
    CoverAdapter coverAdapter = new CoverAdapter(getActivity(), _libraryViewModel, _previewProvider, _libraryViewModel.getDisplayableFolios());
    _libraryViewModel.updateDisplayableFoliosAsync();

    _gridView.setAdapter(coverAdapter);

    return rootView;
  }

  @Override
  public void onStart() {
    super.onStart();
    // Each start marks the library as needing an update, so a reconnect after returning to the
    // screen refreshes even if an earlier update has already completed.
    _libraryUpdateNeeded = true;

    // A new strategy is built for the current grid on every start and hooked up as both the
    // data-set observer and the scroll listener; onStop undoes both.
    _cachingStrategy = _cachingStrategyFactory.create(_gridView);

    _gridView.getAdapter().registerDataSetObserver(_cachingStrategy);
    _gridView.setOnScrollListener(_cachingStrategy);
  }

  @Override
  public void onResume() {
    super.onResume();

    Boolean optinSetting = _settingsService.getBoolean("Analytics/ShowOptInDialog");
    // The opt-in prompt appears only when the setting is true and no choice has been stored yet,
    // meaning the stored preference is null. A stored true or a stored false both suppress it.
    if ((optinSetting != null) && optinSetting) {
      Boolean enableValue = _preferencesService.getBoolean(R.string.analytics_key_enable_tracker);
      if (enableValue == null)
        _trackerServiceUtils.showEnableUsageTrackerPrompt(getActivity());
    }

    // Every resume tries an update, which may show the metered-connection prompt instead of
    // updating.
    updateLibrary();
  }

  /**
   * Detaches the caching strategy before nulling it, then frees preview memory and bitmap
   * resources while the screen is not visible, and dismisses the metered-connection prompt.
   */
  @Override
  public void onStop() {
    super.onStop();

    _gridView.getAdapter().unregisterDataSetObserver(_cachingStrategy);
    _gridView.setOnScrollListener(null);

    _cachingStrategy = null;

    _previewProvider.stopCachingAndClearMemoryCache();

    // The false argument is passed through unchanged to releaseResources.
    _bitmapFactory.releaseResources(false);

    if (_meteredAlertDialog != null) {
      _meteredAlertDialog.dismiss();
      _meteredAlertDialog = null;
    }
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // Inflates the full menu, then removes the items that do not apply. The authentication item
    // goes when there is an account id but no integrator id. The subscription item goes when no
    // default subscription product is set.
    super.onCreateOptionsMenu(menu, inflater);

    inflater.inflate(R.menu.library_options, menu);

    if (Strings.isNullOrEmpty(_settingsService.getString("IntegratorId")) && !Strings.isNullOrEmpty(_settingsService.getString("AccountId"))) {
      menu.removeItem(R.id.menu_item_authentication);
    }

    if (Strings.isNullOrEmpty(_settingsService.getString("Marketplace/Amazon/DefaultSubscription"))) {
      menu.removeItem(R.id.menu_item_subscription);
    }

    String privacyPolicyUrl = _settingsService.getString("PrivacyPolicyUrl");
    // Keeps the privacy policy item only when the URL is a valid URI that is not a file URI. An
    // invalid URL or a local file path removes it.
    if (!UriUtils.isUriValid(privacyPolicyUrl) || UriUtils.isFileUriValid(privacyPolicyUrl)) {
      menu.removeItem(R.id.menu_item_privacy_policy);
    }

    menu.removeItem(R.id.menu_item_diagnostics);
    menu.removeItem(R.id.menu_item_refresh_library);
    menu.removeItem(R.id.menu_item_log_rendered_duration);
    menu.removeItem(R.id.menu_item_enable_mupdf);

    if (_folioFilterOn) {
      // When the search item is kept, its action view is wired up right away through
      // setupSearchView.
      _searchItem = menu.findItem(R.id.folio_search);
      setupSearchView();
    } else {
      menu.removeItem(R.id.folio_search);
    }
    _optionsMenuCreated = true;
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    super.onPrepareOptionsMenu(menu);
    // Runs each time the menu is shown or invalidated. Items removed in onCreateOptionsMenu are
    // found as null and skipped.
    MenuItem item = menu.findItem(R.id.menu_item_authentication);
    if (item != null) {
      if (_libraryModel.isSignedIn()) {
        item.setTitle(getResources().getString(R.string.menu_sign_out));
      } else {
        item.setTitle(getResources().getString(R.string.menu_sign_in));
      }
    }
    item = menu.findItem(R.id.menu_item_subscription);
    if (item != null) {
      // The subscription item is hidden while the user is subscribed and shown otherwise, so
      // changes to isCurrentlySubscribed rely on the menu being invalidated.
      if (_libraryModel.isCurrentlySubscribed()) {
        item.setVisible(false);
      } else {
        item.setVisible(true);
      }
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Every branch falls through to the superclass result rather than returning true itself.
    if (item.getItemId() == R.id.menu_item_authentication) {
      if (_libraryModel.isSignedIn()) {
        _libraryModel.signOut();
      } else {
        showAuthentication();
      }
    } else if (item.getItemId() == R.id.menu_item_subscription) {
      showSubscription();
    } else if (item.getItemId() == R.id.menu_item_privacy_policy) {
      // Parses the privacy policy URL again at the moment of the click, and hands it on with the
      // application overlay type for analytics.
      Uri uri = Uri.parse(_settingsService.getString("PrivacyPolicyUrl"));

      _externalIntentHandler.handleUriWithAnalytics(uri, null, OverlayType.APPLICATION);
    } else if (item.getItemId() == R.id.menu_item_about) {
      showAboutDialog();
    } else if (item.getItemId() == R.id.menu_item_diagnostics) {
      Intent intent = new Intent(getActivity(), SdcardBrowserActivity.class);
      startActivityForResult(intent, 0);
    } else if (item.getItemId() == R.id.menu_item_refresh_library) {
      updateLibrary();
    } else if (item.getItemId() == R.id.menu_item_log_rendered_duration) {
      // These toggle static flags on PdfUtils, which are shared across the process rather than
      // kept per screen.
      PdfUtils.engraveRenderedDuration = !PdfUtils.engraveRenderedDuration;
    } else if (item.getItemId() == R.id.menu_item_enable_mupdf) {
      PdfUtils.enableMuPDF = !PdfUtils.enableMuPDF;
    } else if (item.getItemId() == R.id.menu_item_settings) {
      Intent intent = new Intent(getActivity(), SettingsActivity.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
      startActivityForResult(intent, 0);
    }

    return super.onOptionsItemSelected(item);
  }

  public void showAuthentication() {
    // Does nothing when the fragment is hosted by an activity other than LibraryActivity.
    if (getActivity() instanceof LibraryActivity) {
      ((LibraryActivity) getActivity()).showAuthentication();
    }
  }

  public void showSubscription() {
    final LibraryActivity activity = (LibraryActivity) getActivity();

    // purchase returns its response directly, so the call runs on the background executor. An
    // ERROR response stops before any subscribe operation is started, and any exception is only
    // logged.
    _executor.execute(new Runnable() {
      @Override
      public void run() {
        try {
          final String productId = _settingsService.getString("Marketplace/Amazon/DefaultSubscription");
          PurchasingService purchasingService = _purchasingServiceFactory.getPurchasingService();
          PurchasingService.PurchaseResponse purchaseResponse = purchasingService.purchase(activity, productId, "");
          if (purchaseResponse.response == PurchasingService.Response.ERROR) {
            DpsLog.i(DpsLogCategory.PURCHASING, "Subscription dialog cancelled or failed.");
            return;
          }
          subscribe(productId, purchaseResponse);
        } catch (Exception e) {
          DpsLog.i(DpsLogCategory.PURCHASING, e, "[%s] Something went wrong while purchasing a subscription %s", _settingsService.getString("Marketplace/Amazon/DefaultSubscription"));
        }
      }
    });
  }

  private void showAboutDialog() {
    // The message is the version label and a blank line, then the marketing version if there is
    // one, then the client version in parentheses. When the client version is empty, "v" plus the
    // compact viewer version is used instead. For example, marketing "2.0" with an empty client
    // version gives the label, a blank line, "2.0", then "(v" plus the compact version and ")".
    String message = getResources().getString(R.string.application_about_text_version) + "\n\n";

    String marketingVersion = _deviceUtils.getMarketingVersion();
    if (!Strings.isNullOrEmpty(marketingVersion)) {
      message += marketingVersion;
    }

    String clientVersion = _deviceUtils.getClientVersion();
    if (!clientVersion.isEmpty()) {
      message += "\n(" + clientVersion + ")";
    }
    else
      message += "\n(v" + MainApplication.VIEWER_VERSION.toCompactString() + ")";

    if (_settingsService.isAdobeContentViewer()) {
      message += "\n\n";
      message += getResources().getString(R.string.application_about_text_copyright);
    }

    // Uses the application's current activity rather than getActivity, and only logs an error when
    // there is none.
    Activity currentActivity = MainApplication.getCurrentActivity();

    if (currentActivity != null) {
      new AlertDialog.Builder(currentActivity).setMessage(message).setPositiveButton(R.string.alert_button_ok, null).show();
    }
    else {
      DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot show about dialog because the currentActivity is null");
    }
  }

  private void alert(final int messageId) {
    // Captures the activity on the calling thread and builds the dialog on the UI thread; a
    // message id of 0 shows nothing.
    final Activity activity = getActivity();
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (messageId != 0) {
          (new AlertDialog.Builder(activity)).setMessage(messageId).setPositiveButton(R.string.alert_button_ok, null).show();
        }
      }
    });
  }

  /**
   * Invalidates the options menu on the UI thread, but only once
   * onCreateOptionsMenu has been called.
   */
  private void workaroundMenuPrerendering() {
    if (_optionsMenuCreated) {
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
          }
        }
      });
    }
  }

  private void setupLibraryInfoView() {
    if (_settingsService.isAdobeContentViewer()) {
      // The info view shows only when no user is authenticated and the library has no folios; one
      // folio or a signed-in user hides it.
      if (!_authenticationProvider.isAuthenticated() && _libraryModel.getFolios().isEmpty()) {
        _libraryInfoView.setVisibility(View.VISIBLE);
      } else {
        _libraryInfoView.setVisibility(View.INVISIBLE);
      }
    }
  }

  private void runOnUiThread(Runnable runnable) {
    _threadUtils.runOnUiThread(runnable);
  }

  private void updateLibrary() {
    // An unset preference counts as false. For example, with 0 folios on a metered network and the
    // preference unset, the prompt appears. With 1 folio, an unmetered network, or the preference
    // set to true, update runs directly.
    Boolean allowUpdateOnMetered = _preferencesService.getBoolean(R.string.library_preferences_key_update_on_metered);
    boolean updateOnMetered = allowUpdateOnMetered != null ? allowUpdateOnMetered : false;

    if (_libraryModel.getFolios().size() == 0 && _networkUtils.isNetworkMetered() && !updateOnMetered) {
      if (_meteredAlertDialog == null) {
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.meteredConnectionTitle);
            builder.setMessage(R.string.meteredConnectionText);
            // Not cancelable, so the user closes the dialog only through a button, and every button
            // clears _meteredAlertDialog (as onStop does).
            builder.setCancelable(false);

            // Yes updates once. Always also stores the preference, so later calls skip the prompt.
            // No leaves the library as it is until the next trigger.
            builder.setPositiveButton(R.string.alert_button_yes, new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialogImterface, int i) {
                _libraryModel.update();
                _meteredAlertDialog = null;

                dialogImterface.dismiss();
              }
            });
            builder.setNeutralButton(R.string.meteredConnectionAlwaysText, new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialogImterface, int i) {
                _preferencesService.setBoolean(R.string.library_preferences_key_update_on_metered, true);
                _libraryModel.update();
                _meteredAlertDialog = null;

                dialogImterface.dismiss();
              }
            });
            builder.setNegativeButton(R.string.alert_button_no, new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialogImterface, int i) {
                _meteredAlertDialog = null;
                dialogImterface.dismiss();
              }
            });
            // show returns the dialog, which is kept so that onStop can dismiss it and a repeated
            // call can tell a prompt is already up.
            _meteredAlertDialog = builder.show();
          }
        });
      }
    } else {
      _libraryModel.update();
    }
  }

  private void setupSearchView() {
    // The action view can be null, and in that case no search listeners are installed.
    _searchView = (SearchView) _searchItem.getActionView();
    if (_searchView != null) {
      _searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {
          if (!b) { //has focus -> lost focus
            //close the search view if the user leaves it with an empty query
            if (_searchView.getQuery() == null || _searchView.getQuery().length() == 0) {
              _searchItem.collapseActionView();
              _searchView.setQuery("", false);
            }
          }
        }
      });

      // Text changes and submits apply the same filter; a submit also hides the keyboard through
      // the application context's input method service.
      _searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(final String newText) {
          informAdapterToProcessFilter(newText);
          return true;
        }

        @Override
        public boolean onQueryTextSubmit(final String query) {
          informAdapterToProcessFilter(query);
          //hide the keyboard after submitting the query.
          InputMethodManager imm = (InputMethodManager) MainApplication.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
          imm.hideSoftInputFromWindow(_searchView.getWindowToken(), 0);
          return true;
        }
      });
    }
  }

  private void informAdapterToProcessFilter(final String newText) {
    // The constraint is stored in the view model first. When the grid wraps its adapter to add
    // headers or footers, the wrapped adapter is unwrapped so the CoverAdapter's filter is
    // reached; any other adapter type gets only the view-model constraint.
    _libraryViewModel.setFilterConstraint(newText);

    ListAdapter listAdapter = _gridView.getAdapter();
    if (listAdapter instanceof HeaderViewListAdapter) {
      HeaderViewListAdapter headerViewListAdapter = (HeaderViewListAdapter) listAdapter;
      listAdapter = headerViewListAdapter.getWrappedAdapter();
    }

    if (listAdapter instanceof CoverAdapter)
      ((CoverAdapter) listAdapter).getFilter().filter(newText);
  }

  @Override
  public SignIn signIn(String userName, String password) {
    // The model returns null when it starts no sign-in; then no handler is attached and the caller
    // gets null. The removed signal fires when the operation leaves the model, and the handler
    // updates the library only if the state is COMPLETED.
    SignIn signIn = _libraryModel.signIn(userName, password);
    if (signIn != null) {
      signIn.getRemovedSignal().addOnce(_signInFinishedHandler);
    }

    return signIn;
  }

  private Signal.Handler<Operation<Void>> _signInFinishedHandler = new Signal.Handler<Operation<Void>>() {
    @Override
    public void onDispatch(Operation<Void> operation) {
      if (OperationState.COMPLETED.equals(operation.getState())) {
        updateLibrary();
      }
    }
  };

  private Subscribe subscribe(final String productId, final PurchasingService.PurchaseResponse purchaseResponse) {
    // The operation's removed signal runs _subscribeFinishedHandler, which updates the library
    // only if the subscription completed.
    Subscribe subscribe = _libraryModel.subscribe(productId, purchaseResponse);
    if (subscribe != null) {
      subscribe.getRemovedSignal().addOnce(_subscribeFinishedHandler);
    } else {
      // another operation is running; retry once it has been removed
      Operation<?> currentlyChangingState = _libraryModel.getCurrentStateChangingOperation();
      currentlyChangingState.getRemovedSignal().addOnce(new Signal.Handler() {
        @Override
        public void onDispatch(Object value) {
          // Calls subscribe again with the same product id and purchase response. That call may in
          // turn wait on another operation, and it returns null to nobody.
          subscribe(productId, purchaseResponse);
        }
      });
    }

    // Returns null when the subscription was deferred behind another operation.
    return subscribe;
  }

  private Signal.Handler<Operation<Void>> _subscribeFinishedHandler = new Signal.Handler<Operation<Void>>() {
    @Override
    public void onDispatch(Operation<Void> operation) {
      if (OperationState.COMPLETED.equals(operation.getState())) {
        updateLibrary();
      }
    }
  };

  private LibraryInfoView.OnLinkClickListener _onLinkClickListener = new LibraryInfoView.OnLinkClickListener() {
    @Override
    public void onClick(String url) {
      // The "acv:signIn" link opens the in-app authentication screen; any other URL is sent out as
      // an ACTION_VIEW intent.
      if (url.equals("acv:signIn")) {
        showAuthentication();
      } else {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
      }
    }
  };
}
