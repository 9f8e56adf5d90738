/*
 * A HashMap that reports changes through an add signal and a remove signal, both created from a
 * statically injected SignalFactory that must be set before construction. The signals carry lists
 * of values only, never keys.
 */
package com.adobe.dpspub.engage.android.signal.collection;

import com.adobe.dpspub.engage.android.signal.Signal;
import com.adobe.dpspub.engage.android.signal.SignalFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public class SignalingHashMap<K, V> extends HashMap<K, V> implements SignalingMap<K, V>
{
	private static final long	serialVersionUID = 6199928296346095212L;

	@Inject static SignalFactory 		_signalFactory;

	protected final SignalFactory.SignalImpl<List<V>>	_addSignal;
	protected final SignalFactory.SignalImpl<List<V>>	_removeSignal;
	
	public SignalingHashMap()
	{
		_addSignal = _signalFactory.createSignal();
		_removeSignal = _signalFactory.createSignal();
	}

	@Override
	public void clear()
	{
		// Values are copied before clearing; an empty map dispatches nothing.
		List<V> removeList = new ArrayList<V>( this.values() );
		super.clear();
		if ( !removeList.isEmpty() )
		{	
			_removeSignal.dispatch( removeList );
		}
	}
	
	@Override
	public V put( K key, V value )
	{
		// Every put dispatches, even one that replaces a mapping; the signal holds the new value,
		// and the replaced value is returned without a remove signal.
		V v = super.put( key, value );
		
		List<V> addList = new ArrayList<V>();
		addList.add( value );
		_addSignal.dispatch( addList );
		return v;
	}

	@Override
	public void putAll( Map<? extends K, ? extends V> sourceMap )
	{	
		for( Entry<? extends K, ? extends V> entry : sourceMap.entrySet() )
		{
			// Calling super.put avoids one signal per entry, so a single batched signal fires.
			super.put( entry.getKey(), entry.getValue() );
		}

		if ( !sourceMap.isEmpty() )
		{
			List<V> addList = new ArrayList( sourceMap.values() );
			_addSignal.dispatch( addList );
		}
	}

	@Override
	public V remove( Object key )
	{
		// A null result means either no mapping or a null value; in both cases no signal fires.
		V v = super.remove(key);
		if ( v != null )
		{
			List<V> c = new ArrayList<V>();
			c.add( v );
			_removeSignal.dispatch( c );
		}
		
		return v;
	}

	public void removeAll( List<? extends K> collection )
	{
		List<V> removedList = new ArrayList<V>();
		for( K k: collection )
		{
			// Keys without a mapping are skipped; for keys [x, y] where only x maps to 1, one
			// signal dispatches [1].
			V v = super.remove(k);
			if ( v != null )
			{
				removedList.add( v );
			}
		}
		if ( !removedList.isEmpty() )
		{
			_removeSignal.dispatch( removedList );
		}
	}

	// { SignalingMap implementation 
	@Override
	public Signal<List<V>> getAddSignal()
	{
		return _addSignal;
	}
	
	@Override
	public Signal<List<V>> getRemoveSignal()
	{
		return _removeSignal;
	}
	// }
	
	@Override
	public Map<K, V> clone()
	{
		// Returns a plain HashMap copy, so changes to the clone fire no signals.
		return new HashMap<K, V>( this );
	}
}
