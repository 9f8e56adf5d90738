/*
 * Reports to a listener whether every content item in a list has reached at least a required ready
 * state. It registers itself on each item's lifecycle delegate, sorts items into ready and pending
 * sets by comparing ReadyState ordinals, and rechecks after every change. It calls onShowContent
 * when the pending set becomes empty and onHideContent when it refills. Dispatches that arrive off
 * the main thread are reposted to the UI thread, so set updates and listener calls run there.
 * Disabling unregisters from every item and clears both sets; enabling again re-sorts and
 * re-registers every item.
 */
package com.adobe.dpspub.engage.android.content;

import com.adobe.dpspub.engage.android.content.delegates.IContentLifecycle;
import com.adobe.dpspub.engage.android.content.overlays.IOverlayView;
import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;
import com.adobe.dpspub.engage.android.signal.Signal;
import com.adobe.dpspub.engage.android.utils.concurrent.ThreadUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ContentReadyHandler
    implements Signal.Handler<IContent> {

    private final List<IContent> _contentList;
    private final Object _key;
    private final IContentLifecycle.ReadyState _readyState;
    /**
     * Items count as ready at the required state or any later one in enum order; for example, with
     * a required ordinal of 2, an item at ordinal 3 is ready and one at 1 is pending.
     */
    private final int _readyStateOrdinal;
    private final ContentReadyListener _listener;
    private final Set<IContent> _pendingContent = new HashSet<IContent>();
    private final Set<IContent> _readyContent = new HashSet<IContent>();
    private final ThreadUtils _threadUtils;
    private boolean _enabled = true;

    /**
     * The last state reported to the listener. It starts false, so an empty list triggers
     * onShowContent during construction.
     */
    private boolean _contentShown = false;

    public ContentReadyHandler(Object key, List<IContent> contentList, ContentReadyListener listener,
                               IContentLifecycle.ReadyState readyState, ThreadUtils threadUtils) {
        _threadUtils = threadUtils;
        _key = key;
        _listener = listener;
        _contentList = contentList;
        _readyState = readyState;
        _readyStateOrdinal = readyState.ordinal();

        for (IContent content : contentList) {
            if (content.getLifecycleDelegate().getReadyState().ordinal() >= _readyStateOrdinal)
                _readyContent.add(content);
            else
                _pendingContent.add(content);
            content.getLifecycleDelegate().addReadyToDisplayHandler(this);
        }
        updateContentShown();
    }

    /**
     * Does nothing when the value is unchanged. Disabling sends no callback and leaves the
     * reported state as it was, so after re-enabling only a real change is reported.
     */
    public void setEnabled(boolean enabled) {
        if (_enabled != enabled) {
            _enabled = enabled;

            for (IContent content : _contentList) {
                if (_enabled) {
                    if (content.getLifecycleDelegate().getReadyState().ordinal() >= _readyStateOrdinal) {
                        _readyContent.add(content);
                        _pendingContent.remove(content);
                    } else {
                        _pendingContent.add(content);
                        _readyContent.remove(content);
                    }
                    content.getLifecycleDelegate().addReadyToDisplayHandler(this);
                } else {
                    content.getLifecycleDelegate().removeReadyToDisplayHandler(this);
                    _pendingContent.clear();
                    _readyContent.clear();
                }
            }

            if (_enabled)
                updateContentShown();
        }
    }

    @Override
    public void onDispatch(final IContent data) {
        // The enabled check runs after the repost, so an event posted just before disabling is
        // dropped.
        if (!_threadUtils.isMainThread()) {
            _threadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onDispatch(data);
                }
            });
            return;
        }

        if (!_enabled)
            return;

        IContentLifecycle.ReadyState readyState = data.getLifecycleDelegate().getReadyState();

        // An item that falls back below the required state returns to the pending set, which can
        // make a shown key hide again.
        if (readyState.ordinal() >= _readyStateOrdinal) {
            _readyContent.add(data);
            _pendingContent.remove(data);
        } else {
            _pendingContent.add(data);
            _readyContent.remove(data);
        }

        DpsLog.v(DpsLogCategory.FOLIO_VIEW, "ContentReadyHandler.onDispatch(key=%s) readyState=%s/%s, pendingCount=%d, readyCount=%d, %s %s",
                _key, readyState, _readyState, _pendingContent.size(), _readyContent.size(),data.getClass().getSimpleName(),
                (data instanceof IOverlayView) ? ((IOverlayView)data).getData().id : null);

        updateContentShown();
    }

    /**
     * Calls the listener only on a transition; repeated dispatches that leave the pending set
     * empty, or still non-empty, call nothing.
     */
    private void updateContentShown() {
        if (_pendingContent.isEmpty()) {
            if (!_contentShown) {
                _contentShown = true;
                _listener.onShowContent(_key);
            }
        } else if (_contentShown) {
            _contentShown = false;
            _listener.onHideContent(_key);
        }
    }

    public interface ContentReadyListener {

        void onShowContent(Object key);

        void onHideContent(Object key);
    }
}
