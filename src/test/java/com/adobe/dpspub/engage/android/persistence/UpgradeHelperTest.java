/*
 * Checks the upgrade helper's version rule on an in-memory SQLite database. Upgrading from 6 to 7
 * drops an existing folio table, while upgrading from 7 to 8 leaves it, as the row counts in
 * sqlite_master show.
 */
package com.adobe.dpspub.engage.android.persistence;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class UpgradeHelperTest {

    @Test
    public void aSchemaOlderThanTheModelIsDroppedToBeCreatedAgain() {
        // A null path gives an in-memory database.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE folio (id TEXT)");

        new UpgradeHelper().upgradeDatabase(db, 6, 7);
        assertEquals(0, db.rawQuery("SELECT name FROM sqlite_master WHERE name = ?", new String[] { "folio" }).getCount());

        db.execSQL("CREATE TABLE folio (id TEXT)");
        new UpgradeHelper().upgradeDatabase(db, 7, 8);
        assertEquals(1, db.rawQuery("SELECT name FROM sqlite_master WHERE name = ?", new String[] { "folio" }).getCount());
    }
}
