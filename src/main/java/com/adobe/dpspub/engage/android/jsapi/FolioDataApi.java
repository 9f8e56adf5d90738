/*
 * Answers JavaScript bridge queries under "folioDataService" about the folio that is currently in
 * the folio view model. It reports article counts, the current article and page position, and
 * metadata for an article at an offset from the current one. Each reply is wrapped as {"update":
 * {...}} with the request's callbackId and is sent through sendUpdate. Status 1 marks success.
 * Status 0, with an errorCode and errorMessage, marks failure. No reply is sent when no folio is
 * current.
 */
package com.adobe.dpspub.engage.android.jsapi;

import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;
import com.adobe.dpspub.engage.android.foliomodel.LayoutType;
import com.adobe.dpspub.engage.android.folioview.controller.FolioViewUtils;
import com.adobe.dpspub.engage.android.folioview.model.FolioViewModel;
import com.adobe.dpspub.engage.android.model.Article;
import com.adobe.dpspub.engage.android.model.Folio;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

@Singleton
public class FolioDataApi extends JsApiService
{
    private FolioViewModel _folioViewModel;
    private FolioViewUtils _folioViewUtils;

    @Inject
    FolioDataApi(FolioViewModel folioViewModel, FolioViewUtils folioViewUtils) {
        _folioViewModel = folioViewModel;
        _folioViewUtils = folioViewUtils;
    }

    @Override
    public String getName() {
        return "folioDataService";
    }

    @Override
    protected JSONObject getInitJson() {
        // Stays null if building the JSON fails.
        JSONObject json = null;
        try {
            json = new JSONObject();
            JSONObject initialUpdate = new JSONObject();
            json.put("path", getName());
            Folio currentFolio = _folioViewModel.getCurrentFolio();
            if(currentFolio!=null)
            {
                // Section and folio totals are both the folio's article count, so the two values
                // are always equal.
                initialUpdate.put("totalArticlesInFolio", currentFolio.getArticles().size());
                initialUpdate.put("totalArticlesInSection", currentFolio.getArticles().size());
            }
            json.put("update", initialUpdate);

        } catch ( JSONException e ) {
            DpsLog.e(DpsLogCategory.JS_BRIDGE,e);
            json = null;
        }
        return json;
    }

    @Override
    protected void call(JsApiAction action) {
        try {
            String method = action.data.getString("method");
            // optInt gives 0 when callbackId is absent, so such replies carry callback id 0.
            int callbackId = action.data.optInt("callbackId");
            Folio currentFolio = _folioViewModel.getCurrentFolio();
            // With no current folio, nothing is sent back, not even for an unsupported method.
            if(currentFolio!=null)
            {
                if(method.equals("getTotalArticlesInSection")){
                    JSONObject jsobject = new JSONObject();
                    jsobject.put("totalArticlesInSection", currentFolio.getArticles().size());
                    sendSuccessUpdate(jsobject,callbackId);
                } else if(method.equals("getArticleMetaData")) {
                    // A missing relativeIndex defaults to 0, which asks for the current article
                    // itself.
                    int relativeIndex = action.data.optInt("relativeIndex");
                    sendArticleMetadata(currentFolio,relativeIndex,callbackId);
                } else if(method.equals("getArticlePosition")){
                    sendCurrentArticlePosition(currentFolio,callbackId);
                } else {
                    DpsLog.w(DpsLogCategory.JS_BRIDGE,  "Warning: the method received from javascript is not supported by native viewer: %s", method);
                }
            }

        } catch ( JSONException e ) {
            DpsLog.w(DpsLogCategory.JS_BRIDGE,e,"Method not found on call action");
        }
    }

    private void sendCurrentArticlePosition(Folio currentFolio, int callbackId) throws JSONException
    {
        JSONObject jsobject = new JSONObject();
        int currentIndexInFolio = currentFolio.getScrollPosition().getFocusIndex();
        Article currentArticle = currentFolio.getArticles().get(currentIndexInFolio);
        // The section index is reported as the same value as the folio index.
        int currentIndexInSection = currentIndexInFolio;
        jsobject.put("currentIndexInFolio", currentIndexInFolio);
        jsobject.put("currentIndexInSection", currentIndexInSection);
        // The page number comes from the article's own scroll focus, not from the folio's.
        jsobject.put("currentPageNumber", currentArticle.getScrollPosition().getFocusIndex());
        jsobject.put("totalPageCount", _folioViewUtils.getCurrentArticleNumberOfPages(currentArticle));
        sendSuccessUpdate(jsobject, callbackId);
    }

    private void sendArticleMetadata(Folio currentFolio, int relativeIndex, int callbackId) throws JSONException
    {
        int currentIndexInFolio = currentFolio.getScrollPosition().getFocusIndex();
        int articleIndex;
        // The offset runs backwards in right-binding folios. For example, with focus index 5 and
        // relativeIndex 1, article 4 is chosen for right binding and article 6 otherwise.
        if(currentFolio.isRightBinding())
        {
            articleIndex = currentIndexInFolio - relativeIndex;
        } else {
            articleIndex = currentIndexInFolio + relativeIndex;
        }
        // Out-of-range targets get NO_VALID_DATA. For example, with focus 0 and relativeIndex -1
        // in a left-binding folio, the target is -1.
        if(articleIndex>=0 && articleIndex<currentFolio.getArticles().size())
        {
            Article article = currentFolio.getArticles().get(articleIndex);
            // Metadata is sent only after the article manifest has loaded. Otherwise the reply is
            // ARTICLE_NOT_DOWNLOADED.
            if(article.isArticleManifestLoaded())
            {
                JSONObject jsobject = new JSONObject();
                jsobject.put("title", article.getTitle());
                jsobject.put("description", article.getDescription());
                jsobject.put("author", article.getAuthor());
                jsobject.put("kicker", article.getKicker());
                jsobject.put("articleTOCPreviewURL", article.getTocThumbnail());
                // True only when the layout policy is exactly HORIZONTAL.
                jsobject.put("isHorizontalSwipeOnly", _folioViewUtils.getCurrentArticleLayoutPolicy(article)==LayoutType.HORIZONTAL);
                jsobject.put("hasFreePreview", false);
                sendSuccessUpdate(jsobject, callbackId);
            } else {
                sendErrorUpdate(callbackId, FolioDataError.ARTICLE_NOT_DOWNLOADED);
            }
        } else {
            sendErrorUpdate(callbackId, FolioDataError.NO_VALID_DATA);
        }
    }

    private void sendSuccessUpdate(JSONObject jsObject, int callbackId) throws JSONException
    {
        JSONObject call = new JSONObject();
        // status and callbackId are written into the caller's object itself, which is then nested
        // under "update".
        jsObject.put("status", 1);
        jsObject.put("callbackId", callbackId);
        call.put("update", jsObject);
        sendUpdate(call);
    }

    private void sendErrorUpdate(int callbackId, FolioDataError error) throws JSONException
    {

        JSONObject jsnAnswerObj = new JSONObject();
        JSONObject innerObj = new JSONObject();
        innerObj.put("status", 0);
        innerObj.put("callbackId", callbackId);
        // The code is the enum ordinal, 0 for NO_VALID_DATA and 1 for ARTICLE_NOT_DOWNLOADED.
        // Reordering the constants changes the codes that JavaScript receives.
        innerObj.put("errorCode", error.ordinal());
        innerObj.put("errorMessage", error.toString());
        jsnAnswerObj.put("update", innerObj);
        sendUpdate(jsnAnswerObj);
    }

    private enum FolioDataError {
        NO_VALID_DATA("Relative index value is not in range"),
        ARTICLE_NOT_DOWNLOADED("Requested Article is not downloaded");

        String _errorMessage;

        FolioDataError(String errorMessage){
            _errorMessage = errorMessage;
        }

        /**
         * Returns the human-readable message rather than the constant name, which sendErrorUpdate
         * uses as errorMessage.
         */
        @Override
        public String toString(){
            return _errorMessage;
        }
    }
}
