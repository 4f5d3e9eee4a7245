package com.soltevo.dlm.ui.gui.poller;

import javax.swing.Timer;

/**
 * Polls the user's repositories while the GUI runs.
 */
public final class PollerManager {

    private static final PollerManager INSTANCE = new PollerManager();
    private static final int POLL_MILLIS = 10000;

    private final RawRepositoryPoller rawRepositoryPoller = new RawRepositoryPoller();

    private PollerManager() {}

    public static PollerManager getInstance() {
        return INSTANCE;
    }

    public RawRepositoryPoller getRawRepositoryPoller() {
        return rawRepositoryPoller;
    }

    /**
     * Polls every 10 seconds, on the event dispatch thread, and runs the refresh when a repository
     * changed.
     */
    public void start(Runnable refresh) {
        rawRepositoryPoller.poll();
        new Timer(POLL_MILLIS, event -> {
            if (rawRepositoryPoller.poll()) {
                refresh.run();
            }
        }).start();
    }
}
