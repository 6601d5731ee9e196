/*
 * Checks the job parameters in two steps: the migration type against the supported list, then, for
 * PostgreSQL migrations, a non-blank db_url. Parameters are looked up by their plain names through
 * ConvertUtils, so the leading dashes of command-line names do not matter.
 */
package com.telralix.nexus.db.migrator.validator;

import org.springframework.batch.core.JobParameters;
import org.springframework.batch.core.JobParametersInvalidException;
import org.springframework.batch.core.JobParametersValidator;
import org.springframework.util.StringUtils;

import static com.telralix.nexus.db.migrator.config.Constants.JOB_PARAMETER_MIGRATION_TYPE;
import static com.telralix.nexus.db.migrator.config.Constants.JOB_PARAM_POSTGRES_URL;
import static com.telralix.nexus.db.migrator.config.Constants.SUPPORTED_MIGRATION_TYPES;
import static com.telralix.nexus.db.migrator.config.Constants.isPostgresMigration;
import static com.telralix.nexus.db.migrator.utils.ConvertUtils.getJobParameter;

/**
 * The migration type must be present and supported; a migration from or to PostgreSQL needs db_url.
 */
public class JobParametersValidatorImpl
    implements JobParametersValidator
{
  @Override
  public void validate(final JobParameters jobParameters) throws JobParametersInvalidException {
    String migrationType = getJobParameter(jobParameters, JOB_PARAMETER_MIGRATION_TYPE);
    // The message tells a missing type (null) apart from an unsupported one, and lists every
    // supported type.
    if (!SUPPORTED_MIGRATION_TYPES.contains(migrationType)) {
      throw new JobParametersInvalidException(String.format(
          "%s. Pass --%s=<type>, one of the supported migration types: %s",
          migrationType == null ? "The migration type is missing" : "Unsupported migration type '" + migrationType + "'",
          JOB_PARAMETER_MIGRATION_TYPE, String.join(", ", SUPPORTED_MIGRATION_TYPES)));
    }
    // hasText also rejects an empty or whitespace-only db_url; this check runs only once the type
    // is known to be supported.
    if (isPostgresMigration(migrationType) && !StringUtils.hasText(getJobParameter(jobParameters, JOB_PARAM_POSTGRES_URL))) {
      throw new JobParametersInvalidException(String.format(
          "The %s migration needs the PostgreSQL JDBC URL: pass --%s=jdbc:postgresql://<host>:<port>/<database>?user=<user>&password=<password>",
          migrationType, JOB_PARAM_POSTGRES_URL));
    }
  }
}
