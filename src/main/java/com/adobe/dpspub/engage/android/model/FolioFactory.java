/*
 * Builds new folios, sections, articles, other parts and subscriptions. Every method constructs
 * the object with ContentImpl.NEW_INSTANCE, injects it from the application graph and calls
 * postConstruct. Folios and parts are filled from their descriptor only after that. A folio is
 * filled through updateWith under its own modificationKey. Articles and other parts share
 * initPart, which carries installation state over, applies the descriptor and lists the part on
 * its folio. A section gets its name and index from its constructor and is linked to its folio
 * right after postConstruct.
 */
package com.adobe.dpspub.engage.android.model;

import com.adobe.dpspub.engage.android.model.vo.ArticleDescriptor;
import com.adobe.dpspub.engage.android.model.vo.ArticleInstallationDescriptor;
import com.adobe.dpspub.engage.android.model.vo.FolioDescriptor;
import com.adobe.dpspub.engage.android.purchasing.Receipt;

import java.util.ArrayList;

import dagger.ObjectGraph;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Creates new model objects: each is injected from the application graph and post-constructed
 * before it is filled, as OperationFactory does for operations. Nothing is persisted here.
 */
@Singleton
public class FolioFactory {

    /**
     * Used to inject every object this factory creates; Dagger sets it because the factory is
     * itself an injected singleton.
     */
    @Inject
    ObjectGraph _applicationGraph;

    @Inject
    public FolioFactory() {
    }

    /**
     * A folio with the descriptor's values, sections and parts.
     */
    public Folio createFolio(FolioDescriptor descriptor) {
        Folio folio = new Folio(ContentImpl.NEW_INSTANCE);
        _applicationGraph.inject(folio);
        folio.postConstruct();
        // Passes the folio's own modificationKey, which the factory can read because it is in the
        // same package.
        folio.updateWith(folio.modificationKey, descriptor);
        return folio;
    }

    public Subscription createSubscription(Receipt receipt) {
        Subscription subscription = new Subscription(ContentImpl.NEW_INSTANCE, receipt);
        _applicationGraph.inject(subscription);
        subscription.postConstruct();
        return subscription;
    }

    /**
     * An article of the folio, listed there. An installation descriptor's local storage id and
     * installed state carry over.
     */
    public Article createArticle(ArticleDescriptor descriptor, Folio folio) {
        return initPart(new Article(ContentImpl.NEW_INSTANCE), descriptor, folio);
    }

    public OtherFolioPart createOtherFolioPart(ArticleDescriptor descriptor, Folio folio) {
        return initPart(new OtherFolioPart(ContentImpl.NEW_INSTANCE), descriptor, folio);
    }

    Section createSection(String name, int index, Folio folio) {
        Section section = new Section(ContentImpl.NEW_INSTANCE, name, index);
        _applicationGraph.inject(section);
        section.postConstruct();
        section.associateFolio(folio);
        return section;
    }

    /**
     * A plain ArticleDescriptor skips the installation block entirely; only an
     * ArticleInstallationDescriptor carries local storage id and installed state.
     */
    private <T extends FolioPart<T>> T initPart(T part, ArticleDescriptor descriptor, Folio folio) {
        if (descriptor instanceof ArticleInstallationDescriptor) {
            ArticleInstallationDescriptor installation = (ArticleInstallationDescriptor) descriptor;
            // A null id keeps the one the part was constructed with. The id is set before
            // injection and postConstruct, so both already see it.
            if (installation.localStorageId != null) {
                part._localStorageId = installation.localStorageId;
            }
            part._isInstalled = part.safeAssign(installation.isInstalled);
            part._installedVersion = part.safeAssign(installation.installedVersion);
        }
        _applicationGraph.inject(part);
        part.postConstruct();
        // The collected changes go into a list that nothing reads, so unlike update no changed
        // signal is dispatched here.
        part.applyDescriptor(descriptor, new ArrayList<PropertyChange<T>>());
        // Comes last, so the folio lists the part only once its id and other descriptor values are
        // set.
        part.associateFolio(folio);
        return part;
    }
}
