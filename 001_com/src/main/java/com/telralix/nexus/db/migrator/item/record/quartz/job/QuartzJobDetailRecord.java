/*
 * Reads one Quartz job detail from the config export. Name and group sit at the top level, and the
 * rest lies under value_data.
 */
package com.telralix.nexus.db.migrator.item.record.quartz.job;

import java.util.Map;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

/**
 * A quartz_job_detail of the Orient config database.
 */
@Data
public class QuartzJobDetailRecord
{
  private String name;

  private String group;

  @JsonProperty("value_data")
  private JobDetailData jobDetailData;

  @Data
  public static class JobDetailData
  {
    private String jobClass;

    private String description;

    private boolean durable;

    private boolean requestsRecovery;

    /**
     * String values only; QuartzJobDetailProcessor wraps this map in a Quartz JobDataMap.
     */
    private Map<String, String> jobDataMap;
  }
}
