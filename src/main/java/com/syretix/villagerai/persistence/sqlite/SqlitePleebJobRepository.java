/*
 * Keeps each pleeb's job profile in SQLite, split across a primary-career table keyed by pleeb id
 * and two child tables for secondary careers and free-form tags. The constructor runs the shared
 * schema migration, and every later read or write opens its own connection from the stored JDBC
 * URL. A read that finds no usable primary career derives a repeatable profile from a hash of the
 * id, saves it and returns it, so the first lookup of a new id also writes. Saving replaces all
 * three parts of a profile inside one transaction.
 */
package com.syretix.villagerai.persistence.sqlite;

import com.syretix.villagerai.api.PleebCareer;
import com.syretix.villagerai.api.PleebJobProfile;
import com.syretix.villagerai.api.PleebJobRepository;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class SqlitePleebJobRepository implements PleebJobRepository {
    private final String jdbcUrl;

    /**
     * Migration runs here, so a schema failure surfaces as a RuntimeException from the constructor
     * rather than on first use.
     */
    public SqlitePleebJobRepository(Path dbPath) {
        this.jdbcUrl = "jdbc:sqlite:" + dbPath.toAbsolutePath();
        migrateSchema();
    }

    @Override
    public PleebJobProfile getProfile(String pleebId) {
        PleebCareer primary = null;
        EnumSet<PleebCareer> secondary = EnumSet.noneOf(PleebCareer.class);
        Set<String> tags = new HashSet<>();

        // The three selects share this one connection, which closes before any seeding below.
        try (Connection c = DriverManager.getConnection(jdbcUrl)) {
            try (PreparedStatement ps = c.prepareStatement("SELECT primary_career FROM pleeb_jobs WHERE pleeb_id = ?")) {
                ps.setString(1, pleebId);
                try (ResultSet rs = ps.executeQuery()) {
                    // Only the first row is used; with no row, primary stays null, and a stored
                    // name that is not a PleebCareer constant comes back as UNASSIGNED through
                    // safeCareer.
                    if (rs.next()) {
                        primary = safeCareer(rs.getString("primary_career"));
                    }
                }
            }

            try (PreparedStatement ps = c.prepareStatement("SELECT career FROM pleeb_job_secondary WHERE pleeb_id = ?")) {
                ps.setString(1, pleebId);
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        PleebCareer career = safeCareer(rs.getString("career"));
                        // Unknown names and UNASSIGNED are dropped, so the secondary set only ever
                        // holds real careers.
                        if (career != null && career != PleebCareer.UNASSIGNED) {
                            secondary.add(career);
                        }
                    }
                }
            }

            try (PreparedStatement ps = c.prepareStatement("SELECT tag FROM pleeb_job_tags WHERE pleeb_id = ?")) {
                ps.setString(1, pleebId);
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        tags.add(rs.getString("tag"));
                    }
                }
            }
        } catch (SQLException e) {
            throw new RuntimeException("Failed to read pleeb job profile", e);
        }

        // A missing row and an unreadable or UNASSIGNED career both lead here; the secondary
        // careers and tags read above are thrown away and overwritten in storage by the seeded
        // ones.
        if (primary == null || primary == PleebCareer.UNASSIGNED) {
            PleebJobProfile seeded = seedProfileFromId(pleebId);
            saveProfile(pleebId, seeded);
            return seeded;
        }

        return new PleebJobProfile(primary, secondary, tags);
    }

    @Override
    public void saveProfile(String pleebId, PleebJobProfile profile) {
        try (Connection c = DriverManager.getConnection(jdbcUrl)) {
            // With auto-commit off, the upsert, deletes and inserts take effect together at
            // commit.
            c.setAutoCommit(false);

            // Upsert: inserts a new pleeb row or, when pleeb_id already exists, overwrites only
            // its primary career.
            try (PreparedStatement up = c.prepareStatement("""
                    INSERT INTO pleeb_jobs(pleeb_id, primary_career) VALUES(?, ?)
                    ON CONFLICT(pleeb_id) DO UPDATE SET primary_career = excluded.primary_career
                    """)) {
                up.setString(1, pleebId);
                up.setString(2, profile.primaryCareer().name());
                up.executeUpdate();
            }

            // Deleting every old row before inserting gives replace semantics; a career or tag
            // missing from the profile is removed from storage.
            try (PreparedStatement del = c.prepareStatement("DELETE FROM pleeb_job_secondary WHERE pleeb_id = ?")) {
                del.setString(1, pleebId);
                del.executeUpdate();
            }

            try (PreparedStatement ins = c.prepareStatement("INSERT INTO pleeb_job_secondary(pleeb_id, career) VALUES(?, ?)")) {
                for (PleebCareer career : profile.secondaryCareers()) {
                    // UNASSIGNED is never written as a secondary career, matching how getProfile
                    // filters it on read.
                    if (career == PleebCareer.UNASSIGNED) {
                        continue;
                    }
                    ins.setString(1, pleebId);
                    ins.setString(2, career.name());
                    ins.addBatch();
                }
                ins.executeBatch();
            }

            try (PreparedStatement del = c.prepareStatement("DELETE FROM pleeb_job_tags WHERE pleeb_id = ?")) {
                del.setString(1, pleebId);
                del.executeUpdate();
            }

            try (PreparedStatement ins = c.prepareStatement("INSERT INTO pleeb_job_tags(pleeb_id, tag) VALUES(?, ?)")) {
                for (String tag : profile.customTags()) {
                    ins.setString(1, pleebId);
                    ins.setString(2, tag);
                    ins.addBatch();
                }
                ins.executeBatch();
            }

            c.commit();
        } catch (SQLException e) {
            throw new RuntimeException("Failed to save pleeb job profile", e);
        }
    }

    private PleebJobProfile seedProfileFromId(String pleebId) {
        PleebCareer[] values = PleebCareer.values();
        // Hashing a name-based UUID built from the id's bytes (platform default charset) makes the
        // seed the same on every call for the same id.
        int hash = UUID.nameUUIDFromBytes(pleebId.getBytes()).hashCode();
        // floorMod keeps the index in range for negative hashes; with, say, 5 constants and a hash
        // of -7, floorMod gives 3 where -7 % 5 would give -2.
        PleebCareer primary = values[Math.floorMod(hash, values.length)];
        if (primary == PleebCareer.UNASSIGNED) {
            primary = PleebCareer.BUILDER;
        }

        // An unsigned shift by 4 bits gives a second, mostly different index from the same hash; a
        // pick that is UNASSIGNED or equal to the primary yields no secondary career.
        PleebCareer second = values[Math.floorMod(hash >>> 4, values.length)];
        Set<PleebCareer> secondary = (second == PleebCareer.UNASSIGNED || second == primary) ? Set.of() : Set.of(second);
        Set<String> tags = new HashSet<>();
        // Tags test the raw second pick, so a second pick of BUILDER or HOARDER still adds its tag
        // even when it was dropped from the secondary set for matching the primary.
        if (primary == PleebCareer.BUILDER || second == PleebCareer.BUILDER) {
            tags.add("maze_fan");
        }
        if (primary == PleebCareer.HOARDER || second == PleebCareer.HOARDER) {
            tags.add("stockpile");
        }
        return new PleebJobProfile(primary, secondary, tags);
    }

    /**
     * Any failure from valueOf, including a null or unmatched name, maps to UNASSIGNED instead of
     * propagating.
     */
    private PleebCareer safeCareer(String raw) {
        try {
            return PleebCareer.valueOf(raw);
        } catch (Exception ignored) {
            return PleebCareer.UNASSIGNED;
        }
    }

    private void migrateSchema() {
        try (Connection c = DriverManager.getConnection(jdbcUrl)) {
            SqliteSchemaManager.migrate(c);
        } catch (SQLException e) {
            throw new RuntimeException("Failed to initialize pleeb jobs schema", e);
        }
    }
}
