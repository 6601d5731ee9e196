/*
 * Maps repository configuration records to RepositoryEntity rows and drops repositories whose
 * recipe format is not supported. A dropped repository's name is recorded, and a kept repository's
 * name and recipe are recorded in RepositoryUtils before the entity is built. Ids are name-based
 * UUIDs, so the same name always gives the same id. The storage attributes gain a fixed data store
 * name and are re-sorted by key before the attributes are serialized to a string.
 */
package com.telralix.nexus.db.migrator.processor;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.telralix.nexus.db.migrator.entity.RepositoryEntity;
import com.telralix.nexus.db.migrator.item.record.RepositoryRecord;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import lombok.extern.slf4j.Slf4j;

import static com.telralix.nexus.db.migrator.config.Format.isNotSupportedFormat;
import static com.telralix.nexus.db.migrator.utils.RepositoryUtils.addFilteredRepositoryName;
import static com.telralix.nexus.db.migrator.utils.RepositoryUtils.getFormatFromRecipe;
import static com.telralix.nexus.db.migrator.utils.RepositoryUtils.recordFormatForName;
import static org.springframework.util.StringUtils.isEmpty;

@Slf4j
public class RepositoryProcessor extends AbstractItemProcessor<RepositoryRecord, RepositoryEntity> {

  private static final String STORAGE_KEY = "storage";
  private static final String DATASTORE_NAME = "dataStoreName";
  private static final String NEXUS = "nexus";

  public RepositoryProcessor(final ObjectMapper mapper) {
    super(mapper);
  }

  @Override
  public RepositoryEntity process(final RepositoryRecord item) throws IOException {
    if (isNotSupportedFormat(getFormatFromRecipe(item.getRecipeName()))) {
      log.info("Filtered {} Repository record {}", item.getRecipeName(), item);

      // collect filtered repository names to
      // be filtered in different places
      addFilteredRepositoryName(item.getName());

      return null;
    }

    // An empty or null routing rule id stays null; otherwise the id is an MD5-based (type 3) UUID
    // of its bytes, encoded with the platform default charset.
    var routingRuleId = isEmpty(item.getRoutingRuleId()) ? null :
        UUID.nameUUIDFromBytes(item.getRoutingRuleId().getBytes());

    // collect repository name and format recipe
    // to be used for content surrogate key generation
    recordFormatForName(item.getName(), item.getRecipeName());

    return RepositoryEntity.builder()
        .id(UUID.nameUUIDFromBytes(item.getName().getBytes()))
        .name(item.getName())
        .recipeName(item.getRecipeName())
        .online(item.isOnline())
        .routingRuleId(routingRuleId)
        .attributes(convertObjectToString(enrichAttributesWithDatastore(item.getAttributes())))
        .build();
  }

  /**
   * Needs a "storage" entry holding a mutable map, or it throws; it changes the passed map in
   * place. For example, storage {blobStoreName=default, strictContentTypeValidation=true} becomes
   * {blobStoreName=default, dataStoreName=nexus, strictContentTypeValidation=true}, sorted by the
   * TreeMap so that the key order is stable when serialized.
   */
  private Map<String, Map<String, Object>> enrichAttributesWithDatastore(
      final Map<String, Map<String, Object>> attributes)
  {
    var storageAttributeMap = attributes.get(STORAGE_KEY);
    storageAttributeMap.put(DATASTORE_NAME, NEXUS);
    Map<String, Object> sortedStorageMap = new TreeMap<>(storageAttributeMap);

    attributes.put(STORAGE_KEY, sortedStorageMap);
    return attributes;
  }

}
