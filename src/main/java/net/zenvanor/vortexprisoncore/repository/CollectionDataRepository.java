/*
 * Repository for CollectionDataEntity with String keys, which declares a lookup of all rows for a
 * uuid and of the single row for a uuid and collection pair.
 */
package net.zenvanor.vortexprisoncore.repository;

import net.zenvanor.vinject.annotation.component.Repository;
import net.zenvanor.vinject.database.repository.CrudRepository;
import net.zenvanor.vortexprisoncore.repository.data.CollectionDataEntity;

@Repository
public interface CollectionDataRepository extends CrudRepository<CollectionDataEntity, String> {
    Iterable<CollectionDataEntity> findAllByUuid(String uuid);
    CollectionDataEntity findByUuidAndCollection(String uuid, String collection);
}
