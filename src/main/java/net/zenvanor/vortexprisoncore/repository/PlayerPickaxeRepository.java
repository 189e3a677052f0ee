/*
 * Repository for PlayerPickaxeEntity with String keys, declaring nothing beyond what
 * CrudRepository provides.
 */
package net.zenvanor.vortexprisoncore.repository;

import net.zenvanor.vinject.annotation.component.Repository;
import net.zenvanor.vinject.database.repository.CrudRepository;
import net.zenvanor.vortexprisoncore.repository.data.PlayerPickaxeEntity;

@Repository
public interface PlayerPickaxeRepository extends CrudRepository<PlayerPickaxeEntity, String> {
}
