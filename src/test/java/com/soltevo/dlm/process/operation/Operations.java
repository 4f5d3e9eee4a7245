/*
 * Runs an operation the way the server does: it wraps the operation in RemoteOperationImpl, starts
 * it and returns what finish gives back. The factory handed to RemoteOperationImpl is a proxy over
 * the Spring context, which is loaded once from operation-context.xml when the class is first
 * used.
 */
package com.soltevo.dlm.process.operation;

import java.lang.reflect.Proxy;
import java.rmi.RemoteException;

import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.context.support.GenericApplicationContext;

import com.soltevo.dlm.process.common.Operation;
import com.soltevo.dlm.server.RemoteOperationFactory;
import com.soltevo.dlm.server.RemoteOperationImpl;

/**
 * Runs operations as the server does, through RemoteOperationImpl with the beans of
 * operation-context.xml.
 */
final class Operations {

    private static final GenericApplicationContext CONTEXT = new GenericApplicationContext();
    private static final RemoteOperationFactory FACTORY;

    static {
        new XmlBeanDefinitionReader(CONTEXT).loadBeanDefinitions("classpath:operation-context.xml");
        // refresh must come after the definitions are loaded, or the beans are never created.
        CONTEXT.refresh();
        // Whatever method is called on this proxy, and with whatever arguments, it returns
        // CONTEXT.
        FACTORY = (RemoteOperationFactory) Proxy.newProxyInstance(Operations.class.getClassLoader(),
                new Class<?>[] {RemoteOperationFactory.class}, (proxy, method, args) -> CONTEXT);
    }

    private Operations() {}

    /**
     * start is called before finish; finish supplies the operation's result.
     */
    static <T> T run(Operation<T> operation) throws RemoteException {
        RemoteOperationImpl<T> remote = new RemoteOperationImpl<T>(operation, FACTORY);
        remote.start();
        return remote.finish();
    }
}
