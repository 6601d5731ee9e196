/*
 * Reads one Quartz trigger from the config export. Identity, job link, state and calendar sit at
 * the top level, and the scheduling data lies under value_data.
 */
package com.telralix.nexus.db.migrator.item.record.quartz.trigger;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.PropertyNamingStrategy.SnakeCaseStrategy;
import com.fasterxml.jackson.databind.annotation.JsonNaming;
import lombok.Data;
import org.quartz.JobDataMap;

/**
 * A quartz_trigger of the Orient config database. Times are epoch milliseconds.
 */
@Data
@JsonNaming(SnakeCaseStrategy.class)
public class QuartzTriggerRecord
{
  private String name;

  private String group;

  private String jobName;

  private String jobGroup;

  private String state;

  private String calendarName;

  @JsonProperty("value_data")
  private TriggerData triggerData;

  @Data
  public static class TriggerData
  {
    private String description;

    private Long startTime;

    private Long nextFireTime;

    /**
     * Maps to the previous fire time; the key is previous_fire_time under the snake_case naming.
     */
    private Long previousFireTime;

    private Integer priority;

    private Integer misfireInstruction;

    private Long repeatCount;

    private Long repeatInterval;

    private Long timesTriggered;

    /**
     * Unlike in QuartzJobDetailRecord, the job data here binds straight to Quartz's JobDataMap
     * type, not to a plain string map.
     */
    private JobDataMap jobDataMap;

    /**
     * Present for cron triggers only.
     */
    private TriggerCron cron;
  }

  @Data
  public static class TriggerCron
  {
    /**
     * Holds the cron expression and its time zone id as text, read from value_data.cron.
     */
    private String cronExpression;

    private String timeZone;
  }
}
