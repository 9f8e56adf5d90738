/*
 * Object cache for ORMLite DAOs that injects dependencies into newly cached model objects and runs
 * their post-construct hook.
 */
package com.adobe.dpspub.engage.android.persistence;

import com.j256.ormlite.dao.ReferenceObjectCache;

import dagger.ObjectGraph;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ModelObjectCache extends ReferenceObjectCache {

	@Inject ObjectGraph applicationGraph;
	
	@Inject
	public ModelObjectCache() {
		super(true);
	}
	
	/* (non-Javadoc)
	 * @see com.j256.ormlite.dao.ObjectCache#put(java.lang.Class, java.lang.Object, java.lang.Object)
	 */
	@Override
	public <T, ID> void put(Class<T> clazz, ID id, T data) {
		// Identity check, so putting an instance that is already cached for this id does not run
		// its hook again.
		T cachedData = get(clazz, id);
		if (cachedData != data) {
			super.put(clazz, id, data);
			if (data instanceof PostConstruct) {
				if (((PostConstruct) data).shouldPostConstruct()) {
					applicationGraph.inject(data);
					((PostConstruct) data).postConstruct();
				}
			}
		}
	}

	/**
	 * Stores without the identity check, injection or hook.
	 */
	public <T, ID> void silentPut(Class<T> clazz, ID id, T data) {
		super.put(clazz, id, data);
	}
}
