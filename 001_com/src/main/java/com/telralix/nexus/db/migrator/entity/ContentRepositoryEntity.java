/*
 * Carries one bucket's row for the target: its id, format, the UUID of its config repository and
 * its attributes as text.
 */
package com.telralix.nexus.db.migrator.entity;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A row of a <format>_content_repository table.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ContentRepositoryEntity
{
  private Integer repositoryId;

  private String format;

  private UUID configRepositoryId;

  private String attributes;
}
