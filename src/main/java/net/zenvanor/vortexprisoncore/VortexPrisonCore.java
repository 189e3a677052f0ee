/*
 * Enables the plug-in in a fixed order: config, database, migrations, then the dependency
 * container and the optional PlaceholderAPI expansion; a failed migration disables the plug-in and
 * stops before the container starts. It also keeps the join, disconnect and reload hooks other
 * code registers, and on disable runs each disconnect hook for every online player before the
 * database is closed and the shared dependency registry emptied.
 */
package net.zenvanor.vortexprisoncore;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import net.zenvanor.vinject.config.ConfigurationSection;
import net.zenvanor.vinject.database.Database;
import net.zenvanor.vinject.di.DependencyContainer;
import net.zenvanor.vinject.di.DependencyRepository;
import net.zenvanor.vortexprisoncore.api.hooks.DisconnectHook;
import net.zenvanor.vortexprisoncore.api.hooks.JoinHook;
import net.zenvanor.vortexprisoncore.config.Config;
import net.zenvanor.vortexprisoncore.core.VortexCore;
import net.zenvanor.vortexprisoncore.core.database.DataMigration;
import net.zenvanor.vortexprisoncore.core.hooks.internal.ReloadHook;
import net.zenvanor.vortexprisoncore.database.migration._1_InitialMigration;
import net.zenvanor.vortexprisoncore.database.migration._2_InitialMigration;
import net.zenvanor.vortexprisoncore.hooks.PlaceholderHook;
import net.zenvanor.vortexprisoncore.registry.HookOrder;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

public class VortexPrisonCore extends VortexCore {

    /**
     * Keys shared by the plug-in's code, all in the vortexprisoncore namespace.
     */
    public static final NamespacedKey PICKAXE_OWNER_KEY = new NamespacedKey("vortexprisoncore", "pickaxe_owner");
    public static final NamespacedKey PICKAXE_TIER_KEY = new NamespacedKey("vortexprisoncore", "pickaxe_tier");
    public static final NamespacedKey PICKAXE_MINED_BLOCKS_KEY = new NamespacedKey("vortexprisoncore", "pickaxe_mined_blocks");
    public static final NamespacedKey BACKPACK_KEY = new NamespacedKey("vortexprisoncore", "backpack");
    public static final NamespacedKey BACKPACK_SIZE_KEY = new NamespacedKey("vortexprisoncore", "backpack_size");
    public static final NamespacedKey BACKPACK_INVENTORY_KEY = new NamespacedKey("vortexprisoncore", "backpack_inventory");
    public static final NamespacedKey BOMB_KEY = new NamespacedKey("vortexprisoncore", "bomb");
    public static final NamespacedKey ENCHANTS_KEY = new NamespacedKey("vortexprisoncore", "enchants");
    public static final NamespacedKey EFFECT_BOOSTER_KEY = new NamespacedKey("vortexprisoncore", "effect_booster");
    public static final NamespacedKey MINE_SELECTOR_KEY = new NamespacedKey("vortexprisoncore", "mine_selector");
    public static final NamespacedKey THROWAWAY_PICKAXE_KEY = new NamespacedKey("vortexprisoncore", "throwaway_pickaxe");
    public static final NamespacedKey THROWAWAY_PICKAXE_DURABILITY_KEY = new NamespacedKey("vortexprisoncore", "throwaway_pickaxe_durability");
    public static final NamespacedKey VOUCHER_KEY = new NamespacedKey("vortexprisoncore", "voucher");

    /**
     * Join hooks grouped by HookOrder; each list is created on first registration and keeps
     * registration order.
     */
    private final Map<HookOrder, List<JoinHook>> joinHooks = new EnumMap<>(HookOrder.class);
    private final List<DisconnectHook> disconnectHooks = new ArrayList<>();
    private final List<ReloadHook> reloadHooks = new ArrayList<>();
    private Database database;

    /**
     * The cast holds once this plug-in's onEnable has run, since VortexCore.onEnable stores the
     * instance; before that it answers null.
     */
    public static VortexPrisonCore getInstance() {
        return (VortexPrisonCore) getPlugin();
    }

    @Override
    public void onEnable() {
        // Must come first, so getInstance works for code run during enabling.
        super.onEnable();
        Config.load(this);
        getLogger().info("Configs loaded");

        ConfigurationSection settings = Config.getConfig().getConfigurationSection("Database");
        // Read from the Host, Port, Database, User, Password and Table Prefix keys of the Database
        // section.
        database = new Database(settings.getString("Host"), settings.getInt("Port"), settings.getString("Database"),
                settings.getString("User"), settings.getString("Password"), settings.getString("Table Prefix"));
        // Registered before migrating, so it is already in the repository when the container
        // starts.
        DependencyRepository.getInstance().register(Database.class, database);
        try {
            migrate();
        } catch (Exception e) {
            getLogger().log(Level.SEVERE, "Could not reach the database, disabling VortexPrisonCore", e);
            Bukkit.getPluginManager().disablePlugin(this);
            // Returning here skips the container, so no module starts without a migrated database.
            return;
        }
        getLogger().info("Database connected and migrated");

        DependencyContainer container = new DependencyContainer(getClass().getClassLoader(), "net.zenvanor.vortexprisoncore", getLogger());
        // The plug-in is handed to the container under each of these types before start().
        container.registerInstance(this, VortexPrisonCore.class, VortexCore.class, JavaPlugin.class, Plugin.class);
        container.start();
        getLogger().info("Modules started");

        if (Bukkit.getPluginManager().isPluginEnabled("PlaceholderAPI")) {
            new PlaceholderHook().register();
            getLogger().info("PlaceholderAPI expansion registered");
        }
        getLogger().info("VortexPrisonCore enabled");
    }

    // Runs each migration not yet recorded in the migrations table, in order
    private void migrate() {
        String prefix = Database.getTablePrefix();
        database.connect(connection -> {
            // One statement, closed at the end: each query on it closes the result set of the one before
            try (Statement statement = connection.createStatement()) {
                statement.execute("CREATE TABLE IF NOT EXISTS " + prefix + "migrations (version INT PRIMARY KEY)");
                // Migrations run in list order; a new one must be added to this list after the
                // ones before it.
                for (DataMigration migration : List.of(new _1_InitialMigration(), new _2_InitialMigration())) {
                    // The version is an int, concatenated straight into the query.
                    ResultSet done = statement.executeQuery("SELECT version FROM " + prefix + "migrations WHERE version = " + migration.getVersion());
                    if (done.next())
                        continue;
                    migration.migrate(connection, prefix);
                    // The version is recorded only after its migration returns, so one that throws
                    // is tried again on the next start.
                    statement.execute("INSERT INTO " + prefix + "migrations VALUES (" + migration.getVersion() + ")");
                    getLogger().info("Migration " + migration.getVersion() + " done");
                }
            }
        });
    }

    @Override
    public void onDisable() {
        // Each hook runs for each online player, as if all disconnected, before the database
        // closes.
        for (Player player : Bukkit.getOnlinePlayers())
            disconnectHooks.forEach(hook -> hook.onDisconnect(player));
        database.close();
        // Cleared last, so a later enable starts with an empty registry.
        DependencyRepository.getInstance().clear();
        getLogger().info("VortexPrisonCore disabled");
    }

    public void registerJoinHook(HookOrder order, JoinHook hook) {
        joinHooks.computeIfAbsent(order, key -> new ArrayList<>()).add(hook);
    }

    public Map<HookOrder, List<JoinHook>> getJoinHooks() {
        // Returns the live map, not a copy.
        return joinHooks;
    }

    public void registerDisconnectHook(DisconnectHook hook) {
        disconnectHooks.add(hook);
    }

    public List<DisconnectHook> getDisconnectHooks() {
        // Returns the live list, not a copy.
        return disconnectHooks;
    }

    public void registerReloadHook(ReloadHook hook) {
        reloadHooks.add(hook);
    }

    public void runReloadHooks() {
        // Runs the hooks in registration order on the calling thread.
        reloadHooks.forEach(ReloadHook::onReload);
    }
}
