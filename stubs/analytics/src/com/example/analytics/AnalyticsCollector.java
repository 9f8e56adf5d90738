package com.example.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the outside analytics collection service, which receives the app's analytics hits
 * (one hit per event, sent to a tracking server under a report suite). Nothing leaves the machine:
 * each hit is logged and recorded here, and tests read the record with {@link #getHits()}. Only the
 * latest MAX_RECORDED_HITS hits are kept.
 */
public final class AnalyticsCollector {

    private static final String TAG = "AnalyticsStandIn";
    private static final int MAX_RECORDED_HITS = 1000;

    private static final List<Hit> _hits = new ArrayList<Hit>();

    /**
     * One recorded hit: where it was sent and its variables, in the order they were given.
     */
    public static final class Hit {
        public final String trackingServer;
        public final String reportSuiteId;
        public final Map<String, String> variables;

        Hit(String trackingServer, String reportSuiteId, Map<String, String> variables) {
            this.trackingServer = trackingServer;
            this.reportSuiteId = reportSuiteId;
            this.variables = Collections.unmodifiableMap(new LinkedHashMap<String, String>(variables));
        }

        @Override
        public String toString() {
            return trackingServer + " [" + reportSuiteId + "] " + variables;
        }
    }

    private AnalyticsCollector() {
    }

    public static void send(String trackingServer, String reportSuiteId, Map<String, String> variables) {
        Hit hit = new Hit(trackingServer, reportSuiteId, variables);
        Log.i(TAG, "hit " + hit);
        synchronized (_hits) {
            if (_hits.size() == MAX_RECORDED_HITS) {
                _hits.remove(0);
            }
            _hits.add(hit);
        }
    }

    /**
     * For tests: the recorded hits, oldest first.
     */
    public static List<Hit> getHits() {
        synchronized (_hits) {
            return new ArrayList<Hit>(_hits);
        }
    }
}
