/*
 * Repository for TreasureCooldownData with Long keys. It declares deletes by player and by player
 * plus treasure id, and a query listing every cooldown row of one player.
 */
package net.zenvanor.vortexprisoncore.repository;

import net.zenvanor.vinject.annotation.component.Repository;
import net.zenvanor.vinject.database.repository.CrudRepository;
import net.zenvanor.vortexprisoncore.repository.data.TreasureCooldownData;

@Repository
public interface TreasureCoolDownRepository extends CrudRepository<TreasureCooldownData, Long> {

    void deleteByPlayerAndTreasure(String player, String treasureId);

    void deleteAllByPlayer(String player);

    void deleteAllByPlayerAndTreasure(String player, String treasureId);

    Iterable<TreasureCooldownData> findAllByPlayer(String player);

}
