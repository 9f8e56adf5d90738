/*
 * Checks the storage location dialog of the settings screen under Robolectric. The test builds the
 * activity and opens the dialog through openStorageDialog, which clicks the button and polls the
 * main looper until the dialog's list has rows. It then checks that the first row is the internal
 * storage entry and stays checked after it is clicked. find walks the dialog's view tree depth
 * first to reach its ListView.
 */
package com.adobe.dpspub.engage.android.library.settings;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.adobe.dpspub.engage.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.*;

/**
 * The settings screen: its storage location dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void theStorageDialogShowsInternalStorageSelectedByDefaultAndWhenPicked() throws Exception {
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);

        ListView locations = openStorageDialog(activity);
        View internal = locations.getChildAt(0);
        assertEquals(activity.getString(R.string.internal_storage_title), ((TextView) internal.findViewById(R.id.title)).getText());
        assertTrue(((RadioButton) internal.findViewById(R.id.radio_button)).isChecked());
        // Picks the internal entry. The looper is idled so the click's posted work runs before the
        // dialog is opened again.
        locations.performItemClick(internal, 0, 0);
        ShadowLooper.idleMainLooper();
        assertTrue(((RadioButton) openStorageDialog(activity).getChildAt(0).findViewById(R.id.radio_button)).isChecked());
    }

    /** Taps the storage button; returns the dialog's list once the locations, read in the background, are in it. */
    private static ListView openStorageDialog(SettingsActivity activity) throws InterruptedException {
        // The settings list is the first child of the content view, and the storage button is the
        // fourth child of the list's first row. These fixed positions follow the layout, so a
        // layout change breaks the lookup.
        ViewGroup list = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        ((Button) ((ViewGroup) list.getChildAt(0)).getChildAt(3)).performClick();
        ListView locations = null;
        // Polls at most 200 times, 25 ms apart, which is about five seconds. Each pass runs posted
        // main-thread work and searches the newest dialog again. When time runs out, it returns
        // the last list found, which may be null or empty.
        for (int i = 0; i < 200 && (locations == null || locations.getChildCount() == 0); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
            locations = find(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        }
        return locations;
    }

    private static ListView find(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        // Only view groups have children to search; the first ListView in depth-first order wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
