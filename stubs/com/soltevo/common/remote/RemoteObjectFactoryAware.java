/*
 * Stand-in for the maker's remoting library (not served by any registry): a factory that its
 * keeper can destroy.
 */
package com.soltevo.common.remote;

public interface RemoteObjectFactoryAware {

    /**
     * @param runnable what the factory runs when it is destroyed, to be forgotten by its keeper
     */
    void setDestroyRunnable(Runnable runnable);
}
