package com.adobe.dpspub.engage.android.content.overlays.binding;

import com.adobe.dpspub.engage.android.foliomodel.OnEventOverlayBinding;
import com.adobe.dpspub.engage.android.foliomodel.OverlayAction;

public interface IOverlayActionTarget{
	/**
	 * Runs the action. Call {@link ExecutionDelegate#done()} when finished running the action.
	 * 
	 * @param delegate A delegate to mark completion or cancellation of the action.
	 */
	void executeAction(final OverlayAction action, final ExecutionDelegate delegate, OnEventOverlayBinding.Type event);
	
	/**
	 * Handed to executeAction so the target can report how the action ended: done() on completion,
	 * cancel() on cancellation.
	 */
	public static interface ExecutionDelegate{
		public void done();
		public void cancel();
	}
}
