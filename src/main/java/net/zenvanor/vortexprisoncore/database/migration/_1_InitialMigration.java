/*
 * Builds the initial MySQL schema with jOOQ: six tables, each named with tablePrefix in front.
 * Each table is created only if absent, so running this again leaves existing tables and their
 * rows untouched. The tables hold per-player core data, pickaxe state, collection progress,
 * pending enchants, two currency balances and active boosters.
 */
package net.zenvanor.vortexprisoncore.database.migration;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;

import net.zenvanor.vortexprisoncore.core.database.DataMigration;

import org.jooq.DSLContext;
import org.jooq.SQLDialect;
import org.jooq.impl.DSL;
import org.jooq.impl.SQLDataType;

public class _1_InitialMigration extends DataMigration {

    public _1_InitialMigration() {
        super(1);
    }

    @Override
    public void migrate(Connection connection, String tablePrefix) throws SQLException {
        // Binds jOOQ to the given connection, and the MySQL dialect decides how the statements are
        // rendered. The connection is not closed here.
        DSLContext context = DSL.using(connection, SQLDialect.MYSQL);
        // uuid is VARCHAR(36), the exact length of UUID.toString, which player data writes. rank
        // is CHAR(1) with default "A", matching the one-character rank. auto_sell_items is a
        // nullable BLOB for DataHelper's byte encoding.
        context.createTableIfNotExists(DSL.table(tablePrefix + "player_data"))
                .column("uuid", SQLDataType.VARCHAR(36).nullable(false))
                .column("name", SQLDataType.VARCHAR(16).nullable(false))
                .column("tokens", SQLDataType.BIGINT.nullable(false).defaultValue(0L))
                .column("rank", SQLDataType.CHAR(1).nullable(false).default_("A"))
                .column("auto_sell", SQLDataType.BIT.defaultValue(false).nullable(false))
                .column("auto_block", SQLDataType.BIT.defaultValue(false).nullable(false))
                .column("auto_sell_items", SQLDataType.BLOB.nullable(true))
                .constraint(DSL.constraint("pk_playerdata").primaryKey("uuid"))
                .execute();

        // A single row per player, keyed by uuid alone.
        context.createTableIfNotExists(DSL.table(tablePrefix + "player_pickaxes"))
                .column("uuid", SQLDataType.VARCHAR(36).nullable(false))
                .column("pickaxe_tier", SQLDataType.INTEGER.default_(0).nullable(false))
                .column("enchants", SQLDataType.VARCHAR(255).default_("").nullable(false))
                .column("enchants_unlocked", SQLDataType.VARCHAR(255).defaultValue("").nullable(false))
                .column("blocks_broken", SQLDataType.BIGINT.nullable(false).defaultValue(0L))
                .constraint(DSL.constraint("pk_player_pickaxes").primaryKey("uuid"))
                .execute();

        // The composite key allows one row per player per collection. _2_InitialMigration later
        // drops collected and renames collected_total to collected.
        context.createTableIfNotExists(DSL.table(tablePrefix + "collections"))
                .column("uuid", SQLDataType.VARCHAR(36).nullable(false))
                .column("collection", SQLDataType.VARCHAR(36).nullable(false))
                .column("level", SQLDataType.INTEGER.nullable(false).defaultValue(0))
                .column("collected", SQLDataType.INTEGER.nullable(false).default_(0))
                .column("collected_total", SQLDataType.INTEGER.nullable(false).default_(0))
                .constraint(DSL.constraint("pk_collections").primaryKey("uuid", "collection"))
                .execute();

        // The uuid key allows at most one pending-enchant row per player.
        context.createTableIfNotExists(DSL.table(tablePrefix + "pending_enchants"))
                .column("uuid", SQLDataType.VARCHAR(36).nullable(false))
                .column("data", SQLDataType.LONGNVARCHAR(1000).nullable(false))
                .constraint(DSL.constraint("pk_pending_enchants").primaryKey("uuid"))
                .execute();

        // DECIMAL(10, 2) holds ten digits, two of them after the point, so the largest balance is
        // 99999999.99.
        context.createTableIfNotExists(DSL.table(tablePrefix + "economy"))
                .column("uuid", SQLDataType.VARCHAR(36).nullable(false))
                .column("money", SQLDataType.DECIMAL(10, 2).nullable(false).defaultValue(BigDecimal.valueOf(0.0)))
                .column("token", SQLDataType.DECIMAL(10, 2).nullable(false).defaultValue(BigDecimal.valueOf(0.0)))
                .constraint(DSL.constraint("pk_economy").primaryKey("uuid"))
                .execute();

        // id is generated by the database and is the only key, so several rows may share a
        // booster_id.
        context.createTableIfNotExists(DSL.table(tablePrefix + "active_boosters"))
                .column("id", SQLDataType.INTEGER.identity(true))
                .column("booster_id", SQLDataType.VARCHAR(50).nullable(false))
                .column("type", SQLDataType.VARCHAR(50).nullable(false))
                .column("multiplier", SQLDataType.DOUBLE.precision(2).nullable(false).defaultValue(1.0D))
                .column("time_left_seconds", SQLDataType.BIGINT.nullable(false))
                .column("players", SQLDataType.LONGVARCHAR(2000).nullable(false))
                .constraint(DSL.constraint("pk_active_boosters").primaryKey("id"))
                .execute();
    }
}
