/*
 * Builds the path to the manifest under the article's root, opens it through the injected stream
 * factory, parses it with the binding-side flag, and applies the resulting descriptor with the
 * operation's _key. A missing file or a reader failure is sent to the logging service as a viewer
 * article error, written to the local log, and rethrown so the operation fails. Any other
 * exception passes through without being reported.
 */
package com.adobe.dpspub.engage.android.library.operation;

import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;
import com.adobe.dpspub.engage.android.foliomodel.parser.FolioReaderException;
import com.adobe.dpspub.engage.android.foliomodel.parser.FolioXmlReader;
import com.adobe.dpspub.engage.android.logging.LoggingService;
import com.adobe.dpspub.engage.android.model.Article;
import com.adobe.dpspub.engage.android.model.vo.ArticleDescriptor;
import com.adobe.dpspub.engage.android.persistence.PersistenceManager;
import com.adobe.dpspub.engage.android.utils.FileUtils;
import com.adobe.dpspub.engage.android.utils.factories.StreamFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URISyntaxException;

import javax.inject.Inject;

/**
 *    An operation that reads an article's Folio.xml and updates the article with it.
 */
public class ArticleParse extends Operation<Void>
{
    @Inject
    FolioXmlReader _folioXmlReader;
    @Inject
    StreamFactory _streamFactory;
    @Inject
    FileUtils _fileUtils;
    @Inject
    PersistenceManager _persistenceManager;
    @Inject
    LoggingService _loggingService;

    /**
     * Passed to the XML reader on every parse; it is set only by the constructor.
     */
    boolean _isRightBinding = false;

    private Article _article;    
    
    public ArticleParse(Article article, boolean isRightBinding)
    {
        super(true);
        _article = article;
        _isRightBinding = isRightBinding;
        setOwner(_article);
    }
    
    @Override
    public void doWork() throws FileNotFoundException, URISyntaxException, FolioReaderException, Throwable
    {
        try
            {
                File articleRoot = _article.getRoot();
                // The manifest must sit directly under the article root with the exact name
                // Folio.xml.
                File articleFolioXml = _fileUtils.createFile(articleRoot.getAbsolutePath() + File.separatorChar  + "Folio.xml");
                // A FileNotFoundException raised while opening the stream leads to the
                // MISSING_DATA branch below.
                InputStream articleStream = _streamFactory.createFileInputStream(articleFolioXml);
                ArticleDescriptor articleDescriptor = _folioXmlReader.readArticleFolioXml(articleStream, articleRoot, _isRightBinding);
                // _key is inherited from Operation and passed along with the parsed descriptor.
                _article.updateWith(_key, articleDescriptor);
            }
        catch (FileNotFoundException fnfe)
            {
                // Reports MISSING_DATA with the folio and article ids, which tells this failure
                // apart from the XML_PARSE report below.
                _loggingService.createLogBuilder()
                        .setIssueId(_article.getFolio().getId())
                        .setClientEvent(LoggingService.ClientEvent.VIEWER_ARTICLE_ERROR)
                        .setClientEventErrorType(LoggingService.ClientEventErrorType.MISSING_DATA)
                        .setArticleId(_article.getId())
                        .setClientEventUnderlyingReason(LoggingService.ClientEventUnderlyingReason.CANNOT_LOAD_ARTICLE)
                        .send();

                DpsLog.e (DpsLogCategory.FOLIO_PROCESSING, fnfe, "Article manifest was not found %s", (String) null);
                // Rethrown after reporting, so the operation still ends as failed.
                throw fnfe;
            }
        catch (FolioReaderException ex)
            {
                // Same report as above, but typed XML_PARSE for a manifest that exists but could
                // not be read as a folio.
                _loggingService.createLogBuilder()
                        .setIssueId(_article.getFolio().getId())
                        .setClientEvent(LoggingService.ClientEvent.VIEWER_ARTICLE_ERROR)
                        .setClientEventErrorType(LoggingService.ClientEventErrorType.XML_PARSE)
                        .setArticleId(_article.getId())
                        .setClientEventUnderlyingReason(LoggingService.ClientEventUnderlyingReason.CANNOT_LOAD_ARTICLE)
                        .send();

                DpsLog.e (DpsLogCategory.FOLIO_PROCESSING, ex, "Exception thrown while reading folio.");
                throw ex;
            }

    }    
}
