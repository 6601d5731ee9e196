/*
 * Wraps each step it is registered on. beforeStep logs the start, and afterStep logs the final
 * counts and adds them to job-wide totals. The totals live in the job's ExecutionContext, so they
 * add up over all steps; DatabaseFinalizer reads the same four keys at the end.
 */
package com.telralix.nexus.db.migrator.listener;

import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.ExitStatus;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.StepExecutionListener;
import org.springframework.batch.item.ExecutionContext;

import static com.telralix.nexus.db.migrator.config.Constants.NUMBER_OF_FILTERED_RECORDS;
import static com.telralix.nexus.db.migrator.config.Constants.NUMBER_OF_MIGRATED_RECORDS;
import static com.telralix.nexus.db.migrator.config.Constants.NUMBER_OF_RECORDS_TO_PROCESS;
import static com.telralix.nexus.db.migrator.config.Constants.NUMBER_OF_SKIPPED_RECORDS;

/**
 * Logs what each step read, wrote, filtered and skipped, and adds these counts to the job's
 * context.
 */
@Slf4j
public class ProcessRecordStepListener
    implements StepExecutionListener
{
  @Override
  public void beforeStep(final StepExecution stepExecution) {
    log.info("Step {} started", stepExecution.getStepName());
  }

  @Override
  public ExitStatus afterStep(final StepExecution stepExecution) {
    log.info("Step {} ended with status {}: read {}, written {}, filtered {}, skipped {}", stepExecution.getStepName(),
        stepExecution.getStatus(), stepExecution.getReadCount(), stepExecution.getWriteCount(),
        stepExecution.getFilterCount(), stepExecution.getSkipCount());
    ExecutionContext jobContext = stepExecution.getJobExecution().getExecutionContext();
    // The read count goes into the to-process total. For example, two steps that read 120 and 30
    // records leave 150.
    add(jobContext, NUMBER_OF_RECORDS_TO_PROCESS, stepExecution.getReadCount());
    add(jobContext, NUMBER_OF_MIGRATED_RECORDS, stepExecution.getWriteCount());
    add(jobContext, NUMBER_OF_FILTERED_RECORDS, stepExecution.getFilterCount());
    add(jobContext, NUMBER_OF_SKIPPED_RECORDS, stepExecution.getSkipCount());
    // Returns the step's own exit status unchanged, so this listener never changes how the flow
    // routes after the step.
    return stepExecution.getExitStatus();
  }

  private static void add(final ExecutionContext jobContext, final String key, final long count) {
    // A key that is not yet present counts as 0, so the first step starts the total and each later
    // step adds to it rather than overwriting it.
    jobContext.putLong(key, jobContext.getLong(key, 0) + count);
  }
}
