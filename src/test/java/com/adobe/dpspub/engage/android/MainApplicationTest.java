/*
 * Checks what the application sets up at start under Robolectric: its dependency graph, the static
 * app context, the statically injected model DAOs, the viewer version stored in default
 * preferences and the database file.
 */
package com.adobe.dpspub.engage.android;

import android.preference.PreferenceManager;

import com.adobe.dpspub.engage.android.model.Folio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

    @Test
    public void startBuildsTheGraphInjectsStaticsUpgradesAndOpensTheDatabase() throws Exception {
        MainApplication application = MainApplication.getApplication();
        assertNotNull(application.getApplicationGraph());
        assertSame(application, MainApplication.getAppContext());
        // A static injection: the model's DAOs work.
        assertEquals(0, Folio.getDao().countOf());
        assertEquals("32.3.1", PreferenceManager.getDefaultSharedPreferences(application).getString("viewerVersion", null));
        assertTrue(application.getDatabasePath("com.adobe.dpspub.engage.android.db").exists());
    }
}
