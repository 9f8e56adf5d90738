/*
 * Looks up an object by string id; PersistenceUtils readers skip null results.
 */
package com.adobe.dpspub.engage.android.library.operation;

import java.sql.SQLException;

public interface Queryable<T>
{
    public T queryForId(String id) throws SQLException;
}
