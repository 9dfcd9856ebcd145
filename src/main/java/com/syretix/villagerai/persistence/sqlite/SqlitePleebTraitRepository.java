/*
 * Keeps each pleeb's set of personality traits in SQLite, one row per trait keyed by pleeb id.
 * Reads gather the rows into an EnumSet; when none exist, a repeatable set of up to three traits
 * is derived from a hash of the id, stripped of opposing pairs, saved and returned. Saving
 * replaces the stored set in a single transaction, and each call opens its own connection.
 */
package com.syretix.villagerai.persistence.sqlite;

import com.syretix.villagerai.api.PleebTrait;
import com.syretix.villagerai.api.PleebTraitProfile;
import com.syretix.villagerai.api.PleebTraitRepository;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

public class SqlitePleebTraitRepository implements PleebTraitRepository {
    private final String jdbcUrl;

    public SqlitePleebTraitRepository(Path dbPath) {
        this.jdbcUrl = "jdbc:sqlite:" + dbPath.toAbsolutePath();
        migrateSchema();
    }

    @Override
    public PleebTraitProfile getTraits(String pleebId) {
        EnumSet<PleebTrait> traits = EnumSet.noneOf(PleebTrait.class);
        String sql = "SELECT trait FROM pleeb_traits WHERE pleeb_id = ?";
        try (Connection c = DriverManager.getConnection(jdbcUrl); PreparedStatement ps = c.prepareStatement(sql)) {
            ps.setString(1, pleebId);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    // Unlike the job repository, there is no fallback here: a stored name that is
                    // not a PleebTrait constant makes valueOf throw IllegalArgumentException out
                    // of this method.
                    traits.add(PleebTrait.valueOf(rs.getString("trait")));
                }
            }
        } catch (SQLException e) {
            throw new RuntimeException("Failed to read pleeb traits", e);
        }

        // Saving an empty profile deletes every row, so the next read reseeds; the seeded set is
        // never empty, so a saved seed is found again on later reads.
        if (traits.isEmpty()) {
            PleebTraitProfile seeded = seedTraitsFromId(pleebId);
            saveTraits(pleebId, seeded);
            return seeded;
        }
        return new PleebTraitProfile(EnumSet.copyOf(traits));
    }

    @Override
    public void saveTraits(String pleebId, PleebTraitProfile profile) {
        try (Connection c = DriverManager.getConnection(jdbcUrl)) {
            // The delete and the batch of inserts commit together.
            c.setAutoCommit(false);
            try (PreparedStatement del = c.prepareStatement("DELETE FROM pleeb_traits WHERE pleeb_id = ?")) {
                del.setString(1, pleebId);
                del.executeUpdate();
            }
            try (PreparedStatement ins = c.prepareStatement("INSERT INTO pleeb_traits(pleeb_id, trait) VALUES(?, ?)")) {
                for (PleebTrait t : profile.traits()) {
                    ins.setString(1, pleebId);
                    ins.setString(2, t.name());
                    ins.addBatch();
                }
                ins.executeBatch();
            }
            c.commit();
        } catch (SQLException e) {
            throw new RuntimeException("Failed to save pleeb traits", e);
        }
    }

    private PleebTraitProfile seedTraitsFromId(String pleebId) {
        PleebTrait[] values = PleebTrait.values();
        int hash = UUID.nameUUIDFromBytes(pleebId.getBytes()).hashCode();
        EnumSet<PleebTrait> selected = EnumSet.noneOf(PleebTrait.class);
        // Three picks at shifts of 0, 3 and 6 bits; the EnumSet drops duplicate picks, so the seed
        // holds one to three traits.
        selected.add(values[Math.floorMod(hash, values.length)]);
        selected.add(values[Math.floorMod(hash >>> 3, values.length)]);
        selected.add(values[Math.floorMod(hash >>> 6, values.length)]);

        List<PleebTrait> conflicts = List.of(
                PleebTrait.GOOD, PleebTrait.EVIL,
                PleebTrait.GREEDY, PleebTrait.GIVING,
                PleebTrait.COWARDLY, PleebTrait.BRAVE,
                PleebTrait.HORNY, PleebTrait.PRUDE,
                PleebTrait.ROMANCER, PleebTrait.PERVY
        );
        // The list is read as pairs (GOOD/EVIL, GREEDY/GIVING and so on); when both members were
        // picked, the second of the pair is removed, so GOOD and EVIL together leave only GOOD,
        // and the first pick of any pair always survives.
        for (int i = 0; i < conflicts.size(); i += 2) {
            if (selected.contains(conflicts.get(i)) && selected.contains(conflicts.get(i + 1))) {
                selected.remove(conflicts.get(i + 1));
            }
        }
        return new PleebTraitProfile(EnumSet.copyOf(selected));
    }

    private void migrateSchema() {
        try (Connection c = DriverManager.getConnection(jdbcUrl)) {
            SqliteSchemaManager.migrate(c);
        } catch (SQLException e) {
            throw new RuntimeException("Failed to initialize pleeb trait schema", e);
        }
    }
}
