/*
 * Repository for PlayerDataEntity with String keys, which adds a lookup returning a single entity
 * by name.
 */
package net.zenvanor.vortexprisoncore.repository;

import net.zenvanor.vinject.annotation.component.Repository;
import net.zenvanor.vinject.database.repository.CrudRepository;
import net.zenvanor.vortexprisoncore.repository.data.PlayerDataEntity;

@Repository
public interface PlayerDataRepository extends CrudRepository<PlayerDataEntity, String> {
    PlayerDataEntity findByName(String name);
}
