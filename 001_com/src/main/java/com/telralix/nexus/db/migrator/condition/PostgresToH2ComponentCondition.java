/*
 * Condition for the postgres_to_h2 run that also migrates content: all nested property checks must
 * hold when beans are registered.
 */
package com.telralix.nexus.db.migrator.condition;

import org.springframework.boot.autoconfigure.condition.AllNestedConditions;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;

import static com.telralix.nexus.db.migrator.config.Constants.JOB_PARAMETER_CONTENT_MIGRATION;
import static com.telralix.nexus.db.migrator.config.Constants.JOB_PARAMETER_MIGRATION_TYPE;
import static com.telralix.nexus.db.migrator.config.Constants.POSTGRES_TO_H2_MIGRATION;

/**
 * Matches the postgres_to_h2 migration with content.
 */
public class PostgresToH2ComponentCondition
    extends AllNestedConditions
{
  public PostgresToH2ComponentCondition() {
    super(ConfigurationPhase.REGISTER_BEAN);
  }

  @ConditionalOnProperty(name = JOB_PARAMETER_MIGRATION_TYPE, havingValue = POSTGRES_TO_H2_MIGRATION)
  static class PostgresToH2 {}

  /**
   * Without havingValue the property must exist and differ from "false" in any case; a missing
   * value fails here and falls to PostgresToH2ConfigCondition instead.
   */
  @ConditionalOnProperty(name = JOB_PARAMETER_CONTENT_MIGRATION)
  static class ContentMigration {}
}
