/*
 * End-to-end tests that run the migrator between H2 and PostgreSQL and compare tables row by row
 * as text. roundTrip migrates a generated Orient folder into H2, that H2 into PostgreSQL, and
 * PostgreSQL into the H2 of an empty folder. It then expects the same content in all three.
 * configurationOnly migrates without content and checks that only the cron task survives.
 * postgresUrl skips both tests when no PostgreSQL test server is configured.
 */
package com.telralix.nexus.db.migrator;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.jdbc.core.JdbcTemplate;

import static com.telralix.nexus.db.migrator.OrientTestData.create;
import static com.telralix.nexus.db.migrator.OrientTestData.h2;
import static com.telralix.nexus.db.migrator.OrientTestData.migrate;
import static com.telralix.nexus.db.migrator.OrientTestData.postgres;
import static com.telralix.nexus.db.migrator.OrientTestData.postgresUrl;
import static org.assertj.core.api.Assertions.assertThat;

/**
 * The configuration-only run records the repository tasks it drops for the life of the process,
 * so it comes last.
 */
@TestMethodOrder(OrderAnnotation.class)
class H2PostgresMigrationTest
{
  /**
   * Repositories, one content repository table, npm components and the maven and npm assets with
   * their blobs; each query is ordered so that rows compare by position.
   */
  private static final List<String> CONTENT = List.of(
      "SELECT id, name, recipe_name, attributes FROM repository ORDER BY name",
      "SELECT * FROM maven2_content_repository ORDER BY repository_id",
      "SELECT component_id, repository_id, namespace, name, version, attributes FROM npm_component ORDER BY 1",
      "SELECT a.asset_id, a.path, a.kind, a.component_id, a.attributes, b.blob_ref, b.blob_size, b.checksums "
          + "FROM maven2_asset a LEFT JOIN maven2_asset_blob b ON b.asset_blob_id = a.asset_blob_id ORDER BY 1",
      "SELECT a.asset_id, a.path, a.component_id, b.blob_ref FROM npm_asset a "
          + "LEFT JOIN npm_asset_blob b ON b.asset_blob_id = a.asset_blob_id ORDER BY 1");

  /**
   * Joins each trigger to its job and to its simple or cron row, so a row shows the job name, the
   * repeat count and the cron expression, with the one that does not apply being null.
   */
  private static final String TASKS = "SELECT t.job_name, s.repeat_count, c.cron_expression FROM qrtz_triggers t "
      + "JOIN qrtz_job_details j ON j.job_name = t.job_name "
      + "LEFT JOIN qrtz_simple_triggers s ON s.trigger_name = t.trigger_name "
      + "LEFT JOIN qrtz_cron_triggers c ON c.trigger_name = t.trigger_name ORDER BY 1";

  @TempDir
  Path folder;

  @Test
  @Order(1)
  void roundTrip() throws IOException {
    Path first = create(folder.resolve("first"));
    // second starts empty, so its H2 is filled only from PostgreSQL.
    Path second = Files.createDirectories(folder.resolve("second"));
    String url = postgresUrl();
    assertThat(migrate(first, "--migration_type=h2", "--content_migration=true")).isZero();
    // Reads the H2 database the previous run wrote into first.
    assertThat(migrate(first, "--migration_type=h2_to_postgres", "--content_migration=true", "--db_url=" + url)).isZero();
    assertThat(migrate(second, "--migration_type=postgres_to_h2", "--content_migration=true", "--db_url=" + url)).isZero();

    List<String> source = rows(h2(first), CONTENT);
    // 8 = 2 repositories + 1 maven2 content repository + 1 npm component + 2 maven2 assets + 2 npm
    // assets from OrientTestData.create.
    assertThat(source).hasSize(8);
    assertThat(rows(postgres(url), CONTENT)).isEqualTo(source);
    assertThat(rows(h2(second), CONTENT)).isEqualTo(source);

    List<String> sourceTasks = rows(h2(first), List.of(TASKS));
    List<String> postgresTasks = rows(postgres(url), List.of(TASKS));
    List<String> secondTasks = rows(h2(second), List.of(TASKS));
    // Each content run keeps the earlier tasks and adds one rebuild task for each of the two
    // repositories: 4 in first (compact, rebuild and two new), 6 in PostgreSQL, 8 back in second.
    assertThat(sourceTasks).hasSize(4);
    assertThat(postgresTasks).hasSize(6).containsAll(sourceTasks);
    assertThat(secondTasks).hasSize(8).containsAll(postgresTasks);
  }

  @Test
  @Order(2)
  void configurationOnly() throws IOException {
    String url = postgresUrl();
    // The per-test temp folder itself holds this run's Orient data and H2 file.
    assertThat(migrate(create(folder), "--migration_type=h2", "--content_migration=true")).isZero();
    assertThat(migrate(folder, "--migration_type=h2_to_postgres", "--content_migration=false", "--db_url=" + url)).isZero();

    JdbcTemplate postgres = postgres(url);
    assertThat(postgres.queryForObject("SELECT count(*) FROM repository", Integer.class)).isEqualTo(2);
    assertThat(postgres.queryForObject("SELECT count(*) FROM maven2_asset", Integer.class)).isZero();
    // Only compact remains: job name, null repeat count and its cron expression.
    assertThat(rows(postgres, List.of(TASKS))).containsExactly("compact|null|0 0 1 * * ?|");
  }

  /**
   * Flattens each row to its columns' string values, each followed by '|'; a null column appends
   * as the text null.
   */
  private static List<String> rows(final JdbcTemplate database, final List<String> queries) {
    List<String> rows = new ArrayList<>();
    for (String query : queries) {
      rows.addAll(database.query(query, (rs, rowNum) -> {
        StringBuilder row = new StringBuilder();
        for (int column = 1; column <= rs.getMetaData().getColumnCount(); column++) {
          row.append(rs.getString(column)).append('|');
        }
        return row.toString();
      }));
    }
    return rows;
  }
}
