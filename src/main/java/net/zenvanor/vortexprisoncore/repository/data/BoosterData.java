/*
 * Maps a row of the boosters table, whose auto-increment Long id is the primary key. Lombok
 * supplies the getters, equals, hashCode, toString and the no-arg constructor. The hand-written
 * setters take the place of Lombok's and add each changed field's name to a concurrent set.
 * isFieldModified and __vinject_isDirty read that set, and __vinject_markClean empties it.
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
import net.zenvanor.vortexprisoncore.api.booster.BoosterType;

@Entity(table = "boosters")
@Data
@NoArgsConstructor
public class BoosterData {

    @Column(primaryKey = true, autoIncrement = true)
    private Long id;

    @Column(name = "booster_id")
    private String boosterId;

    @Column
    private BoosterType type;

    @Column
    private Double multiplier;

    @Column(name = "time_left_seconds")
    private Long timeLeftSeconds;

    @Column
    private String player;

    @Column(name = "total_time")
    private Long totalTime;

    // Names of the fields changed since the entity was last marked clean
    @Getter(AccessLevel.NONE)
    @Setter(AccessLevel.NONE)
    @EqualsAndHashCode.Exclude
    @ToString.Exclude
    private Set<String> __vinject_dirty_fields = Collections.newSetFromMap(new ConcurrentHashMap<>());

    /**
     * Assigns the fields directly rather than through the setters, so a newly built entity reports
     * nothing dirty until a setter is called.
     */
    public BoosterData(Long id, String boosterId, BoosterType type, Double multiplier, Long timeLeftSeconds,
            String player, Long totalTime) {
        this.id = id;
        this.boosterId = boosterId;
        this.type = type;
        this.multiplier = multiplier;
        this.timeLeftSeconds = timeLeftSeconds;
        this.player = player;
        this.totalTime = totalTime;
    }

    /**
     * Each setter records the Java field name, not the column name, so setTimeLeftSeconds adds
     * "timeLeftSeconds" rather than "time_left_seconds".
     */
    public void setId(Long id) {
        __vinject_dirty_fields.add("id");
        this.id = id;
    }

    public void setBoosterId(String boosterId) {
        __vinject_dirty_fields.add("boosterId");
        this.boosterId = boosterId;
    }

    public void setType(BoosterType type) {
        __vinject_dirty_fields.add("type");
        this.type = type;
    }

    public void setMultiplier(Double multiplier) {
        __vinject_dirty_fields.add("multiplier");
        // The name is recorded even when the new value equals the old one, so setting the
        // multiplier 2.0 over 2.0 still makes the entity dirty.
        this.multiplier = multiplier;
    }

    public void setTimeLeftSeconds(Long timeLeftSeconds) {
        __vinject_dirty_fields.add("timeLeftSeconds");
        this.timeLeftSeconds = timeLeftSeconds;
    }

    public void setPlayer(String player) {
        __vinject_dirty_fields.add("player");
        this.player = player;
    }

    public void setTotalTime(Long totalTime) {
        __vinject_dirty_fields.add("totalTime");
        this.totalTime = totalTime;
    }

    /**
     * Clearing the set makes __vinject_isDirty false until the next setter call.
     */
    public void __vinject_markClean() {
        __vinject_dirty_fields.clear();
    }

    /**
     * Matches the exact Java field name, so "totalTime" reports true after setTotalTime but
     * "total_time" never does.
     */
    public boolean isFieldModified(String fieldName) {
        return __vinject_dirty_fields.contains(fieldName);
    }

    /**
     * The dirty set is left out of equals and toString, so two entities with the same values
     * compare equal whatever their change history.
     */
    public boolean __vinject_isDirty() {
        return !__vinject_dirty_fields.isEmpty();
    }

}
