package com.telralix.nexus.db.migrator.entity;

/**
 * A Quartz trigger type, as written to qrtz_triggers.trigger_type.
 */
public enum QuartzTriggerType
{
  SIMPLE,
  CRON
}
