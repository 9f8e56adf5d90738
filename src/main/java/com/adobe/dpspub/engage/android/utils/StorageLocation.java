/*
 * Represents one storage volume, either a folder on disk or a volume known only by id and size.
 * The folder constructor ensures the folder exists. For any folder other than the app's external
 * files dir, it reads a persisted .volumeid, or writes a new random one, and adds a .nomedia file.
 * Both constructors inject their own FileUtils and StorageUtils first, because the folder setup
 * uses FileUtils. Equality and hashing use the folder and the volume id together.
 */
package com.adobe.dpspub.engage.android.utils;

import com.adobe.dpspub.engage.android.MainApplication;
import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;
import com.google.common.base.Charsets;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import javax.inject.Inject;

public class StorageLocation
{
    /**
     * The base/root folder.  Does not include .nomedia and .volumeId files.  This may be null if it hasn't been set yet.
     */
    private final File _file;
    private final boolean _isInternal;
    /**
     * It is "internal" for the app's external files dir, read from or written to .volumeid for
     * other folders, and given by the caller for folder-less locations.
     */
    private String _volumeId = null;
    /**
     * It is null until first asked for on a folder location, then cached; folder-less locations
     * get it from their constructor.
     */
    private Long _totalBytes = null;

    @Inject
    StorageUtils _storageUtils;

    @Inject
    FileUtils _fileUtils;

    /**
     * Creates a storage location rooted at the given folder.  The app's external files dir gets the id "internal";
     * any other folder gets a persisted .volumeid and a .nomedia file.
     */
    StorageLocation(File file) throws IOException
    {
        // Injection must come first: _fileUtils is used below, and it is null until the graph sets
        // it.
        MainApplication.getApplication().getApplicationGraph().inject(this);

        if (file == null)
        {
            throw new NullPointerException("file must not be null");
        }

        _file = file;

        // Only the app's own external files dir is internal; that dir gets no .volumeid or
        // .nomedia file.
        _isInternal = _file.equals(MainApplication.getAppContext().getExternalFilesDir(null));

        _fileUtils.ensureDirExists(_file);

        // Generate .volumeid
        if (!_isInternal)
        {
            File volumeFile = _fileUtils.createFile(_file, ".volumeid");

            boolean createVolumeId = true;
            if (volumeFile.exists())
            {
                try
                {
                    String firstLine = _fileUtils.readFirstLine(volumeFile, Charsets.UTF_8);
                    // A null first line means the file has no usable id, so a new one is generated
                    // and written over it.
                    if (firstLine == null)
                    {
                        createVolumeId = true;
                    }
                    else
                    {
                        createVolumeId = false;
                        _volumeId = firstLine;
                    }
                }
                catch (IOException e)
                {
                    // A read failure is not fatal; a fresh id replaces the unreadable one.
                    createVolumeId = true;
                    DpsLog.e(DpsLogCategory.UTILS, "Can't read volume id file");
                }
            }
            if (createVolumeId)
            {
                String newVolumeId = UUID.randomUUID().toString();
                try
                {
                    _fileUtils.write(newVolumeId.getBytes(Charsets.UTF_8), volumeFile);
                    _volumeId = newVolumeId;
                }
                catch (IOException e)
                {
                    DpsLog.e(DpsLogCategory.UTILS, "Can't write .volumeid file");
                    // A write failure is rethrown, so the constructor fails and
                    // StorageLocationFactory returns null for this folder.
                    throw e;
                }
            }

            // Generate .nomedia
            File nomediaFile = _fileUtils.createFile(_file, ".nomedia");
            if (!nomediaFile.exists())
            {
                try
                {
                    _fileUtils.touch(nomediaFile);
                }
                catch (IOException e)
                {
                    DpsLog.e(DpsLogCategory.UTILS, "Can't write .nomedia file");
                    throw e;
                }
            }
        }
        else
        {
            _volumeId = "internal";
        }
    }

    /**
     * Creates a storage location without a backing folder.
     */
    StorageLocation(String volumeId, long totalBytes)
    {
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _volumeId = volumeId;
        _totalBytes = totalBytes;
        _isInternal = false;
        _file = null;
    }

    public boolean canWrite()
    {
        return _fileUtils.canWriteCompat(_file);
    }

    public String getVolumeId()
    {
        return _volumeId;
    }

    public long getTotalBytes()
    {
        if (_totalBytes == null)
        {
            // Total space is read once and cached, so later changes to the volume are not
            // reflected; without a folder the value is 0.
            _totalBytes = _file == null ? 0 : _file.getTotalSpace();
        }
        return _totalBytes;
    }

    /**
     * Gets the usable free space in bytes, or 0 when there is no folder.
     */
    public long getFreeBytes()
    {
        // Unlike total bytes, free space is not cached and is read from the file system on every
        // call.
        return _file == null ? 0 : _file.getUsableSpace();
    }

    public File getFile()
    {
        return _file;
    }

    public boolean isInternal()
    {
        return _isInternal;
    }

    @Override
    public int hashCode()
    {
        // This hashes the same two fields that equals compares, so equal locations hash alike.
        return Objects.hashCode(_file, _volumeId);
    }

    @Override
    public boolean equals(Object obj)
    {
        boolean equals = false;
        if (obj instanceof StorageLocation)
        {
            StorageLocation o = (StorageLocation) obj;
            equals = Objects.equal(_file, o._file) && Objects.equal(_volumeId, o._volumeId);
        }

        return equals;
    }

    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper(this).add("file", _file).add("volumedId", _volumeId).toString();
    }
}
