/*
 * Checks that the migrator refuses bad input before it migrates. An unknown type, and a PostgreSQL
 * type without db_url, fail parameter validation. A folder without Orient databases fails with an
 * error that names orient.folder.
 */
package com.telralix.nexus.db.migrator;

import com.telralix.nexus.db.migrator.exception.InvalidMigratorLocationException;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.batch.core.JobParametersInvalidException;

import static com.telralix.nexus.db.migrator.OrientTestData.migrate;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

class MigratorApplicationTest
{
  @TempDir
  Path folder;

  @Test
  void refusesUnsupportedMigrationTypeAndMissingDbUrl() {
    // The message must list every supported type in this order.
    assertThatThrownBy(() -> migrate(folder, "--migration_type=foo"))
        .hasRootCauseInstanceOf(JobParametersInvalidException.class)
        .hasStackTraceContaining("Unsupported migration type 'foo'")
        .hasStackTraceContaining("h2, postgres, h2_to_postgres, postgres_to_h2");
    // db_url is missing, so the hint about --db_url= must appear.
    assertThatThrownBy(() -> migrate(folder, "--migration_type=postgres", "--content_migration=true"))
        .hasRootCauseInstanceOf(JobParametersInvalidException.class)
        .hasStackTraceContaining("--db_url=");
  }

  @Test
  void refusesFolderWithoutOrientDatabases() {
    // folder is an empty temp directory with no Orient databases.
    assertThatThrownBy(() -> migrate(folder, "--migration_type=h2", "--content_migration=true"))
        .hasRootCauseInstanceOf(InvalidMigratorLocationException.class)
        .hasStackTraceContaining("orient.folder");
  }
}
