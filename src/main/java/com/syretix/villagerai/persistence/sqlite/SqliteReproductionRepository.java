/*
 * Persists each pleeb's reproduction state (fertility, a cooldown end in epoch seconds, eggs laid
 * and last mate id) as one SQLite row keyed by pleeb id. Reads return the stored row or the
 * initial state when none exists, and writes upsert the full state. The constructor runs the
 * shared schema migration, and each call opens its own connection.
 */
package com.syretix.villagerai.persistence.sqlite;

import com.syretix.villagerai.api.ReproductionRepository;
import com.syretix.villagerai.api.ReproductionState;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class SqliteReproductionRepository implements ReproductionRepository {
    private final String jdbcUrl;

    public SqliteReproductionRepository(Path dbPath) {
        this.jdbcUrl = "jdbc:sqlite:" + dbPath.toAbsolutePath();
        migrateSchema();
    }

    @Override
    public ReproductionState getState(String pleebId) {
        String sql = "SELECT fertility, cooldown_until_epoch_seconds, eggs_laid, last_mate_id FROM pleeb_reproduction_state WHERE pleeb_id = ?";
        try (Connection c = DriverManager.getConnection(jdbcUrl); PreparedStatement ps = c.prepareStatement(sql)) {
            ps.setString(1, pleebId);
            try (ResultSet rs = ps.executeQuery()) {
                // By JDBC rules a NULL in the numeric columns reads as 0, while a NULL
                // last_mate_id comes back as null.
                if (rs.next()) {
                    return new ReproductionState(
                            rs.getDouble("fertility"),
                            rs.getLong("cooldown_until_epoch_seconds"),
                            rs.getInt("eggs_laid"),
                            rs.getString("last_mate_id"));
                }
            }
        } catch (SQLException e) {
            throw new RuntimeException("Failed to read reproduction state", e);
        }
        // No row means the initial state, which is returned without being written, so repeated
        // reads of an unknown pleeb create nothing.
        return ReproductionState.initial();
    }

    @Override
    public void saveState(String pleebId, ReproductionState state) {
        // Upsert on pleeb_id: a new pleeb gets a row, an existing one has all four fields
        // replaced, so a caller must pass the complete state.
        String sql = """
                INSERT INTO pleeb_reproduction_state(pleeb_id, fertility, cooldown_until_epoch_seconds, eggs_laid, last_mate_id)
                VALUES(?,?,?,?,?)
                ON CONFLICT(pleeb_id)
                DO UPDATE SET fertility=excluded.fertility,
                              cooldown_until_epoch_seconds=excluded.cooldown_until_epoch_seconds,
                              eggs_laid=excluded.eggs_laid,
                              last_mate_id=excluded.last_mate_id
                """;
        try (Connection c = DriverManager.getConnection(jdbcUrl); PreparedStatement ps = c.prepareStatement(sql)) {
            ps.setString(1, pleebId);
            ps.setDouble(2, state.fertility());
            ps.setLong(3, state.cooldownUntilEpochSeconds());
            ps.setInt(4, state.eggsLaid());
            ps.setString(5, state.lastMateId());
            ps.executeUpdate();
        } catch (SQLException e) {
            throw new RuntimeException("Failed to save reproduction state", e);
        }
    }

    private void migrateSchema() {
        try (Connection c = DriverManager.getConnection(jdbcUrl)) {
            SqliteSchemaManager.migrate(c);
        } catch (SQLException e) {
            throw new RuntimeException("Failed to initialize reproduction schema", e);
        }
    }
}
