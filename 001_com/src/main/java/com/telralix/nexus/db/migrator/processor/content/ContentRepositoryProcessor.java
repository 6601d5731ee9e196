/*
 * Converts content repository records into ContentRepositoryEntity rows. The format is found by
 * repository name in RepositoryUtils, where RepositoryProcessor records each kept repository's
 * recipe. Records with an unsupported format, or whose repository was marked as filtered, are
 * dropped. The content repository id is generated from the format and the record id. The link back
 * to the configuration repository is the same name-based UUID that RepositoryProcessor uses as its
 * entity id.
 */
package com.telralix.nexus.db.migrator.processor.content;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.telralix.nexus.db.migrator.entity.ContentRepositoryEntity;
import com.telralix.nexus.db.migrator.item.record.content.ContentRepositoryRecord;
import com.telralix.nexus.db.migrator.processor.AbstractItemProcessor;

import java.io.IOException;
import java.util.UUID;

import lombok.extern.slf4j.Slf4j;

import static com.telralix.nexus.db.migrator.config.Format.isNotSupportedFormat;
import static com.telralix.nexus.db.migrator.utils.ComponentIdUtils.generateRepositoryId;
import static com.telralix.nexus.db.migrator.utils.RepositoryUtils.getFormatByName;
import static com.telralix.nexus.db.migrator.utils.RepositoryUtils.isRepositoryFiltered;

@Slf4j
public class ContentRepositoryProcessor
    extends AbstractItemProcessor<ContentRepositoryRecord, ContentRepositoryEntity>
{
  public ContentRepositoryProcessor(final ObjectMapper mapper) {
    super(mapper);
  }

  @Override
  public ContentRepositoryEntity process(final ContentRepositoryRecord item) throws IOException {

    // The lookup by name depends on the repository records having already been processed, so that
    // the format is known.
    String format = getFormatByName(item.getRepositoryName());

    if (isNotSupportedFormat(format) || isRepositoryFiltered(item.getRepositoryName())) {
      log.info("Filtered {} ContentRepository record {}", item.getRepositoryName(), item);
      return null;
    }

    var repositoryId = generateRepositoryId(format, item.getRid());

    return ContentRepositoryEntity.builder()
        .repositoryId(repositoryId)
        .format(format)
        .configRepositoryId(UUID.nameUUIDFromBytes(item.getRepositoryName().getBytes()))
        .attributes(convertObjectToString(item.getAttributes()))
        .build();
  }

}
