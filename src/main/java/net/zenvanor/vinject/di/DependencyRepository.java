package net.zenvanor.vinject.di;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds every registered object by type.
 */
public final class DependencyRepository {

    private static final DependencyRepository INSTANCE = new DependencyRepository();

    private final Map<Class<?>, Object> dependencies = new ConcurrentHashMap<>();

    public static DependencyRepository getInstance() {
        return INSTANCE;
    }

    public <T> void register(Class<? super T> type, T instance) {
        dependencies.put(type, instance);
    }

    /**
     * @return the object registered under this type, else any registered object of this type, else null
     */
    public <T> T getDependency(Class<T> type) {
        Object dependency = dependencies.get(type);
        if (dependency == null)
            dependency = dependencies.values().stream().filter(type::isInstance).findFirst().orElse(null);
        return type.cast(dependency);
    }

    public void clear() {
        dependencies.clear();
    }
}
