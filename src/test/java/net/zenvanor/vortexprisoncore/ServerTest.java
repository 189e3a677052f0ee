package net.zenvanor.vortexprisoncore;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Comparator;
import java.util.stream.Stream;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.BeforeAll;

import standin.Console;

/**
 * Starts the stand-in server once for all tests, in the working directory (target/test-server), with VortexPrisonCore
 * enabled from its plugin.yml against the tests' own MariaDB database, and drives it as the console does.
 */
public abstract class ServerTest {

    static final String DATABASE = "vortexprisoncore_test";
    static final String URL = "jdbc:mariadb://127.0.0.1:3306/";

    static Console console;

    @BeforeAll
    static void startServer() throws Exception {
        // @BeforeAll runs once per test class. The static console makes later classes reuse the
        // running server, so players, mine counts and rows carry over between classes.
        if (console != null) return;
        try (Connection connection = DriverManager.getConnection(URL, "vortex", "vortex")) {
            // The database is dropped and created once per test run. The migration count of 2
            // depends on starting from empty tables.
            connection.createStatement().execute("DROP DATABASE IF EXISTS " + DATABASE);
            connection.createStatement().execute("CREATE DATABASE " + DATABASE);
        }
        for (String name : new String[]{"plugins", "playerdata", "ops.txt"}) {
            if (!new File(name).exists()) continue;
            try (Stream<Path> files = Files.walk(Path.of(name))) {
                // Reverse order deletes files before the folders that hold them, since File.delete
                // fails on a folder that is not empty.
                files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
        }
        File config = new File("plugins/VortexPrisonCore/config.yml");
        config.getParentFile().mkdirs();
        String defaults = new String(ServerTest.class.getResourceAsStream("/config.yml").readAllBytes(), StandardCharsets.UTF_8);
        // The database name is only swapped if the defaults contain exactly "Database:
        // vortexprisoncore". Otherwise the plug-in would use the database named in the defaults.
        Files.writeString(config.toPath(), defaults.replace("Database: vortexprisoncore", "Database: " + DATABASE));
        console = Console.start(new File("."));
        run("wait 40"); // mine A fills itself at start
    }

    /** Runs console actions, one a line, and returns what they printed. */
    static String run(String... actions) {
        StringBuilder out = new StringBuilder();
        Arrays.stream(actions).forEach(action -> out.append(console.execute(action)));
        return out.toString();
    }

    static void restart() throws Exception {
        console.stop();
        console = Console.start(new File("."));
        // Waits as long as the first start does, so mine A is filled again.
        run("wait 40");
    }

    /** Calls a static getter of VortexPrisonCoreApi as another plug-in would, through the plug-in's class loader. */
    static Object api(String getter) throws Exception {
        ClassLoader loader = Bukkit.getPluginManager().getPlugin("VortexPrisonCore").getClass().getClassLoader();
        // The API class is looked up through the plug-in's class loader. With true, its static
        // initializer runs on first use.
        return Class.forName("net.zenvanor.vortexprisoncore.api.VortexPrisonCoreApi", true, loader).getMethod(getter).invoke(null);
    }

    /** Calls a public method by name and argument count. */
    static Object call(Object target, String name, Object... args) throws Exception {
        // getMethods lists public and inherited methods. The first one with a matching name and
        // argument count wins, so overloads with the same count are not told apart.
        for (Method method : target.getClass().getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                // Needed for public methods declared in classes that are not public, such as
                // anonymous or private nested types.
                method.setAccessible(true);
                return method.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** The first column of the first row of a query on the tests' database, or null. */
    static Object query(String sql) throws Exception {
        try (Connection connection = DriverManager.getConnection(URL + DATABASE, "vortex", "vortex")) {
            ResultSet result = connection.createStatement().executeQuery(sql);
            // Only the first column of the first row is returned. A query without rows gives null.
            return result.next() ? result.getObject(1) : null;
        }
    }
}
