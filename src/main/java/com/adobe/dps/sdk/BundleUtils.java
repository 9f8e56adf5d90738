package com.adobe.dps.sdk;

import android.os.Bundle;

import com.adobe.dps.sdk.shims.OperationShim;
import com.adobe.dps.sdk.shims.SdkShim;
import com.adobe.dpspub.engage.android.foliomodel.SupportedOrientations;
import com.adobe.dpspub.engage.android.foliomodel.TargetDimension;
import com.adobe.dpspub.engage.android.library.operation.Operation;
import com.adobe.dpspub.engage.android.model.PropertyChange;
import com.adobe.dpspub.engage.android.utils.Version;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.io.Serializable;
import java.sql.SQLException;

/**
 * A utilities class used for converting data objects to and from Bundles.
 */
public class BundleUtils {
	/**
	 * Writes the name, old value and new value of a PropertyChange into the given Bundle.
	 * @param propertyChange The property change entry.
	 */
	public static void propertyChangeToBundle(PropertyChange<?> propertyChange, Bundle bundle, ViewerSdkService.SdkBinder binder) {
		bundle.putString("PROPERTY_NAME", propertyChange.getPropertyName());
		
		addUnknownToBundle("OLD_VALUE", propertyChange.getOldValue(), bundle, binder);
		addUnknownToBundle("NEW_VALUE", propertyChange.getNewValue(), bundle, binder);
	}
	
	/**
	 * Given a database DAO and a bundle, creates a query builder.
	 */
	public static <T,ID> QueryBuilder<T,ID> createQueryBuilder(Dao<T,ID> dao, Bundle bundle) throws SQLException {
		QueryBuilder<T, ID> builder;
		if (dao == null) 
			throw new IllegalArgumentException("The provided DAO was null");

		builder = dao.queryBuilder();

		// add the limit
		if (bundle.containsKey("LIMIT")) 
			builder.limit(bundle.getLong("LIMIT"));
		// add the offset
		if (bundle.containsKey("OFFSET")) 
			builder.offset(bundle.getLong("OFFSET"));
		// add the order by
		if (bundle.containsKey("ORDER_BY")) 
			processOrderBy(builder, bundle.getBundle("ORDER_BY"));		
		// add the where 
		// TODO: Update to write proper where statement
		if (bundle.containsKey("WHERE")) 
			builder.where().raw(bundle.getString("WHERE"));
		
		return builder;
	}

	// * HELPER METHODS * 
	/**
	 * Takes a provided object along with the key it will be placed under and 
	 * attempts to determine what type of object it is so that it can be added properly
	 * to the bundle.
	 * @param key The key to store the object under.
	 * @param object The object you are adding to the bundle
	 * @param bundle The bundle being added to.
	 * @param binder The binder that holds instances of SdkShim objects.
	 */
	private static void addUnknownToBundle(String key, Object object, Bundle bundle, ViewerSdkService.SdkBinder binder) {
		if (object == null) 
			return;
		
		if (object instanceof String)
			bundle.putString(key, (String)object);
		else if (object instanceof Integer)
			bundle.putInt(key, (Integer)object);
		else if (object instanceof Long)
			bundle.putLong(key, (Long)object);
		else if (object instanceof Boolean)
			bundle.putBoolean(key, (Boolean)object);
		else if (object instanceof Byte)
			bundle.putByte(key, (Byte)object);
		else if (object instanceof Double)
			bundle.putDouble(key, (Double)object);
		else if (object instanceof Float)
			bundle.putFloat(key, (Float)object);
		else if (object instanceof Short)
			bundle.putShort(key, (Short)object);
		else if (object instanceof Operation) {
			SdkShim shim = binder.getShim(((Operation)object).getClass().getSimpleName());
			if (shim != null) {
				bundle.putBundle(key, shim.objectToBundle((Operation)object));
			} else {
				// Fall back to the generic operation shim
				SdkShim operationShim = binder.getShim(OperationShim.getName());
				Bundle operationBundle = operationShim.objectToBundle(object);
				operationBundle.putString("TYPE", OperationShim.getName());
				bundle.putBundle(key, operationBundle);
			}
		} else if (object instanceof SupportedOrientations)
			bundle.putString(key, ((SupportedOrientations)object).toString());
		else if (object instanceof Version)
			bundle.putString(key, ((Version)object).toString());
		else if (object instanceof TargetDimension) 
			bundle.putString(key, ((TargetDimension)object).toString());
		// Serializable needs to go last to catch anything thats missing so don't put anything below here.
		else if (object instanceof Serializable) 
			bundle.putSerializable(key, (Serializable)object);
	}
	
	/**
	 * Processes the provided bundle and applies the order by command to the query builder.
	 */
	private static <T,ID> QueryBuilder<T,ID> processOrderBy(QueryBuilder<T,ID> builder, Bundle bundle) {
		if (bundle != null && bundle.containsKey("COLUMN_NAME")) {
			// do ascending or descending
			boolean ascending = bundle.getBoolean("ASCENDING", true);
			// add the order by
			builder.orderBy(bundle.getString("COLUMN_NAME"), ascending);			

		}
		return builder;
	}
}
