/*
 * Builds the target schema from one classpath SQL script, repeating its per-format part for every
 * Format. The script is split at the marker comment. The text before the marker runs once, and the
 * text after it runs once per format with {format} replaced by the lower-case format name. Before
 * that, with force=true and an H2 target, an existing H2 file is deleted so that the schema is
 * created in a new database.
 */
package com.telralix.nexus.db.migrator.tasklet;

import com.telralix.nexus.db.migrator.config.Format;
import com.telralix.nexus.db.migrator.utils.PathQualifier;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;
import javax.sql.DataSource;

import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.JobParameters;
import org.springframework.batch.core.StepContribution;
import org.springframework.batch.core.scope.context.ChunkContext;
import org.springframework.batch.core.step.tasklet.Tasklet;
import org.springframework.batch.repeat.RepeatStatus;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;
import org.springframework.util.StreamUtils;

import static com.telralix.nexus.db.migrator.config.Constants.JOB_PARAMETER_FORCE;
import static com.telralix.nexus.db.migrator.config.Constants.JOB_PARAMETER_MIGRATION_TYPE;
import static com.telralix.nexus.db.migrator.config.Constants.isH2TargetMigration;
import static com.telralix.nexus.db.migrator.utils.ConvertUtils.getJobParameter;

/**
 * Creates the target schema. With force=true an existing H2 target is replaced by a fresh database.
 */
@Slf4j
public class DatabaseInitializer
    implements Tasklet
{
  private static final String SCHEMA_RESOURCE = "sql/nexus-schema.sql";

  /**
   * The script needs this marker exactly once. schema[1] is read, so a script without the marker
   * throws an index error, and any text after a second marker is never run.
   */
  private static final String FORMAT_TABLES_MARKER = "-- for each format";

  private static final String FORMAT_PLACEHOLDER = "{format}";

  @Autowired
  @Qualifier("targetDataSource")
  private DataSource targetDataSource;

  @Autowired
  private PathQualifier pathQualifier;

  @Override
  public RepeatStatus execute(final StepContribution contribution, final ChunkContext chunkContext) throws IOException {
    JobParameters jobParameters = chunkContext.getStepContext().getStepExecution().getJobParameters();
    // The three conditions short-circuit in order, so the file is deleted only for an H2 target
    // with force=true. The log line appears only when a file was actually there to delete.
    if (isH2TargetMigration(getJobParameter(jobParameters, JOB_PARAMETER_MIGRATION_TYPE))
        && Boolean.parseBoolean(getJobParameter(jobParameters, JOB_PARAMETER_FORCE))
        && Files.deleteIfExists(pathQualifier.getH2DatabasePath())) {
      log.info("Replaced the existing H2 database {}", pathQualifier.getH2DatabasePath());
    }
    String[] schema = StreamUtils.copyToString(new ClassPathResource(SCHEMA_RESOURCE).getInputStream(),
        StandardCharsets.UTF_8).split(FORMAT_TABLES_MARKER);
    // The shared part is added first, so its statements run before any per-format tables are
    // created.
    ResourceDatabasePopulator populator = new ResourceDatabasePopulator(new ByteArrayResource(schema[0].getBytes()));
    for (Format format : Format.values()) {
      // For example, a constant named ABC turns {format}_asset into abc_asset.
      String formatTables = schema[1].replace(FORMAT_PLACEHOLDER, format.name().toLowerCase(Locale.ROOT));
      populator.addScript(new ByteArrayResource(formatTables.getBytes()));
    }
    // Runs the scripts in the order they were added, on a connection from the target data source;
    // by default a failing statement throws and stops the step.
    populator.execute(targetDataSource);
    log.info("Created the target schema");
    return RepeatStatus.FINISHED;
  }
}
