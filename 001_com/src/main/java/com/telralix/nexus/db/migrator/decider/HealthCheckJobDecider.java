/*
 * Chooses the job's branch from the healthcheck job parameter. It returns one of two decision
 * statuses, and the flow's transitions match on those statuses to pick the next step.
 */
package com.telralix.nexus.db.migrator.decider;

import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.job.flow.FlowExecutionStatus;
import org.springframework.batch.core.job.flow.JobExecutionDecider;

import static com.telralix.nexus.db.migrator.config.Constants.DECISION_HEALTH_CHECK_SKIP;
import static com.telralix.nexus.db.migrator.config.Constants.DECISION_HEALTH_CHECK_START;
import static com.telralix.nexus.db.migrator.config.Constants.JOB_PARAMETER_HEALTH_CHECK;
import static com.telralix.nexus.db.migrator.utils.ConvertUtils.getJobParameter;

/**
 * Runs only the health check when healthcheck=true, otherwise the migration.
 */
public class HealthCheckJobDecider
    implements JobExecutionDecider
{
  @Override
  public FlowExecutionStatus decide(final JobExecution jobExecution, final StepExecution stepExecution) {
    // Boolean.parseBoolean is true only for "true" in any letter case. A null or any other value
    // gives false, so the migration branch is the default.
    boolean healthCheck = Boolean.parseBoolean(getJobParameter(jobExecution.getJobParameters(), JOB_PARAMETER_HEALTH_CHECK));
    return new FlowExecutionStatus(healthCheck ? DECISION_HEALTH_CHECK_START : DECISION_HEALTH_CHECK_SKIP);
  }
}
