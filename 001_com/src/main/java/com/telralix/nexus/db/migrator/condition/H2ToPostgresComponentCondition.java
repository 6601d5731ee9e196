/*
 * Condition for the h2_to_postgres run that also migrates content: all nested property checks must
 * hold when beans are registered.
 */
package com.telralix.nexus.db.migrator.condition;

import org.springframework.boot.autoconfigure.condition.AllNestedConditions;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;

import static com.telralix.nexus.db.migrator.config.Constants.H2_TO_POSTGRES_MIGRATION_TYPE;
import static com.telralix.nexus.db.migrator.config.Constants.JOB_PARAMETER_CONTENT_MIGRATION;
import static com.telralix.nexus.db.migrator.config.Constants.JOB_PARAMETER_MIGRATION_TYPE;

/**
 * Matches the h2_to_postgres migration with content.
 */
public class H2ToPostgresComponentCondition
    extends AllNestedConditions
{
  public H2ToPostgresComponentCondition() {
    super(ConfigurationPhase.REGISTER_BEAN);
  }

  @ConditionalOnProperty(name = JOB_PARAMETER_MIGRATION_TYPE, havingValue = H2_TO_POSTGRES_MIGRATION_TYPE)
  static class H2ToPostgres {}

  /**
   * Without havingValue the property must exist and differ from "false" in any case, so a missing
   * value fails here and matches the config-only condition instead.
   */
  @ConditionalOnProperty(name = JOB_PARAMETER_CONTENT_MIGRATION)
  static class ContentMigration {}
}
