/*
 * Operation that records a purchase receipt with the entitlement service and then marks the folio
 * as entitled. It needs field injection and postConstruct before doWork runs, as
 * OperationFactory.createRegisterReceipt does; postConstruct passes the folio to setOwner. doWork
 * chooses the subscription or single-item registration by receipt type and writes the matching
 * entitlement type into a descriptor applied to the folio. It then persists the folio.
 */
package com.adobe.dpspub.engage.android.library.operation;

import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;
import com.adobe.dpspub.engage.android.entitlement.EntitlementService;
import com.adobe.dpspub.engage.android.model.Folio;
import com.adobe.dpspub.engage.android.model.vo.FolioDescriptor;
import com.adobe.dpspub.engage.android.purchasing.Product;
import com.adobe.dpspub.engage.android.purchasing.Receipt;

import java.sql.SQLException;

import javax.inject.Inject;

public class RegisterReceipt extends Operation<Void>
{
    @Inject EntitlementService _entitlementService;

    private Folio _folio;
    private Receipt _receipt;

    /**
     * RegisterReceipt constructor.
     */
    protected RegisterReceipt(final Folio folio, final Receipt receipt)
    {
        super(true);
        _folio = folio;
        _receipt = receipt;
    }

    /**
     * Post construction.
     */
    @Override
    public void postConstruct()
    {
        super.postConstruct();

        setOwner(_folio);
    }

    /**
     * Do the work of the register operation.
     */
    @Override
    protected void doWork() throws Throwable
    {
        // If either registration call throws, doWork exits before the folio is updated or
        // persisted.
        if(_receipt.type == Product.Type.SUBSCRIPTION)
        {
            _entitlementService.registerSubscriptionReceipt(_receipt);
        }
        else
        {
            _entitlementService.registerReceipt(_folio.getId(), _receipt);
        }

        FolioDescriptor fd = new FolioDescriptor();
        fd.id = _folio.getId();
        fd.entitlementType = _receipt.type == Product.Type.SUBSCRIPTION ? "subscription" : "receipt";

        _folio.updateWith(_key, fd);

        //---  persist the folio
        try
        {
            // A database failure is only logged, so the operation's work ends normally even if the
            // new entitlement is not saved.
            _folio.persist();
        }
        catch (SQLException e)
        {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Error when trying to persist folio to database");
        }
    }
}
