/*
 * Exposes the Database held by the dependency repository as a bean, so injected components get the
 * instance already registered there.
 */
package net.zenvanor.vortexprisoncore.service;

import net.zenvanor.vinject.annotation.Bean;
import net.zenvanor.vinject.annotation.component.Service;
import net.zenvanor.vinject.database.Database;
import net.zenvanor.vinject.di.DependencyRepository;

@Service
public class BeanProviderService {

    @Bean
    public Database database() {
        return DependencyRepository.getInstance().getDependency(Database.class);
    }

}
