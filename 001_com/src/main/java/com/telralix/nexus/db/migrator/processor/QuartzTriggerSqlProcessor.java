/*
 * Passes QuartzTriggerEntity items through unchanged, except those whose job name
 * QuartzFilterUtils marks as filtered; for those it returns null, which makes Spring Batch drop
 * them before writing.
 */
package com.telralix.nexus.db.migrator.processor;

import com.telralix.nexus.db.migrator.entity.QuartzTriggerEntity;
import com.telralix.nexus.db.migrator.utils.QuartzFilterUtils;

import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.item.ItemProcessor;

@Slf4j
public class QuartzTriggerSqlProcessor
    implements ItemProcessor<QuartzTriggerEntity, QuartzTriggerEntity>
{
  @Override
  public QuartzTriggerEntity process(final QuartzTriggerEntity item) {
    if (QuartzFilterUtils.isJobFiltered(item.getJobName())) {
      log.info("Filtered QuartzTrigger record {}", item.getDescription());
      return null;
    }

    return item;
  }

}
