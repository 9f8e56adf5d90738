/*
 * Checks under Robolectric that resuming a DpsActivity makes it the activity MainApplication
 * reports as current.
 */
package com.adobe.dpspub.engage.android.utils;

import com.adobe.dpspub.engage.android.MainApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class DpsActivityTest {

    @Test
    public void aResumedActivityBecomesTheCurrentOne() {
        ActivityController<DpsActivity> activity = Robolectric.buildActivity(DpsActivity.class).create().start();

        // Resume follows create and start, as in the Android lifecycle, and assertSame compares
        // identity, so an equal but different activity would fail.
        activity.resume();
        assertSame(activity.get(), MainApplication.getCurrentActivity());
    }
}
