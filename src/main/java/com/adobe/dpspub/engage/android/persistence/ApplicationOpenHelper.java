package com.adobe.dpspub.engage.android.persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.adobe.dpspub.engage.android.R;
import com.adobe.dpspub.engage.android.persistence.datatypes.FolioPartType;
import com.adobe.dpspub.engage.android.persistence.datatypes.OperationType;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.field.DataPersisterManager;
import com.j256.ormlite.support.ConnectionSource;

import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ApplicationOpenHelper extends OrmLiteSqliteOpenHelper {

	// Guards against more than one helper instance
	private final static AtomicInteger _instanceCount = new AtomicInteger(0);

	// name of the database file
	private static final String DATABASE_NAME = "com.adobe.dpspub.engage.android.db";

	// any time you make changes to your database objects, you may have to
	// increase the database version
	private static final int DATABASE_VERSION = 7;

    @Inject
    UpgradeHelper _upgradeHelper;

    @Inject
    public ApplicationOpenHelper(Context context) {
        // The last argument is the raw resource id of the ORMLite config file
        super(context, DATABASE_NAME, null, DATABASE_VERSION,
                R.raw.ormlite_config);
        // The count is undone before throwing, so the existing instance stays the only one
        // counted. The superclass constructor has already run by this point.
        if (_instanceCount.incrementAndGet() != 1) {
            // Whoops: created more than 1 instance!
            _instanceCount.decrementAndGet();
            throw new IllegalStateException(
                    "Only one instance of ApplicationOpenHelper should exist. Use Dagger Injection!");
        }

        // The custom persisters are registered here, so they are in place once the single helper
        // exists.
        DataPersisterManager.registerDataPersisters(FolioPartType
                .getSingleton());
        DataPersisterManager.registerDataPersisters(OperationType
                .getSingleton());
    }

    /**
     * No tables are created here; PersistenceManager.createDao creates each table on demand.
     */
    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        // No operation
    }

    @Override
    public void onUpgrade(SQLiteDatabase database,
                          ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // Migration relies on _upgradeHelper, which is injected only after construction. The
        // database must not be opened before field injection completes.
        _upgradeHelper.upgradeDatabase(database, oldVersion, newVersion);
    }
}
