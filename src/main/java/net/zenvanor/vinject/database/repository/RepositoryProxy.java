/*
 * Implements repository interfaces with a JDK dynamic proxy. create finds the entity type, builds
 * one invocation context for it with the database and the MariaDB formatter, and wraps it in this
 * handler; invoke then runs default methods directly, answers Object methods itself and passes
 * every other call to the first handler that accepts it.
 */
package net.zenvanor.vinject.database.repository;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.List;

import net.zenvanor.vinject.database.Database;
import net.zenvanor.vinject.database.formatter.MariaDbSchemaFormatter;

/**
 * Implements a repository interface: default methods run as written, the others go to the first
 * {@link RepositoryMethodHandler} that can handle them.
 */
public class RepositoryProxy implements InvocationHandler {

    private final RepositoryInvocationContext<?, ?> context;
    /**
     * Order matters: CrudRepository methods go to CrudMethodHandler before the derived-query
     * handler is asked.
     */
    private final List<RepositoryMethodHandler> handlers = List.of(new CrudMethodHandler(), new DerivedQueryMethodHandler());

    private RepositoryProxy(RepositoryInvocationContext<?, ?> context) {
        this.context = context;
    }

    /**
     * Makes the repository of an interface extending {@link CrudRepository}, preparing the entity's table.
     */
    public static Object create(Class<?> repositoryInterface, Database database) {
        Class<?> entityClass = null;
        // Only interfaces listed directly on the repository are checked, so extending
        // CrudRepository through another interface ends in the exception below; the first type
        // argument is taken as the entity class.
        for (Type type : repositoryInterface.getGenericInterfaces())
            if (type instanceof ParameterizedType parameterized && parameterized.getRawType() == CrudRepository.class)
                entityClass = (Class<?>) parameterized.getActualTypeArguments()[0];
        if (entityClass == null)
            throw new IllegalArgumentException(repositoryInterface.getName() + " does not extend CrudRepository");
        RepositoryInvocationContext<?, ?> context = new RepositoryInvocationContext<>(entityClass, database, new MariaDbSchemaFormatter());
        return Proxy.newProxyInstance(repositoryInterface.getClassLoader(), new Class<?>[]{repositoryInterface}, new RepositoryProxy(context));
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        if (method.isDefault())
            return InvocationHandler.invokeDefault(proxy, method, args);
        if (method.getDeclaringClass() == Object.class) {
            return switch (method.getName()) {
                // Two proxies are equal only when they are the same object, and the hash code
                // matches that.
                case "equals" -> proxy == args[0];
                case "hashCode" -> System.identityHashCode(proxy);
                // Proxies route only equals, hashCode and toString of Object here, so the default
                // case is toString.
                default -> "Repository of " + proxy.getClass().getInterfaces()[0].getName();
            };
        }
        for (RepositoryMethodHandler handler : handlers)
            if (handler.canHandle(method))
                return handler.handle(context, proxy, method, args);
        throw new UnsupportedOperationException("Unsupported repository method " + method);
    }
}
