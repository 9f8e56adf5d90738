/*
 * Callback pair that tracks an operation from registration to completion.
 */
package com.adobe.dpspub.engage.android.library.operation;

public interface OperationOwner
{
    public void registerOperation(Operation<?> operation);
	public void operationComplete(Operation<?> operation);
}
