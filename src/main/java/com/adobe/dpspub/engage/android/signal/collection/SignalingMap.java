/*
 * Map query methods, plus add and remove signals that each dispatch a list of affected values, and
 * a clone method that returns a Map.
 */
package com.adobe.dpspub.engage.android.signal.collection;

import com.adobe.dpspub.engage.android.signal.Signal;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface SignalingMap<K, V>
{
	Set<K>			keySet();
	Collection<V>	values();
	
	int				size();
	boolean			isEmpty();
	boolean			containsKey( Object key );
	boolean			containsValue( Object value );
	V				get( Object key );
	
	Signal<List<V>>	getAddSignal();
	Signal<List<V>>	getRemoveSignal();
	
	Map<K, V>	clone();
}
