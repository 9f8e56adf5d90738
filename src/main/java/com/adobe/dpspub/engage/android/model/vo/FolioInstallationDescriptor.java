package com.adobe.dpspub.engage.android.model.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * This class contains Folio information in detail.
 */
public class FolioInstallationDescriptor extends FolioDescriptor {

    /**
     * Both installation lists start empty. They are separate from the inherited descriptor lists,
     * and nothing here keeps the two in step.
     */
    public Boolean isInstalled = null;
    public Integer installedVersion = null;
    public String localStorageId = null;

    // A FolioInstallationDescriptor may contain a list of ArticleInstallationDescriptor.
    public List<ArticleInstallationDescriptor> articleInstallationDescriptors = new ArrayList<ArticleInstallationDescriptor>();

    // A FolioInstallationDescriptor may contain a list of SectionInstallationDescriptor.
    public List<SectionInstallationDescriptor> sectionInstallationDescriptors = new ArrayList<SectionInstallationDescriptor>();

}
