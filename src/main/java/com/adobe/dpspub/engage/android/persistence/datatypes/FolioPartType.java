/*
 * ORMLite column persister that stores a reference to a FolioPart as a string column holding the
 * part's local storage id, not the object itself. On write, javaToSqlArg reduces the object to
 * that id. On read, resultToSqlArg takes the raw string and sqlArgToJava resolves it, trying the
 * Article table first and the OtherFolioPart table second. Reading therefore needs both DAOs
 * available and the referenced row present in one of those tables.
 */
package com.adobe.dpspub.engage.android.persistence.datatypes;

import com.adobe.dpspub.engage.android.model.Article;
import com.adobe.dpspub.engage.android.model.FolioPart;
import com.adobe.dpspub.engage.android.model.OtherFolioPart;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.BaseDataType;
import com.j256.ormlite.misc.SqlExceptionUtil;
import com.j256.ormlite.support.DatabaseResults;

import java.lang.reflect.Field;
import java.sql.SQLException;

/**
 * Custom type for FolioPart fields
 */
public class FolioPartType
        extends BaseDataType
{
    /**
     * Shared instance handed out by getSingleton; the type keeps no state of its own, so one
     * instance serves every field.
     */
    private static final FolioPartType _singleton = new FolioPartType();

    private static final String[] _associatedClassNames = {
            "com.adobe.dpspub.engage.android.model.FolioPart"
    };

    private FolioPartType()
    {
        // Backed by a STRING column because the stored value is the part's local storage id.
        super(SqlType.STRING, new Class<?>[]{ });
    }

    protected FolioPartType(SqlType type, Class<?>[] classes)
    {
        super(type, classes);
    }

    /**
     * @return The singleton instance of this data type.
     */
    public static FolioPartType getSingleton()
    {
        return _singleton;
    }

    /**
     * @return Array of class names that are associated with this class.
     */
    @Override
    public String[] getAssociatedClassNames()
    {
        return _associatedClassNames;
    }

    @Override
    public Object sqlArgToJava(FieldType fieldType,
                               Object sqlArg,
                               int columnPos)
            throws SQLException
    {
        FolioPart folioPart;

        String id = (String) sqlArg;
        // Article rows are tried first; an id found there is never looked up in the OtherFolioPart
        // table.
        folioPart = Article.getDao().queryForId(id);

        if (folioPart == null)
        {
            folioPart = OtherFolioPart.getDao().queryForId(id);
            if (folioPart == null)
            {
                // A dangling id fails the whole row read instead of leaving the field null.
                throw new SQLException("Could not find FolioPart for id: " + id);
            }
        }

        return folioPart;
    }

    @Override
    public Object javaToSqlArg(FieldType fieldType, Object javaObject)
            throws SQLException
    {
        try
        {
            FolioPart folioPart = (FolioPart) javaObject;
            // A null reference is stored as SQL NULL; any object that is not a FolioPart fails the
            // cast and is rethrown as an SQLException.
            return folioPart == null ? null : folioPart.getLocalStorageId();
        }
        catch (Exception e)
        {
            throw SqlExceptionUtil.create("Could not serialize FolioPart: " + javaObject, e);
        }
    }

    @Override
    public Object parseDefaultString(FieldType fieldType, String s)
            throws SQLException
    {
        throw new SQLException("Default values for FolioPart types are not supported");
    }

    @Override
    public Object resultToSqlArg(FieldType fieldType,
                                 DatabaseResults results,
                                 int columnPos)
            throws SQLException
    {
        // Only the raw id string is read here; turning it into an object is left to sqlArgToJava.
        return results.getString(columnPos);
    }

    /**
     * Only fields holding a FolioPart can use this type.
     *
     * @param field Field type being accessed.
     *
     * @return True if the field type is a FolioPart.
     */
    @Override
    public boolean isValidForField(Field field)
    {
        return FolioPart.class.isAssignableFrom(field.getType());
    }

    @Override
    public boolean isComparable()
    {
        return true;
    }

    @Override
    public boolean isAppropriateId()
    {
        // ORMLite will not accept a field of this type as the table's id column.
        return false;
    }

    @Override
    public Class<?> getPrimaryClass()
    {
        return FolioPart.class;
    }
}
