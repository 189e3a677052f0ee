/*
 * Tests the vinject library the plug-in is built on. It checks YAML loading and saving with spaced
 * and numeric keys, and a container that scans the vinjecttest package and builds its repositories
 * and component. Derived repository queries are exercised, and migrations run once across a
 * restart. The container test registers a Database in the shared DependencyRepository and clears
 * it at the end.
 */
package net.zenvanor.vortexprisoncore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import net.zenvanor.vinject.config.yaml.YamlConfig;
import net.zenvanor.vinject.database.Database;
import net.zenvanor.vinject.di.DependencyContainer;
import net.zenvanor.vinject.di.DependencyRepository;
import net.zenvanor.vortexprisoncore.vinjecttest.Unit;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules the plug-in rests on: vinject's YAML, repositories and container, and migrations run once. */
class VinjectTest extends ServerTest {

    @Test
    void yamlPathsWithSpacesAndNumericKeys(@TempDir Path dir) throws Exception {
        File file = dir.resolve("unit.yml").toFile();
        // Keys with a space and numeric keys, with the second amount quoted as a string.
        Files.writeString(file.toPath(), "Boss Bar:\n  Enabled: true\nLevels:\n  1:\n    Amount: 10\n  2:\n    Amount: '20'\n");
        YamlConfig config = YamlConfig.load(file);
        assertTrue(config.getBoolean("Boss Bar.Enabled"));
        assertEquals(Set.of("1", "2"), config.getConfigurationSection("Levels").getKeys(false));
        // The quoted '20' is still read as the int 20.
        assertEquals(20, config.getInt("Levels.2.Amount"));
        // a section writes through to its configuration
        config.getConfigurationSection("Levels").set("3.Amount", 30);
        config.save();
        YamlConfig again = YamlConfig.load(file);
        assertEquals(10, again.getInt("Levels.1.Amount"));
        assertEquals(30, again.getInt("Levels.3.Amount"));
    }

    @Test
    void containerBuildsRepositoryAndHookComponentOnce() {
        // The container needs a Database before it starts; the unit_ prefix keeps these tables
        // apart from the plug-in's.
        DependencyRepository.getInstance().register(Database.class, new Database("127.0.0.1", 3306, DATABASE, "vortex", "vortex", "unit_"));
        new DependencyContainer(getClass().getClassLoader(), "net.zenvanor.vortexprisoncore.vinjecttest", Logger.getLogger("unit")).start();
        Unit.Service service = DependencyRepository.getInstance().getDependency(Unit.Service.class);
        // The component was constructed once, though both the container and the hook registry saw
        // it.
        assertEquals(1, Unit.Service.built);
        // The hook handler received the container's instance rather than a new one.
        assertEquals(List.of(service), Unit.HookHandler.handled);

        Unit.Things things = service.things;
        // Emptied first so that the counts below do not depend on earlier runs.
        things.deleteAll();
        Unit.Thing first = things.save(new Unit.Thing("a", 1));
        Unit.Thing second = things.save(new Unit.Thing("a", 2));
        assertNotNull(first.id);
        assertNotEquals(first.id, second.id);
        assertEquals(second.id, things.findByNameAndScore("a", 2).id);
        // deleteByScore returns the number of rows removed, here the one with score 1.
        assertEquals(1, things.deleteByScore(1));
        second.score = 3;
        // second already has an id, so saving it updates its row instead of inserting one.
        things.save(second);
        assertEquals(3, things.findAllByName("a").get(0).score);
        assertEquals(1L, things.count());
        // No row with score 1 is left, so nothing is deleted and 0 is returned.
        assertEquals(0L, things.deleteAllByScore(1));
        assertTrue(things.deleteByName("a"));

        // a primitive id of 0 is generated and filled in, so that saving again updates the row
        Unit.Tallies tallies = DependencyRepository.getInstance().getDependency(Unit.Tallies.class);
        // The primitive id starts at 0.
        Unit.Tally tally = tallies.save(new Unit.Tally());
        assertNotEquals(0L, tally.id);
        // With the id filled in, the second save updates the row, so the count stays 1.
        tallies.save(tally);
        assertEquals(1L, tallies.count());
        // Clears the shared repository so that its registrations do not carry over to other tests.
        DependencyRepository.getInstance().clear();
    }

    @Test
    void migrationsRunOnce() throws Exception {
        // Stops and starts the server again over the same database.
        restart();
        assertTrue(Bukkit.getPluginManager().isPluginEnabled("VortexPrisonCore"));
        // Still two migration rows, so none ran a second time.
        assertEquals(2L, ((Number) query("SELECT COUNT(*) FROM vpc_migrations")).longValue());
    }
}
