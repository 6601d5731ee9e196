/*
 * Condition for the postgres_to_h2 run that migrates configuration only; both nested checks must
 * hold when beans are registered.
 */
package com.telralix.nexus.db.migrator.condition;

import org.springframework.boot.autoconfigure.condition.AllNestedConditions;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;

import static com.telralix.nexus.db.migrator.config.Constants.JOB_PARAMETER_CONTENT_MIGRATION;
import static com.telralix.nexus.db.migrator.config.Constants.JOB_PARAMETER_MIGRATION_TYPE;
import static com.telralix.nexus.db.migrator.config.Constants.POSTGRES_TO_H2_MIGRATION;

/**
 * Matches the configuration-only postgres_to_h2 migration (content_migration=false).
 */
public class PostgresToH2ConfigCondition
    extends AllNestedConditions
{
  public PostgresToH2ConfigCondition() {
    super(ConfigurationPhase.REGISTER_BEAN);
  }

  @ConditionalOnProperty(name = JOB_PARAMETER_MIGRATION_TYPE, havingValue = POSTGRES_TO_H2_MIGRATION)
  static class PostgresToH2 {}

  /**
   * Matches "false" in any case or a missing property, the exact opposite of the content check in
   * PostgresToH2ComponentCondition, so each postgres_to_h2 run meets exactly one of the two.
   */
  @ConditionalOnProperty(name = JOB_PARAMETER_CONTENT_MIGRATION, havingValue = "false", matchIfMissing = true)
  static class NoContentMigration {}
}
