package com.adobe.dpspub.engage.android.library.preview;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Ranks preview loads. As with content.LoadPriority, a greater value is more urgent: a cover in
 * view beats the memory pre-cache, which beats the disk pre-cache. Within covers in view the
 * latest request wins (the one just scrolled to); within a pre-cache the earlier request wins
 * (prefetchers request in list order).
 */
public class PreviewLoadPriority implements Comparable<PreviewLoadPriority> {

    /**
     * Declared from most to least urgent.
     */
    public enum LoadReason {
        IN_VIEW,
        MEMORY_PRE_CACHE,
        DISK_PRE_CACHE
    }

    /**
     * Hands out priorities for one load reason, each one numbered after the previous one.
     */
    public static class PreviewLoadPriorityGenerator {

        private final LoadReason _reason;
        private final AtomicLong _sequence = new AtomicLong(0);

        public PreviewLoadPriorityGenerator(LoadReason reason) {
            _reason = reason;
        }

        public PreviewLoadPriority generate() {
            return new PreviewLoadPriority(_reason, _sequence.incrementAndGet());
        }
    }

    private final LoadReason _reason;
    private final long _sequence;

    PreviewLoadPriority(LoadReason reason, long sequence) {
        _reason = reason;
        _sequence = sequence;
    }

    @Override
    public int compareTo(PreviewLoadPriority priority) {
        if (priority == null) {
            return 1;
        }
        if (_reason != priority._reason) {
            // The earlier-declared reason is more urgent
            return priority._reason.ordinal() - _reason.ordinal();
        }
        if (_sequence == priority._sequence) {
            return 0;
        }
        boolean isLater = _sequence > priority._sequence;
        return (_reason == LoadReason.IN_VIEW) == isLater ? 1 : -1;
    }

    @Override
    public String toString() {
        return _reason + "#" + _sequence;
    }
}
