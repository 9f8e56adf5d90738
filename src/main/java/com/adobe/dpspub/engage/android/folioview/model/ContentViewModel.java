/*
 * Base for view models that wrap one non-null model object and the article it belongs to, sharing
 * a read/write lock and an injected SignalFactory with subclasses.
 */
package com.adobe.dpspub.engage.android.folioview.model;

import com.adobe.dpspub.engage.android.MainApplication;
import com.adobe.dpspub.engage.android.model.Article;
import com.adobe.dpspub.engage.android.signal.SignalFactory;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Inject;

public abstract class ContentViewModel<T> {
	public final T model;
	public final Article article;

	public ContentViewModel(T model, Article article) {
		if (null == model) {
			throw new IllegalArgumentException("Overlay must not be null");
		}
		this.model = model;
		this.article = article;
		// Injection runs inside the constructor, so _signalFactory is set before any subclass
		// field initializers run; VideoOverlayViewModel builds its signals from it there.
		MainApplication.getApplication().getApplicationGraph().inject(this);
	}

	/**
	 * Lock used to control access to the view model
	 */
	protected final ReentrantReadWriteLock _lock = new ReentrantReadWriteLock();
	/**
	 * Both locks come from one ReentrantReadWriteLock: readers may hold the read lock together,
	 * but the write lock excludes everyone.
	 */
	protected final Lock _writeLock  =
																_lock.writeLock();
	protected final Lock _readLock   =
																_lock.readLock();

	/**
	 * Package-private so the injection adapter in this package can assign it directly.
	 */
	@Inject
	SignalFactory _signalFactory;

	public enum DispatchChange {
		YES,
		NO
	}
}
