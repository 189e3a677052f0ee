/*
 * Maps one player_pickaxes row, keyed by a uuid string, to the pickaxe tier, two text columns for
 * enchants and unlocked enchants, and a count of blocks broken. Setters add the field's Java name
 * to a concurrent dirty set before they assign. isFieldModified therefore expects names such as
 * "pickaxeTier" rather than the column name "pickaxe_tier". __vinject_markClean empties the set,
 * and __vinject_isDirty reports whether any name is left in it.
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

@Entity(table = "player_pickaxes")
@Data
@NoArgsConstructor
public class PlayerPickaxeEntity {

    @Column(primaryKey = true)
    private String uuid;

    /**
     * This field is boxed, like blocksBroken, so an instance from the no-args constructor holds
     * null here rather than 0 until the value is set.
     */
    @Column(name = "pickaxe_tier")
    private Integer pickaxeTier;

    @Column
    private String enchants;

    @Column(name = "enchants_unlocked")
    private String enchantsUnlocked;

    @Column(name = "blocks_broken")
    private Long blocksBroken;

    // Names of the fields changed since the entity was last marked clean
    @Getter(AccessLevel.NONE)
    @Setter(AccessLevel.NONE)
    @EqualsAndHashCode.Exclude
    @ToString.Exclude
    private Set<String> __vinject_dirty_fields = Collections.newSetFromMap(new ConcurrentHashMap<>());

    public void setUuid(String uuid) {
        __vinject_dirty_fields.add("uuid");
        this.uuid = uuid;
    }

    public void setPickaxeTier(Integer pickaxeTier) {
        __vinject_dirty_fields.add("pickaxeTier");
        this.pickaxeTier = pickaxeTier;
    }

    public void setEnchants(String enchants) {
        __vinject_dirty_fields.add("enchants");
        this.enchants = enchants;
    }

    public void setEnchantsUnlocked(String enchantsUnlocked) {
        __vinject_dirty_fields.add("enchantsUnlocked");
        this.enchantsUnlocked = enchantsUnlocked;
    }

    /**
     * Each call marks the field even if the count is unchanged, so setting blocksBroken to its
     * current value still makes the entity dirty.
     */
    public void setBlocksBroken(Long blocksBroken) {
        __vinject_dirty_fields.add("blocksBroken");
        this.blocksBroken = blocksBroken;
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
