/*
 * Shows a dialog that lists the device's storage locations, marks the currently selected one with
 * a radio button and, on a tap, stores the chosen location in StorageUtils. The constructor
 * injects dependencies from the application graph. onCreate subscribes to the storage-changed
 * signal and onActivityCreated triggers the first load, both through refreshUi. refreshUi reads
 * the locations on the background executor and hands the list to the adapter on the UI thread.
 * Internal storage is stored as a null volume id and a null capacity, and locations that cannot be
 * written are dimmed and cannot be clicked.
 */
package com.adobe.dpspub.engage.android.library.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.adobe.dpspub.engage.android.MainApplication;
import com.adobe.dpspub.engage.android.R;
import com.adobe.dpspub.engage.android.signal.Signal;
import com.adobe.dpspub.engage.android.utils.FileUtils;
import com.adobe.dpspub.engage.android.utils.PreferencesService;
import com.adobe.dpspub.engage.android.utils.StorageLocation;
import com.adobe.dpspub.engage.android.utils.StorageUtils;
import com.adobe.dpspub.engage.android.utils.concurrent.BackgroundExecutor;
import com.google.common.base.Objects;

import java.util.List;

import javax.inject.Inject;

public class StorageSelectorFragment extends DialogFragment  implements AdapterView.OnItemClickListener {

    @Inject BackgroundExecutor _executor;
    @Inject StorageUtils _storageUtils;
    @Inject FileUtils _fileUtils;
    @Inject PreferencesService _preferencesService;

    private List<StorageLocation> _locations;

    /**
     * Added to the storage-changed signal in onCreate, so each dispatch reloads the location list.
     */
    private final Signal.Handler<Void> _storageChangedHandler = new Signal.Handler<Void>() {
        public void onDispatch(Void value) {
            refreshUi();
        }
    };

    /**
     * Backed by _locations, which stays null until the first load finishes; getCount then returns
     * 0, so the list shows no rows.
     */
    BaseAdapter _storageAdapter = new BaseAdapter() {
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row is inflated only when no recycled view is offered; its child views are looked
            // up once and kept in the tag, so recycled rows skip findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.storage_item, parent, false);
                holder = new ViewHolder();
                convertView.setTag(holder);
                holder.titleView = (TextView) convertView.findViewById(R.id.title);
                holder.sizeView = (TextView) convertView.findViewById(R.id.size);
                holder.radioButton = (RadioButton) convertView.findViewById(R.id.radio_button);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            StorageLocation location = (StorageLocation) getItem(position);

            if (location.isInternal()) {
                holder.titleView.setText(R.string.internal_storage_title);
            } else {
                // The readable total size is computed twice; the pair's first and second elements
                // fill the format's two arguments in that order.
                holder.titleView.setText(
                        String.format(
                                getResources().getString(R.string.external_storage_title),
                                _fileUtils.getReadableFileSize(location.getTotalBytes()).first,
                                _fileUtils.getReadableFileSize(location.getTotalBytes()).second));
            }

            // Writable locations show their free space at full opacity; the others show a fixed
            // message at 40% opacity, and isEnabled below also makes them unclickable.
            if (location.canWrite()) {
                holder.sizeView.setText(String.format(
                        getResources().getString(R.string.storage_size_free),
                        _fileUtils.getReadableFileSize(location.getFreeBytes()).first,
                        _fileUtils.getReadableFileSize(location.getFreeBytes()).second));
                convertView.setAlpha(1);
            } else {
                holder.sizeView.setText(getResources().getString(R.string.storage_size_cannot_write));
                convertView.setAlpha(0.4f);
            }

            // Objects.equal accepts nulls. onItemClick stores a null volume id when internal
            // storage is picked, so internal storage is compared as a null id.
            if (Objects.equal(location.isInternal() ? null : location.getVolumeId(), _storageUtils.getSelectedLocationVolumeId())) {
                holder.radioButton.setChecked(true);
            } else {
                holder.radioButton.setChecked(false);
            }

            return convertView;
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, so an id names a row, not a particular location
            // across reloads.
            return position;
        }

        @Override
        public Object getItem(int position) {
            // Assumes _locations is set; the ListView only asks for positions below getCount,
            // which is 0 while the list is null.
            return _locations.get(position);
        }

        @Override
        public int getCount() {
            return _locations == null ? 0 : _locations.size();
        }

        @Override
        public boolean isEnabled(int position) {
            // Returning false for unwritable locations keeps onItemClick from firing for them, so
            // only a writable location can become the selection.
            StorageLocation location = (StorageLocation) getItem(position);
            return location.canWrite();
        }
    };

    class ViewHolder {
        TextView titleView;
        TextView sizeView;
        RadioButton radioButton;
    }

    public StorageSelectorFragment() {
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From here on, every storage-changed dispatch from StorageUtils triggers refreshUi.
        _storageUtils.getStorageChangedSignal().add(_storageChangedHandler);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The first load runs here because the UI-thread post in refreshUi goes through
        // getActivity.
        refreshUi();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The layout's root is the ListView itself, hence the direct cast; the null parent is used
        // because the AlertDialog supplies the container through setView.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.storage_selector_fragment, null);
        ListView listView = (ListView) view;
        listView.setAdapter(_storageAdapter);
        listView.setOnItemClickListener(this);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.storage_selector_title);
        builder.setView(view);

        // Create the AlertDialog object and return it
        AlertDialog dlg = builder.create();
        // A tap outside closes the dialog without changing the stored selection.
        dlg.setCanceledOnTouchOutside(true);
        return dlg;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Choosing internal storage clears both values to null, which is how getView later
        // recognizes it as selected; external storage stores its volume id and total bytes. The
        // dialog then closes after this one pick.
        StorageLocation selectedLocation = (StorageLocation) _storageAdapter.getItem(position);

        if (selectedLocation.isInternal()) {
            _storageUtils.setSelectedLocationVolumeId(null);
            _storageUtils.setSelectedLocationCapacity(null);
        } else {
            _storageUtils.setSelectedLocationVolumeId(selectedLocation.getVolumeId());
            _storageUtils.setSelectedLocationCapacity(selectedLocation.getTotalBytes());
        }

        // Close the dialog
        dismiss();
    }



    /**
     * getLocations runs on the background executor, and storing the list and the notify are posted
     * to the UI thread. The post is skipped once the fragment is no longer added, so getActivity is
     * not used after detach.
     */
    private void refreshUi() {
        _executor.execute(new Runnable() {
            @Override
            public void run() {
                // The list is read off the UI thread, but _locations is assigned only inside the
                // posted runnable, so it changes on the same thread where the adapter reads it.
                final List<StorageLocation> locations = _storageUtils.getLocations();
                if (StorageSelectorFragment.this.isAdded()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            _locations = locations;
                            _storageAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        });
    }
}
