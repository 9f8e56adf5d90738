/*
 * Read access to a list, plus signals that report added, removed and reordered elements as lists.
 */
package com.adobe.dpspub.engage.android.signal.collection;

import com.adobe.dpspub.engage.android.signal.Signal;

import java.util.List;

public interface SignalingList<E> extends Iterable<E>
{
	int			size();
	<T> T[]		toArray( T[] array );
	
	E get( int index );
	
	Signal<List<E>>	getAddSignal();
	Signal<List<E>>	getRemoveSignal();
	Signal<List<E>>	getReorderSignal();
}
