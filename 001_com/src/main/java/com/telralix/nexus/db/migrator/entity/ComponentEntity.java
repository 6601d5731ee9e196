package com.telralix.nexus.db.migrator.entity;

import java.time.OffsetDateTime;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

/**
 * A row of a <format>_component table. The builder is generic, so a format may extend the entity.
 */
@Data
@SuperBuilder
@NoArgsConstructor
public class ComponentEntity
{
  private Integer componentId;

  private Integer repositoryId;

  private String format;

  private String namespace;

  private String name;

  private String kind;

  private String version;

  private String attributes;

  private OffsetDateTime created;

  private OffsetDateTime lastUpdated;
}
