package com.telralix.nexus.db.migrator.item.record;

import lombok.Builder;
import lombok.Value;

/**
 * The model versions of model.properties in the Orient folder.
 */
@Value
@Builder
public class UpgradeModelVersionsRecord
{
  String configVersion;

  String securityVersion;

  String componentVersion;

  String healthCheckVersion;

  String userTokenVersion;

  String tagsVersion;
}
