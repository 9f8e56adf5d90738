/*
 * Seven lifecycle states that an operation's progress can be in.
 */
package com.adobe.dpspub.engage.android.library.operation;

public enum OperationState {
	INITIALIZED,
	PAUSED,
	ACTIVE,
	COMPLETED,
	FAILED,
    CANCELLED,
    SUSPENDED
}
