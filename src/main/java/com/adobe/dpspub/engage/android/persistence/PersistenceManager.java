/*
 * Creates ORMLite DAOs on the helper's connection source, making sure each table exists and giving
 * every DAO the same object cache.
 */
package com.adobe.dpspub.engage.android.persistence;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class PersistenceManager {

	@Inject ModelObjectCache _modelObjectCache;
	@Inject ApplicationOpenHelper _helper;
	
	@Inject
	public PersistenceManager() {
	}
	
	@SuppressWarnings("unchecked")
	public <T, ID> Dao<T, ID> createDao(Class<T> clazz, Class<ID> c2)
			throws SQLException {
		ConnectionSource connectionSource = _helper.getConnectionSource();
		// Runs on every DAO request; a table that already exists is left as it is.
		TableUtils.createTableIfNotExists(connectionSource, clazz);
		final Dao<T, String> dao = DaoManager.createDao(connectionSource,
				clazz);
		dao.setObjectCache(_modelObjectCache);
		return (Dao<T, ID>) dao;
	}
	
	/**
	 * Shortcut for entities keyed by String.
	 */
	public <T> Dao <T, String> createDao(Class<T> clazz) throws SQLException {
		return createDao(clazz, String.class);
	}
}
