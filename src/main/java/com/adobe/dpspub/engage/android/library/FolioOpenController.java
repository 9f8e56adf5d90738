package com.adobe.dpspub.engage.android.library;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.adobe.dpspub.engage.android.MainApplication;
import com.adobe.dpspub.engage.android.configuration.SettingsService;
import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;
import com.adobe.dpspub.engage.android.folioview.FolioActivity;
import com.adobe.dpspub.engage.android.model.Folio;

import java.io.File;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class FolioOpenController {

    @Inject
    SettingsService _settingsService;

    private Boolean _autoOpenConfig = null;

    @Inject
    public FolioOpenController() {
    }

    public boolean canAutoOpenFolio(Folio folio) {
        // If the autoOpen value is null then we need to look up whether we should
        // autoOpen the given Folio
        if (_autoOpenConfig == null) {
            _autoOpenConfig = _settingsService.getBoolean("AutoOpenFolioAfterDownload");
            if (_autoOpenConfig == null) {
                // If we didn't get a config value then we should default to false
                _autoOpenConfig = false;
            }
        }

        if (_autoOpenConfig && folio.isViewable()) {
            return true;
        }
        return false;
    }

    public void openFolio(Folio folio) {
        Activity currentActivity = MainApplication.getCurrentActivity();
        if (currentActivity != null) {
            Intent i = new Intent(currentActivity, FolioActivity.class);
            // Pass the folio Id that we want to open to the Folio Activity
            i.putExtra("folioId", folio.getId());
            // Bring an existing Folio Activity to the front instead of starting a new one
            i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            currentActivity.startActivity(i);
        } else {
            DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot open folio because the currentActivity is null");
        }
    }

    public void openFolio(File folioDir) {
        Activity currentActivity = MainApplication.getCurrentActivity();
        if (currentActivity != null) {
            Intent i = new Intent(currentActivity, FolioActivity.class);
            i.putExtra("folio_dir", Uri.fromFile(folioDir));
            // Bring an existing Folio Activity to the front instead of starting a new one
            i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            currentActivity.startActivity(i);
        } else {
            DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot open folio because the currentActivity is null");
        }
    }
}
