package com.telralix.nexus.db.migrator.entity;

import java.time.OffsetDateTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A row of a <format>_asset table, with the row of its <format>_asset_blob when it has a blob.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class AssetEntity
{
  private String format;

  private Integer assetId;

  private Integer repositoryId;

  private String path;

  private String kind;

  private Integer componentId;

  private OffsetDateTime created;

  private OffsetDateTime lastUpdated;

  private OffsetDateTime lastDownloaded;

  private String attributes;

  private Integer assetBlobId;

  private String blobRef;

  private Long blobSize;

  private String contentType;

  private String checksums;

  private OffsetDateTime blobCreated;

  private String createdBy;

  private String createdByIp;
}
