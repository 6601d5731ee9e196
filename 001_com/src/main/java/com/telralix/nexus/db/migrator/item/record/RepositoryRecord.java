/*
 * Maps one repository document of the config export; name and recipe come from snake_case keys,
 * and attributes nest one map per top-level key.
 */
package com.telralix.nexus.db.migrator.item.record;

import java.util.Map;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

/**
 * A repository of the Orient config database.
 */
@Data
public class RepositoryRecord
{
  @JsonProperty("repository_name")
  private String name;

  @JsonProperty("recipe_name")
  private String recipeName;

  private boolean online;

  private String routingRuleId;

  private Map<String, Map<String, Object>> attributes;
}
