/*
 * Migrates the folder that OrientTestData.create builds into H2 or PostgreSQL and checks the
 * result with SQL. The data has maven2, npm and docker repositories. Docker content and the docker
 * task never reach the target, and each content run adds a SIMPLE rebuild task for each remaining
 * repository. The last test checks that an existing H2 database blocks a rerun until force=true is
 * passed.
 */
package com.telralix.nexus.db.migrator;

import java.io.IOException;
import java.nio.file.Path;

import org.joda.time.DateTime;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.jdbc.core.JdbcTemplate;

import static com.telralix.nexus.db.migrator.OrientTestData.TIME;
import static com.telralix.nexus.db.migrator.OrientTestData.create;
import static com.telralix.nexus.db.migrator.OrientTestData.h2;
import static com.telralix.nexus.db.migrator.OrientTestData.migrate;
import static com.telralix.nexus.db.migrator.OrientTestData.postgres;
import static com.telralix.nexus.db.migrator.OrientTestData.postgresUrl;
import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

/**
 * The migrator keeps what it filtered in static sets for the life of the process, so the runs with
 * content come before the configuration-only ones.
 */
@TestMethodOrder(OrderAnnotation.class)
class OrientMigrationTest
{
  /**
   * Each test gets its own temporary folder.
   */
  @TempDir
  Path folder;

  @Test
  @Order(1)
  void contentMigrationIntoH2() throws IOException {
    assertThat(migrate(create(folder), "--migration_type=h2", "--content_migration=true")).isZero();
    JdbcTemplate h2 = h2(folder);
    // Only the npm repository gets an npm content row.
    assertThat(h2.queryForList("SELECT r.name FROM npm_content_repository c "
        + "JOIN repository r ON r.id = c.config_repository_id", String.class)).containsExactly("npm-proxy");
    // Namespace, name and version come from the Orient component's group, name and version.
    assertThat(h2.queryForList("SELECT c.namespace || ':' || c.name || ':' || c.version FROM maven2_component c "
        + "JOIN maven2_content_repository r ON r.repository_id = c.repository_id", String.class))
        .containsExactly("org.example:app:1.0");
    // One row, concatenating to an empty string, for the npm component whose Orient group and
    // version were null.
    assertThat(h2.queryForList("SELECT namespace || version FROM npm_component", String.class)).containsExactly("");
    // The path gains a leading slash, the kind comes from asset_kind, and the Orient blob ref
    // default@NODE1:abc-123 appears as default:abc-123@NODE1.
    assertThat(h2.queryForList("SELECT a.path || ' ' || a.kind || ' ' || b.blob_ref FROM maven2_asset a "
        + "JOIN maven2_asset_blob b ON b.asset_blob_id = a.asset_blob_id JOIN maven2_component c "
        + "ON c.component_id = a.component_id", String.class))
        .containsExactly("/org/example/app/1.0/app-1.0.jar ARTIFACT default:abc-123@NODE1");
    // The metadata asset had no component, so its component_id is null.
    assertThat(h2.queryForList("SELECT path FROM maven2_asset WHERE component_id IS NULL", String.class))
        .containsExactly("/org/example/maven-metadata.xml");
    // The npm package root had no blob ref, so it has no blob row.
    assertThat(h2.queryForList("SELECT path FROM npm_asset WHERE asset_blob_id IS NULL", String.class))
        .containsExactly("/lodash");
    // The cache last_verified millis, TIME, end up as the Joda DateTime text in the asset's
    // attributes.
    assertThat(h2.queryForObject("SELECT attributes FROM npm_asset WHERE path LIKE '%.tgz'", String.class))
        .contains("\"last_verified\":\"" + new DateTime(TIME) + "\"");
    // Docker content is not migrated.
    assertThat(h2.queryForObject("SELECT count(*) FROM docker_asset", Integer.class)).isZero();
    // Two rebuild tasks, one for each migrated repository, each with a SIMPLE trigger of repeat
    // count 0.
    assertThat(h2.queryForList("SELECT t.trigger_type || ' ' || s.repeat_count FROM qrtz_job_details j "
        + "JOIN qrtz_triggers t ON t.job_name = j.job_name JOIN qrtz_simple_triggers s ON s.trigger_name = t.trigger_name "
        + "WHERE j.description LIKE 'Rebuild repository %'", String.class)).containsExactly("SIMPLE 0", "SIMPLE 0");
    // The migrated compact and rebuild tasks keep their names; the docker task is absent.
    assertThat(h2.queryForList("SELECT job_name FROM qrtz_job_details WHERE job_name IN ('compact', 'rebuild', 'docker') "
        + "ORDER BY job_name", String.class)).containsExactly("compact", "rebuild");
  }

  @Test
  @Order(2)
  void contentMigrationIntoPostgres() throws IOException {
    // A fresh PostgreSQL database for this run; the test is skipped without a test server.
    String url = postgresUrl();
    assertThat(migrate(create(folder), "--migration_type=postgres", "--content_migration=true", "--db_url=" + url))
        .isZero();
    // 2 repositories, 2 maven2 assets, 1 npm blob (only the tgz has one), 1 npm component, 4
    // triggers (compact, rebuild and two new rebuild tasks), 0 docker components.
    assertThat(postgres(url).queryForObject("SELECT (SELECT count(*) FROM repository) || ' ' "
        + "|| (SELECT count(*) FROM maven2_asset) || ' ' || (SELECT count(*) FROM npm_asset_blob) || ' ' "
        + "|| (SELECT count(*) FROM npm_component) || ' ' || (SELECT count(*) FROM qrtz_triggers) || ' ' "
        + "|| (SELECT count(*) FROM docker_component)", String.class)).isEqualTo("2 2 1 1 4 0");
  }

  @Test
  @Order(3)
  void configurationOnlyMigration() throws IOException {
    assertThat(migrate(create(folder), "--migration_type=h2", "--content_migration=false")).isZero();
    JdbcTemplate h2 = h2(folder);
    assertThat(h2.queryForList("SELECT name FROM repository ORDER BY name", String.class))
        .containsExactly("maven-releases", "npm-proxy");
    // Every repository gains a dataStoreName attribute.
    assertThat(h2.queryForList("SELECT attributes FROM repository", String.class))
        .allMatch(attributes -> attributes.contains("\"dataStoreName\":\"nexus\""));
    // Only the compact task is kept in a configuration-only run.
    assertThat(h2.queryForList("SELECT job_name FROM qrtz_job_details", String.class)).containsExactly("compact");
    // Cron expression and time zone come from the cron map of the Orient trigger.
    assertThat(h2.queryForList("SELECT t.trigger_name || ' ' || c.cron_expression || ' ' || c.time_zone_id "
        + "FROM qrtz_triggers t JOIN qrtz_cron_triggers c ON c.trigger_name = t.trigger_name", String.class))
        .containsExactly("compact 0 0 1 * * ? UTC");
    assertThat(h2.queryForObject("SELECT count(*) FROM qrtz_triggers", Integer.class)).isOne();
    assertThat(h2.queryForObject("SELECT count(*) FROM maven2_component", Integer.class)).isZero();
  }

  @Test
  @Order(4)
  void existingH2DatabaseIsReplacedOnlyWithForce() throws IOException {
    assertThat(migrate(create(folder), "--migration_type=h2", "--content_migration=false")).isZero();
    // The H2 file from the first run now exists, so a second run without force is refused.
    assertThatThrownBy(() -> migrate(folder, "--migration_type=h2", "--content_migration=false"))
        .hasStackTraceContaining("Pass --force=true to replace it");
    // With force the file is replaced, and the two repositories are migrated again.
    assertThat(migrate(folder, "--migration_type=h2", "--content_migration=false", "--force=true")).isZero();
    assertThat(h2(folder).queryForObject("SELECT count(*) FROM repository", Integer.class)).isEqualTo(2);
  }
}
