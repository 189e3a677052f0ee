/*
 * Dependency injection driven by a package scan: start finds classes under basePackage, makes
 * proxies for Repository interfaces, builds each Component or Service class once through its
 * widest constructor, sets Inject fields, then runs the Registry handlers over the scanned
 * classes. Built objects go into the shared DependencyRepository and the local components map,
 * while started marks classes whose build has begun so repeats and cycles return early. Objects
 * registered with registerInstance before start are available to all of these steps.
 */
package net.zenvanor.vinject.di;

import java.io.File;
import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

import net.zenvanor.vinject.annotation.Bean;
import net.zenvanor.vinject.annotation.DependsOn;
import net.zenvanor.vinject.annotation.Inject;
import net.zenvanor.vinject.annotation.component.Component;
import net.zenvanor.vinject.annotation.component.Registry;
import net.zenvanor.vinject.annotation.component.Repository;
import net.zenvanor.vinject.annotation.component.Service;
import net.zenvanor.vinject.database.Database;
import net.zenvanor.vinject.database.repository.RepositoryProxy;
import net.zenvanor.vinject.di.registry.AnnotationHandler;

/**
 * Scans a package, builds its repositories and components once, injects their fields and runs the registries.
 */
public class DependencyContainer {

    private final ClassLoader classLoader;
    private final String basePackage;
    private final Logger logger;
    /**
     * All registrations and lookups go through this repository, including those made by
     * registerInstance before start.
     */
    private final DependencyRepository repository = DependencyRepository.getInstance();
    /**
     * Classes that loaded and passed their DependsOn check, in class-name order from the scan.
     */
    private final List<Class<?>> classes = new ArrayList<>();
    private final List<Class<?>> componentClasses = new ArrayList<>();
    /**
     * Instances built by build, keyed by their concrete class; classes whose constructor failed
     * have no entry.
     */
    private final Map<Class<?>, Object> components = new HashMap<>();
    /**
     * Classes whose build has begun, whether it finished, failed or is still running; build and
     * resolve use it to avoid building twice or looping on cycles.
     */
    private final Set<Class<?>> started = new HashSet<>();

    public DependencyContainer(ClassLoader classLoader, String basePackage, Logger logger) {
        this.classLoader = classLoader;
        this.basePackage = basePackage;
        this.logger = logger;
    }

    /**
     * Registers an object under the given types, or under its own class when none are given.
     */
    public void registerInstance(Object instance, Class<?>... types) {
        // Example: registerInstance(db) registers under db.getClass(), while registerInstance(db,
        // Database.class) registers only under Database.class.
        for (Class<?> type : types.length == 0 ? new Class<?>[]{instance.getClass()} : types)
            register(type, instance);
    }

    public void start() {
        scan();
        for (Class<?> clazz : classes) {
            if (clazz.isInterface() && clazz.isAnnotationPresent(Repository.class)) {
                try {
                    // Repositories are registered before any component is built so constructors
                    // and fields can receive them; each gets whatever is registered for Database
                    // at this point.
                    register(clazz, RepositoryProxy.create(clazz, repository.getDependency(Database.class)));
                } catch (Throwable e) {
                    logger.log(Level.SEVERE, "Failed to create repository " + clazz.getName() + ": " + e, e);
                }
            }
            if (clazz.isAnnotationPresent(Component.class) || clazz.isAnnotationPresent(Service.class))
                componentClasses.add(clazz);
        }
        // Static fields get what is registered already, so that constructors may call static helpers
        for (Class<?> clazz : componentClasses) {
            try {
                // No component is built here: a static field is set only if its type is already
                // registered.
                inject(clazz, null, false);
            } catch (Throwable e) {
                logger.log(Level.SEVERE, "Failed to inject " + clazz.getName() + ": " + e, e);
            }
        }
        componentClasses.forEach(this::build);
        // Again, for fields whose component was still being built the first time
        for (Map.Entry<Class<?>, Object> component : components.entrySet()) {
            try {
                // Every component class has been started by now, so resolve only looks up and
                // never adds to components while this loop iterates it.
                inject(component.getKey(), component.getValue(), true);
            } catch (Throwable e) {
                logger.log(Level.SEVERE, "Failed to inject " + component.getKey().getName() + ": " + e, e);
            }
        }

        // The sort is stable, so handlers with the same order keep class-name order.
        List<Class<?>> handlers = classes.stream().filter(c -> c.isAnnotationPresent(Registry.class))
                .sorted(Comparator.comparing(c -> c.getAnnotation(Registry.class).order())).toList();
        for (Class<?> handlerClass : handlers) {
            Class<? extends Annotation> annotation = handlerClass.getAnnotation(Registry.class).annotation();
            AnnotationHandler handler;
            try {
                // Handlers are built through newInstance, so their constructors and Inject fields
                // are resolved too, but they are not registered.
                handler = (AnnotationHandler) newInstance(handlerClass);
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Failed to create registry " + handlerClass.getName() + ": " + e, e);
                continue;
            }
            for (Class<?> clazz : classes) {
                // Classes that are not components, such as repository interfaces, reach the
                // handler with a null instance.
                Object instance = components.get(clazz);
                // A component that failed to build is not built again
                if (!clazz.isAnnotationPresent(annotation) || (instance == null && componentClasses.contains(clazz)))
                    continue;
                try {
                    handler.handle(clazz, instance, this);
                } catch (Throwable e) {
                    logger.log(Level.SEVERE, handlerClass.getSimpleName() + " failed for " + clazz.getName() + ": " + e, e);
                }
            }
        }
    }

    /**
     * Builds an object through its constructor (parameters resolved by type) and injects its fields.
     */
    public <T> T newInstance(Class<T> type) {
        try {
            T instance = type.cast(construct(type));
            inject(type, instance, true);
            return instance;
        } catch (ReflectiveOperationException e) {
            // Exceptions thrown by the constructor are unwrapped; a missing dependency from
            // resolveAll passes through as IllegalStateException.
            throw new IllegalStateException("Failed to create " + type.getName(), e instanceof InvocationTargetException ? e.getCause() : e);
        }
    }

    private void scan() {
        String path = basePackage.replace('.', '/');
        // A TreeSet drops names found under more than one root and sorts them, which fixes the
        // order of every later step.
        Set<String> names = new TreeSet<>();
        try {
            for (URL url : Collections.list(classLoader.getResources(path))) {
                if (url.getProtocol().equals("jar")) {
                    URLConnection connection = url.openConnection();
                    // Without caching the connection returns its own JarFile, so closing it below
                    // does not affect one other code uses.
                    connection.setUseCaches(false);
                    try (JarFile jar = ((JarURLConnection) connection).getJarFile()) {
                        jar.stream().map(entry -> entry.getName())
                                .filter(name -> name.startsWith(path + "/") && name.endsWith(".class")).forEach(names::add);
                    }
                } else {
                    Path root = Paths.get(url.toURI());
                    try (Stream<Path> files = Files.walk(root)) {
                        // Paths are made relative to the package directory and rejoined with '/',
                        // so names take the same form as jar entries, such as "pkg/sub/Foo.class".
                        files.filter(file -> file.toString().endsWith(".class"))
                                .forEach(file -> names.add(path + "/" + root.relativize(file).toString().replace(File.separatorChar, '/')));
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Failed to scan " + basePackage, e);
        }
        for (String name : names) {
            // "pkg/sub/Foo.class" becomes "pkg.sub.Foo"; nested classes keep their "$" names.
            String className = name.substring(0, name.length() - ".class".length()).replace('/', '.');
            try {
                // Loading without initializing keeps static initializers from running for classes
                // that are only scanned.
                Class<?> clazz = Class.forName(className, false, classLoader);
                DependsOn dependsOn = clazz.getAnnotation(DependsOn.class);
                if (dependsOn != null)
                    dependsOn.value(); // throws when a class is missing
                classes.add(clazz);
            } catch (Throwable e) {
                // Catching Throwable also covers linkage errors from missing classes, so one bad
                // class does not stop the scan.
                logger.info("Skipping " + className + ": " + e);
            }
        }
    }

    private Object build(Class<?> clazz) {
        // A repeat call returns the finished instance, or null when the build failed or is still
        // under way; e.g. if A's constructor needs B and B's needs A, resolving A inside B finds A
        // started and gets null, so B fails with "No dependency of type A" and A then fails the
        // same way for B.
        if (!started.add(clazz))
            return components.get(clazz);
        try {
            Object instance = construct(clazz);
            // Registered before fields are injected, so an Inject field in a class built below can
            // already receive this instance.
            components.put(clazz, instance);
            register(clazz, instance);
            // A class with only Service is registered under its own class alone.
            Component component = clazz.getAnnotation(Component.class);
            if (component != null)
                for (Class<?> type : component.registerSubclasses())
                    register(type, instance);
            inject(clazz, instance, true);
            // Only methods declared on the class itself are checked, not inherited ones; each bean
            // is registered under the method's declared return type.
            for (Method method : clazz.getDeclaredMethods()) {
                if (method.isAnnotationPresent(Bean.class)) {
                    method.setAccessible(true);
                    Object bean = method.invoke(instance, resolveAll(method.getParameterTypes()));
                    if (bean != null)
                        register(method.getReturnType(), bean);
                }
            }
            return instance;
        } catch (Throwable e) {
            // A failure leaves the class in started, and if it came after construction, the
            // instance stays in components and registered.
            Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
            logger.log(Level.SEVERE, "Failed to create component " + clazz.getName() + ": " + cause, cause);
            return null;
        }
    }

    /**
     * Uses the constructor with the most parameters, private ones included.
     */
    private Object construct(Class<?> clazz) throws ReflectiveOperationException {
        Constructor<?> constructor = Arrays.stream(clazz.getDeclaredConstructors())
                .max(Comparator.comparingInt(Constructor::getParameterCount)).orElseThrow();
        constructor.setAccessible(true);
        return constructor.newInstance(resolveAll(constructor.getParameterTypes()));
    }

    private Object[] resolveAll(Class<?>[] types) {
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            values[i] = resolve(types[i]);
            // A single unresolved parameter aborts the whole call, so the constructor or bean
            // method is never invoked.
            if (values[i] == null)
                throw new IllegalStateException("No dependency of type " + types[i].getName());
        }
        return values;
    }

    /**
     * Sets the {@link Inject} fields: static ones always, the others when an instance is given.
     *
     * @param build whether components not built yet may be built for them
     */
    private void inject(Class<?> clazz, Object instance, boolean build) throws IllegalAccessException {
        // Fields of superclasses are injected as well, up to Object.
        for (Class<?> type = clazz; type != null && type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                boolean isStatic = Modifier.isStatic(field.getModifiers());
                if (!field.isAnnotationPresent(Inject.class) || (instance == null && !isStatic))
                    continue;
                // A null result leaves the field as it was, so a later pass can still fill it.
                Object value = build ? resolve(field.getType()) : repository.getDependency(field.getType());
                if (value != null) {
                    field.setAccessible(true);
                    field.set(isStatic ? null : instance, value);
                }
            }
        }
    }

    private Object resolve(Class<?> type) {
        Object value = repository.getDependency(type);
        if (value != null)
            return value;
        // Falls back to the first unstarted component class, in scan order, that is assignable to
        // the type; e.g. a field typed as an interface with two implementing components gets the
        // one that comes first in scan order.
        for (Class<?> clazz : componentClasses)
            if (type.isAssignableFrom(clazz) && !started.contains(clazz))
                return build(clazz);
        return null;
    }

    @SuppressWarnings("unchecked")
    private void register(Class<?> type, Object instance) {
        repository.register((Class<Object>) type, instance);
    }
}
