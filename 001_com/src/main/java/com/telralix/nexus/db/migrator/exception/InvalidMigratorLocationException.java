/*
 * Rejects the job parameters when the Orient databases are missing. Its message says where to run
 * the migrator or how to set the folder.
 */
package com.telralix.nexus.db.migrator.exception;

import org.springframework.batch.core.JobParametersInvalidException;

public class InvalidMigratorLocationException
    extends JobParametersInvalidException
{
  public InvalidMigratorLocationException() {
    super("The Orient databases were not found. Run the migrator in the folder that holds the component, config "
        + "and security databases, or point orient.folder at it (--orient.folder=<path>).");
  }
}
