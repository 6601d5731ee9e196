/*
 * Opens each Orient database named by DatabaseName in turn, under the folder PathQualifier
 * resolves. For each one it runs the storage check and then the cluster-consistency check, and
 * adds the errors to totals over all databases. If a database fails to open, or a check throws,
 * that database counts as one storage error and the loop goes on to the next one. The totals and
 * the healthy flag go into the job execution context. An unhealthy result sets the step's exit
 * status to FAILED, but the tasklet still returns FINISHED and throws nothing.
 */
package com.telralix.nexus.db.migrator.tasklet;

import com.orientechnologies.orient.core.db.document.ODatabaseDocumentTx;
import com.orientechnologies.orient.core.storage.impl.local.OAbstractPaginatedStorage;
import com.telralix.nexus.db.migrator.config.DatabaseName;
import com.telralix.nexus.db.migrator.utils.PathQualifier;

import java.nio.file.Paths;

import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.ExitStatus;
import org.springframework.batch.core.StepContribution;
import org.springframework.batch.core.scope.context.ChunkContext;
import org.springframework.batch.core.step.tasklet.Tasklet;
import org.springframework.batch.item.ExecutionContext;
import org.springframework.batch.repeat.RepeatStatus;

import static com.telralix.nexus.db.migrator.config.Constants.DB_INTEGRITY_IS_HEALTH;
import static com.telralix.nexus.db.migrator.config.Constants.DEFAULT_USERNAME_PASS;
import static com.telralix.nexus.db.migrator.config.Constants.INFO_DELIMITER;
import static com.telralix.nexus.db.migrator.config.Constants.NUMBER_OF_CLUSTER_CONSISTENCY_ERRORS;
import static com.telralix.nexus.db.migrator.config.Constants.NUMBER_OF_STORAGE_ERRORS;

/**
 * Runs OrientDB's storage check and cluster-consistency check on each Orient database. Any error,
 * or a database that cannot be opened, gives the step the exit status FAILED.
 */
@Slf4j
public class HealthCheckTasklet
    implements Tasklet
{
  /**
   * Gives the Orient folder; each database is the subfolder named by its DatabaseName value.
   */
  private final PathQualifier pathQualifier;

  public HealthCheckTasklet(final PathQualifier pathQualifier) {
    this.pathQualifier = pathQualifier;
  }

  @Override
  public RepeatStatus execute(final StepContribution contribution, final ChunkContext chunkContext) {
    int storageErrors = 0;
    int clusterErrors = 0;
    for (DatabaseName databaseName : DatabaseName.values()) {
      // The Orient folder joined with the enum's toString and made absolute for the plocal URL;
      // when orient.folder is unset, the working directory stands in for it.
      String databasePath = Paths.get(pathQualifier.getOrientFolderPath(), databaseName.toString()).toAbsolutePath().toString();
      // Left unassigned on purpose: either the check result or the catch assigns it before it is
      // logged.
      int databaseStorageErrors;
      // Starts at zero because a failure before the consistency check never reaches the
      // assignment, so a database that cannot be opened reports 1 storage error and 0 cluster
      // errors.
      int databaseClusterErrors = 0;
      // try-with-resources closes the database even when open or a check throws.
      try (ODatabaseDocumentTx database = new ODatabaseDocumentTx("plocal:" + databasePath)) {
        database.open(DEFAULT_USERNAME_PASS, DEFAULT_USERNAME_PASS);
        // The checks live on the paginated storage, so the wrapper is unwrapped and cast; a
        // storage of another kind throws ClassCastException, which the catch counts as a storage
        // error.
        OAbstractPaginatedStorage storage = (OAbstractPaginatedStorage) database.getStorage().getUnderlying();
        StringBuilder report = new StringBuilder();
        // check returns true when it finds nothing; its messages reach report through the
        // listener, and a failed check counts as one error however much it reported.
        databaseStorageErrors = storage.check(false, report::append) ? 0 : 1;
        if (databaseStorageErrors > 0) {
          log.error("Storage check of the {} database failed: {}", databaseName, report);
        }
        // The int result is added as is, unlike the storage check's 0 or 1.
        databaseClusterErrors = storage.checkClustersConsistency();
      }
      catch (Exception e) {
        log.error("The {} database at {} cannot be checked: {}", databaseName, databasePath, e.getMessage());
        databaseStorageErrors = 1;
      }
      log.info(INFO_DELIMITER);
      log.info("Health check of the {} database: {} storage errors, {} cluster consistency errors", databaseName,
          databaseStorageErrors, databaseClusterErrors);
      // Example: config clean, component with a failed storage check and 2 cluster errors,
      // security unopenable gives storageErrors 2 and clusterErrors 2.
      storageErrors += databaseStorageErrors;
      clusterErrors += databaseClusterErrors;
    }
    boolean healthy = storageErrors == 0 && clusterErrors == 0;
    log.info(INFO_DELIMITER);
    log.info("Database integrity is {}", healthy ? "healthy" : "NOT healthy");

    // The job's context rather than the step's, so steps of the same job execution can read these
    // values.
    ExecutionContext jobContext = chunkContext.getStepContext().getStepExecution().getJobExecution().getExecutionContext();
    jobContext.putInt(NUMBER_OF_STORAGE_ERRORS, storageErrors);
    jobContext.putInt(NUMBER_OF_CLUSTER_CONSISTENCY_ERRORS, clusterErrors);
    jobContext.put(DB_INTEGRITY_IS_HEALTH, healthy);
    // A job flow can branch on the FAILED exit status even though execute returns normally.
    if (!healthy) {
      contribution.setExitStatus(ExitStatus.FAILED);
    }
    return RepeatStatus.FINISHED;
  }
}
