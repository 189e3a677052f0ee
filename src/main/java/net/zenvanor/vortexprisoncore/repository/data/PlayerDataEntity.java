/*
 * Maps one player_data row, keyed by a uuid string, to the player's name, a rank character,
 * auto-sell and auto-block flags and a byte array of auto-sell items. Every setter records the
 * changed field's Java name in a concurrent set before it assigns the value: "autoSell", for
 * example, not the column name "auto_sell". __vinject_isDirty reports whether that set is
 * non-empty until __vinject_markClean clears it. The UUID helpers convert to and from the stored
 * string.
 */
package net.zenvanor.vortexprisoncore.repository.data;

import java.util.Collections;
import java.util.Set;
import java.util.UUID;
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

@Entity(table = "player_data")
@Data
@NoArgsConstructor
public class PlayerDataEntity {

    @Column(primaryKey = true)
    private String uuid;

    @Column
    private String name;

    @Column
    private Character rank;

    @Column(name = "auto_sell")
    private Boolean autoSell;

    @Column(name = "auto_block")
    private Boolean autoBlock;

    /**
     * The setter stores the given array itself, so changing its bytes afterwards alters the entity
     * without adding autoSellItems to the dirty set.
     */
    @Column(name = "auto_sell_items")
    private byte[] autoSellItems;

    // Names of the fields changed since the entity was last marked clean
    @Getter(AccessLevel.NONE)
    @Setter(AccessLevel.NONE)
    @EqualsAndHashCode.Exclude
    @ToString.Exclude
    private Set<String> __vinject_dirty_fields = Collections.newSetFromMap(new ConcurrentHashMap<>());

    /**
     * UUID.fromString throws IllegalArgumentException when uuid is not in the standard hyphenated
     * form, and NullPointerException when it is null.
     */
    public UUID getUuidAsUUID() {
        return UUID.fromString(uuid);
    }

    /**
     * Goes through setUuid so that "uuid" is marked dirty; UUID.toString gives the lowercase
     * hyphenated form that getUuidAsUUID parses back.
     */
    public void setUuidFromUUID(UUID uuid) {
        setUuid(uuid.toString());
    }

    public void setUuid(String uuid) {
        __vinject_dirty_fields.add("uuid");
        this.uuid = uuid;
    }

    public void setName(String name) {
        __vinject_dirty_fields.add("name");
        this.name = name;
    }

    public void setRank(Character rank) {
        __vinject_dirty_fields.add("rank");
        this.rank = rank;
    }

    public void setAutoSell(Boolean autoSell) {
        __vinject_dirty_fields.add("autoSell");
        this.autoSell = autoSell;
    }

    public void setAutoBlock(Boolean autoBlock) {
        __vinject_dirty_fields.add("autoBlock");
        this.autoBlock = autoBlock;
    }

    public void setAutoSellItems(byte[] autoSellItems) {
        __vinject_dirty_fields.add("autoSellItems");
        this.autoSellItems = autoSellItems;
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
