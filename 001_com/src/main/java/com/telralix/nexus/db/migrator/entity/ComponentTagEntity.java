package com.telralix.nexus.db.migrator.entity;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Links a migrated component to a tag.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ComponentTagEntity
{
  private String format;

  private Integer componentId;

  private Integer tagId;
}
