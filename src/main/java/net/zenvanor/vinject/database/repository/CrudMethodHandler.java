/*
 * Runs the CrudRepository methods of a repository proxy by switching on the method name and
 * calling the invocation context, which turns column lists into conditions, converts ids to column
 * values and runs select, count, save and delete. Methods taking ids use one condition on the id
 * column; entity deletes build theirs from all primary-key fields.
 */
package net.zenvanor.vinject.database.repository;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles the methods of {@link CrudRepository}.
 */
public class CrudMethodHandler implements RepositoryMethodHandler {

    @Override
    public boolean canHandle(Method method) {
        return method.getDeclaringClass() == CrudRepository.class;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object handle(RepositoryInvocationContext<?, ?> anyContext, Object proxy, Method method, Object[] args) {
        RepositoryInvocationContext<Object, Object> context = (RepositoryInvocationContext<Object, Object>) anyContext;
        // Built for every call, even for methods that do not use it.
        String byId = context.where(List.of(context.idColumn()));
        switch (method.getName()) {
            case "query":
                return context.query((String) args[0], (Class<?>) args[1], (Object[]) args[2]);
            case "save":
                return context.save(args[0]);
            case "saveAll":
                // Entities are saved one at a time, so a failure leaves the earlier ones saved;
                // the list holds what save returned for each.
                List<Object> saved = new ArrayList<>();
                ((Iterable<Object>) args[0]).forEach(entity -> saved.add(context.save(entity)));
                return saved;
            case "findById":
                return findById(context, byId, args[0]);
            case "existsById":
                return context.count(byId, id(context, args[0])) > 0;
            case "findAll":
                return context.select(null);
            case "findAllById":
                List<Object> found = new ArrayList<>();
                // Ids with no row are skipped, so the result can be shorter than the input.
                for (Object id : (Iterable<?>) args[0]) {
                    Object entity = findById(context, byId, id);
                    if (entity != null)
                        found.add(entity);
                }
                return found;
            case "count":
                return context.count(null);
            case "deleteById":
                return context.delete(byId, id(context, args[0]));
            case "delete":
                return delete(context, args[0]);
            case "deleteAllById":
                int removed = 0;
                for (Object id : (Iterable<?>) args[0])
                    removed += context.delete(byId, id(context, id));
                return removed;
            case "deleteAll":
                // A proxy gets null arguments for a method without parameters, which tells the
                // no-argument deleteAll, removing every row, apart from the overload taking
                // entities.
                if (args == null)
                    return context.delete(null);
                int deleted = 0;
                for (Object entity : (Iterable<?>) args[0])
                    deleted += delete(context, entity);
                return deleted;
            default:
                throw new UnsupportedOperationException(method.toString());
        }
    }

    private static Object findById(RepositoryInvocationContext<Object, Object> context, String byId, Object id) {
        List<Object> entities = context.select(byId, id(context, id));
        // Only the first matching row is returned; none gives null.
        return entities.isEmpty() ? null : entities.get(0);
    }

    private static Object id(RepositoryInvocationContext<Object, Object> context, Object id) {
        return context.value(context.idColumn(), id);
    }

    private static int delete(RepositoryInvocationContext<Object, Object> context, Object entity) {
        List<SerializedFieldInfo> keys = context.getPrimaryKeys();
        // The key values are read from the entity field by field and converted in the same order
        // as the keys passed to where.
        return context.delete(context.where(keys), keys.stream().map(key -> context.value(key, context.fieldValue(key, entity))).toArray());
    }
}
