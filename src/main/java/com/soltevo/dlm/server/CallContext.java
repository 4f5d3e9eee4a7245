package com.soltevo.dlm.server;

import com.soltevo.dlm.api.soap.common.SnapManagerSession;

/**
 * The session of the client a thread serves: set from each service call, or by the server itself
 * for the runs it starts (such as scheduled backups), whose host login is not checked; and carried
 * into the threads that run the call's operations.
 */
public final class CallContext {

    private static final ThreadLocal<CallContext> CURRENT = new ThreadLocal<CallContext>();

    private final SnapManagerSession session;
    private final boolean serverRun;

    private CallContext(SnapManagerSession session, boolean serverRun) {
        this.session = session;
        this.serverRun = serverRun;
    }

    /**
     * @return the session of the client this thread serves, or null
     */
    public static SnapManagerSession getSession() {
        CallContext context = CURRENT.get();
        return context == null ? null : context.session;
    }

    /**
     * @return whether the server itself started what this thread runs
     */
    public static boolean isServerRun() {
        CallContext context = CURRENT.get();
        return context != null && context.serverRun;
    }

    /**
     * @param session the calling client's session, or null for none
     */
    public static void setSession(SnapManagerSession session) {
        set(session == null ? null : new CallContext(session, false));
    }

    /**
     * Makes this thread run for the server itself, with the session of the user it runs for.
     */
    public static void setServerRun(SnapManagerSession session) {
        set(new CallContext(session, true));
    }

    /**
     * @return this thread's context, to be carried into another thread with set
     */
    static CallContext get() {
        return CURRENT.get();
    }

    static void set(CallContext context) {
        if (context == null) {
            CURRENT.remove();
        } else {
            CURRENT.set(context);
        }
    }
}
