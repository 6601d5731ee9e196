/*
 * Holds one Quartz job detail for the target. QuartzJobDetailProcessor builds it, and
 * QuartzJobDetailSqlProcessor deserializes its jobData to filter it.
 */
package com.telralix.nexus.db.migrator.entity;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A row of qrtz_job_details; jobData is the serialized JobDataMap.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class QuartzJobDetailEntity
{
  private String jobName;

  private String jobGroup;

  private String description;

  private String jobClassName;

  private boolean durable;

  private boolean requestsRecovery;

  private byte[] jobData;
}
