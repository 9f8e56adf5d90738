package com.adobe.dpspub.engage.android.persistence.datatypes;

import com.adobe.dpspub.engage.android.library.operation.FolioDownload;
import com.adobe.dpspub.engage.android.library.operation.FolioUpdate;
import com.adobe.dpspub.engage.android.library.operation.Operation;
import com.adobe.dpspub.engage.android.library.operation.SectionDownload;
import com.adobe.dpspub.engage.android.library.operation.SectionUpdate;
import com.adobe.dpspub.engage.android.persistence.Persistable;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.BaseDataType;
import com.j256.ormlite.misc.SqlExceptionUtil;
import com.j256.ormlite.support.DatabaseResults;

import java.lang.reflect.Field;
import java.sql.SQLException;

/**
 * Custom type for Operation fields.
 *
 * The OperationType can only deal with subclasses of Operation for which there are data types
 * definitions (i.e. Persistable's) created. If the type in the database does not have a data type
 * definition then this data type is unable to find the operation in the list of managed
 * Persistables.
 */
public class OperationType
        extends BaseDataType
{
    private static final OperationType _singleton = new OperationType();

    private static final String[] _associatedClassNames = {
            "com.adobe.dpspub.engage.android.utils.operation.Operation"
    };

    private OperationType()
    {
        super(SqlType.STRING, new Class<?>[]{ });
    }

    protected OperationType(SqlType type, Class<?>[] classes)
    {
        super(type, classes);
    }

    /**
     * @return The singleton instance of this data type.
     */
    public static OperationType getSingleton()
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
        Operation operation;

        String id = (String) sqlArg;
        // The lookup order is SectionDownload, SectionUpdate, FolioDownload, then FolioUpdate, and
        // the first match wins. Unlike FolioPartType, an unknown id gives null instead of
        // throwing.
        operation = SectionDownload.getDao().queryForId(id);

        if (operation == null)
        {
            operation = SectionUpdate.getDao().queryForId(id);
            if (operation == null)
            {
                operation = FolioDownload.getDao().queryForId(id);
                if (operation == null)
                {
                    operation = FolioUpdate.getDao().queryForId(id);
                    if (operation == null)
                    {
                        // No known operation has this id; null is returned.
                        operation = null;
                    }
                }
            }
        }

        return operation;
    }

    @Override
    public Object javaToSqlArg(FieldType fieldType, Object javaObject)
            throws SQLException
    {
        try
        {
            Operation operation = (Operation) javaObject;
            // Only operations that implement Persistable get their id stored. Every other
            // Operation is written as NULL and reads back as null. A value that is not an
            // Operation fails the cast and is wrapped as an SQLException.
            return operation instanceof Persistable ? operation.getId() : null;
        }
        catch (Exception e)
        {
            throw SqlExceptionUtil.create("Could not serialize Operation: " + javaObject, e);
        }
    }

    @Override
    public Object parseDefaultString(FieldType fieldType, String s)
            throws SQLException
    {
        // A field of this type must not declare a default value; parsing one always throws.
        throw new SQLException("Default values for Operation types are not supported");
    }

    @Override
    public Object resultToSqlArg(FieldType fieldType,
                                 DatabaseResults results,
                                 int columnPos)
            throws SQLException
    {
        // The stored id string is passed on unchanged to sqlArgToJava.
        return results.getString(columnPos);
    }

    /**
     * Only fields holding an Operation can use this type.
     *
     * @param field Field type being accessed.
     *
     * @return True if the field type is an Operation.
     */
    @Override
    public boolean isValidForField(Field field)
    {
        return Operation.class.isAssignableFrom(field.getType());
    }

    @Override
    public boolean isComparable()
    {
        // Unlike FolioPartType, this type reports itself as not comparable.
        return false;
    }

    @Override
    public boolean isAppropriateId()
    {
        return false;
    }

    @Override
    public Class<?> getPrimaryClass()
    {
        return Operation.class;
    }
}
