/*
 * Repository for BoosterData rows with Long keys, which adds a query returning every booster of a
 * given BoosterType.
 */
package net.zenvanor.vortexprisoncore.repository;

import net.zenvanor.vinject.annotation.component.Repository;
import net.zenvanor.vinject.database.repository.CrudRepository;
import net.zenvanor.vortexprisoncore.api.booster.BoosterType;
import net.zenvanor.vortexprisoncore.repository.data.BoosterData;

@Repository
public interface BoosterRepository extends CrudRepository<BoosterData, Long> {
    Iterable<BoosterData> findAllByType(BoosterType type);
}
