/*
 * Holds one repository's configuration row for the target, with its routing rule as a UUID and its
 * attributes kept as text.
 */
package com.telralix.nexus.db.migrator.entity;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A row of the repository table.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class RepositoryEntity
{
  private UUID id;

  private String name;

  private String recipeName;

  private boolean online;

  private UUID routingRuleId;

  private String attributes;
}
