/*
 * Runs the migrator with the health check on a generated Orient folder, first intact and then with
 * part of a cluster file overwritten. It checks the exit code and the log lines each time. A
 * second test lowers the config version in model.properties and expects the run to be refused.
 */
package com.telralix.nexus.db.migrator;

import com.orientechnologies.orient.core.Orient;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

import static com.telralix.nexus.db.migrator.OrientTestData.MODEL_VERSIONS;
import static com.telralix.nexus.db.migrator.OrientTestData.create;
import static com.telralix.nexus.db.migrator.OrientTestData.migrate;
import static org.assertj.core.api.Assertions.assertThat;

@ExtendWith(OutputCaptureExtension.class)
class HealthCheckTest
{
  @TempDir
  Path folder;

  @Test
  void healthCheckFailsOnDamagedClusterFile(final CapturedOutput output) throws IOException {
    create(folder);
    assertThat(migrate(folder, "--migration_type=h2", "--content_migration=true", "--healthcheck=true")).isZero();
    assertThat(output).contains("config database: 0 storage errors, 0 cluster consistency errors");

    // Closes the storages left open by the first run, so the next run opens the damaged file from
    // disk.
    Orient.instance().closeAllStorages();
    try (RandomAccessFile file = new RandomAccessFile(folder.resolve("config/repository.pcl").toFile(), "rw")) {
      // Writes 2000 bytes of 0xff at offset 70,000 of the config database's repository cluster
      // file.
      byte[] garbage = new byte[2000];
      Arrays.fill(garbage, (byte) 0xff);
      file.seek(70_000);
      file.write(garbage);
    }
    assertThat(migrate(folder, "--migration_type=h2", "--content_migration=true", "--healthcheck=true")).isNotZero();
    assertThat(output).contains("Storage check of the config database failed");
    // The failed health check leaves no H2 database behind.
    assertThat(folder.resolve("nexus.mv.db")).doesNotExist();
  }

  @Test
  void versionCheckRefusesMismatch(final CapturedOutput output) throws IOException {
    // Only the config line differs from MODEL_VERSIONS: 1.8 instead of 1.9.
    Files.writeString(create(folder).resolve("model.properties"), MODEL_VERSIONS.replace("config=1.9", "config=1.8"));
    assertThat(migrate(folder, "--migration_type=h2", "--content_migration=true")).isNotZero();
    assertThat(output).contains("Unsupported config model version 1.8, the supported version is 1.9");
  }
}
