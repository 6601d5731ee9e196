package com.telralix.nexus.db.migrator.item.record.content;

import java.util.Map;

import com.fasterxml.jackson.databind.PropertyNamingStrategy.SnakeCaseStrategy;
import com.fasterxml.jackson.databind.annotation.JsonNaming;
import lombok.Data;

/**
 * An asset of the Orient component database; bucket and component are links. Times are epoch
 * milliseconds, and a missing last_downloaded reads as 0.
 */
@Data
@JsonNaming(SnakeCaseStrategy.class)
public class AssetRecord
{
  private String bucket;

  private String component;

  private String format;

  private String name;

  private Map<String, Object> attributes;

  private String blobRef;

  private Long size;

  private String contentType;

  private Long lastUpdated;

  private long lastDownloaded;

  private Long blobCreated;

  private String createdBy;

  private String createdByIp;
}
