/*
 * Runs once to report the totals that ProcessRecordStepListener added to the job context, and on
 * request to compact an H2 target. Each total defaults to 0, so a key that no step wrote still
 * prints as zero. Compaction happens only when isH2TargetMigration accepts the migration type and
 * shutdown_compact parses as true; a missing or other value gives false.
 */
package com.telralix.nexus.db.migrator.tasklet;

import javax.sql.DataSource;

import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.JobParameters;
import org.springframework.batch.core.StepContribution;
import org.springframework.batch.core.scope.context.ChunkContext;
import org.springframework.batch.core.step.tasklet.Tasklet;
import org.springframework.batch.item.ExecutionContext;
import org.springframework.batch.repeat.RepeatStatus;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.jdbc.core.JdbcTemplate;

import static com.telralix.nexus.db.migrator.config.Constants.INFO_DELIMITER;
import static com.telralix.nexus.db.migrator.config.Constants.JOB_PARAMETER_MIGRATION_TYPE;
import static com.telralix.nexus.db.migrator.config.Constants.JOB_PARAMETER_SHUTDOWN_COMPACT;
import static com.telralix.nexus.db.migrator.config.Constants.NUMBER_OF_FILTERED_RECORDS;
import static com.telralix.nexus.db.migrator.config.Constants.NUMBER_OF_MIGRATED_RECORDS;
import static com.telralix.nexus.db.migrator.config.Constants.NUMBER_OF_RECORDS_TO_PROCESS;
import static com.telralix.nexus.db.migrator.config.Constants.NUMBER_OF_SKIPPED_RECORDS;
import static com.telralix.nexus.db.migrator.config.Constants.isH2TargetMigration;
import static com.telralix.nexus.db.migrator.utils.ConvertUtils.getJobParameter;

/**
 * Logs the migrated totals and, for an H2 target with shutdown_compact=true, compacts it.
 */
@Slf4j
public class DatabaseFinalizer
    implements Tasklet
{
  /**
   * H2's SHUTDOWN COMPACT closes the database and compacts its file, so any connection open to it
   * ends here.
   */
  private static final String SHUTDOWN_COMPACT = "SHUTDOWN COMPACT";

  @Autowired
  @Qualifier("targetDataSource")
  private DataSource targetDataSource;

  @Override
  public RepeatStatus execute(final StepContribution contribution, final ChunkContext chunkContext) {
    ExecutionContext jobContext = chunkContext.getStepContext().getStepExecution().getJobExecution().getExecutionContext();
    log.info(INFO_DELIMITER);
    log.info("Records read: {}, migrated: {}, filtered: {}, skipped: {}",
        jobContext.getLong(NUMBER_OF_RECORDS_TO_PROCESS, 0), jobContext.getLong(NUMBER_OF_MIGRATED_RECORDS, 0),
        jobContext.getLong(NUMBER_OF_FILTERED_RECORDS, 0), jobContext.getLong(NUMBER_OF_SKIPPED_RECORDS, 0));
    log.info(INFO_DELIMITER);

    // The step execution exposes the job's parameters, so the same values the job was launched
    // with are tested here.
    JobParameters jobParameters = chunkContext.getStepContext().getStepExecution().getJobParameters();
    if (isH2TargetMigration(getJobParameter(jobParameters, JOB_PARAMETER_MIGRATION_TYPE))
        && Boolean.parseBoolean(getJobParameter(jobParameters, JOB_PARAMETER_SHUTDOWN_COMPACT))) {
      log.info("Compacting the H2 database");
      // One statement needs no shared JdbcTemplate. A SQL failure is thrown as a
      // DataAccessException and fails this step.
      new JdbcTemplate(targetDataSource).execute(SHUTDOWN_COMPACT);
    }
    return RepeatStatus.FINISHED;
  }
}
