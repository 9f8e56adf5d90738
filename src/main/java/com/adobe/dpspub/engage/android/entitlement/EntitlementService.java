/*
 * Holds the entitlement session state and sends it to the entitlement server over HTTP. That state
 * is the device ticket, the AUID token, the login name, a logged-in flag and three queued-work
 * flags (logout, authenticate, reregister), mirrored in the "EntitlementPrefs" preferences.
 * getTicket is the hub: it loads or registers a ticket, then works through any queued
 * reregistration, logout and authentication, and each request method calls it for the ticket
 * parameter. Successful server replies pass through updateFromTicketResponse, which updates the
 * logged-in flag and the ticket. Flags load lazily from preferences on first read and are written
 * back only when they change. Login-state and token changes are published through two signals.
 */
package com.adobe.dpspub.engage.android.entitlement;

import android.content.SharedPreferences;

import com.adobe.dpspub.engage.android.ViewerExceptionCode;
import com.adobe.dpspub.engage.android.auth.AuthenticationProvider;
import com.adobe.dpspub.engage.android.configuration.SettingsService;
import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;
import com.adobe.dpspub.engage.android.entitlement.exceptions.EntitlementException;
import com.adobe.dpspub.engage.android.entitlement.exceptions.EntitlementsRetrievalException;
import com.adobe.dpspub.engage.android.library.model.Marketplace;
import com.adobe.dpspub.engage.android.logging.LoggingService;
import com.adobe.dpspub.engage.android.purchasing.Receipt;
import com.adobe.dpspub.engage.android.signal.Signal;
import com.adobe.dpspub.engage.android.signal.SignalFactory;
import com.adobe.dpspub.engage.android.utils.DeviceUtils;
import com.adobe.dpspub.engage.android.utils.HttpUtils;
import com.adobe.dpspub.engage.android.utils.SharedPreferencesFactory;
import com.adobe.dpspub.engage.android.utils.UriUtils;
import com.adobe.dpspub.engage.android.utils.concurrent.BackgroundExecutor;
import com.google.common.base.Strings;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;

/**
 * Service used for communicating with the entitlement server.
 */
@Singleton
public class EntitlementService implements AuthenticationProvider {

	// The url path for registering the device and obtaining a ticket.
	private static final String _TICKET_URL_PATH = "/ticket";

	// The url path for performing logout.
	private static final String _AUTHENTICATE_URL_PATH = "/user/logout";

	// The url path for performing entitlement lookups.
	private static final String _ENTITLEMENT_URL_PATH = "/accounts/";

	// The http header that specifies which version of our API service we are
	// talking to.
	private static final String _API_VERSION_HTTP_HEADER_NAME = "x-api-version";

	/**
	 * Injected fields are assigned after construction, so none of them may be used from the
	 * constructor.
	 */
	@Inject
	HttpUtils _httpUtils;

	@Inject
	SettingsService _settingsService;

	@Inject
	EntitlementXmlParser _xmlParser;

	@Inject
	DeviceUtils _deviceUtils;

	@Inject
	DirectEntitlementService _directEntitlementService;

	@Inject
	LoggingService _loggingService;

	/**
	 * Null means the ticket has not yet been loaded from preferences or no ticket exists yet.
	 */
	private String _ticket = null;
	/**
	 * Each queued flag is a nullable Boolean: null means not yet read from preferences, and the
	 * matching isXQueued method loads it on first use.
	 */
	private Boolean _logoutQueued = null;
	private Boolean _authenticateQueued = null;
	private Boolean _reregisterQueued = null;
	/**
	 * Volatile because the background seeding task writes it while other threads read it; null
	 * until seeded.
	 */
	private volatile Boolean _isAuthenticated = null;
	/**
	 * Serializes the null check and the preferences read in seedAuthenticationValue, so the
	 * background seed and a synchronous seed from isAuthenticated do not both load it.
	 */
	private final Object _authenticationSeedLock = new Object();

	/*
	 * Signal which is dispatched any time the state of AUID authentication
	 * changes
	 */
	private SignalFactory.SignalImpl<Boolean> _authenticationChangedSignal = null;
	SignalFactory _signalFactory = null;

	BackgroundExecutor _backgroundExecutor = null;
	SharedPreferencesFactory _sharedPreferencesFactory = null;

	@Inject
	public EntitlementService(final SignalFactory signalFactory,
			final BackgroundExecutor backgroundExecutor,
			final SharedPreferencesFactory sharedPreferencesFactory) {
		_sharedPreferencesFactory = sharedPreferencesFactory;

		_signalFactory = signalFactory;
		_backgroundExecutor = backgroundExecutor;

		// Both signals must exist before anything can dispatch; the token signal's field is
		// declared further down but is created here.
		_authenticationChangedSignal = _signalFactory.createSignal();
		_tokenChangedSignal = _signalFactory.createSignal();

		// Loads the persisted login state off the calling thread; isAuthenticated seeds
		// synchronously if it is called before this task has run.
		_backgroundExecutor.execute(new Runnable() {
			@Override
			public void run() {
				seedAuthenticationValue();
			}
		});
	}

	/**
	 * Synchronized, and the order of steps matters: get a ticket (cached, persisted or newly
	 * registered), reregister if queued, then run a queued logout, then a queued authentication.
	 * Returns null when no ticket could be obtained.
	 */
	public synchronized String getTicket() {
		// Check if the ticket exists in persistent state.
		if (_ticket == null) {
			// Mode 0 is Context.MODE_PRIVATE; every read and write in this class uses the same
			// file name and mode.
			_ticket = _sharedPreferencesFactory.getSharedPreferences(
					"EntitlementPrefs", 0).getString(
					"entitlementTicket", null);
		}

		if (_ticket == null) {
			// We don't have a currently active entitlement session so create
			// one.
			try {
				// registerDevice returns null on failure, and setTicket rejects null with
				// IllegalArgumentException, which is caught here so the ticket stays null.
				setTicket(registerDevice(null));
			} catch (IllegalArgumentException e) {
				// Registration did not yield a ticket.
				_ticket = null;
			}
		} else {
			// The reregister flag is cleared inside registerDevice only on success, so a failed
			// attempt keeps it queued and the next call retries.
			if (isReregisterQueued()) {
				try {
					setTicket(registerDevice(_ticket));
				} catch (IllegalArgumentException e) {
					// Reregistration did not yield a ticket, so the current one is kept.
				}
			}
		}

		// If we have entries in our queue for processing then process them in
		// order.
		if (isLogoutQueued()) {
			// A queued logout needs a ticket; without one it is dropped. logout clears the flag
			// before its own nested getTicket call, so this reentrant call does not run logout
			// again.
			if (_ticket != null) {
				logout();
			} else {
				setLogoutQueued(false);
			}
		}

		// Authentication waits while a reregistration is still pending. It is replayed only if the
		// local state still says logged in; otherwise the queued request is discarded.
		if (isAuthenticateQueued() && !isReregisterQueued()) {
			if (isAuthenticated()) {
				try {
					// Failures are printed and swallowed so that getTicket still returns the
					// ticket; the authenticate flag stays set and is retried on a later call.
					authenticate(getToken());
				} catch (Exception e) {
					// If something goes wrong with our authentication then
					// suppress it but print out as to why.
					e.printStackTrace();
				}
			} else {
				setAuthenticateQueued(false);
			}
		}

		return _ticket;
	}

	private String _token = null;
	private SignalFactory.SignalImpl<String> _tokenChangedSignal = null;

	/**
	 * Writes and dispatches only on a change, but a null current token always counts as a change:
	 * setToken(null) with _token already null still writes null and dispatches null.
	 */
	private void setToken(final String token) {
		// This may be the FIRST token, or the first token in a good while. we
		// want the token changed signal to be fired in this case...
		if (_token == null || !_token.equals(token)) {
			_token = token;

			// Since we've changed the token, we'll need to store it in prefs.
			final SharedPreferences prefs = _sharedPreferencesFactory
					.getSharedPreferences("EntitlementPrefs", 0);
			final SharedPreferences.Editor e = prefs.edit();
			e.putString("entitlementToken", token);
			e.apply();

			// Fire the event since we changed the token.
			_tokenChangedSignal.dispatch(_token);
		}
	}

	private String _userName = null;

	/**
	 * Same change rule as setToken, with no signal; logout passes null to clear the stored login
	 * name.
	 */
	private void setUserName(final String userName) {
		if (_userName == null || !_userName.equals(userName)) {
			_userName = userName;
			// Since we've changed the user name, we'll need to store it in prefs.
			final SharedPreferences prefs = _sharedPreferencesFactory
					.getSharedPreferences("EntitlementPrefs", 0);
			final SharedPreferences.Editor e = prefs.edit();
			e.putString("entitlementLoginName", userName);
			e.apply();
		}
	}

	/**
	 * Returns null whenever the local state is not logged in, even if a token is still stored;
	 * otherwise the first call loads the token from preferences.
	 */
	public String getToken() {
		String token = null;
		// If the user isn't logged in, then this is null.

		// if this is NULL then we probably are in the process of restoring
		// the ticket for the very first time (like say, the user just authed
		// successfully).
		if (isAuthenticated()) {

			// Token does not exsit, grab it from stored prefs.
			if (_token == null) {
				final SharedPreferences prefs = _sharedPreferencesFactory
						.getSharedPreferences("EntitlementPrefs", 0);
				_token = prefs.getString("entitlementToken", null);
			}

			token = _token;
		}
		return token;

	}

	public String getUserName() {
		String userName = null;

		if (isAuthenticated()) {
			// User name does not exist, grab it from stored prefs.
			if (_userName == null) {
				final SharedPreferences prefs = _sharedPreferencesFactory
						.getSharedPreferences("EntitlementPrefs", 0);
				_userName = prefs.getString(
						"entitlementLoginName", null);
			}

			userName = _userName;
		}
		return userName;
	}

	/**
	 * Posts the receipt to origin + "/accounts/" + AccountId + "/issues/" + issueId + "/receipt",
	 * with the ticket as a URL parameter. For AccountId "A1" and issueId "42" the path ends
	 * "/accounts/A1/issues/42/receipt". A success reply updates the ticket and login state; any
	 * other status passes the error stream to the parser.
	 */
	public void registerReceipt(final String issueId, final Receipt receipt)
			throws EntitlementException, IOException {
		HttpURLConnection urlConnection = null;

		final List<NameValuePair> urlParams = new ArrayList<NameValuePair>();
		final List<NameValuePair> postParams = new ArrayList<NameValuePair>();

		urlParams.add(new BasicNameValuePair("ticket",
				getTicket()));
		postParams.add(new BasicNameValuePair(
				"receipt", receipt.toString()));

		try {
			final String urlString = UriUtils.combinePathParts(
					_settingsService
							.getString("Endpoints/EntitlementOrigin"),
					_ENTITLEMENT_URL_PATH);
			String postUrl = urlString + _settingsService.getString("AccountId");
			postUrl += "/issues/" + issueId + "/receipt";
			urlConnection = _httpUtils.createConnection(postUrl, urlParams, postParams, "POST");
			// If no connection is created, nothing is sent and the method returns normally.
			if (urlConnection != null) {
				urlConnection.connect();
				final int responseCode = urlConnection.getResponseCode();
				if (HttpUtils.isHttpSuccessful(responseCode)) {
					final TicketResponse response = _xmlParser.parseTicketResponse(urlConnection.getInputStream());
					updateFromTicketResponse(response);
				} else {
					_xmlParser.throwReceiptRegistrationError(urlConnection.getErrorStream());
				}
			}
		} catch (EntitlementParserException e) {
			DpsLog.e(DpsLogCategory.ENTITLEMENT, e);
			final LoggingService.ClientEventPayload payload = new LoggingService.ClientEventPayload();
			payload.message = e.getMessage();
			payload.entitlementTicket = getTicket();
			_loggingService.createLogBuilder()
					.setClientEvent(LoggingService.ClientEvent.VIEWER_ENTITLEMENT_REJECTION)
					.setClientEventErrorType(LoggingService.ClientEventErrorType.XML_PARSE)
					.setClientEventUnderlyingReason(LoggingService.ClientEventUnderlyingReason.CANNOT_PARSE_RESPONSE)
					.setPayload(payload)
					.send();
		} finally {
			if (urlConnection != null)
				urlConnection.disconnect();
		}
	}

	/**
	 * Same flow as registerReceipt, posting to origin + "/accounts/" + AccountId + "/receipt";
	 * parse failures are only logged locally.
	 */
	public void registerSubscriptionReceipt(final Receipt receipt)
			throws EntitlementException, IOException {
		HttpURLConnection urlConnection = null;
		final List<NameValuePair> urlParams = new ArrayList<NameValuePair>();
		final List<NameValuePair> postParams = new ArrayList<NameValuePair>();

		urlParams.add(new BasicNameValuePair("ticket",
				getTicket()));
		postParams.add(new BasicNameValuePair(
				"receipt", receipt.toString()));

		try {
			final String urlString = UriUtils.combinePathParts(
					_settingsService
							.getString("Endpoints/EntitlementOrigin"),
					_ENTITLEMENT_URL_PATH);
			final String postUrl = urlString
					+ _settingsService
							.getString("AccountId")
					+ "/receipt";
			urlConnection = _httpUtils.createConnection(postUrl, urlParams,
					postParams, "POST");
			if (urlConnection != null) {
				urlConnection.connect();
				final int responseCode = urlConnection.getResponseCode();

				if (HttpUtils.isHttpSuccessful(responseCode)) {
					final TicketResponse response = _xmlParser
							.parseTicketResponse(urlConnection.getInputStream());
					updateFromTicketResponse(response);
				} else {
					_xmlParser.throwReceiptRegistrationError(urlConnection
							.getErrorStream());
				}
			}
		} catch (EntitlementParserException e) {
			// We failed to parse the incoming response from the server
			DpsLog.e(DpsLogCategory.ENTITLEMENT, e);
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
	}

	/**
	 * Return an arraylist of Entitlement objects for all for all entitlements
	 * for the current account
	 * 
	 * @return
	 * @throws EntitlementException
	 */
	public List<Entitlement> getEntitlements() throws EntitlementException {
		// An empty product list tells _getEntitlements to request every entitlement on the
		// account.
		return _getEntitlements(new ArrayList<String>());
	}

	/**
	 * Return an arraylist of Entitlement objects for a set product Ids
	 * 
	 * @param productIds
	 * @return
	 * @throws EntitlementException
	 */
	public List<Entitlement> getEntitlements(final List<String> productIds)
			throws EntitlementException {
		// Without this check an empty list would fetch all entitlements; instead it returns an
		// empty list and makes no request.
		return productIds.isEmpty() ? new ArrayList<Entitlement>()
				: _getEntitlements(productIds);
	}

	@Override
	public boolean isAuthenticated() {
		// Seeds synchronously when the background task from the constructor has not finished yet.
		if (_isAuthenticated == null) {
			seedAuthenticationValue();
		}
		return _isAuthenticated;
	}

	@Override
	public Signal<Boolean> getAuthenticationChangedSignal() {
		return _authenticationChangedSignal;
	}

	public Signal<String> getTokenChangedChangedSignal() {
		return _tokenChangedSignal;
	}

	@Override
	public void logout() {
		HttpURLConnection urlConnection = null;
		// Also runs when a previous logout is pending, so getTicket can retry it after the local
		// state already says logged out.
		if (isAuthenticated() || isLogoutQueued()) {
			// mark this state now, so that all containers reflect the "logged
			// out" state.
			setAuthenticationValue(false);
			setToken(null);
			setUserName(null);
			
			// Cleared before getTicket is called below, so the nested getTicket does not call
			// logout again.
			setLogoutQueued(false);
			final List<NameValuePair> urlParams = new ArrayList<NameValuePair>();

			urlParams.add(new BasicNameValuePair(
					"ticket", getTicket()));
			try {
				final String urlString = UriUtils
						.combinePathParts(
								_settingsService
										.getString("Endpoints/EntitlementOrigin"),
								_AUTHENTICATE_URL_PATH);

				urlConnection = _httpUtils.createConnection(urlString,
						urlParams, null, "POST");
				if (urlConnection != null) {
					urlConnection.connect();
					final int responseCode = urlConnection.getResponseCode();
					if (HttpUtils.isHttpSuccessful(responseCode)) {
						final TicketResponse response = _xmlParser
								.parseTicketResponse(urlConnection
										.getInputStream());
						updateFromTicketResponse(response);
					} else {
						_xmlParser.throwTicketParseError(urlConnection
								.getErrorStream());
					}
				}
			} catch (final Exception e) {
				// Any failure requeues the logout; the next getTicket with a ticket retries it
				// while the local state stays logged out.
				setLogoutQueued(true);

				if (e instanceof IOException) {
					DpsLog.e(DpsLogCategory.ENTITLEMENT, e,
							"Error while authenticating.");
				} else if (e instanceof EntitlementParserException) {
					DpsLog.e(DpsLogCategory.ENTITLEMENT, e,
							"Error while parsing authentication response.");
				} else if (e instanceof EntitlementException) {
					DpsLog.e(DpsLogCategory.ENTITLEMENT, e,
							"Unsuccessful response from the entitlement server.");
				}
			} finally {
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			}
		}
	}

	/**
	 * With an empty token, exchanges username and password for one through the direct service and
	 * stores the name and token. A non-empty token is used as given. Throws INVALID_CREDENTIALS
	 * when both the token and a credential are empty, or when the exchange gives no token or a
	 * failure status. Returns the login state after the ticket request.
	 */
	@Override
	public boolean authenticate(String username, String password, String token)
			throws Exception {
		if (Strings.isNullOrEmpty(token)) {
			// check if the user name or password are empty
			if (Strings.isNullOrEmpty(username)
					|| Strings.isNullOrEmpty(password)) {
				DpsLog.e(DpsLogCategory.ENTITLEMENT,
						"username or password and token was null or empty");
				throw new EntitlementException(
						ViewerExceptionCode.INVALID_CREDENTIALS,
						"Empty username or password with empty token", false);
			} else {
				final DirectEntitlementResponse response = _directEntitlementService
						.getToken(username, password);
				if (HttpUtils.isHttpSuccessful(response.httpResponseCode)
						&& !Strings.isNullOrEmpty(response.token)) {
					setUserName(username);
					setToken(response.token);
					token = response.token;
				} else {
					throw new EntitlementException(
							ViewerExceptionCode.INVALID_CREDENTIALS,
							"Invalid username and/or password", false);
				}
			}
		}

		// A no-op when the token was just stored above; stores a caller-supplied token before the
		// server call.
		setToken(token);
		authenticate(token);

		return isAuthenticated();
	}

	/**
	 * Only sets the flag; the reregistration happens on the next getTicket call.
	 */
	public void queueReregisterDevice() {
		setReregisterQueued(true);
	}

	/**
	 * Only sets the flag; getTicket performs the authentication later, and only while the local
	 * state is logged in.
	 */
	public void queueAuthenticate() {
		setAuthenticateQueued(true);
	}

	/**
	 * Sets the current ticket used for communication with the entitlement
	 * server.
	 * 
	 * @param ticket
	 */
	protected synchronized void setTicket(final String ticket) {
		// An equal ticket changes nothing. Null or empty is rejected whenever it would change the
		// value, including when no ticket is held yet: setTicket(null) with _ticket null throws.
		if (_ticket == null || !_ticket.equals(ticket)) {
			if (Strings.isNullOrEmpty(ticket)) {
				throw new IllegalArgumentException(
						"Ticket must be non-empty. Ticket passed in was: "
								+ ticket);
			} else {
				_ticket = ticket;
				final SharedPreferences prefs = _sharedPreferencesFactory
						.getSharedPreferences("EntitlementPrefs", 0);
				final SharedPreferences.Editor e = prefs.edit();
				e.putString("entitlementTicket", _ticket);
				e.apply();
			}
		}
	}

	/**
	 * Returns a ticket which has been registered with the entitlement server
	 * for the current device.
	 * 
	 * @param existingTicket
	 *            the ticket that the user already has which they want
	 *            re-registered.
	 * @return the new ticket or null if one cannot be created.
	 */
	protected String registerDevice(final String existingTicket) {
		// Holds the ticket from the server reply; stays null on any failure path.
		String token = null;
		final List<NameValuePair> urlParams = new ArrayList<NameValuePair>();
		// Amazon and Samsung marketplaces map to their own store values; any other marketplace
		// sends "android".
		String store = "android";
		
		// Set the store value based on the marketplace
		if (_settingsService.getMarketplace() == Marketplace.AMAZON) {
			store = "amazon";
		} else if (_settingsService.getMarketplace() == Marketplace.SAMSUNG) {
			store = "samsung";
		}

		urlParams.add(new BasicNameValuePair(
				"store", store));
		urlParams.add(new BasicNameValuePair(
				"deviceId", _deviceUtils.getDeviceId()));
		String targetDimension = _settingsService.getSupportedRenditionsAsServerString();
		// When no supported renditions are reported, the server is asked for "all".
		if (targetDimension != null) {
			urlParams.add(new BasicNameValuePair(
					"targetDimension", targetDimension));
		} else {
			urlParams.add(new BasicNameValuePair(
					"targetDimension", "all"));
		}

		// Check if we should send a ticket parameter.
		if (!Strings.isNullOrEmpty(existingTicket)) {
			urlParams.add(new BasicNameValuePair(
					"ticket", existingTicket));
		}

		HttpURLConnection uc = null;
		try {
			final String urlString = UriUtils
					.combinePathParts(
							_settingsService
									.getString("Endpoints/EntitlementOrigin"),
							_TICKET_URL_PATH);
			uc = _httpUtils.createConnection(urlString, urlParams);

			if (uc != null) {
				uc.connect();
				final int responseCode = uc.getResponseCode();
				if (HttpUtils.isHttpSuccessful(responseCode)) {
					final TicketResponse response = _xmlParser
							.parseTicketResponse(uc.getInputStream());
					// updateFromTicketResponse returns the reply's ticket, which may be null.
					token = updateFromTicketResponse(response);
				} else {
					// A non-success status is reported with its status code as a client event, and
					// the method returns null.
					final LoggingService.ClientEventPayload payload = new LoggingService.ClientEventPayload();
					payload.httpStatusCode = Integer.toString(uc.getResponseCode());
					_loggingService
						.createLogBuilder()
						.setClientEvent(
								LoggingService.ClientEvent.VIEWER_ENTITLEMENT_REJECTION)
						.setClientEventErrorType(
								LoggingService.ClientEventErrorType.REGISTER_DEVICE)
						.setClientEventUnderlyingReason(
								LoggingService.ClientEventUnderlyingReason.REQUEST_FAILED)
						.setPayload(payload)
						.send();
				}
			}
		} catch (final IOException e) {
			_loggingService
				.createLogBuilder()
				.setClientEvent(
						LoggingService.ClientEvent.VIEWER_ENTITLEMENT_REJECTION)
				.setClientEventErrorType(
						LoggingService.ClientEventErrorType.REGISTER_DEVICE)
				.setClientEventUnderlyingReason(
						LoggingService.ClientEventUnderlyingReason.REQUEST_FAILED)
				.send();
			DpsLog.e(DpsLogCategory.ENTITLEMENT, e,
					"Error while registering the device.");
		} catch (final EntitlementParserException e) {
			_loggingService
				.createLogBuilder()
				.setClientEvent(
						LoggingService.ClientEvent.VIEWER_ENTITLEMENT_REJECTION)
				.setClientEventErrorType(
						LoggingService.ClientEventErrorType.REGISTER_DEVICE)
				.setClientEventUnderlyingReason(
						LoggingService.ClientEventUnderlyingReason.CANNOT_PARSE_RESPONSE)
				.send();
			DpsLog.e(DpsLogCategory.ENTITLEMENT, e);
		} finally {
			if (uc != null) {
				uc.disconnect();
			}
		}

		// The reregister flag clears only when a ticket came back, so every failure path leaves it
		// queued.
		if (token != null) {
			setReregisterQueued(false);
		}
		return token;
	}

	/**
	 * Updates services state based on the values parsed from a response from
	 * the entitlement server.
	 * 
	 * @param response
	 */
	protected String updateFromTicketResponse(final TicketResponse response) {
		// A not-logged-in reply makes any pending logout moot, so it is cleared.
		if (!response.isLoggedIn) {
			setLogoutQueued(false);
		}
		// Dispatches the authentication-changed signal only if this differs from the current
		// state.
		setAuthenticationValue(response.isLoggedIn);
		// The stored ticket is replaced only when the reply carries one; the returned value may
		// still be null.
		if (response.ticket != null) {
			setTicket(response.ticket);
		}
		return response.ticket;
	}

	/**
	 * Updates the AUID token from the first integrator's details.
	 * 
	 * @param response
	 */
	protected void updateFromIntegratorDetailsResponse(
			final List<IntegratorDetails> response) {
		// Only the first integrator's token is used; an empty list, null list or empty token
		// leaves the stored token unchanged.
		if (response != null && response.size() > 0) {
			final String token = response.get(0).authToken;
			if (!Strings.isNullOrEmpty(token)) {
				setToken(token);
			}
		}
	}

	private void seedAuthenticationValue() {
		// Load the persisted authentication state, unless it is already known.
		synchronized (_authenticationSeedLock) {
			// A missing preference seeds false, so a fresh install starts logged out.
			if (_isAuthenticated == null) {
				_isAuthenticated = _sharedPreferencesFactory.getSharedPreferences(
						"EntitlementPrefs", 0).getBoolean(
						"entitlementLoggedIn", false);
			}
		}
	}

	private void setAuthenticationValue(final boolean value) {
		// isAuthenticated seeds first, so the comparison is against the persisted value;
		// preferences and the signal change only on a real transition.
		if (value != isAuthenticated()) {
			_isAuthenticated = value;

			final SharedPreferences prefs = _sharedPreferencesFactory
					.getSharedPreferences("EntitlementPrefs", 0);
			final SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("entitlementLoggedIn",
					_isAuthenticated);
			editor.apply();

			_authenticationChangedSignal.dispatch(_isAuthenticated);
		}
	}

	private boolean isLogoutQueued() {
		// Lazy load from preferences, defaulting to false; the other queued flags use the same
		// pattern.
		if (_logoutQueued == null) {
			_logoutQueued = _sharedPreferencesFactory.getSharedPreferences(
					"EntitlementPrefs", 0).getBoolean(
					"entitlementLogoutQueued", false);
		}
		return _logoutQueued;
	}

	private void setLogoutQueued(final boolean value) {
		// Writes to preferences only on a change; the other setters follow the same rule.
		if (value != isLogoutQueued()) {
			_logoutQueued = value;

			final SharedPreferences prefs = _sharedPreferencesFactory
					.getSharedPreferences("EntitlementPrefs", 0);
			final SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("entitlementLogoutQueued",
					_logoutQueued);
			editor.apply();
		}
	}

	private boolean isAuthenticateQueued() {
		if (_authenticateQueued == null) {
			_authenticateQueued = _sharedPreferencesFactory
					.getSharedPreferences("EntitlementPrefs", 0).getBoolean(
							"entitlementAuthenticateQueued",
							false);
		}
		return _authenticateQueued;
	}

	private void setAuthenticateQueued(final boolean value) {
		if (value != isAuthenticateQueued()) {
			_authenticateQueued = value;

			final SharedPreferences prefs = _sharedPreferencesFactory
					.getSharedPreferences("EntitlementPrefs", 0);
			final SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("entitlementAuthenticateQueued",
					_authenticateQueued);
			editor.apply();
		}
	}

	private boolean isReregisterQueued() {
		if (_reregisterQueued == null) {
			_reregisterQueued = _sharedPreferencesFactory
					.getSharedPreferences("EntitlementPrefs", 0).getBoolean(
							"entitlementReregisterQueued", false);
		}
		return _reregisterQueued;
	}

	private void setReregisterQueued(final boolean value) {
		if (value != isReregisterQueued()) {
			_reregisterQueued = value;

			final SharedPreferences prefs = _sharedPreferencesFactory
					.getSharedPreferences("EntitlementPrefs", 0);
			final SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("entitlementReregisterQueued",
					_reregisterQueued);
			editor.apply();
		}
	}

	/**
	 * Return an arraylist of Entitlement objects for a set of Product Ids If
	 * the list of product IDs is empty then get all entitlements
	 * 
	 * @param productIds
	 * @return
	 * @throws EntitlementException
	 */
	private List<Entitlement> _getEntitlements(final List<String> productIds)
			throws EntitlementException {
		HttpURLConnection urlConnection = null;
		final List<NameValuePair> urlParams = new ArrayList<NameValuePair>();
		final List<NameValuePair> postParams = new ArrayList<NameValuePair>();
		List<Entitlement> entitlements = null;

		urlParams.add(new BasicNameValuePair(
				"ticket", getTicket()));

		// add any specified product IDs we may be looking for
		for (String productId : productIds) {
			postParams.add(new BasicNameValuePair(
					"productId", productId));
		}

		try {
			// A raw list, because it is passed straight to the header-taking createConnection
			// overload.
			final List additionalHeaders = new LinkedList();
			additionalHeaders.add(new BasicHeader(
					_API_VERSION_HTTP_HEADER_NAME, "201402"));
			final String urlString = UriUtils
					.combinePathParts(
							_settingsService
									.getString("Endpoints/EntitlementOrigin"),
							_ENTITLEMENT_URL_PATH);
			urlConnection = _httpUtils.createConnection(urlString
					+ _settingsService
							.getString("AccountId"),
					urlParams, postParams, additionalHeaders, "POST");
			if (urlConnection != null) {
				urlConnection.connect();
				final int responseCode = urlConnection.getResponseCode();
				if (HttpUtils.isHttpSuccessful(responseCode)) {
					final EntitlementsResponse response = _xmlParser
							.parseEntitlementsResponse(urlConnection
									.getInputStream());
					// Ticket and login state are applied before the integrator token, so the token
					// update follows the login state from the same reply.
					updateFromTicketResponse(response.ticketResponse);
					updateFromIntegratorDetailsResponse(response.integrators);
					entitlements = response.entitlements;
					DpsLog.d(DpsLogCategory.ENTITLEMENT, "Got entitlements %s",
							entitlements);
				} else {
					_xmlParser
							.throwEntitlementsRetrievalError(urlConnection
									.getErrorStream());
				}
			}
		} catch (final EntitlementParserException e) {
			// Parse and I/O failures are both rethrown as EntitlementsRetrievalException with
			// UNKNOWN_ERROR, keeping the original as the cause.
			throw new EntitlementsRetrievalException(
					ViewerExceptionCode.UNKNOWN_ERROR,
					"unable to parse entitlements response.", e);
		} catch (final IOException e) {
			throw new EntitlementsRetrievalException(
					ViewerExceptionCode.UNKNOWN_ERROR,
					"IOException while trying to connect to communicate with entitlement server.",
					e);
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		return entitlements;
	}

	/**
	 * Authenticates user with a given Auth Token
	 * 
	 * @param authToken
	 * @return
	 * @throws Exception
	 */
	private boolean authenticate(final String authToken) throws Exception {
		// Requests a ticket bound to the AUID token. An empty token only logs and returns false.
		// Exceptions from building the connection or connecting are wrapped in
		// EntitlementException; parser errors propagate.
		HttpURLConnection uc = null;
		boolean didLogin = false;

		if (Strings.isNullOrEmpty(authToken)) {
			DpsLog.e(DpsLogCategory.ENTITLEMENT, "authToken was null or empty");
		} else {
			final List<NameValuePair> urlParams = new ArrayList<NameValuePair>();
			final List<NameValuePair> postParams = new ArrayList<NameValuePair>();

			// When called from getTicket's queue processing, the ticket field is read directly so
			// that getTicket is not entered again.
			if (isAuthenticateQueued()) {
				urlParams.add(new BasicNameValuePair(
						"ticket", _ticket));
			} else {
				urlParams.add(new BasicNameValuePair(
						"ticket", getTicket()));
			}

			postParams.add(new BasicNameValuePair(
					"authToken", authToken));
			postParams.add(new BasicNameValuePair(
					"appId", _deviceUtils
							.getApplicationId()));
			postParams.add(new BasicNameValuePair(
					"appVersion", _deviceUtils
							.getMarketingVersion()));
			try {
				final String urlString = UriUtils
						.combinePathParts(
								_settingsService
										.getString("Endpoints/EntitlementOrigin"),
								"/integrators/");
				// The path is origin + "/integrators/" + IntegratorId + "/accounts/" + AccountId +
				// "/tickets"; for IntegratorId "I" and AccountId "A" it ends
				// "/integrators/I/accounts/A/tickets".
				final String postUrl = urlString
						+ _settingsService
								.getString("IntegratorId")
						+ "/accounts/"
						+ _settingsService
								.getString("AccountId")
						+ "/tickets";
				uc = _httpUtils
						.createConnection(postUrl, urlParams, postParams,
								"POST");
			} catch (final Exception e) {
				throw new EntitlementException(
						ViewerExceptionCode.UNKNOWN_ERROR, e.getMessage(), e,
						true);
			}

			try {
				if (uc != null) {
					try {
						uc.connect();
					} catch (final Exception e) {
						throw new EntitlementException(
								ViewerExceptionCode.UNKNOWN_ERROR,
								e.getMessage(), e, true);
					}
					final int responseCode = uc.getResponseCode();
					if (HttpUtils.isHttpSuccessful(responseCode)) {
						final TicketResponse response = _xmlParser
								.parseTicketResponse(uc.getInputStream());
						updateFromTicketResponse(response);
					} else {
						// A non-success status passes the error stream to the parser.
						_xmlParser.throwTicketParseError(uc.getErrorStream());
					}
				}
			} finally {
				if (uc != null)
					uc.disconnect();
			}

			// Reached only when no exception was thrown, so a failed attempt stays queued for the
			// next getTicket.
			if (isAuthenticateQueued())
				setAuthenticateQueued(false);

			// The result is the login state as updated from the server reply.
			didLogin = isAuthenticated();
		}
		return didLogin;
	}

}
