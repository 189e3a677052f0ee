/*
 * Declares the types the container in VinjectTest scans. They are two entities with repositories
 * whose query methods are declared without bodies, a runtime hook annotation with its registry
 * handler, and a component that takes the Things repository in its constructor. The static handled
 * list and built counter let the test check what the container did.
 */
package net.zenvanor.vortexprisoncore.vinjecttest;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

import net.zenvanor.vinject.annotation.component.Component;
import net.zenvanor.vinject.annotation.component.Registry;
import net.zenvanor.vinject.annotation.component.Repository;
import net.zenvanor.vinject.annotation.database.Column;
import net.zenvanor.vinject.annotation.database.Entity;
import net.zenvanor.vinject.database.repository.CrudRepository;
import net.zenvanor.vinject.di.DependencyContainer;
import net.zenvanor.vinject.di.registry.AnnotationHandler;

/** What VinjectTest's container scans: entities, their repositories, a hook annotation, its registry and a component. */
public class Unit {

    @Entity(table = "things")
    public static class Thing {
        /**
         * A boxed Long, so a new Thing's id is null until save fills it in.
         */
        @Column(primaryKey = true, autoIncrement = true)
        public Long id;
        @Column
        public String name;
        @Column
        public Integer score;

        public Thing() {
        }

        public Thing(String name, Integer score) {
            this.name = name;
            this.score = score;
        }
    }

    /**
     * The methods have no bodies here; VinjectTest checks each by the result its name implies,
     * such as deleteByScore(1) returning 1.
     */
    @Repository
    public interface Things extends CrudRepository<Thing, Long> {
        Thing findByNameAndScore(String name, int score);

        List<Thing> findAllByName(String name);

        int deleteByScore(int score);

        long deleteAllByScore(int score);

        boolean deleteByName(String name);
    }

    /** An entity with a primitive generated id. */
    @Entity(table = "tallies")
    public static class Tally {
        /**
         * A primitive, so an unsaved Tally has id 0, which VinjectTest expects to be replaced by
         * the generated one.
         */
        @Column(primaryKey = true, autoIncrement = true)
        public long id;
        @Column
        public String name = "t";
    }

    @Repository
    public interface Tallies extends CrudRepository<Tally, Long> {
    }

    /**
     * Runtime retention keeps the annotation visible to reflection while the program runs.
     */
    @Retention(RetentionPolicy.RUNTIME)
    public @interface Hook {
    }

    /** Takes the component when there is one, else builds the class, as the plug-in's registries do. */
    @Registry(annotation = Hook.class)
    public static class HookHandler extends AnnotationHandler {
        /**
         * Static, so the test can read what the handler received after the container has run.
         */
        public static final List<Object> handled = new ArrayList<>();

        @Override
        public void handle(Class<?> clazz, Object object, DependencyContainer container) {
            // Uses the object the container already built when there is one; only without it does
            // it build the class.
            handled.add(object != null ? object : container.newInstance(clazz));
        }
    }

    @Hook
    @Component
    public static class Service {
        /**
         * Counts constructions across all instances; VinjectTest expects exactly 1.
         */
        public static int built;
        public final Things things;

        /**
         * The container has to supply the Things repository to build this component.
         */
        public Service(Things things) {
            this.things = things;
            built++;
        }
    }
}
