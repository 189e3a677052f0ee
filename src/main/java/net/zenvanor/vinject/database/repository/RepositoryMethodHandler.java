package net.zenvanor.vinject.database.repository;

import java.lang.reflect.Method;

/**
 * Interface for handling custom repository methods.
 */
public interface RepositoryMethodHandler {

    /**
     * Check if this handler can handle the given method.
     *
     * @param method The method to check
     * @return True if this handler can handle the method
     */
    boolean canHandle(Method method);

    /**
     * Handle the method invocation.
     *
     * @param context     The repository invocation context
     * @param proxy       The proxy object
     * @param method      The method to handle
     * @param args        The method arguments
     * @return The result of the method invocation
     * @throws Throwable If an error occurs
     */
    Object handle(RepositoryInvocationContext<?, ?> context, Object proxy, Method method, Object[] args) throws Throwable;
}
