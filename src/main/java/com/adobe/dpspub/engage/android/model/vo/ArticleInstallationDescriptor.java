/*
 * Article descriptor plus local install state: installed flag, installed version, storage id.
 */
package com.adobe.dpspub.engage.android.model.vo;

public class ArticleInstallationDescriptor extends ArticleDescriptor {

    public Boolean isInstalled = null;
    public Integer installedVersion = null;
    public String localStorageId = null;

}
