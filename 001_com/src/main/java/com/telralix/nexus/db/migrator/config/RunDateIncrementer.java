package com.telralix.nexus.db.migrator.config;

import java.util.Date;

import org.springframework.batch.core.JobParameters;
import org.springframework.batch.core.JobParametersBuilder;
import org.springframework.batch.core.JobParametersIncrementer;

/**
 * Adds a fresh run date on each launch, so every launch is a new job instance.
 */
public class RunDateIncrementer
    implements JobParametersIncrementer
{
  private static final String RUN_DATE_PARAMETER = "run.date";

  @Override
  public JobParameters getNext(final JobParameters parameters) {
    return new JobParametersBuilder(parameters == null ? new JobParameters() : parameters)
        .addDate(RUN_DATE_PARAMETER, new Date())
        .toJobParameters();
  }
}
