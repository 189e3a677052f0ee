/*
 * Holds one row of the pending_enchants table, keyed by a uuid string, with one data column, and
 * records which fields have changed. Each hand-written setter adds the field's Java name to a
 * concurrent set before it stores the value. __vinject_markClean empties that set, and
 * isFieldModified and __vinject_isDirty read it. Lombok's @Data supplies the getters, equals,
 * hashCode and toString, and generates no setters because they are already declared.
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

@Entity(table = "pending_enchants")
@Data
@NoArgsConstructor
public class PendingEnchantEntity {

    @Column(primaryKey = true)
    private String uuid;

    @Column
    private String data;

    // Names of the fields changed since the entity was last marked clean
    @Getter(AccessLevel.NONE)
    @Setter(AccessLevel.NONE)
    @EqualsAndHashCode.Exclude
    @ToString.Exclude
    private Set<String> __vinject_dirty_fields = Collections.newSetFromMap(new ConcurrentHashMap<>());

    /**
     * The field is marked even when the new value equals the old one, so setting uuid to its
     * current value still makes the entity dirty.
     */
    public void setUuid(String uuid) {
        __vinject_dirty_fields.add("uuid");
        this.uuid = uuid;
    }

    public void setData(String data) {
        __vinject_dirty_fields.add("data");
        this.data = data;
    }

    public void __vinject_markClean() {
        __vinject_dirty_fields.clear();
    }

    public boolean isFieldModified(String fieldName) {
        return __vinject_dirty_fields.contains(fieldName);
    }

    public boolean __vinject_isDirty() {
        return !__vinject_dirty_fields.isEmpty();
    }

}
