package com.telralix.nexus.db.migrator.exception;

/**
 * A failure of the migration that retrying cannot mend.
 */
public class ProcessingException
    extends RuntimeException
{
  public ProcessingException(final String message) {
    super(message);
  }

  public ProcessingException(final String message, final Throwable cause) {
    super(message, cause);
  }
}
