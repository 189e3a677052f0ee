/*
 * Maps a row of the collections table, which has a composite key of uuid and collection plus level
 * and collected counts. Lombok generates the accessors and the no-arg constructor. The explicit
 * setters add each changed field's name to a concurrent dirty set, which isFieldModified,
 * __vinject_isDirty and __vinject_markClean read or reset.
 */
package net.zenvanor.vortexprisoncore.repository.data;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import lombok.AccessLevel;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import net.zenvanor.vinject.annotation.database.Column;
import net.zenvanor.vinject.annotation.database.Entity;

@Entity(table = "collections")
@Data
@NoArgsConstructor
public class CollectionDataEntity {

    @Column(primaryKey = true, name = "uuid")
    private String uuid;

    @Column(primaryKey = true, name = "collection")
    private String collection;

    @Column
    private Integer level;

    @Column
    private Integer collected;

    // Names of the fields changed since the entity was last marked clean
    @Getter(AccessLevel.NONE)
    @Setter(AccessLevel.NONE)
    @EqualsAndHashCode.Exclude
    @ToString.Exclude
    private Set<String> __vinject_dirty_fields = Collections.newSetFromMap(new ConcurrentHashMap<>());

    /**
     * Fields are set directly here, so a new entity starts with an empty dirty set, just as one
     * built by the no-arg constructor does.
     */
    public CollectionDataEntity(String uuid, String collection, Integer level, Integer collected) {
        this.uuid = uuid;
        this.collection = collection;
        this.level = level;
        this.collected = collected;
    }

    /**
     * Changing either key column through its setter marks it dirty like any other field, for
     * example "uuid" here.
     */
    public void setUuid(String uuid) {
        __vinject_dirty_fields.add("uuid");
        this.uuid = uuid;
    }

    public void setCollection(String collection) {
        __vinject_dirty_fields.add("collection");
        this.collection = collection;
    }

    public void setLevel(Integer level) {
        __vinject_dirty_fields.add("level");
        this.level = level;
    }

    public void setCollected(Integer collected) {
        __vinject_dirty_fields.add("collected");
        this.collected = collected;
    }

    /**
     * After clearing, isFieldModified returns false for every name until a setter runs again.
     */
    public void __vinject_markClean() {
        __vinject_dirty_fields.clear();
    }

    /**
     * Checks the Java field name, so "collected" is true after setCollected even when the count
     * did not change.
     */
    public boolean isFieldModified(String fieldName) {
        return __vinject_dirty_fields.contains(fieldName);
    }

    public boolean __vinject_isDirty() {
        return !__vinject_dirty_fields.isEmpty();
    }

}
