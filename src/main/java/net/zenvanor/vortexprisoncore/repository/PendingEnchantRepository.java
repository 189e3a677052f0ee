/*
 * Repository for PendingEnchantEntity with String keys, declaring nothing beyond what
 * CrudRepository provides.
 */
package net.zenvanor.vortexprisoncore.repository;

import net.zenvanor.vinject.annotation.component.Repository;
import net.zenvanor.vinject.database.repository.CrudRepository;
import net.zenvanor.vortexprisoncore.repository.data.PendingEnchantEntity;

@Repository
public interface PendingEnchantRepository extends CrudRepository<PendingEnchantEntity, String> {
}
