/*
 * Serializable record of one folio's metadata: format and viewer versions, orientation and
 * binding, dimensions, dates, content lists, store text, pricing, entitlement and install
 * identifiers. Nearly every field is public and starts as null. The two content lists start empty
 * instead, and updateOnly is a primitive that defaults to false.
 */
package com.adobe.dpspub.engage.android.model.vo;

import com.adobe.dpspub.engage.android.foliomodel.SupportedOrientations;
import com.adobe.dpspub.engage.android.foliomodel.TargetDimension;
import com.adobe.dpspub.engage.android.model.DistributionState;
import com.adobe.dpspub.engage.android.utils.Version;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * DO NOT contain any complex member variable or member method.
 */
public class FolioDescriptor implements Serializable {

    public String id = null;

    public Version formatVersion = null;
    public Version targetViewerVersion = null;

    public SupportedOrientations orientation = null;
    public Boolean isRightBinding = null;

    public TargetDimension targetDimensions = null;

    public Date date = null;
    public Date lastUpdated = null;

    public File root = null;

    // A FolioDescriptor contains or a list of ArticleDescriptor, or a list of SectionDescriptor.
    public List<ArticleDescriptor> articleDescriptors = new ArrayList<ArticleDescriptor>();
    /**
     * Both lists start empty, so callers can add to them without a null check. Nothing here
     * enforces which of the two gets filled.
     */
    public List<SectionDescriptor> sectionDescriptors = new ArrayList<SectionDescriptor>();

    public String magazineTitle = null;
    public String folioNumber = null;

    public String description = null;
    public String storeDescription = null;
    public String issueTitle = null;
    /**
     * Has no initializer, but as a Long it starts as null like the other wrapper fields.
     */
    public Long downloadSize;

    public String subpath = null;
    public String filter = null;
    public Date coverDate = null;
    public boolean updateOnly = false;

    public String productId = null;
    public Boolean isFree = null;
    public Integer serverVersion = null;
    public Boolean hasSections = null;

    public DistributionState distributionState = null;

    public Integer landscapePreviewVersion = null;
    public Integer portraitPreviewVersion = null;
    public String issueId = null;

    public String price = null;
    /**
     * Price parts, including the micro-unit amount, stay strings, so this record does no numeric
     * conversion.
     */
    public String priceAmountMicros = null;
    public String priceCurrencyCode = null;

    public String entitlementType = null;
    public String subscriberId = null;
    public String subscriberType = null;
}
