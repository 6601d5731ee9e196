/*
 * Re-applies the job filter to job details that already exist as entities, by deserializing their
 * stored bytes. A kept item passes through unchanged; a dropped one returns null and has its name
 * recorded for the trigger filtering.
 */
package com.telralix.nexus.db.migrator.processor;

import com.telralix.nexus.db.migrator.entity.QuartzJobDetailEntity;
import com.telralix.nexus.db.migrator.utils.ConvertUtils;
import com.telralix.nexus.db.migrator.utils.QuartzFilterUtils;

import java.io.IOException;

import lombok.extern.slf4j.Slf4j;
import org.quartz.JobDataMap;

import org.springframework.batch.item.ItemProcessor;

@Slf4j
public class QuartzJobDetailSqlProcessor
    implements ItemProcessor<QuartzJobDetailEntity, QuartzJobDetailEntity>
{
  private final boolean contentMigration;

  public QuartzJobDetailSqlProcessor(final boolean contentMigration) {
    this.contentMigration = contentMigration;
  }

  /**
   * The same job filter as QuartzJobDetailProcessor, applied to the stored JobDataMap.
   */
  @Override
  public QuartzJobDetailEntity process(final QuartzJobDetailEntity item) throws IOException, ClassNotFoundException {
    // The bytes have to hold a serialized JobDataMap, as QuartzJobDetailProcessor writes them.
    // Anything else fails the deserialization or the cast with an exception.
    var jobData = (JobDataMap) ConvertUtils.convertBytesToObject(item.getJobData());
    if (QuartzFilterUtils.shouldTaskBeSkipped(jobData, contentMigration)
        || QuartzFilterUtils.containsFilteredRepository(jobData)) {
      // Logs the plain entry map, matching the log line of the record-based processor.
      log.info("Filtered QuartzJobDetail record {} {}", item.getJobName(), jobData.getWrappedMap());
      QuartzFilterUtils.addFilteredJobName(item.getJobName());
      return null;
    }

    return item;
  }
}
