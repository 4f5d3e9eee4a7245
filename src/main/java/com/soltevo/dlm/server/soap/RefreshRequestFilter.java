package com.soltevo.dlm.server.soap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Drops refresh requests for entries that were asked to be refreshed in the last ten seconds, so
 * that clients polling together cause one refresh.
 */
public class RefreshRequestFilter {

    static final long INTERVAL_MILLIS = 10000;

    private final Map<Object, Long> lastRequested = new ConcurrentHashMap<Object, Long>();

    /**
     * @return the entries that still need a refresh, which count as refreshed from now on
     */
    public Object[] filter(Object[] requested) {
        long now = System.currentTimeMillis();
        List<Object> toRefresh = new ArrayList<Object>();
        for (Object entry : requested == null ? new Object[0] : requested) {
            Long last = lastRequested.get(entry);
            if (last == null || now - last >= INTERVAL_MILLIS) {
                lastRequested.put(entry, now);
                toRefresh.add(entry);
            }
        }
        return toRefresh.toArray();
    }
}
