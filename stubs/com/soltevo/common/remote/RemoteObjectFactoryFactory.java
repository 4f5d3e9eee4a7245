/*
 * Stand-in for the maker's remoting library (not served by any registry): where the maker starts
 * a child JVM per operating-system user and reaches its remote object factory over RMI, this
 * creates the factory in this JVM, by class name, and keeps one per user.
 */
package com.soltevo.common.remote;

import java.lang.reflect.Constructor;
import java.rmi.RemoteException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RemoteObjectFactoryFactory {

    private final String factoryClassName;
    private final Map<String, Object> factories = new ConcurrentHashMap<String, Object>();

    /**
     * @param factoryClassName the class of the factories, with a public constructor taking the
     *        user's credential
     */
    public RemoteObjectFactoryFactory(String factoryClassName) {
        this.factoryClassName = factoryClassName;
    }

    /**
     * @return the user's factory, created with the credential when the user has none
     */
    public synchronized Object getRemoteObjectFactory(String user, Object credential) throws RemoteException {
        Object factory = factories.get(user);
        if (factory == null) {
            try {
                for (Constructor<?> constructor : Class.forName(factoryClassName).getConstructors()) {
                    if (constructor.getParameterCount() == 1 && constructor.getParameterTypes()[0].isInstance(credential)) {
                        factory = constructor.newInstance(credential);
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new RemoteException("Cannot create the operation factory of user " + user, e);
            }
            if (factory == null) {
                throw new RemoteException("No operation factory " + factoryClassName + " takes a " + credential.getClass().getName());
            }
            if (factory instanceof RemoteObjectFactoryAware) {
                ((RemoteObjectFactoryAware) factory).setDestroyRunnable(() -> factories.remove(user));
            }
            factories.put(user, factory);
        }
        return factory;
    }

    /**
     * @return the factories made so far, by user
     */
    public Map<String, Object> getRemoteObjectFactories() {
        return factories;
    }
}
