/*
 * Checks that AssetProcessor turns one AssetRecord into an AssetEntity, reusing a single record
 * across three cases so that each case changes only the fields it sets. The first case has a blob
 * ref and epoch-millisecond timestamps inside nested attribute maps. The second has an
 * already-rooted name, no blob and a download time. The third switches to an unsupported format.
 */
package com.telralix.nexus.db.migrator.processor.content;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.telralix.nexus.db.migrator.entity.AssetEntity;
import com.telralix.nexus.db.migrator.item.record.content.AssetRecord;
import com.telralix.nexus.db.migrator.utils.ComponentIdUtils;

import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;
import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;

class AssetProcessorTest
{
  private static final long TIME = 1_600_000_000_000L;

  @Test
  void convertsPathBlobRefAndDates() throws Exception {
    // The repository id is generated for the same format and bucket that the record carries,
    // before process is called.
    ComponentIdUtils.generateRepositoryId("maven2", "#10:0");
    AssetProcessor processor = new AssetProcessor(new ObjectMapper());
    AssetRecord record = new AssetRecord();
    record.setBucket("#10:0");
    record.setFormat("maven2");
    record.setName("org/app.jar");
    record.setBlobRef("default@NODE1:abc-123");
    record.setLastUpdated(TIME);
    // The inner cache and content maps are mutable HashMaps rather than Map.of, because their
    // timestamps are expected back as DateTime strings in the serialized attributes.
    record.setAttributes(new HashMap<>(Map.of("maven2", Map.of("asset_kind", "ARTIFACT"),
        "cache", new HashMap<>(Map.of("last_verified", TIME)), "content", new HashMap<>(Map.of("last_modified", TIME)))));

    AssetEntity asset = processor.process(record);
    assertThat(asset.getPath()).isEqualTo("/org/app.jar");
    // The blob ref is rewritten from store@node:id to store:id@node, so "default@NODE1:abc-123"
    // becomes "default:abc-123@NODE1".
    assertThat(asset.getBlobRef()).isEqualTo("default:abc-123@NODE1");
    assertThat(asset.getAssetBlobId()).isNotNull();
    assertThat(asset.getKind()).isEqualTo("ARTIFACT");
    // The first record never sets a download time, so none comes out.
    assertThat(asset.getLastDownloaded()).isNull();
    assertThat(asset.getAttributes()).contains("\"last_verified\":\"" + new DateTime(TIME) + "\"",
        "\"last_modified\":\"" + new DateTime(TIME) + "\"");

    // A name that already starts with a slash keeps a single leading slash.
    record.setName("/org/maven-metadata.xml");
    record.setBlobRef(null);
    record.setLastDownloaded(TIME);
    record.setAttributes(new HashMap<>());
    asset = processor.process(record);
    assertThat(asset.getPath()).isEqualTo("/org/maven-metadata.xml");
    assertThat(asset.getBlobRef()).isNull();
    assertThat(asset.getAssetBlobId()).isNull();
    // With empty attributes there is no asset_kind under the format's key, and the kind comes back
    // as an empty string rather than null.
    assertThat(asset.getKind()).isEmpty();
    assertThat(asset.getLastDownloaded().toInstant().toEpochMilli()).isEqualTo(TIME);

    record.setFormat("docker");
    // A docker record is dropped as a null result instead of being converted.
    assertThat(processor.process(record)).isNull();
  }
}
