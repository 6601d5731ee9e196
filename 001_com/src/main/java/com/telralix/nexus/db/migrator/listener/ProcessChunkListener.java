/*
 * Acts as a ChunkListener on a chunk-oriented step. It writes the step's counts to the log after
 * each chunk commits, and an error line when a chunk fails.
 */
package com.telralix.nexus.db.migrator.listener;

import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.ChunkListener;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.scope.context.ChunkContext;

/**
 * Logs the progress of a step after each chunk.
 */
@Slf4j
public class ProcessChunkListener
    implements ChunkListener
{
  @Override
  public void beforeChunk(final ChunkContext context) {
    // nothing to log before a chunk
  }

  @Override
  public void afterChunk(final ChunkContext context) {
    // The step's counts are running totals for the whole step so far, not per chunk, so each line
    // shows the progress to date.
    StepExecution stepExecution = context.getStepContext().getStepExecution();
    log.info("{}: read {}, written {}, filtered {}, skipped {}", stepExecution.getStepName(),
        stepExecution.getReadCount(), stepExecution.getWriteCount(), stepExecution.getFilterCount(),
        stepExecution.getSkipCount());
  }

  @Override
  public void afterChunkError(final ChunkContext context) {
    // Only the step name is logged here; the failure's cause is not.
    log.error("A chunk of {} failed", context.getStepContext().getStepName());
  }
}
