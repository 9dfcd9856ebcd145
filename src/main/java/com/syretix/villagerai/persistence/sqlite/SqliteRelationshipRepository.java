/*
 * Stores how one villager regards a subject as four integer scores in SQLite, keyed by villager
 * id, subject type name and subject id. Single lookups fall back to a neutral profile when no row
 * exists, writes upsert the whole profile, and a ranked query returns a villager's strongest bonds
 * with one subject type. The constructor runs the shared schema migration; each method opens its
 * own connection.
 */
package com.syretix.villagerai.persistence.sqlite;

import com.syretix.villagerai.api.RelationshipProfile;
import com.syretix.villagerai.api.RelationshipRepository;
import com.syretix.villagerai.api.RelationshipSubject;
import com.syretix.villagerai.api.RelationshipSubjectType;
import com.syretix.villagerai.api.SocialLink;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SqliteRelationshipRepository implements RelationshipRepository {
    private final String jdbcUrl;

    public SqliteRelationshipRepository(Path dbPath) {
        this.jdbcUrl = "jdbc:sqlite:" + dbPath.toAbsolutePath();
        migrateSchema();
    }

    @Override
    public RelationshipProfile getRelationship(String villagerId, RelationshipSubject subject) {
        String sql = "SELECT trust, affection, respect, fear FROM villager_relationships "
                + "WHERE villager_id = ? AND subject_type = ? AND subject_id = ?";
        try (Connection c = DriverManager.getConnection(jdbcUrl);
             PreparedStatement ps = c.prepareStatement(sql)) {
            ps.setString(1, villagerId);
            ps.setString(2, subject.type().name());
            ps.setString(3, subject.id());
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    return new RelationshipProfile(
                            rs.getInt("trust"),
                            rs.getInt("affection"),
                            rs.getInt("respect"),
                            rs.getInt("fear"));
                }
            }
        } catch (SQLException e) {
            throw new RuntimeException("Failed to read relationship", e);
        }
        // Reached only when no row matched; the neutral profile is returned without being stored.
        return RelationshipProfile.neutral();
    }

    @Override
    public void saveRelationship(String villagerId, RelationshipSubject subject, RelationshipProfile profile) {
        // ON CONFLICT in SQLite needs a unique index or key on exactly (villager_id, subject_type,
        // subject_id); when one matches, all four scores are overwritten with the new values.
        String sql = """
                INSERT INTO villager_relationships(villager_id, subject_type, subject_id, trust, affection, respect, fear)
                VALUES(?,?,?,?,?,?,?)
                ON CONFLICT(villager_id, subject_type, subject_id)
                DO UPDATE SET trust=excluded.trust, affection=excluded.affection, respect=excluded.respect, fear=excluded.fear
                """;
        try (Connection c = DriverManager.getConnection(jdbcUrl);
             PreparedStatement ps = c.prepareStatement(sql)) {
            ps.setString(1, villagerId);
            ps.setString(2, subject.type().name());
            ps.setString(3, subject.id());
            ps.setInt(4, profile.trust());
            ps.setInt(5, profile.affection());
            ps.setInt(6, profile.respect());
            ps.setInt(7, profile.fear());
            ps.executeUpdate();
        } catch (SQLException e) {
            throw new RuntimeException("Failed to upsert relationship", e);
        }
    }

    @Override
    public List<SocialLink> topRelationships(String villagerId, RelationshipSubjectType subjectType, int limit) {
        // Ranking uses trust + affection - fear and ignores respect: trust 10, affection 5, fear 3
        // scores 12 and outranks trust 20, affection 0, fear 10, which scores 10; ties come back
        // in no guaranteed order.
        String sql = """
                SELECT subject_id, trust, affection, respect, fear
                FROM villager_relationships
                WHERE villager_id = ? AND subject_type = ?
                ORDER BY (trust + affection - fear) DESC
                LIMIT ?
                """;
        List<SocialLink> links = new ArrayList<>();
        try (Connection c = DriverManager.getConnection(jdbcUrl);
             PreparedStatement ps = c.prepareStatement(sql)) {
            ps.setString(1, villagerId);
            ps.setString(2, subjectType.name());
            // The limit caps how many links come back; fewer rows give a shorter list, and no rows
            // give an empty one.
            ps.setInt(3, limit);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    links.add(new SocialLink(
                            new RelationshipSubject(subjectType, rs.getString("subject_id")),
                            new RelationshipProfile(
                                    rs.getInt("trust"),
                                    rs.getInt("affection"),
                                    rs.getInt("respect"),
                                    rs.getInt("fear"))));
                }
            }
        } catch (SQLException e) {
            throw new RuntimeException("Failed to list top relationships", e);
        }
        return links;
    }

    private void migrateSchema() {
        try (Connection c = DriverManager.getConnection(jdbcUrl)) {
            SqliteSchemaManager.migrate(c);
        } catch (SQLException e) {
            throw new RuntimeException("Failed to initialize relationship schema", e);
        }
    }
}
