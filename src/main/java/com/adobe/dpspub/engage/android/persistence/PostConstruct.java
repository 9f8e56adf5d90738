package com.adobe.dpspub.engage.android.persistence;

/*
 * Class that implement this interface will be injected, and post construct will be called
 */
public interface PostConstruct {
	/**
	 * Checked whenever a new object is put in the cache; false skips both injection and
	 * postConstruct.
	 */
	boolean shouldPostConstruct();
	void postConstruct();
}
