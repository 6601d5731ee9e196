/*
 * Checks the six model versions found in the export against the supported set.
 */
package com.telralix.nexus.db.migrator.config;

import com.telralix.nexus.db.migrator.exception.ProcessingException;
import com.telralix.nexus.db.migrator.item.record.UpgradeModelVersionsRecord;

import static com.telralix.nexus.db.migrator.config.Constants.SUPPORTED_MODEL_VERSIONS;

/**
 * Compares the model versions of the Orient folder with the versions this migrator supports.
 */
public class SchemaVersionsValidator
{
  public void validate(final UpgradeModelVersionsRecord found) {
    // Checked in this order, so only the first mismatching model is reported.
    validate("config", found.getConfigVersion(), SUPPORTED_MODEL_VERSIONS.getConfigVersion());
    validate("security", found.getSecurityVersion(), SUPPORTED_MODEL_VERSIONS.getSecurityVersion());
    validate("component", found.getComponentVersion(), SUPPORTED_MODEL_VERSIONS.getComponentVersion());
    validate("healthcheck", found.getHealthCheckVersion(), SUPPORTED_MODEL_VERSIONS.getHealthCheckVersion());
    validate("usertoken", found.getUserTokenVersion(), SUPPORTED_MODEL_VERSIONS.getUserTokenVersion());
    validate("tags", found.getTagsVersion(), SUPPORTED_MODEL_VERSIONS.getTagsVersion());
  }

  private static void validate(final String model, final String found, final String supported) {
    // Exact, case-sensitive string equality: a null found value, e.g. a key missing from
    // model.properties, fails, and 1.0 differs from 1.00.
    if (!supported.equals(found)) {
      // For component found as 1.9 and supported 2.0 the message reads: Unsupported component
      // model version 1.9, the supported version is 2.0.
      throw new ProcessingException(
          String.format("Unsupported %s model version %s, the supported version is %s", model, found, supported));
    }
  }
}
