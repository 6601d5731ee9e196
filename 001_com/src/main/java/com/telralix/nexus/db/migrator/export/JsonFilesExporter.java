/*
 * Runs once as a tasklet and turns each Orient database named by DatabaseName into a JSON export
 * file. execute creates the temporary folder and stores its path in the job context before any
 * export. For each database it then calls export, which opens the database in plocal mode under
 * the folder from PathQualifier and writes <name>.json into the temporary folder. The resulting
 * file names go into the job context under the per-database keys of FILE_PROPERTIES.
 */
package com.telralix.nexus.db.migrator.export;

import com.orientechnologies.orient.core.db.document.ODatabaseDocumentTx;
import com.orientechnologies.orient.core.db.tool.ODatabaseExport;
import com.telralix.nexus.db.migrator.config.DatabaseName;
import com.telralix.nexus.db.migrator.utils.PathQualifier;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.StepContribution;
import org.springframework.batch.core.scope.context.ChunkContext;
import org.springframework.batch.core.step.tasklet.Tasklet;
import org.springframework.batch.item.ExecutionContext;
import org.springframework.batch.repeat.RepeatStatus;
import org.springframework.beans.factory.annotation.Autowired;

import static com.telralix.nexus.db.migrator.config.Constants.CONTEXT_PARAMETER_COMPONENT_FILE_PROPERTY_NAME;
import static com.telralix.nexus.db.migrator.config.Constants.CONTEXT_PARAMETER_CONFIG_FILE_PROPERTY_NAME;
import static com.telralix.nexus.db.migrator.config.Constants.CONTEXT_PARAMETER_SECURITY_FILE_PROPERTY_NAME;
import static com.telralix.nexus.db.migrator.config.Constants.CONTEXT_PARAMETER_TEMP_FOLDER_PATH_PROPERTY_NAME;
import static com.telralix.nexus.db.migrator.config.Constants.DEFAULT_USERNAME_PASS;
import static com.telralix.nexus.db.migrator.config.Constants.TEMP_FOLDER_PREFIX;

/**
 * Exports the Orient databases with OrientDB's own export into one new temporary folder, and puts
 * the folder and the files into the job's context. ProvidingJobInfoListener removes the folder when
 * the job ends.
 */
@Slf4j
public class JsonFilesExporter
    implements Tasklet
{
  /**
   * Maps each database to the job-context key for its export file. Every DatabaseName constant
   * needs an entry here, because a missing one would hand a null key to putString.
   */
  private static final Map<DatabaseName, String> FILE_PROPERTIES = Map.of(
      DatabaseName.COMPONENT, CONTEXT_PARAMETER_COMPONENT_FILE_PROPERTY_NAME,
      DatabaseName.CONFIG, CONTEXT_PARAMETER_CONFIG_FILE_PROPERTY_NAME,
      DatabaseName.SECURITY, CONTEXT_PARAMETER_SECURITY_FILE_PROPERTY_NAME);

  @Autowired
  private PathQualifier pathQualifier;

  @Override
  public RepeatStatus execute(final StepContribution contribution, final ChunkContext chunkContext) throws IOException {
    ExecutionContext jobContext = chunkContext.getStepContext().getStepExecution().getJobExecution().getExecutionContext();
    // The path is stored before any export runs, so ProvidingJobInfoListener can still find and
    // remove the folder if an export throws.
    Path tempFolder = Files.createTempDirectory(TEMP_FOLDER_PREFIX);
    jobContext.putString(CONTEXT_PARAMETER_TEMP_FOLDER_PATH_PROPERTY_NAME, tempFolder.toString());
    for (DatabaseName databaseName : DatabaseName.values()) {
      jobContext.putString(FILE_PROPERTIES.get(databaseName), export(databaseName, tempFolder));
    }
    // FINISHED tells Spring Batch not to call this tasklet again.
    return RepeatStatus.FINISHED;
  }

  private String export(final DatabaseName databaseName, final Path tempFolder) throws IOException {
    // Resolves the folder named by databaseName.toString() under the Orient folder. It is made
    // absolute so the plocal URL does not depend on the working directory.
    Path databasePath = Paths.get(pathQualifier.getOrientFolderPath(), databaseName.toString()).toAbsolutePath();
    log.info("Exporting the {} database from {}", databaseName, databasePath);
    // Try-with-resources closes the database after the export, whether it succeeds or throws.
    try (ODatabaseDocumentTx database = new ODatabaseDocumentTx("plocal:" + databasePath)) {
      database.open(DEFAULT_USERNAME_PASS, DEFAULT_USERNAME_PASS);
      // Each export progress message is passed to log::debug, so it shows only at debug level.
      ODatabaseExport export = new ODatabaseExport(database, tempFolder.resolve(databaseName + ".json").toString(),
          log::debug);
      export.exportDatabase();
      // The export is closed before its file name is handed back, so its output file is closed by
      // then.
      export.close();
      return export.getFileName();
    }
  }
}
