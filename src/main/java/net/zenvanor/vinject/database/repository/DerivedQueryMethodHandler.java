/*
 * Builds and runs a query from a repository method's name: the fields after By become a WHERE
 * clause through the context, and each argument, serialized for its field's column, is bound in
 * order.
 */
package net.zenvanor.vinject.database.repository;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Handles the methods built from their names: findBy, findAllBy, deleteBy and deleteAllBy,
 * followed by field names joined with "And", taking one parameter per field.
 */
public class DerivedQueryMethodHandler implements RepositoryMethodHandler {

    /**
     * E.g. findAllByNameAndRank gives verb findAll and fields NameAndRank.
     */
    private static final Pattern NAME = Pattern.compile("(findAll|find|deleteAll|delete)By(\\w+)");

    @Override
    public boolean canHandle(Method method) {
        return NAME.matcher(method.getName()).matches();
    }

    @Override
    public Object handle(RepositoryInvocationContext<?, ?> context, Object proxy, Method method, Object[] args) {
        Matcher matcher = NAME.matcher(method.getName());
        matcher.matches();
        // Splits only on And before a capital, so NameAndRank gives Name and Rank but AndroidId
        // stays whole.
        List<SerializedFieldInfo> columns = Arrays.stream(matcher.group(2).split("And(?=[A-Z])")).map(context::column).toList();
        Object[] params = new Object[columns.size()];
        for (int i = 0; i < params.length; i++)
            params[i] = context.value(columns.get(i), args[i]);
        String where = context.where(columns);
        Class<?> returnType = method.getReturnType();
        switch (matcher.group(1)) {
            case "delete":
            case "deleteAll":
                // Delete answers long, boolean (any row removed), null for void, else the int
                // count.
                int deleted = context.delete(where, params);
                if (returnType == long.class || returnType == Long.class)
                    return (long) deleted;
                if (returnType == boolean.class || returnType == Boolean.class)
                    return deleted > 0;
                return returnType == void.class ? null : deleted;
            default:
                List<?> entities = context.select(where, params);
                // Select answers the list for an Iterable type, else its first entity or null.
                return Iterable.class.isAssignableFrom(returnType) ? entities : entities.isEmpty() ? null : entities.get(0);
        }
    }
}
