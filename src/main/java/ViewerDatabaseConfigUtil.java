/*
 * Lists the persisted model and operation classes and, when run as a standalone program, has
 * ORMLite's OrmLiteConfigUtil write their table configuration to ormlite_config.txt. CLASSES is
 * the only input to writeConfigFile, so a class added to the database must also be added here for
 * its configuration to appear in the output.
 */
import com.adobe.dpspub.engage.android.library.operation.FolioArchive;
import com.adobe.dpspub.engage.android.library.operation.FolioDownload;
import com.adobe.dpspub.engage.android.library.operation.FolioUpdate;
import com.adobe.dpspub.engage.android.library.operation.SectionDownload;
import com.adobe.dpspub.engage.android.library.operation.SectionUpdate;
import com.adobe.dpspub.engage.android.library.preview.FolioPreviewRecord;
import com.adobe.dpspub.engage.android.model.Article;
import com.adobe.dpspub.engage.android.model.Folio;
import com.adobe.dpspub.engage.android.model.OtherFolioPart;
import com.adobe.dpspub.engage.android.model.Section;
import com.adobe.dpspub.engage.android.model.Subscription;
import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;

public class ViewerDatabaseConfigUtil extends OrmLiteConfigUtil {

	private static final Class<?>[] CLASSES = { FolioPreviewRecord.class,
			Folio.class,
			Article.class,
			Section.class,
			OtherFolioPart.class,
			SectionDownload.class,
			FolioDownload.class,
			FolioUpdate.class,
			FolioArchive.class,
			SectionUpdate.class,
			Subscription.class };

	/**
	 * Runs outside the app, so any exception from reading the classes or writing the file
	 * propagates and ends the program.
	 */
	public static void main(String[] args) throws Exception {
		writeConfigFile("ormlite_config.txt", CLASSES);
	}
}
