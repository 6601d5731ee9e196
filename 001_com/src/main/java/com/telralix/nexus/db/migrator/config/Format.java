package com.telralix.nexus.db.migrator.config;

import com.telralix.nexus.db.migrator.MigratorApplication;

import java.util.Arrays;

/**
 * The repository formats the migrator knows. Formats kept for dev migrations migrate only when
 * MigratorApplication.isDevMigration() is true.
 */
public enum Format
{
  MAVEN2(false),
  NPM(false),
  NUGET(false),
  PYPI(false),
  RAW(false),
  DOCKER(true);

  private final boolean devOnly;

  Format(final boolean devOnly) {
    this.devOnly = devOnly;
  }

  /**
   * Names compare without case. A null or unknown name is not supported.
   */
  public static boolean isNotSupportedFormat(final String format) {
    return Arrays.stream(values())
        .noneMatch(value -> value.name().equalsIgnoreCase(format) && (!value.devOnly || MigratorApplication.isDevMigration()));
  }
}
