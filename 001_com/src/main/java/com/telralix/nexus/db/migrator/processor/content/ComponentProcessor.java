/*
 * Maps component records to ComponentEntity rows and drops components whose format is unsupported
 * or whose bucket gives no repository id. The component id comes from the format and the record
 * id, and the component's tags are handed to ComponentIdUtils under that id before the entity is
 * built. A null group or version becomes an empty string, and kind is always empty. Subclasses can
 * swap in a format-specific builder by overriding entityBuilder.
 */
package com.telralix.nexus.db.migrator.processor.content;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.telralix.nexus.db.migrator.entity.ComponentEntity;
import com.telralix.nexus.db.migrator.item.record.content.ComponentRecord;
import com.telralix.nexus.db.migrator.processor.AbstractItemProcessor;

import java.io.IOException;

import lombok.extern.slf4j.Slf4j;

import static com.telralix.nexus.db.migrator.config.Format.isNotSupportedFormat;
import static com.telralix.nexus.db.migrator.utils.ComponentIdUtils.generateComponentId;
import static com.telralix.nexus.db.migrator.utils.ComponentIdUtils.generateComponentTagEntities;
import static com.telralix.nexus.db.migrator.utils.ComponentIdUtils.getRepositoryId;
import static com.telralix.nexus.db.migrator.utils.ConvertUtils.convertLongToOffsetDateTime;
import static java.util.Optional.ofNullable;

@Slf4j
public class ComponentProcessor extends AbstractItemProcessor<ComponentRecord, ComponentEntity> {

  public ComponentProcessor(final ObjectMapper mapper) {
    super(mapper);
  }

  @Override
  public ComponentEntity process(final ComponentRecord item) throws IOException {

    String format = item.getFormat();

    var repositoryId = getRepositoryId(item.getBucket());

    if (isNotSupportedFormat(format) || (repositoryId == null)) {
      log.info("Filtered {} Component record {}", format, item);
      return null;
    }

    // The tag call below takes this id as an argument, so the id must be generated first.
    var componentId = generateComponentId(format, item.getRid());
    var lastUpdated = convertLongToOffsetDateTime(item.getLastUpdated());

    // The return value is not used; the call matters only for what ComponentIdUtils does with the
    // tags.
    generateComponentTagEntities(format, componentId, item.getTags());

    return entityBuilder()
        .componentId(componentId)
        .repositoryId(getRepositoryId(item.getBucket()))
        .namespace(ofNullable(item.getGroup()).orElse(""))
        .name(item.getName())
        .kind("")
        .version(ofNullable(item.getVersion()).orElse(""))
        .attributes(convertObjectToString(item.getAttributes()))
        .format(format)
        .created(lastUpdated)
        .lastUpdated(lastUpdated)
        .build();
  }

  /**
   * Default entityBuilder; subclasses may override it to use a format-specific builder.
   *
   * @return entityBuilder to be used to create entity object
   */
  protected ComponentEntity.ComponentEntityBuilder<? extends ComponentEntity, ?> entityBuilder() {
    return ComponentEntity.builder();
  }
}
