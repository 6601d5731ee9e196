/*
 * Condition that flags a run whose migration type fits no known migration: as a none-nested
 * condition it matches only when each nested check fails, so a missing property or any unlisted
 * value matches.
 */
package com.telralix.nexus.db.migrator.condition;

import org.springframework.boot.autoconfigure.condition.NoneNestedConditions;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;

import static com.telralix.nexus.db.migrator.config.Constants.H2_TO_POSTGRES_MIGRATION_TYPE;
import static com.telralix.nexus.db.migrator.config.Constants.JOB_PARAMETER_MIGRATION_TYPE;
import static com.telralix.nexus.db.migrator.config.Constants.ORIENT_TO_H2_MIGRATION_TYPE;
import static com.telralix.nexus.db.migrator.config.Constants.ORIENT_TO_POSTGRES_MIGRATION_TYPE;
import static com.telralix.nexus.db.migrator.config.Constants.POSTGRES_TO_H2_MIGRATION;

/**
 * Matches when migration_type is missing or names no supported migration type.
 */
public class InvalidMigrationTypeCondition
    extends NoneNestedConditions
{
  public InvalidMigrationTypeCondition() {
    super(ConfigurationPhase.REGISTER_BEAN);
  }

  /**
   * Each nested check compares the property with one constant, ignoring case; a missing property
   * fails every one of them.
   */
  @ConditionalOnProperty(name = JOB_PARAMETER_MIGRATION_TYPE, havingValue = ORIENT_TO_H2_MIGRATION_TYPE)
  static class OrientToH2 {}

  @ConditionalOnProperty(name = JOB_PARAMETER_MIGRATION_TYPE, havingValue = ORIENT_TO_POSTGRES_MIGRATION_TYPE)
  static class OrientToPostgres {}

  @ConditionalOnProperty(name = JOB_PARAMETER_MIGRATION_TYPE, havingValue = H2_TO_POSTGRES_MIGRATION_TYPE)
  static class H2ToPostgres {}

  /**
   * A new migration type must also be listed here, or its runs still count as invalid.
   */
  @ConditionalOnProperty(name = JOB_PARAMETER_MIGRATION_TYPE, havingValue = POSTGRES_TO_H2_MIGRATION)
  static class PostgresToH2 {}
}
