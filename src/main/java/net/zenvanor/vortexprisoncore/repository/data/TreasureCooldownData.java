/*
 * Maps one treasure_cooldowns row, identified by an auto-increment Long id, to a player string, a
 * treasure string, an amount and a time. Setters add the field's Java name to a concurrent dirty
 * set before they assign. __vinject_markClean clears the set, and __vinject_isDirty reports
 * whether it is non-empty.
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

@Entity(table = "treasure_cooldowns")
@Data
@NoArgsConstructor
public class TreasureCooldownData {

    /**
     * The id is a Long, so it can stay null, as it does on an instance from the no-args
     * constructor, until a value is assigned.
     */
    @Column(primaryKey = true, autoIncrement = true)
    private Long id;

    @Column
    private String player;

    @Column
    private String treasure;

    /**
     * amount and time are primitives, so a no-args instance holds 0 for both rather than null.
     */
    @Column
    private int amount;

    @Column
    private long time;

    // Names of the fields changed since the entity was last marked clean
    @Getter(AccessLevel.NONE)
    @Setter(AccessLevel.NONE)
    @EqualsAndHashCode.Exclude
    @ToString.Exclude
    private Set<String> __vinject_dirty_fields = Collections.newSetFromMap(new ConcurrentHashMap<>());

    /**
     * Assigns the fields directly instead of calling the setters. An instance built here therefore
     * starts with an empty dirty set, and __vinject_isDirty returns false until a setter runs.
     */
    public TreasureCooldownData(Long id, String player, String treasure, int amount, long time) {
        this.id = id;
        this.player = player;
        this.treasure = treasure;
        this.amount = amount;
        this.time = time;
    }

    public void setId(Long id) {
        __vinject_dirty_fields.add("id");
        this.id = id;
    }

    public void setPlayer(String player) {
        __vinject_dirty_fields.add("player");
        this.player = player;
    }

    public void setTreasure(String treasure) {
        __vinject_dirty_fields.add("treasure");
        this.treasure = treasure;
    }

    public void setAmount(int amount) {
        __vinject_dirty_fields.add("amount");
        this.amount = amount;
    }

    public void setTime(long time) {
        __vinject_dirty_fields.add("time");
        this.time = time;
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
