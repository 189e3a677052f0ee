package net.zenvanor.vinject.di.registry;

/**
 * The order in which the {@link AnnotationHandler}s run.
 */
public enum RegistryOrder {
    EARLY,
    COMPONENTS,
    NORMAL,
    LATE
}
