/*
 * Rejects Orient-to-H2 and Orient-to-Postgres migration jobs whose configured Orient folder lacks
 * any required subdirectory, by throwing InvalidMigratorLocationException; jobs of other migration
 * types pass without a check.
 */
package com.telralix.nexus.db.migrator.validator;

import com.google.common.collect.Sets;
import com.telralix.nexus.db.migrator.config.Constants;
import com.telralix.nexus.db.migrator.exception.InvalidMigratorLocationException;
import com.telralix.nexus.db.migrator.utils.ConvertUtils;
import com.telralix.nexus.db.migrator.utils.PathQualifier;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.JobParameter;
import org.springframework.batch.core.JobParameters;
import org.springframework.batch.core.JobParametersInvalidException;
import org.springframework.batch.core.JobParametersValidator;

@Slf4j
public class PathValidator implements JobParametersValidator {
  private final PathQualifier pathQualifier;

  public PathValidator(final PathQualifier pathQualifier) {
    this.pathQualifier = pathQualifier;
  }

  /**
   * For h2 and postgres migrations, checks that the Orient folder contains all required directories.
   * @param jobParameters jobParameters, that are used for the validation.
   */
  @Override
  public void validate(JobParameters jobParameters) throws JobParametersInvalidException {
    Map<String, JobParameter> parameters = ConvertUtils.convertJobParametersToMap(jobParameters);

    String migrationType = parameters.get(Constants.JOB_PARAMETER_MIGRATION_TYPE).toString();

    if (Constants.ORIENT_TO_H2_MIGRATION_TYPE.equals(migrationType)
        || Constants.ORIENT_TO_POSTGRES_MIGRATION_TYPE.equals(migrationType)) {
      Path orientFolderPath = Paths.get(pathQualifier.getOrientFolderPath());
      log.info("Validating Orient directory: {}", orientFolderPath);
      // Copied into a new set because matching removes entries from it.
      Set<String> requiredDirs = Sets.newHashSet(Constants.ORIENT_REQUIRED_DIRECTORIES);
      // Each subdirectory name found is struck from the required set, and the match succeeds on
      // the entry that empties it; with required {a, b} and entries a, x, b, only b returns true.
      // A missing or non-directory Orient path gives an empty stream and so fails.
      boolean containsAllRequiredDirs =
          Stream.of(orientFolderPath).filter(Files::isDirectory)
              .flatMap(this::dirEntries)
              .filter(Files::isDirectory)
              .map(p -> p.getFileName().toString())
              .anyMatch(d -> requiredDirs.remove(d)  && requiredDirs.isEmpty());
      if (!containsAllRequiredDirs) {
        throw new InvalidMigratorLocationException();
      }
    }
  }

  /**
   * A listing failure is logged and null returned, which flatMap treats as an empty stream, so the
   * folder then counts as lacking the required directories.
   */
  private Stream<Path> dirEntries(Path dir) {
    try {
      return Files.list(dir);
    }
    catch (IOException e) {
      log.error("Cannot open the directory {}", dir);
    }
    return null;
  }
}
