/*
 * Brings a SQLite database up to the current schema by reading a stored version number and running
 * each numbered migration step above it in order, recording the new version after each step. The
 * version lives in a table whose id is forced to 1, so it holds at most one row, and both reads
 * and writes target that row. Every step creates tables and indexes with IF NOT EXISTS, and step 2
 * rebuilds the relationships table only when its subject_type column is missing, so rerunning a
 * step on a partly migrated database does not trip over objects that already exist. SQL errors are
 * rethrown unchecked.
 */
package com.syretix.villagerai.persistence.sqlite;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

final class SqliteSchemaManager {
    private SqliteSchemaManager() {
    }

    /**
     * Runs the steps as a chain of version checks. A database at version 2 skips steps 1 and 2 and
     * then runs 3, 4 and 5, writing 3, 4 and 5 in turn. Because the version is written after each
     * step, a failure in step 4 on an auto-committing connection leaves 3 stored, and the next
     * call resumes at step 4.
     */
    static void migrate(Connection connection) {
        try {
            createSchemaVersionTable(connection);
            // A new database has no version row yet, so this returns 0 and every step runs.
            int version = readVersion(connection);

            if (version < 1) {
                migrateToV1(connection);
                writeVersion(connection, 1);
                version = 1;
            }
            if (version < 2) {
                migrateToV2(connection);
                writeVersion(connection, 2);
                version = 2;
            }
            if (version < 3) {
                migrateToV3(connection);
                writeVersion(connection, 3);
                version = 3;
            }
            if (version < 4) {
                migrateToV4(connection);
                writeVersion(connection, 4);
                version = 4;
            }
            // The last step does not update the local version because no check follows it. A step
            // added after it needs that assignment so that its own check sees the right value.
            if (version < 5) {
                migrateToV5(connection);
                writeVersion(connection, 5);
            }
        } catch (SQLException e) {
            throw new RuntimeException("Failed to migrate SQLite schema", e);
        }
    }

    /**
     * Creates the memory log, with an autoincrement id, and the relationship table, which holds
     * one row per villager and subject pair.
     */
    private static void migrateToV1(Connection c) throws SQLException {
        try (Statement s = c.createStatement()) {
            s.executeUpdate("""
                    CREATE TABLE IF NOT EXISTS villager_memories (
                        id INTEGER PRIMARY KEY AUTOINCREMENT,
                        villager_id TEXT NOT NULL,
                        subject_id TEXT NOT NULL,
                        type TEXT NOT NULL,
                        summary TEXT NOT NULL,
                        emotional_impact INTEGER NOT NULL,
                        occurred_at TIMESTAMP NOT NULL
                    )
                    """);
            s.executeUpdate("""
                    CREATE TABLE IF NOT EXISTS villager_relationships (
                        villager_id TEXT NOT NULL,
                        subject_id TEXT NOT NULL,
                        trust INTEGER NOT NULL,
                        affection INTEGER NOT NULL,
                        respect INTEGER NOT NULL,
                        fear INTEGER NOT NULL,
                        PRIMARY KEY(villager_id, subject_id)
                    )
                    """);
        }
    }

    /**
     * The primary key must gain subject_type, and SQLite cannot change a primary key in place. The
     * step therefore copies the rows into a new table, marks every existing relationship as
     * 'PLAYER', drops the old table and renames the new one to take its place.
     */
    private static void migrateToV2(Connection c) throws SQLException {
        // The check runs before any statement is opened. If the column already exists, the table
        // has been rebuilt, so the copy is skipped and only the indexes are ensured.
        boolean hasSubjectType = columnExists(c, "villager_relationships", "subject_type");
        try (Statement s = c.createStatement()) {
            if (!hasSubjectType) {
                s.executeUpdate("""
                        CREATE TABLE IF NOT EXISTS villager_relationships_v2 (
                            villager_id TEXT NOT NULL,
                            subject_type TEXT NOT NULL,
                            subject_id TEXT NOT NULL,
                            trust INTEGER NOT NULL,
                            affection INTEGER NOT NULL,
                            respect INTEGER NOT NULL,
                            fear INTEGER NOT NULL,
                            PRIMARY KEY(villager_id, subject_type, subject_id)
                        )
                        """);
                s.executeUpdate("""
                        INSERT INTO villager_relationships_v2(villager_id, subject_type, subject_id, trust, affection, respect, fear)
                        SELECT villager_id, 'PLAYER', subject_id, trust, affection, respect, fear
                        FROM villager_relationships
                        """);
                s.executeUpdate("DROP TABLE villager_relationships");
                s.executeUpdate("ALTER TABLE villager_relationships_v2 RENAME TO villager_relationships");
            }

            // These indexes must come after the rebuild, because the relationships index names
            // subject_type, which the version 1 table does not have.
            s.executeUpdate("CREATE INDEX IF NOT EXISTS idx_villager_memories_lookup ON villager_memories(villager_id, occurred_at DESC)");
            s.executeUpdate("CREATE INDEX IF NOT EXISTS idx_villager_relationships_lookup ON villager_relationships(villager_id, subject_type)");
        }
    }

    /**
     * Holds one reproduction row per pleeb, keyed by its id, and indexes the cooldown time.
     */
    private static void migrateToV3(Connection c) throws SQLException {
        try (Statement s = c.createStatement()) {
            s.executeUpdate("""
                    CREATE TABLE IF NOT EXISTS pleeb_reproduction_state (
                        pleeb_id TEXT PRIMARY KEY,
                        fertility REAL NOT NULL,
                        cooldown_until_epoch_seconds INTEGER NOT NULL,
                        eggs_laid INTEGER NOT NULL,
                        last_mate_id TEXT NOT NULL
                    )
                    """);
            s.executeUpdate("CREATE INDEX IF NOT EXISTS idx_pleeb_reproduction_cooldown ON pleeb_reproduction_state(cooldown_until_epoch_seconds)");
        }
    }

    /**
     * Stores each pleeb's traits as a set. The composite key rejects a duplicate (pleeb, trait)
     * row.
     */
    private static void migrateToV4(Connection c) throws SQLException {
        try (Statement s = c.createStatement()) {
            s.executeUpdate("""
                    CREATE TABLE IF NOT EXISTS pleeb_traits (
                        pleeb_id TEXT NOT NULL,
                        trait TEXT NOT NULL,
                        PRIMARY KEY(pleeb_id, trait)
                    )
                    """);
            s.executeUpdate("CREATE INDEX IF NOT EXISTS idx_pleeb_traits_lookup ON pleeb_traits(pleeb_id)");
        }
    }

    /**
     * Holds one primary career per pleeb. Secondary careers and tags are kept as sets keyed by
     * pleeb and value.
     */
    private static void migrateToV5(Connection c) throws SQLException {
        try (Statement s = c.createStatement()) {
            s.executeUpdate("""
                    CREATE TABLE IF NOT EXISTS pleeb_jobs (
                        pleeb_id TEXT PRIMARY KEY,
                        primary_career TEXT NOT NULL
                    )
                    """);
            s.executeUpdate("""
                    CREATE TABLE IF NOT EXISTS pleeb_job_secondary (
                        pleeb_id TEXT NOT NULL,
                        career TEXT NOT NULL,
                        PRIMARY KEY(pleeb_id, career)
                    )
                    """);
            s.executeUpdate("""
                    CREATE TABLE IF NOT EXISTS pleeb_job_tags (
                        pleeb_id TEXT NOT NULL,
                        tag TEXT NOT NULL,
                        PRIMARY KEY(pleeb_id, tag)
                    )
                    """);
            s.executeUpdate("CREATE INDEX IF NOT EXISTS idx_pleeb_jobs_lookup ON pleeb_jobs(pleeb_id)");
            s.executeUpdate("CREATE INDEX IF NOT EXISTS idx_pleeb_job_secondary_lookup ON pleeb_job_secondary(pleeb_id)");
            s.executeUpdate("CREATE INDEX IF NOT EXISTS idx_pleeb_job_tags_lookup ON pleeb_job_tags(pleeb_id)");
        }
    }

    private static boolean columnExists(Connection c, String table, String column) throws SQLException {
        try (PreparedStatement ps = c.prepareStatement("PRAGMA table_info(" + table + ")");
             ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                if (column.equalsIgnoreCase(rs.getString("name"))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The CHECK on id means this table can hold at most one row.
     */
    private static void createSchemaVersionTable(Connection c) throws SQLException {
        try (Statement s = c.createStatement()) {
            s.executeUpdate("""
                    CREATE TABLE IF NOT EXISTS schema_version (
                        id INTEGER PRIMARY KEY CHECK (id = 1),
                        version INTEGER NOT NULL
                    )
                    """);
        }
    }

    /**
     * Returns 0 when the single row has not been written yet.
     */
    private static int readVersion(Connection c) throws SQLException {
        try (PreparedStatement ps = c.prepareStatement("SELECT version FROM schema_version WHERE id = 1");
             ResultSet rs = ps.executeQuery()) {
            if (rs.next()) {
                return rs.getInt("version");
            }
            return 0;
        }
    }

    /**
     * Upsert: the first call inserts row 1, and later calls overwrite its version.
     */
    private static void writeVersion(Connection c, int version) throws SQLException {
        try (PreparedStatement ps = c.prepareStatement("""
                INSERT INTO schema_version(id, version) VALUES(1, ?)
                ON CONFLICT(id) DO UPDATE SET version = excluded.version
                """)) {
            ps.setInt(1, version);
            ps.executeUpdate();
        }
    }
}
