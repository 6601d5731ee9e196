/*
 * Converts each Orient Quartz job detail into a target row and drops the jobs that the filter
 * rules exclude. Returning null makes Spring Batch count the item as filtered and leave it
 * unwritten. The name of each dropped job is kept in QuartzFilterUtils' static state, so this
 * processor has to run before triggers are processed for that state to be complete.
 */
package com.telralix.nexus.db.migrator.processor;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.telralix.nexus.db.migrator.entity.QuartzJobDetailEntity;
import com.telralix.nexus.db.migrator.item.record.quartz.job.QuartzJobDetailRecord;
import com.telralix.nexus.db.migrator.utils.ConvertUtils;
import com.telralix.nexus.db.migrator.utils.QuartzFilterUtils;

import java.io.IOException;

import lombok.extern.slf4j.Slf4j;
import org.quartz.JobDataMap;

@Slf4j
public class QuartzJobDetailProcessor extends AbstractItemProcessor<QuartzJobDetailRecord, QuartzJobDetailEntity> {

  /**
   * Passed to shouldTaskBeSkipped, so which tasks are dropped depends on whether content is being
   * migrated.
   */
  private final boolean contentMigration;

  public QuartzJobDetailProcessor(final ObjectMapper mapper, final boolean contentMigration) {
    super(mapper);
    this.contentMigration = contentMigration;
  }

  @Override
  public QuartzJobDetailEntity process(final QuartzJobDetailRecord item) throws IOException {
    var jobDetailData = item.getJobDetailData();
    var jobData = jobDetailData.getJobDataMap();
    // A filtered job's name is recorded, so QuartzTriggerProcessor drops its triggers.
    if (QuartzFilterUtils.shouldTaskBeSkipped(jobData, contentMigration)
        || QuartzFilterUtils.containsFilteredRepository(jobData)) {
      log.info("Filtered QuartzJobDetail record {} {}", item.getName(), jobData);
      QuartzFilterUtils.addFilteredJobName(item.getName());
      return null;
    }

    // The string map is wrapped in a Quartz JobDataMap and serialized into the jobData bytes.
    // QuartzJobDetailSqlProcessor reads those bytes back as a JobDataMap.
    return QuartzJobDetailEntity.builder()
        .jobName(item.getName())
        .jobGroup(item.getGroup())
        .description(jobDetailData.getDescription())
        .jobClassName(jobDetailData.getJobClass())
        .durable(jobDetailData.isDurable())
        .requestsRecovery(jobDetailData.isRequestsRecovery())
        .jobData(ConvertUtils.convertObjectToBytes(new JobDataMap(jobData)))
        .build();
  }
}
