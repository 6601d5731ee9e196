/*
 * Hands out sequential integer IDs for migrated repositories, components, assets, asset blobs and
 * tags, and maps source rids to the repository, component and tag IDs they received. Repository,
 * component, asset and blob counters run separately per format, while tag IDs form one sequence
 * across formats. Component-tag links built from a component's tag rids are grouped by tag ID for
 * later retrieval. All state sits in static maps kept across calls, so the IDs handed out depend
 * on call order.
 */
package com.telralix.nexus.db.migrator.utils;

import com.telralix.nexus.db.migrator.entity.ComponentTagEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ComponentIdUtils {
  private ComponentIdUtils() {}

  private static final Map<String, Integer> repositoryIds = new HashMap<>();

  private static final Map<String, Integer> componentIds = new HashMap<>();

  private static final Map<String, Integer> repositoryIdsByFormat = new HashMap<>();

  private static final Map<String, Integer> componentIdsByFormat = new HashMap<>();

  private static final Map<String, Integer> assetIdsByFormat = new HashMap<>();

  private static final Map<String, Integer> assetBlobIdsByFormat = new HashMap<>();

  private static final Map<String, Integer> tagIds = new HashMap<>();

  private static final Map<Integer, List<ComponentTagEntity>> componentTagEntitiesByTagId = new HashMap<>();

  public static Integer generateRepositoryId(final String format, final String rid) {
    // The per-format counter starts at 1 and rises by one per call; for example the calls ("npm",
    // r1), ("npm", r2), ("maven2", r3) return 1, 2, 1, while the rid map is keyed by rid alone.
    Integer repositoryId = repositoryIdsByFormat.compute(format, (k, v) -> v != null ? ++v : 1);
    repositoryIds.put(rid, repositoryId);
    return repositoryId;
  }

  public static Integer generateComponentId(final String format, final String rid) {
    Integer componentId = componentIdsByFormat.compute(format, (k, v) -> v != null ? ++v : 1);
    componentIds.put(rid, componentId);
    return componentId;
  }

  public static Integer generateTagId(final String rid) {
    // Numbered from the count of distinct rids recorded so far, so the first new rid gets 1 and
    // the second gets 2.
    Integer tagId = tagIds.size() + 1;
    tagIds.put(rid, tagId);
    return tagId;
  }

  public static Integer generateAssetId(final String format) {
    return assetIdsByFormat.compute(format, (k, v) -> v != null ? ++v : 1);
  }

  public static Integer generateAssetBlobId(final String format) {
    return assetBlobIdsByFormat.compute(format, (k, v) -> v != null ? ++v : 1);
  }

  public static Integer getRepositoryId(final String rid) {
    return repositoryIds.get(rid);
  }

  public static Integer getComponentId(final String rid) {
    return componentIds.get(rid);
  }

  public static Integer getTagId(final String rid) {
    return tagIds.get(rid);
  }

  public static void generateComponentTagEntities(final String format, Integer componentId, List<String>
      orientTagIds) {
    // A null list adds nothing; a tag rid that has no ID yet gets one here, so a tag first met
    // through a component still receives an ID.
    if (orientTagIds != null) {
      for (String rid : orientTagIds) {
        Integer tagId = getTagId(rid);
        if (tagId == null) {
          tagId = generateTagId(rid);
        }
        ComponentTagEntity componentTagEntity = ComponentTagEntity.builder()
                .format(format)
                .componentId(componentId)
                .tagId(tagId)
                .build();

        componentTagEntitiesByTagId.computeIfAbsent(tagId, k -> new ArrayList<>());
        componentTagEntitiesByTagId.get(tagId).add(componentTagEntity);
      }
    }
  }

  public static List<ComponentTagEntity> getComponentTagEntities(final int tagId) {
    // Returns null, not an empty list, for a tag ID that no component references.
    return componentTagEntitiesByTagId.get(tagId);
  }
}
