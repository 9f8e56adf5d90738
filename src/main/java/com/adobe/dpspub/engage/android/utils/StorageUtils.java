package com.adobe.dpspub.engage.android.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.support.v4.content.ContextCompat;

import com.adobe.dpspub.engage.android.MainApplication;
import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;
import com.adobe.dpspub.engage.android.signal.Signal;
import com.adobe.dpspub.engage.android.signal.SignalFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Knows the storage volumes content can be stored on and which one the user selected. The
 * volumes are the app's external files folders (the first is the "internal" location). The
 * selected volume id and its capacity are kept in the preferences, so a selected volume that is
 * not mounted can still be listed. Mounting, unmounting or removing a volume dispatches the
 * storage-changed signal.
 */
@Singleton
public class StorageUtils
{
    private static final String SELECTED_VOLUME_ID_KEY = "storage_selected_location_volume_id";
    private static final String SELECTED_CAPACITY_KEY = "storage_selected_location_capacity";

    private final StorageLocationFactory _storageLocationFactory;
    private final PreferencesService _preferencesService;
    private final SignalFactory.SignalImpl<Void> _storageChangedSignal;

    /**
     * The mounted locations, built on first use and dropped on every media broadcast. They are
     * not built in the constructor: each StorageLocation injects this class.
     */
    private List<StorageLocation> _mountedLocations = null;

    private final BroadcastReceiver _mediaReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            DpsLog.i(DpsLogCategory.UTILS, "Storage changed: %s %s", intent.getAction(), intent.getData());
            synchronized (StorageUtils.this)
            {
                _mountedLocations = null;
            }
            _storageChangedSignal.dispatch(null);
        }
    };

    @Inject
    public StorageUtils(StorageLocationFactory storageLocationFactory, PreferencesService preferencesService,
            SignalFactory signalFactory)
    {
        _storageLocationFactory = storageLocationFactory;
        _preferencesService = preferencesService;
        _storageChangedSignal = signalFactory.createSignal();

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        filter.addDataScheme("file");
        MainApplication.getAppContext().registerReceiver(_mediaReceiver, filter);
    }

    /**
     * @return the mounted locations, internal first, followed by the selected location when it
     * is not mounted (without a folder, so it cannot be written)
     */
    public synchronized List<StorageLocation> getLocations()
    {
        List<StorageLocation> locations = new ArrayList<StorageLocation>(getMountedLocations());

        String selectedVolumeId = getSelectedLocationVolumeId();
        if (selectedVolumeId != null && findLocation(locations, selectedVolumeId) == null)
        {
            long capacity = getSharedPreferences().getLong(SELECTED_CAPACITY_KEY, 0);
            locations.add(_storageLocationFactory.createStorageLocation(selectedVolumeId, capacity));
        }

        return locations;
    }

    /**
     * @param volumeId a volume id; null means the internal location
     * @return the mounted location with that id, or null when it is not available
     */
    public synchronized StorageLocation getLocation(String volumeId)
    {
        return findLocation(getMountedLocations(), volumeId);
    }

    /**
     * @return the volume id of the selected location, or null for internal storage
     */
    public String getSelectedLocationVolumeId()
    {
        return getSharedPreferences().getString(SELECTED_VOLUME_ID_KEY, null);
    }

    /**
     * @param volumeId null selects internal storage
     */
    public void setSelectedLocationVolumeId(String volumeId)
    {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        if (volumeId == null)
        {
            editor.remove(SELECTED_VOLUME_ID_KEY);
        }
        else
        {
            editor.putString(SELECTED_VOLUME_ID_KEY, volumeId);
        }
        editor.apply();
    }

    /**
     * @param capacity total bytes of the selected location; null for internal storage
     */
    public void setSelectedLocationCapacity(Long capacity)
    {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        if (capacity == null)
        {
            editor.remove(SELECTED_CAPACITY_KEY);
        }
        else
        {
            editor.putLong(SELECTED_CAPACITY_KEY, capacity);
        }
        editor.apply();
    }

    /**
     * Dispatched on the main thread when a storage volume is mounted, unmounted or removed.
     */
    public Signal<Void> getStorageChangedSignal()
    {
        return _storageChangedSignal;
    }

    private List<StorageLocation> getMountedLocations()
    {
        if (_mountedLocations == null)
        {
            List<StorageLocation> locations = new ArrayList<StorageLocation>();
            // Entries are null for volumes that are not available.
            for (File dir : ContextCompat.getExternalFilesDirs(MainApplication.getAppContext(), null))
            {
                if (dir != null)
                {
                    StorageLocation location = _storageLocationFactory.createStorageLocation(dir);
                    if (location != null)
                    {
                        locations.add(location);
                    }
                }
            }
            _mountedLocations = locations;
        }
        return _mountedLocations;
    }

    private static StorageLocation findLocation(List<StorageLocation> locations, String volumeId)
    {
        for (StorageLocation location : locations)
        {
            if (volumeId == null ? location.isInternal() : volumeId.equals(location.getVolumeId()))
            {
                return location;
            }
        }
        return null;
    }

    private SharedPreferences getSharedPreferences()
    {
        return _preferencesService.getSharedPreferences();
    }
}
