package net.zenvanor.vinject.database.repository;

import java.util.concurrent.CompletableFuture;

import javax.annotation.Nullable;

import org.jetbrains.annotations.NotNull;

/**
 * T is the entity type and ID is its identifier type.
 */
public interface CrudRepository<T, ID> {

    /**
     * Execute a native SQL query with parameter binding.
     *
     * @param sql       Native SQL statement with '?' placeholders
     * @param typeToken Class of the expected result
     * @param params    Parameter values bound to '?' placeholders in order
     * @param <R>       Result type
     * @return Query result, may be null
     */
    @Nullable
    <R> R query(String sql, Class<R> typeToken, Object... params);


    <S extends T> S save(S entity);

    @NotNull <S extends T> Iterable<S> saveAll(Iterable<S> entities);

    /**
     * The result may be null, unlike the collection-returning finders, which are annotated
     * non-null.
     */
    @Nullable T findById(ID id);

    boolean existsById(ID id);

    @NotNull Iterable<T> findAll();

    @NotNull
    Iterable<T> findAllById(Iterable<ID> ids);

    long count();

    /**
     * @param id id
     * @return the count of removed rows
     */
    int deleteById(ID id);

    /**
     *
     * @param entity Entity to delete
     * @return The count of removed rows
     */
    int delete(T entity);

    /**
     *
     * @param ids List of entities to delete by ID
     * @return The count of removed rows
     */
    int deleteAllById(Iterable<? extends ID> ids);

    int deleteAll(Iterable<? extends T> entities);

    /**
     *
     * @return The number of deleted rows (row count in affected table)
     */
    int deleteAll();

    default <S extends T> CompletableFuture<S> saveAsync(S entity) {
        // No executor is given, so save runs on the common fork-join pool; an exception from save
        // completes the future exceptionally rather than being thrown here.
        return CompletableFuture.supplyAsync(() -> save(entity));
    }

    /**
     * Flush cached entities to the database.
     *
     * @return number of flushed entities; the default implementation returns 0
     */
    default int flushCache() {
        return 0;
    }

}
