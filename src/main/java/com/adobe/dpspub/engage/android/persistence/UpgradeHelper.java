package com.adobe.dpspub.engage.android.persistence;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.adobe.dpspub.engage.android.MainApplication;
import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;
import com.adobe.dpspub.engage.android.utils.PreferencesService;
import com.adobe.dpspub.engage.android.utils.Version;

import java.util.ArrayList;
import java.util.List;

import dagger.Lazy;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Brings the app's data up to this viewer version at start-up, and the database schema up to the
 * helper's version. The open helper is reached lazily: it injects this class, and an eager
 * dependency would build a second helper.
 */
@Singleton
public class UpgradeHelper {

    static final String VIEWER_VERSION_KEY = "viewerVersion";

    /**
     * The first schema whose tables match the model; older tables are dropped and created again
     * when next used.
     */
    private static final int FIRST_CURRENT_SCHEMA_VERSION = 7;

    @Inject Lazy<ApplicationOpenHelper> _openHelper;
    @Inject PreferencesService _preferencesService;

    @Inject
    public UpgradeHelper() {
    }

    /**
     * Opens the database, which runs any schema upgrade, and records this viewer version as the
     * one the data is now for.
     */
    public void upgradeViewer() {
        SharedPreferences preferences = _preferencesService.getSharedPreferences();
        String lastVersion = preferences.getString(VIEWER_VERSION_KEY, null);
        String currentVersion = MainApplication.VIEWER_VERSION.toString();
        _openHelper.get().getWritableDatabase();
        if (!currentVersion.equals(lastVersion)) {
            DpsLog.i(DpsLogCategory.DATABASE, "Upgrading viewer data from version %s to %s", lastVersion, currentVersion);
            preferences.edit().putString(VIEWER_VERSION_KEY, currentVersion).apply();
        }
    }

    /**
     * Runs inside the open helper's upgrade transaction.
     */
    public void upgradeDatabase(SQLiteDatabase db, int oldVersion, int newVersion) {
        DpsLog.i(DpsLogCategory.DATABASE, "Upgrading database from version %d to %d", oldVersion, newVersion);
        if (oldVersion < FIRST_CURRENT_SCHEMA_VERSION) {
            List<String> tables = new ArrayList<String>();
            Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = ? AND name NOT LIKE ? AND name NOT LIKE ?",
                    new String[] { "table", "android%", "sqlite%" });
            try {
                while (cursor.moveToNext()) {
                    tables.add(cursor.getString(0));
                }
            } finally {
                cursor.close();
            }
            for (String table : tables) {
                db.execSQL("DROP TABLE IF EXISTS \"" + table + "\"");
            }
        }
    }
}
