/*
 * Condition for migrations that read the Orient export: as an any-nested condition it matches when
 * either nested type check holds, so Orient to H2 and Orient to PostgreSQL runs both match and any
 * other type does not.
 */
package com.telralix.nexus.db.migrator.condition;

import org.springframework.boot.autoconfigure.condition.AnyNestedCondition;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;

import static com.telralix.nexus.db.migrator.config.Constants.JOB_PARAMETER_MIGRATION_TYPE;
import static com.telralix.nexus.db.migrator.config.Constants.ORIENT_TO_H2_MIGRATION_TYPE;
import static com.telralix.nexus.db.migrator.config.Constants.ORIENT_TO_POSTGRES_MIGRATION_TYPE;

/**
 * Matches the migrations whose source is the Orient folder: h2 and postgres.
 */
public class OrientMigrationCondition
    extends AnyNestedCondition
{
  /**
   * REGISTER_BEAN applies the checks to each guarded bean as it is registered, not while
   * configuration classes are parsed.
   */
  public OrientMigrationCondition() {
    super(ConfigurationPhase.REGISTER_BEAN);
  }

  @ConditionalOnProperty(name = JOB_PARAMETER_MIGRATION_TYPE, havingValue = ORIENT_TO_H2_MIGRATION_TYPE)
  static class OrientToH2 {}

  @ConditionalOnProperty(name = JOB_PARAMETER_MIGRATION_TYPE, havingValue = ORIENT_TO_POSTGRES_MIGRATION_TYPE)
  static class OrientToPostgres {}
}
