/*
 * Does nothing and returns FINISHED at once, so Spring Batch runs it a single time and a step
 * built on it completes with no work.
 */
package com.telralix.nexus.db.migrator.tasklet;

import org.springframework.batch.core.StepContribution;
import org.springframework.batch.core.scope.context.ChunkContext;
import org.springframework.batch.core.step.tasklet.Tasklet;
import org.springframework.batch.repeat.RepeatStatus;

public class NoOpTasklet
    implements Tasklet
{
  @Override
  public RepeatStatus execute(final StepContribution contribution, final ChunkContext chunkContext) {
    return RepeatStatus.FINISHED;
  }
}
