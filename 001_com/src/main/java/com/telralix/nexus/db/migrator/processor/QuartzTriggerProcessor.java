/*
 * Turns each Quartz trigger record into a QuartzTriggerEntity, or returns null for triggers whose
 * job name QuartzFilterUtils marks as filtered. The trigger type depends on whether the trigger
 * data has a cron part: CRON fills in the cron expression and time zone, while SIMPLE leaves both
 * null. The job data map is serialized to bytes through ConvertUtils, and the other fields are
 * copied one to one. The ObjectMapper is only handed on to the AbstractItemProcessor superclass.
 */
package com.telralix.nexus.db.migrator.processor;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.telralix.nexus.db.migrator.entity.QuartzTriggerEntity;
import com.telralix.nexus.db.migrator.entity.QuartzTriggerType;
import com.telralix.nexus.db.migrator.item.record.quartz.trigger.QuartzTriggerRecord;
import com.telralix.nexus.db.migrator.utils.ConvertUtils;
import com.telralix.nexus.db.migrator.utils.QuartzFilterUtils;

import java.io.IOException;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class QuartzTriggerProcessor extends AbstractItemProcessor<QuartzTriggerRecord, QuartzTriggerEntity> {

  public QuartzTriggerProcessor(final ObjectMapper mapper) {
    super(mapper);
  }

  @Override
  public QuartzTriggerEntity process(final QuartzTriggerRecord item) throws IOException {
    // The filter is checked before anything else is read, so a filtered record is logged and then
    // dropped.
    if (QuartzFilterUtils.isJobFiltered(item.getJobName())) {
      log.info("Filtered QuartzTrigger record {}", item.getTriggerData().getDescription());
      return null;
    }

    var triggerData = item.getTriggerData();
    var triggerCron = triggerData.getCron();
    // A record with a cron part, such as expression "0 0 * * * ?", becomes CRON; a record without
    // one becomes SIMPLE.
    boolean isCronTrigger = triggerCron != null;

    var triggerType = isCronTrigger ? QuartzTriggerType.CRON : QuartzTriggerType.SIMPLE;

    // The repeat fields are copied for both types, and cronExpression and timeZoneId are only
    // dereferenced when triggerCron is non-null.
    return QuartzTriggerEntity.builder()
        .triggerName(item.getName())
        .triggerGroup(item.getGroup())
        .jobName(item.getJobName())
        .jobGroup(item.getJobGroup())
        .description(triggerData.getDescription())
        .nextFireTime(triggerData.getNextFireTime())
        .prevFireTime(triggerData.getPreviousFireTime())
        .priority(triggerData.getPriority())
        .triggerState(item.getState())
        .triggerType(triggerType.name())
        .startTime(triggerData.getStartTime())
        .calendarName(item.getCalendarName())
        .misfireInstruction(triggerData.getMisfireInstruction())
        .jobData(ConvertUtils.convertObjectToBytes(triggerData.getJobDataMap()))
        .repeatCount(triggerData.getRepeatCount())
        .repeatInterval(triggerData.getRepeatInterval())
        .timesTriggered(triggerData.getTimesTriggered())
        .cronExpression(isCronTrigger ? triggerCron.getCronExpression() : null)
        .timeZoneId(isCronTrigger ? triggerCron.getTimeZone() : null)
        .build();
  }

}
