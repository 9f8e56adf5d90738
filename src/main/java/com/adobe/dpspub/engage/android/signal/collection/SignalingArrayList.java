/*
 * An ArrayList that reports its own changes through signals created from a statically injected
 * SignalFactory. The overridden add methods dispatch the added elements on the add signal once the
 * base list has changed, and clear and the remove methods dispatch the removed elements on the
 * remove signal. Listeners reach the signals through the SignalingList getters.
 */
package com.adobe.dpspub.engage.android.signal.collection;

import com.adobe.dpspub.engage.android.signal.Signal;
import com.adobe.dpspub.engage.android.signal.SignalFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.inject.Inject;

public class SignalingArrayList<E> extends ArrayList<E> implements SignalingList<E >
{
	private static final long	serialVersionUID = 4281171889657403472L;

	/**
	 * Static, so one factory serves every instance; it must be set before the first construction,
	 * or the constructor throws a NullPointerException.
	 */
	@Inject static SignalFactory 		_signalFactory;

	protected final SignalFactory.SignalImpl<List<E>>	_addSignal;
	protected final SignalFactory.SignalImpl<List<E>>	_removeSignal;
	protected final SignalFactory.SignalImpl<List<E>>	_reorderSignal;

	
	public SignalingArrayList()
	{
		_addSignal = _signalFactory.createSignal();
		_removeSignal = _signalFactory.createSignal();
		_reorderSignal = _signalFactory.createSignal();
	}

	@Override
	public boolean add( E element )
	{
		// ArrayList.add always returns true, so every call dispatches a one-element list holding
		// the element.
		if( super.add(element) )
		{
			Collection<E> c = new ArrayList<E>();
			c.add( element );
			_addSignal.dispatch( new ArrayList<E>(c) );
			return true;
		}
		return false;
	}
	
	@Override
	public void add( int index, E element )
	{
		// An out-of-range index throws here, before any signal is dispatched.
		super.add( index, element );

		Collection<E> c = new ArrayList<E>();
		c.add( element );
		_addSignal.dispatch( new ArrayList<E>(c) );
	}

	@Override
	public boolean addAll( Collection<? extends E> collection )
	{
		// This returns false for an empty collection, so no signal fires; otherwise listeners get
		// a copy of the argument, not of this list.
		if( super.addAll(collection) )
		{
			_addSignal.dispatch( new ArrayList<E>(collection) );
			return true;
		}
		return false;
	}
	
	@Override
	public boolean addAll( int index, Collection<? extends E> c )
	{
		if( super.addAll(index, c) )
		{
			_addSignal.dispatch( new ArrayList<E>(c) );
			return true;
		}
		return false;
	}

	@Override
	public void clear()
	{
		if( !isEmpty() )
		{	
			// The snapshot is taken before clearing so listeners receive the removed elements; an
			// empty list dispatches nothing.
			List<E> removeList = new ArrayList<E>(this);
			super.clear();
			_removeSignal.dispatch( removeList );
		}
	}
	
	@Override
	public E remove( int index )
	{
		Collection<E> c = new ArrayList<E>();
		E removedObject = super.remove(index);
		c.add( removedObject );
		_removeSignal.dispatch( new ArrayList<E>(c) );
		return removedObject;
	}

	@Override
	public boolean remove( Object object )
	{
		if( super.remove(object) )
		{
			// Not going to worry about index.
			Collection<E> c = new ArrayList<E>();
			// Dispatches the argument, which equals the removed element but need not be the same
			// instance.
			c.add( (E)object );
			_removeSignal.dispatch( new ArrayList<E>(c) );
			return true;
		}
		return false;
	}

	@Override
	public boolean removeAll( Collection<?> collection )
	{
		List<E> removed = new ArrayList<E>();
		// Matches are collected before super.removeAll deletes them, and duplicates count:
		// removing [a] from [a, b, a] dispatches [a, a].
		for( E element : this )
		{
			if( collection.contains(element) )
				removed.add( element );
		}
		if( super.removeAll(collection) )
		{
			_removeSignal.dispatch( removed );
			return true;
		}
		return false;
	}
	
	// { SignalingList implementation.
	@Override
	public Signal<List<E>> getAddSignal()
	{
		return _addSignal;
	}
	
	@Override
	public Signal<List<E>> getRemoveSignal()
	{
		return _removeSignal;
	}

	@Override
	public Signal<List<E>> getReorderSignal()
	{
		return _reorderSignal;
	}
	// } SignalingList
}
