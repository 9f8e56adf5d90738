package com.adobe.dpspub.engage.android;

import android.provider.Settings;

import com.j256.ormlite.dao.DaoManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.TestLifecycleApplication;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The app as the manifest starts it, for tests. Robolectric builds a new application for every
 * test in one process; after each test this forgets the process-wide state of the last one: the
 * open helper's one-instance guard and the DAOs the model classes keep statically.
 */
public class TestMainApplication extends MainApplication implements TestLifecycleApplication {

    private static final String[] CLASSES_WITH_DAOS = {
            "model.Folio", "model.Article", "model.OtherFolioPart", "model.Section", "model.Subscription",
            "library.operation.FolioDownload", "library.operation.FolioUpdate", "library.operation.FolioArchive",
            "library.operation.SectionDownload", "library.operation.SectionUpdate"
    };

    @Override
    public void beforeTest(Method method) {
    }

    /**
     * Robolectric's device has no ANDROID_ID, which the servers need as the device id, and no free
     * storage. Each test is a new device, so what one test registers on the shared stub server is
     * not another's; it has 4 GB free.
     */
    @Override
    public void prepareTest(Object test) {
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "device-" + UUID.randomUUID());
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20);
    }

    @Override
    public void afterTest(Method method) {
        try {
            Field count = Class.forName("com.adobe.dpspub.engage.android.persistence.ApplicationOpenHelper").getDeclaredField("_instanceCount");
            count.setAccessible(true);
            ((AtomicInteger) count.get(null)).set(0);
            for (String name : CLASSES_WITH_DAOS) {
                for (Field field : Class.forName("com.adobe.dpspub.engage.android." + name).getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) && field.getName().equals("_dao")) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
            DaoManager.clearCache();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
