/*
 * Condition for the h2_to_postgres run that migrates configuration only; both nested checks must
 * hold when beans are registered.
 */
package com.telralix.nexus.db.migrator.condition;

import org.springframework.boot.autoconfigure.condition.AllNestedConditions;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;

import static com.telralix.nexus.db.migrator.config.Constants.H2_TO_POSTGRES_MIGRATION_TYPE;
import static com.telralix.nexus.db.migrator.config.Constants.JOB_PARAMETER_CONTENT_MIGRATION;
import static com.telralix.nexus.db.migrator.config.Constants.JOB_PARAMETER_MIGRATION_TYPE;

/**
 * Matches the configuration-only h2_to_postgres migration (content_migration=false).
 */
public class H2ToPostgresConfigCondition
    extends AllNestedConditions
{
  public H2ToPostgresConfigCondition() {
    super(ConfigurationPhase.REGISTER_BEAN);
  }

  @ConditionalOnProperty(name = JOB_PARAMETER_MIGRATION_TYPE, havingValue = H2_TO_POSTGRES_MIGRATION_TYPE)
  static class H2ToPostgres {}

  /**
   * Matches "false" in any case or a missing property, the exact opposite of the content check, so
   * any h2_to_postgres run meets either this or H2ToPostgresComponentCondition, never both.
   */
  @ConditionalOnProperty(name = JOB_PARAMETER_CONTENT_MIGRATION, havingValue = "false", matchIfMissing = true)
  static class NoContentMigration {}
}
