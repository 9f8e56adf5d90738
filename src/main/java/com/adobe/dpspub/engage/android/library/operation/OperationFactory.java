package com.adobe.dpspub.engage.android.library.operation;

import com.adobe.dpspub.engage.android.library.model.LibraryModel;
import com.adobe.dpspub.engage.android.model.Article;
import com.adobe.dpspub.engage.android.model.Folio;
import com.adobe.dpspub.engage.android.model.FolioPart;
import com.adobe.dpspub.engage.android.model.Orientation;
import com.adobe.dpspub.engage.android.model.Section;
import com.adobe.dpspub.engage.android.purchasing.PurchasingActivity;
import com.adobe.dpspub.engage.android.purchasing.PurchasingService;
import com.adobe.dpspub.engage.android.purchasing.Receipt;

import dagger.ObjectGraph;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * One shared instance, so every operation it builds is injected from the same application graph.
 */
@Singleton
public class OperationFactory {

	/**
	 * Filled by field injection after construction, so it is still null inside the constructor and
	 * can only be used from the create methods.
	 */
	@Inject
	ObjectGraph _applicationGraph;
	
	@Inject
	public OperationFactory() { };
	
	/**
	 * Creates an update operation for the provided library model, manually assigning an operation id.
	 * @param id The operation id
	 * @param model The model
	 * @return The created update operation
	 */
	public LibraryUpdate createUpdate(final String id, final LibraryModel model) {
		// Order matters: the id is set first, then the graph fills the @Inject fields, and only
		// then does postConstruct run, so postConstruct can rely on both.
		LibraryUpdate result = new LibraryUpdate(model);
		// A null id leaves the id unset. OperationManager.registerOperation gives any operation
		// with a null id a generated "Native-" UUID.
		result.setId(id);
		_applicationGraph.inject(result);
		result.postConstruct();
		return result;
	}
	
	/**
	 * Creates an update operation for the provided library model, using the default operation id mechanism.
	 * @param model The model
	 * @return The created update operation
	 */
	public LibraryUpdate createUpdate(final LibraryModel model) {
		// Passes a null id so the default id mechanism applies.
		return createUpdate(null, model);
	}
	
	/**
	 * Creates a get folio info operation, manually assigning the operation id.
	 * @param id The operation id
	 * @param folioId The folio id
	 * @param model The library model
	 * @return The created get folio info operation
	 */
	public GetFolioInfo createGetFolioInfo(final String id, final String folioId, final LibraryModel model) {
		GetFolioInfo result = new GetFolioInfo(model, folioId);
		result.setId(id);
		_applicationGraph.inject(result);
		result.postConstruct();
		return result;
	}
	
	/**
	 * Creates a sign in operation, manually assigning the operation id.
	 * @param id The operation id
	 * @param username The username
	 * @param password The password
	 * @param token The authentication token, or null
	 * @return The created sign in operation
	 */ 
	public SignIn createSignIn(final String id, final String username, final String password, final String token) {
		SignIn result = new SignIn(username, password, token);
		result.setId(id);
		_applicationGraph.inject(result);
		result.postConstruct();
		return result;
	}
	
	/**
	 * Creates a sign in operation, using the default operation id mechanism.
	 * @param username The username
	 * @param password The password
	 * @param token The authentication token, or null
	 * @return The created sign in operation
	 */
	public SignIn createSignIn(final String username, final String password, final String token) {
		// Passes a null id so the default id mechanism applies.
		return createSignIn(null, username, password, token);
	}
	
	/**
	 * Creates a sign out operation, manually assigning the operation id.
	 * @param id The operation id
	 * @return The created sign out operation
	 */
	public SignOut createSignOut(final String id) {
		SignOut result = new SignOut();
		result.setId(id);
		_applicationGraph.inject(result);
		result.postConstruct();
		return result;
	}
	
	/**
	 * Creates a sign out operation, using the default operation id mechanism.
	 * @return The created sign out operation
	 */
	public SignOut createSignOut() {
		return createSignOut(null);
	}

	/**
	 * Creates a subscribe operation, using the default operation id mechanism.
	 * @param model The LibraryModel
	 * @param skuId The id of the subscription product for which the subscribe operation is created
	 * @param purchaseResponse The PurchaseResponse
	 * @return The created subscribe operation
	 */
	public Subscribe createSubscribe(final LibraryModel model, final String skuId, final PurchasingService.PurchaseResponse purchaseResponse) {
		// setId is not called here, so the id is whatever Subscribe sets for itself.
		Subscribe result = new Subscribe(model, skuId, purchaseResponse);
		_applicationGraph.inject(result);
		result.postConstruct();
		return result;
	}

	/**
	 * Creates a folio download operation for the provided folio, manually assigning an operation id.
	 * @param id The operation id
	 * @param folio The folio for which the download operation is being created
	 * @return The created folio download operation
	 */
	public FolioDownload createFolioDownload(final String id, final Folio folio) {
		// Built with no arguments. The folio is attached only after postConstruct.
		FolioDownload result = new FolioDownload();
		result.setId(id);
		_applicationGraph.inject(result);
		result.postConstruct();
		// Runs after postConstruct, so postConstruct cannot depend on the folio passed here.
		result.setFolio(folio);
		return result;
	}

	/**
	 * Creates a folio download operation for the provided folio, using the default operation id mechanism.
	 * @param folio The folio for which the download operation is being created
	 * @return The created folio download operation
	 */
	public FolioDownload createFolioDownload(final Folio folio) {
		return createFolioDownload(null, folio);
	}
	
	/**
	 * Creates a folio UI update operation for the provided folio, using the default operation id.
	 * @param folio The folio for which the folio update operation is being created
	 * @return The created folio update operation
	 */
	public FolioUpdate createFolioUpdate(final Folio folio) {
		return createFolioUpdate(null, folio);
	}
	
	/**
	 * Creates a folio UI update operation for the provided folio, manually assigning an operation id.
	 * @param id The operation id
	 * @param folio The folio for which the folio update operation is being created
	 * @return The created folio update operation
	 */
	public FolioUpdate createFolioUpdate(final String id, final Folio folio) {
		FolioUpdate result = new FolioUpdate();
		result.setId(id);
		_applicationGraph.inject(result);
		result.postConstruct();
		// Same order as the download: postConstruct runs before the folio is set.
		result.setFolio(folio);
		return result;
	}
	/**
	 * Creates a folio purchase operation for the provided folio using the default operation id mechanism.
	 * @param folio The folio for which the purchase operation is being created
	 * @param activity The PurchasingActivity
	 * @return The created folio purchase operation
	 */
	public FolioPurchase createFolioPurchase(final Folio folio, final PurchasingActivity activity) {
		return createFolioPurchase(null, folio, activity);
	}
	
	/**
	 * Creates a folio purchase operation for the provided folio
	 * @param id The operation id
	 * @param folio The folio for which the purchase operation is being created
	 * @param activity The PurchasingActivity
	 * @return The created folio purchase operation
	 */
	public FolioPurchase createFolioPurchase(final String id, final Folio folio, final PurchasingActivity activity) {
		// Here the folio goes to the constructor, so it is already present when postConstruct
		// runs.
		FolioPurchase result = new FolioPurchase(folio, activity);
		result.setId(id);
		_applicationGraph.inject(result);
		result.postConstruct();
		return result;
	}
	
	/**
	 * Creates a register receipt operation for the provided folio and receipt
	 * @param folio The folio for which the receipt is being registered
	 * @param receipt The receipt to be registered
	 * @return The created register receipt operation
	 */
	public RegisterReceipt createRegisterReceipt(final Folio folio, final Receipt receipt) {
		// No id parameter; the id is left to the default mechanism.
		RegisterReceipt result = new RegisterReceipt(folio, receipt);
		_applicationGraph.inject(result);
		result.postConstruct();
		return result;
	}
	
	/**
	 * Creates a folio archive operation for the provided folio
	 * @param folio The folio to be archived
	 * @return The created folio archive operation
	 */
	public FolioArchive createFolioArchive(final Folio folio) {
		return createFolioArchive(null, folio);
	}
	
	/**
	 * Creates a folio archive operation for the provided folio
	 * @param id the operation id
	 * @param folio The folio to be archived
	 * @return The created folio archive operation
	 */
	public FolioArchive createFolioArchive(final String id, final Folio folio) {
		FolioArchive result = new FolioArchive();
		result.setId(id);
		_applicationGraph.inject(result);
		result.postConstruct();
		// Set after postConstruct, as with download and update.
		result.setFolio(folio);
		return result;
	}
	
	public LoadPreview createLoadPreview(final String id, final Folio folio, final Orientation orient, final int width, final int height) {
		// Orientation, width and height are passed through unchanged.
		LoadPreview result = new LoadPreview(folio, orient, width, height);
		result.setId(id);
		_applicationGraph.inject(result);
		result.postConstruct();
		return result;
	}
	
	public ViewFolio createViewFolio(final String id, final Folio folio) {
		ViewFolio result = new ViewFolio(folio);
		result.setId(id);
		_applicationGraph.inject(result);
		result.postConstruct();
		return result;
	}

	public SectionDownload createSectionDownload(final Section section) {
		SectionDownload result = new SectionDownload();
		_applicationGraph.inject(result);
		result.postConstruct();
		// Set after postConstruct. With no id parameter the id stays at its default.
		result.setSection(section);
		return result;
	}
	
	public SectionUpdate createSectionUpdate(final Section section) {
		SectionUpdate result = new SectionUpdate();
		_applicationGraph.inject(result);
		result.postConstruct();
		// Set after postConstruct, as in createSectionDownload.
		result.setSection(section);
		return result;
	}
	
	public PartDownload createPartDownload(final FolioPart<?> part) {
		final PartDownload result = new PartDownload(part);
		_applicationGraph.inject(result);
		result.postConstruct();
		return result;
	}
	
	public FolioParse createFolioParse(final Folio folio, final int currentArticleIndex) {
		// The article index is passed through as given.
		final FolioParse result = new FolioParse(folio, currentArticleIndex);
		_applicationGraph.inject(result);
		result.postConstruct();
		return result;
	}
	
	public ArticleParse createArticleParse(final Article article, final boolean isRightBinding) {
		final ArticleParse result = new ArticleParse(article, isRightBinding);
		_applicationGraph.inject(result);
		result.postConstruct();
		return result;
	}
}
