package com.telralix.nexus.db.migrator.item.record.content;

import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.PropertyNamingStrategy.SnakeCaseStrategy;
import com.fasterxml.jackson.databind.annotation.JsonNaming;
import lombok.Data;

/**
 * A component of the Orient component database; bucket is the link to its bucket.
 */
@Data
@JsonNaming(SnakeCaseStrategy.class)
public class ComponentRecord
{
  @JsonProperty("@rid")
  private String rid;

  private String bucket;

  private String format;

  private String group;

  private String name;

  private String version;

  private Map<String, Object> attributes;

  private Long lastUpdated;

  private List<String> tags;
}
