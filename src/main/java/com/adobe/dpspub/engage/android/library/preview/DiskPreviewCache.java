/*
 * Stores previews on disk as JPEG files, each tied to a database row keyed by folio id,
 * orientation, width and height, with the preview version stored alongside. Every lookup goes
 * through getCurrentRecord, which discards a row whose version differs from the descriptor's or
 * whose file no longer exists. This gives cachePreview, getPreview and hasPreview one shared view
 * of what is present. RecordManager serialises row access on its own monitor, while file deletion
 * is handed to the background executor, so callers never wait on a delete.
 */
package com.adobe.dpspub.engage.android.library.preview;

import android.graphics.Bitmap;

import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;
import com.adobe.dpspub.engage.android.image.BitmapFactory;
import com.adobe.dpspub.engage.android.image.RefCountedBitmap;
import com.adobe.dpspub.engage.android.model.Folio;
import com.adobe.dpspub.engage.android.model.Orientation;
import com.adobe.dpspub.engage.android.persistence.ApplicationOpenHelper;
import com.adobe.dpspub.engage.android.utils.FileUtils;
import com.adobe.dpspub.engage.android.utils.concurrent.BackgroundExecutor;
import com.adobe.dpspub.engage.android.utils.factories.StreamFactory;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Keeps previews as JPEG files (random names) in one directory, each described by a FolioPreviewRecord row
 * (folio id, orientation, size, preview version, file). A record of an older preview version, or
 * whose file is gone, counts as missing and is removed.
 */
public class DiskPreviewCache implements PreviewCache {

    /**
     * Reads and writes the FolioPreviewRecord rows. Values always go to the database as query
     * arguments.
     */
    static class RecordManager {

        private final ApplicationOpenHelper _helper;
        /**
         * Created lazily by getDao. It is touched only from RecordManager's synchronized methods,
         * so the table check and DAO lookup run once per instance.
         */
        private Dao<FolioPreviewRecord, Integer> _dao = null;

        RecordManager(ApplicationOpenHelper helper) {
            _helper = helper;
        }

        /**
         * The table is created on first use, as PersistenceManager does for the other tables.
         */
        private Dao<FolioPreviewRecord, Integer> getDao() throws SQLException {
            if (_dao == null) {
                // Creating the table before fetching the DAO lets the first call succeed on a
                // database that lacks the table.
                TableUtils.createTableIfNotExists(_helper.getConnectionSource(), FolioPreviewRecord.class);
                _dao = _helper.getDao(FolioPreviewRecord.class);
            }
            return _dao;
        }

        synchronized FolioPreviewRecord getRecord(String folioId, Orientation orientation, int width, int height) throws SQLException {
            Map<String, Object> values = new HashMap<String, Object>();
            values.put("folioId", folioId);
            values.put("orientation", orientation);
            values.put("width", width);
            values.put("height", height);
            // Field values must match exactly; if several rows match, only the first is returned.
            List<FolioPreviewRecord> records = getDao().queryForFieldValuesArgs(values);
            return records.isEmpty() ? null : records.get(0);
        }

        synchronized List<FolioPreviewRecord> getAllRecords() throws SQLException {
            return getDao().queryForAll();
        }

        /**
         * Replaces the record of the same folio, orientation and size, if any.
         */
        synchronized void saveRecord(String folioId, Orientation orientation, int width, int height, int version, File file) throws SQLException {
            // getRecord is called while this monitor is held. The lock is re-entrant, so the
            // delete and create run as one step for other callers of this manager.
            FolioPreviewRecord old = getRecord(folioId, orientation, width, height);
            if (old != null) {
                getDao().delete(old);
            }
            FolioPreviewRecord record = new FolioPreviewRecord();
            record.folioId = folioId;
            record.orientation = orientation;
            record.width = width;
            record.height = height;
            record.version = version;
            record.cachedImageFile = file;
            getDao().create(record);
        }

        synchronized void deleteRecord(FolioPreviewRecord record) throws SQLException {
            getDao().delete(record);
        }
    }

    /**
     * Quality on Bitmap.compress's 0–100 scale.
     */
    private static final int JPEG_QUALITY = 90;

    private final File _directory;
    private final RecordManager _recordManager;
    private final FileUtils _fileUtils;
    private final StreamFactory _streamFactory;
    private final BitmapFactory _bitmapFactory;
    private final BackgroundExecutor _executor;

    public DiskPreviewCache(File directory, RecordManager recordManager, FileUtils fileUtils, StreamFactory streamFactory,
                            BitmapFactory bitmapFactory, BackgroundExecutor executor) {
        _directory = directory;
        _recordManager = recordManager;
        _fileUtils = fileUtils;
        _streamFactory = streamFactory;
        _bitmapFactory = bitmapFactory;
        _executor = executor;
    }

    @Override
    public void cachePreview(RefCountedBitmap bitmap, PreviewDescriptor descriptor) throws IOException {
        // hasPreview also clears a stale row, so a different version or a vanished file falls
        // through to a fresh write.
        if (hasPreview(descriptor)) {
            return;
        }
        int version = descriptor.getPreviewVersion();
        // A new name each time, so a file being deleted in the background is never the new one
        File file = _fileUtils.createFile(_directory, UUID.randomUUID() + ".jpg");
        OutputStream outputStream = _streamFactory.createFileOutputStream(file, false);
        try {
            // When compress returns false, the file is deleted before the failure is thrown, and
            // the finally block still closes the stream.
            if (!bitmap.getBitmap().compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, outputStream)) {
                file.delete();
                throw new IOException("Unable to compress the preview for " + descriptor);
            }
        } finally {
            outputStream.close();
        }
        try {
            // The previous row is read before saveRecord replaces it, so its file is still known
            // afterwards. That file is deleted only once the new row is stored, and only if it is
            // a different file.
            FolioPreviewRecord old = _recordManager.getRecord(descriptor.folio.getId(), descriptor.orientation,
                    descriptor.dimensions.width, descriptor.dimensions.height);
            _recordManager.saveRecord(descriptor.folio.getId(), descriptor.orientation,
                    descriptor.dimensions.width, descriptor.dimensions.height, version, file);
            if (old != null && old.cachedImageFile != null && !old.cachedImageFile.equals(file)) {
                deleteInBackground(old.cachedImageFile);
            }
        } catch (SQLException e) {
            // On a database error the new file is removed, so no file is left behind without a
            // row.
            file.delete();
            throw new IOException("Unable to store the preview record for " + descriptor, e);
        }
    }

    @Override
    public RefCountedBitmap getPreview(PreviewDescriptor descriptor) {
        FolioPreviewRecord record = getCurrentRecord(descriptor);
        if (record == null) {
            return null;
        }
        // Decodes the file the row names; getCurrentRecord has just confirmed that the file
        // exists.
        return _bitmapFactory.decodeFile(record.cachedImageFile.getAbsolutePath());
    }

    @Override
    public boolean hasPreview(PreviewDescriptor descriptor) {
        return getCurrentRecord(descriptor) != null;
    }

    @Override
    public void trimCache(List<Folio> foliosToKeep) throws InterruptedException {
        Set<String> folioIds = new HashSet<String>();
        // The ids are copied while holding the list's own monitor, so the database pass below runs
        // without that lock.
        synchronized (foliosToKeep) {
            for (Folio folio : foliosToKeep) {
                folioIds.add(folio.getId());
            }
        }
        try {
            for (FolioPreviewRecord record : _recordManager.getAllRecords()) {
                // Thread.interrupted clears the flag as it reads it. Converting it to
                // InterruptedException stops the trim between rows, and rows already removed stay
                // removed.
                if (Thread.interrupted()) {
                    throw new InterruptedException();
                }
                // Example: keeping folios A and B removes every row of folio C, whatever its
                // orientation or size.
                if (!folioIds.contains(record.folioId)) {
                    removeRecord(record);
                }
            }
        } catch (SQLException e) {
            // A database error ends the trim with a log entry instead of an exception; rows
            // handled before it stay removed.
            DpsLog.e(DpsLogCategory.PREVIEW_IMAGES, e, "Unable to trim the preview disk cache");
        }
    }

    /**
     * A record of another preview version, or whose file is gone, is removed and null returned.
     */
    private FolioPreviewRecord getCurrentRecord(PreviewDescriptor descriptor) {
        try {
            FolioPreviewRecord record = _recordManager.getRecord(descriptor.folio.getId(), descriptor.orientation,
                    descriptor.dimensions.width, descriptor.dimensions.height);
            // Any version difference counts, newer or older. A row at version 3 read with a
            // descriptor at version 4 is removed and null is returned.
            if (record != null && (record.version != descriptor.getPreviewVersion()
                    || record.cachedImageFile == null || !record.cachedImageFile.exists())) {
                removeRecord(record);
                record = null;
            }
            return record;
        } catch (SQLException e) {
            // A read error is logged and treated as no preview, so cachePreview goes on to write a
            // new one.
            DpsLog.e(DpsLogCategory.PREVIEW_IMAGES, e, "Unable to read the preview record for %s", descriptor);
            return null;
        }
    }

    private void removeRecord(FolioPreviewRecord record) throws SQLException {
        // The row is deleted first and the file afterwards on the executor. If the row delete
        // throws, the file stays in place for the row that still names it.
        _recordManager.deleteRecord(record);
        if (record.cachedImageFile != null) {
            deleteInBackground(record.cachedImageFile);
        }
    }

    private void deleteInBackground(final File file) {
        _executor.execute(new Runnable() {
            @Override
            public void run() {
                // Checking exists first keeps a file that is already gone from being logged as a
                // failed delete.
                if (file.exists() && !file.delete()) {
                    DpsLog.w(DpsLogCategory.PREVIEW_IMAGES, "Unable to delete cached preview [%s]", file);
                }
            }
        });
    }
}
