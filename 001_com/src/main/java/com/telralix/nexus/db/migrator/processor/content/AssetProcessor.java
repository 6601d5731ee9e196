/*
 * Converts asset records into AssetEntity rows and drops any asset whose format is unsupported or
 * whose bucket gives no repository id. Asset ids, and blob ids for assets that have a blob
 * reference, are generated per format by ComponentIdUtils. The component id is looked up there
 * from the record's component. Paths get a leading slash, blob references are reordered, and the
 * cache and content date attributes are turned from epoch milliseconds into date strings. The
 * attribute map is changed in place before the attributes and checksums are serialized.
 */
package com.telralix.nexus.db.migrator.processor.content;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.telralix.nexus.db.migrator.entity.AssetEntity;
import com.telralix.nexus.db.migrator.item.record.content.AssetRecord;
import com.telralix.nexus.db.migrator.processor.AbstractItemProcessor;

import java.io.IOException;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.joda.time.DateTime;

import static com.telralix.nexus.db.migrator.config.Format.isNotSupportedFormat;
import static com.telralix.nexus.db.migrator.utils.ComponentIdUtils.generateAssetBlobId;
import static com.telralix.nexus.db.migrator.utils.ComponentIdUtils.generateAssetId;
import static com.telralix.nexus.db.migrator.utils.ComponentIdUtils.getComponentId;
import static com.telralix.nexus.db.migrator.utils.ComponentIdUtils.getRepositoryId;
import static com.telralix.nexus.db.migrator.utils.ConvertUtils.convertLongToOffsetDateTime;
import static com.telralix.nexus.db.migrator.utils.ProcessingUtils.getKind;

@Slf4j
public class AssetProcessor
    extends AbstractItemProcessor<AssetRecord, AssetEntity>
{
  private static final String ASSET_KIND_ATTRIBUTE = "asset_kind";
  private static final String CHECKSUM_ATTRIBUTE = "checksum";
  private static final String CACHE_ATTRIBUTE = "cache";
  private static final String CONTENT_ATTRIBUTE = "content";
  private static final String LAST_VERIFIED_ATTRIBUTE = "last_verified";
  private static final String LAST_MODIFIED_ATTRIBUTE = "last_modified";

  public AssetProcessor(final ObjectMapper mapper) {
    super(mapper);
  }

  @Override
  public AssetEntity process(final AssetRecord item) throws IOException {

    String format = item.getFormat();

    var repositoryId = getRepositoryId(item.getBucket());

    // A null repositoryId means getRepositoryId found no repository for the bucket, so the asset
    // has nowhere to go.
    if (isNotSupportedFormat(format) || (repositoryId == null)) {
      log.info("Filtered {} Asset record {}", format, item);
      return null;
    }

    // Assets without a blob reference get neither a blob id nor a blob ref; the blob size and blob
    // creation time are still copied.
    var isBlobAsset = item.getBlobRef() != null;
    var assetId = generateAssetId(format);
    var assetBlobId = isBlobAsset ? generateAssetBlobId(format) : null;
    // The record has no separate creation time, so lastUpdated fills both created and lastUpdated.
    var lastUpdated = convertLongToOffsetDateTime(item.getLastUpdated());

    return AssetEntity.builder()
        .format(format)
        .assetId(assetId)
        .repositoryId(repositoryId)
        .path(formatPath(item.getName()))
        .kind(getKind(item.getAttributes(), format, ASSET_KIND_ATTRIBUTE))
        .componentId(item.getComponent() != null ? getComponentId(item.getComponent()) : null)
        .created(lastUpdated)
        .lastUpdated(lastUpdated)
        .lastDownloaded(item.getLastDownloaded() == 0 ? null
            : convertLongToOffsetDateTime(item.getLastDownloaded()))
        .attributes(convertObjectToString(convertAttributesIfNeeded(item.getAttributes())))
        .assetBlobId(assetBlobId)
        .blobRef(isBlobAsset ? reformatBlobRef(item.getBlobRef()) : null)
        .blobSize(item.getSize())
        .contentType(item.getContentType())
        .checksums(convertObjectToString(item.getAttributes().get(CHECKSUM_ATTRIBUTE)))
        .blobCreated(convertLongToOffsetDateTime(item.getBlobCreated()))
        .createdBy(item.getCreatedBy())
        .createdByIp(item.getCreatedByIp())
        .build();
  }

  /**
   * The path must be non-empty, because charAt(0) throws on an empty string; "org/a.jar" becomes
   * "/org/a.jar", and "/org/a.jar" is kept as it is.
   */
  private String formatPath(final String path) {
    return path.charAt(0) == '/' ? path : '/' + path;
  }

  /**
   * Moves the part after the colon in front of the part between '@' and ':'. For example,
   * "default@ABC:1234" gives at=7 and colon=11, which yields "default:1234@ABC". This requires '@'
   * to come before ':'.
   */
  private String reformatBlobRef(final String ref) {
    var at = ref.indexOf('@');
    var colon = ref.indexOf(':');
    return String.format("%s:%s@%s", ref.substring(0, at), ref.substring(colon + 1), ref.substring(at + 1, colon));
  }

  /**
   * Converts the date attributes used by asset cleanup from epoch milliseconds to date strings.
   */
  protected Map<String, Object> convertAttributesIfNeeded(final Map<String, Object> attributes) {
    // The two calls touch different inner maps, so their order does not matter.
    findAndConvertDateAttributes(attributes, CACHE_ATTRIBUTE, LAST_VERIFIED_ATTRIBUTE);
    findAndConvertDateAttributes(attributes, CONTENT_ATTRIBUTE, LAST_MODIFIED_ATTRIBUTE);

    return attributes;
  }

  /**
   * Does nothing unless the outer key maps to a Map that holds the date key. The value must be a
   * Long, or the cast throws. The inner map is updated in place with the ISO-8601 text that Joda's
   * DateTime gives in the JVM default time zone.
   */
  protected void findAndConvertDateAttributes(final Map<String, Object> attributes,
                                              final String innerAttributeMapKey,
                                              final String dateAttributeKey)
  {
    if (attributes.containsKey(innerAttributeMapKey) && attributes.get(innerAttributeMapKey) instanceof Map) {
      @SuppressWarnings("unchecked")
      var innerAttributeMap = (Map<String, Object>) attributes.get(innerAttributeMapKey);
      var value = innerAttributeMap.get(dateAttributeKey);
      if (value != null) {
        long date = (Long) value;
        innerAttributeMap.put(dateAttributeKey, new DateTime(date).toString());
        attributes.put(innerAttributeMapKey, innerAttributeMap);
      }
    }
  }
}
