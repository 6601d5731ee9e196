/*
 * Refuses to start a migration with an H2 target when the H2 file already exists in the Orient
 * folder, unless force is true. Boolean.parseBoolean treats a missing force, or any value other
 * than true in any case, as false.
 */
package com.telralix.nexus.db.migrator.validator;

import com.telralix.nexus.db.migrator.utils.PathQualifier;

import java.nio.file.Files;

import org.springframework.batch.core.JobParameters;
import org.springframework.batch.core.JobParametersInvalidException;
import org.springframework.batch.core.JobParametersValidator;

import static com.telralix.nexus.db.migrator.config.Constants.JOB_PARAMETER_FORCE;
import static com.telralix.nexus.db.migrator.config.Constants.JOB_PARAMETER_MIGRATION_TYPE;
import static com.telralix.nexus.db.migrator.config.Constants.isH2TargetMigration;
import static com.telralix.nexus.db.migrator.utils.ConvertUtils.getJobParameter;

/**
 * An existing H2 target is replaced only with force=true.
 */
public class ReplaceH2DatabaseValidator
    implements JobParametersValidator
{
  /**
   * Gives the path of the H2 file whose existence is tested and named in the message.
   */
  private final PathQualifier pathQualifier;

  public ReplaceH2DatabaseValidator(final PathQualifier pathQualifier) {
    this.pathQualifier = pathQualifier;
  }

  @Override
  public void validate(final JobParameters jobParameters) throws JobParametersInvalidException {
    // All three must hold to refuse: a target that is not H2, a missing file or force=true each
    // let the job start.
    if (isH2TargetMigration(getJobParameter(jobParameters, JOB_PARAMETER_MIGRATION_TYPE))
        && Files.exists(pathQualifier.getH2DatabasePath())
        && !Boolean.parseBoolean(getJobParameter(jobParameters, JOB_PARAMETER_FORCE))) {
      throw new JobParametersInvalidException(String.format(
          "The H2 database %s already exists. Pass --%s=true to replace it.", pathQualifier.getH2DatabasePath(),
          JOB_PARAMETER_FORCE));
    }
  }
}
