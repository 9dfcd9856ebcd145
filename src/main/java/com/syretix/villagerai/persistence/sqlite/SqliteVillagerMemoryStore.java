/*
 * Stores villager memories in a SQLite file and opens a fresh JDBC connection for each call,
 * closing it afterwards. The constructor runs the schema migration first, so the tables exist
 * before append or recentMemories touch them. The memory type is stored by enum name and the time
 * as a timestamp, and SQL errors become unchecked exceptions.
 */
package com.syretix.villagerai.persistence.sqlite;

import com.syretix.villagerai.api.MemoryType;
import com.syretix.villagerai.api.VillagerMemoryEntry;
import com.syretix.villagerai.api.VillagerMemoryStore;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class SqliteVillagerMemoryStore implements VillagerMemoryStore {
    private final String jdbcUrl;

    public SqliteVillagerMemoryStore(Path dbPath) {
        // The path is made absolute at construction, so later connections do not depend on the
        // process's working directory.
        this.jdbcUrl = "jdbc:sqlite:" + dbPath.toAbsolutePath();
        migrateSchema();
    }

    @Override
    public void append(VillagerMemoryEntry entry) {
        String sql = "INSERT INTO villager_memories(villager_id, subject_id, type, summary, emotional_impact, occurred_at) VALUES(?,?,?,?,?,?)";
        try (Connection c = DriverManager.getConnection(jdbcUrl);
             PreparedStatement ps = c.prepareStatement(sql)) {
            ps.setString(1, entry.villagerId());
            ps.setString(2, entry.subjectId());
            // The type is stored as the constant's name and read back with valueOf. Renaming a
            // MemoryType constant would therefore make older rows fail to load with
            // IllegalArgumentException.
            ps.setString(3, entry.type().name());
            ps.setString(4, entry.summary());
            ps.setInt(5, entry.emotionalImpact());
            ps.setTimestamp(6, Timestamp.from(entry.occurredAt()));
            ps.executeUpdate();
        } catch (SQLException e) {
            throw new RuntimeException("Failed to append villager memory", e);
        }
    }

    @Override
    public List<VillagerMemoryEntry> recentMemories(String villagerId, int limit) {
        // Returns the newest entries first, at most limit of them. For example, limit 5 with 12
        // stored rows for that villager returns the 5 latest.
        String sql = "SELECT villager_id, subject_id, type, summary, emotional_impact, occurred_at FROM villager_memories WHERE villager_id = ? ORDER BY occurred_at DESC LIMIT ?";
        List<VillagerMemoryEntry> result = new ArrayList<>();
        try (Connection c = DriverManager.getConnection(jdbcUrl);
             PreparedStatement ps = c.prepareStatement(sql)) {
            ps.setString(1, villagerId);
            ps.setInt(2, limit);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    result.add(new VillagerMemoryEntry(
                            rs.getString("villager_id"),
                            rs.getString("subject_id"),
                            MemoryType.valueOf(rs.getString("type")),
                            rs.getString("summary"),
                            rs.getInt("emotional_impact"),
                            rs.getTimestamp("occurred_at").toInstant()
                    ));
                }
            }
        } catch (SQLException e) {
            throw new RuntimeException("Failed to read villager memories", e);
        }
        return result;
    }

    /**
     * Runs once per store instance, on its own short-lived connection.
     */
    private void migrateSchema() {
        try (Connection c = DriverManager.getConnection(jdbcUrl)) {
            SqliteSchemaManager.migrate(c);
        } catch (SQLException e) {
            throw new RuntimeException("Failed to initialize villager memory schema", e);
        }
    }
}
