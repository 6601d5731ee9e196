/*
 * Reads one bucket document from the component export. Its @rid is the value that the bucket links
 * of ComponentRecord and AssetRecord hold.
 */
package com.telralix.nexus.db.migrator.item.record.content;

import java.util.Map;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.PropertyNamingStrategy.SnakeCaseStrategy;
import com.fasterxml.jackson.databind.annotation.JsonNaming;
import lombok.Data;

/**
 * A bucket of the Orient component database.
 */
@Data
@JsonNaming(SnakeCaseStrategy.class)
public class ContentRepositoryRecord
{
  @JsonProperty("@rid")
  private String rid;

  private String repositoryName;

  private Map<String, Object> attributes;
}
