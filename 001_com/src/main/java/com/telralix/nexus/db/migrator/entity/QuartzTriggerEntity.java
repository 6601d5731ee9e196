/*
 * Holds one Quartz trigger for the target as a single flat object, with the common trigger columns
 * and the type-specific ones side by side.
 */
package com.telralix.nexus.db.migrator.entity;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A row of qrtz_triggers with its row of qrtz_simple_triggers or qrtz_cron_triggers, as triggerType says.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class QuartzTriggerEntity
{
  private String triggerName;

  private String triggerGroup;

  private String jobName;

  private String jobGroup;

  private String description;

  private Long nextFireTime;

  private Long prevFireTime;

  private Integer priority;

  private String triggerState;

  /**
   * Holds a QuartzTriggerType name, SIMPLE or CRON, which tells which of the type-specific fields
   * below belong to the trigger.
   */
  private String triggerType;

  private Long startTime;

  private String calendarName;

  private Integer misfireInstruction;

  private byte[] jobData;

  /**
   * repeatCount, repeatInterval and timesTriggered belong to the simple-trigger row.
   */
  private Long repeatCount;

  private Long repeatInterval;

  private Long timesTriggered;

  /**
   * cronExpression and timeZoneId belong to the cron-trigger row.
   */
  private String cronExpression;

  private String timeZoneId;
}
