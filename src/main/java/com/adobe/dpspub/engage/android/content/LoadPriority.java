/*
 * Ranks a content load by content type, lifecycle state and sub-priority. In the natural order
 * from compareTo, TILE_BACKGROUND comes first, then a higher lifecycle ordinal, then a lower
 * sub-priority, with the content type ordinal as the final tie-break.
 */
package com.adobe.dpspub.engage.android.content;

import com.adobe.dpspub.engage.android.content.delegates.IContentLifecycle.LifecycleState;

public class LoadPriority implements Comparable<LoadPriority> {

    public enum ContentType {
        OVERLAY_VIEWPORT,
        TILE_VIEWPORT,
        OVERLAY,
        TILE_FOREGROUND,
        OVERLAY_BACKGROUND,
        TILE_BACKGROUND
    }

    private final ContentType _contentType;
    private final LifecycleState _lifecycleState;
    private final int _subPriority;


    public LoadPriority(ContentType type, LifecycleState state, int subPriority) {

        _contentType = type;
        _lifecycleState = state;
        _subPriority = subPriority;
    }



    @Override
    public int compareTo(LoadPriority priority) {

        // A null argument sorts after this instance.
        if (priority == null) {
            return -1;
        }

        // TILE_BACKGROUND sorts before every other type whatever its state; two TILE_BACKGROUND
        // entries fall through to the lifecycle comparison.
        if (_contentType == ContentType.TILE_BACKGROUND &&
                priority._contentType != ContentType.TILE_BACKGROUND) {

            return -1;
        }
        else if (_contentType != ContentType.TILE_BACKGROUND &&
                priority._contentType == ContentType.TILE_BACKGROUND) {

            return 1;
        }

        // A later LifecycleState constant sorts earlier, so the order in which that enum is
        // declared decides this step.
        if (_lifecycleState.ordinal() > priority._lifecycleState.ordinal()) {
            return -1;
        }

        if (priority._lifecycleState.ordinal() > _lifecycleState.ordinal()) {
            return 1;
        }

        int subPriorityDiff = _subPriority - priority._subPriority;

        if (subPriorityDiff > 0) {
            return 1;
        }

        if (subPriorityDiff < 0) {
            return -1;
        }

        // On a full tie the later ContentType constant sorts first: this TILE_FOREGROUND (3)
        // against OVERLAY (2) gives 2 - 3 = -1.
        return priority._contentType.ordinal() - _contentType.ordinal();
    }



    public ContentType getContentType() {
        return _contentType;
    }



    public LifecycleState getLifecycleState() {
        return _lifecycleState;
    }



    public int getSubPriority() {
        return _subPriority;
    }



    public String toString() {
        return "content type:" + _contentType + ", lifecycle state:" + _lifecycleState + ", sub priority:" + _subPriority;
    }
}
