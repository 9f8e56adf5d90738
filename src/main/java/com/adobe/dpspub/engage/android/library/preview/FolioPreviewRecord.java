package com.adobe.dpspub.engage.android.library.preview;

import com.adobe.dpspub.engage.android.model.Orientation;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;

/**
 * An ORM mapping of a cached folio preview image
 */
// Performance note: there is an index on the ID, which is the primary key, AND the uniqueCombo hash
@DatabaseTable
public class FolioPreviewRecord {

    @DatabaseField(generatedId = true)
    protected int _id;

    /**
     * Width, height, folioId and orientation form a single unique key together, so only one record
     * can exist per combination.
     */
    @DatabaseField(columnName = "width", uniqueCombo = true)
    protected int width = 0;

    @DatabaseField(columnName = "height", uniqueCombo = true)
    protected int height = 0;

    @DatabaseField(columnName = "folioId", uniqueCombo = true)
    protected String folioId = null;

    @DatabaseField(columnName = "orientation", uniqueCombo = true)
    protected Orientation orientation = null;

    /**
     * Version is outside the unique key, so two versions with the same size, folio and orientation
     * cannot both be stored.
     */
    @DatabaseField(columnName = "version")
    protected int version = 0;

    /**
     * The File is stored as a serialized blob, not as a plain path string.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    protected File cachedImageFile = null;

    /**
     * No-arg constructor required by ORMlite.
     * Creates a new persistent Preview record associating metadata for an image preview with a location of that image
     * on the disk
     */
    FolioPreviewRecord() {}

}
