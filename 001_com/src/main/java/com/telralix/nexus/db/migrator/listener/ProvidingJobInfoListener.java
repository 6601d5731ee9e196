/*
 * Brackets each job run with log lines. After the run it deletes the temporary export folder
 * recorded by JsonFilesExporter, then reports the status and each failure message.
 */
package com.telralix.nexus.db.migrator.listener;

import java.nio.file.Paths;

import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobExecutionListener;
import org.springframework.util.FileSystemUtils;

import static com.telralix.nexus.db.migrator.config.Constants.CONTEXT_PARAMETER_TEMP_FOLDER_PATH_PROPERTY_NAME;
import static com.telralix.nexus.db.migrator.config.Constants.INFO_DELIMITER;

/**
 * Logs the job's start and outcome, and removes the export folder whatever the outcome.
 */
@Slf4j
public class ProvidingJobInfoListener
    implements JobExecutionListener
{
  @Override
  public void beforeJob(final JobExecution jobExecution) {
    log.info(INFO_DELIMITER);
    log.info("Job {} started", jobExecution.getJobInstance().getJobName());
  }

  @Override
  public void afterJob(final JobExecution jobExecution) {
    // The null default covers runs in which no folder was stored, such as a run that fails before
    // JsonFilesExporter executes.
    String tempFolder = jobExecution.getExecutionContext().getString(CONTEXT_PARAMETER_TEMP_FOLDER_PATH_PROPERTY_NAME, null);
    // deleteRecursively returns false when there is nothing to delete, and then no removal line is
    // logged.
    if (tempFolder != null && FileSystemUtils.deleteRecursively(Paths.get(tempFolder).toFile())) {
      log.info("Removed the export folder {}", tempFolder);
    }
    log.info(INFO_DELIMITER);
    log.info("Job {} ended with status {}", jobExecution.getJobInstance().getJobName(), jobExecution.getStatus());
    // Only each exception's message is logged, not its stack trace.
    jobExecution.getAllFailureExceptions().forEach(e -> log.error("Job failure: {}", e.getMessage()));
    log.info(INFO_DELIMITER);
  }
}
