/*
 * Builds the writers that insert migrated entities into the target database through one
 * named-parameter template. Each SQL parameter is bound from the entity's bean property of the
 * same name. The config writer routes by entity class to batch inserts, the component writer
 * inserts row by row into format-named tables, and the skip policy lets duplicate-key failures
 * pass.
 */
package com.telralix.nexus.db.migrator.config;

import com.telralix.nexus.db.migrator.entity.AssetEntity;
import com.telralix.nexus.db.migrator.entity.ComponentEntity;
import com.telralix.nexus.db.migrator.entity.ContentRepositoryEntity;
import com.telralix.nexus.db.migrator.entity.QuartzJobDetailEntity;
import com.telralix.nexus.db.migrator.entity.QuartzTriggerEntity;
import com.telralix.nexus.db.migrator.entity.RepositoryEntity;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import javax.sql.DataSource;

import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.step.skip.SkipPolicy;
import org.springframework.batch.item.ItemWriter;
import org.springframework.batch.item.support.ClassifierCompositeItemWriter;
import org.springframework.batch.item.support.CompositeItemWriter;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.dao.DuplicateKeyException;
import org.springframework.jdbc.core.namedparam.BeanPropertySqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSourceUtils;

import static com.telralix.nexus.db.migrator.entity.QuartzTriggerType.CRON;
import static com.telralix.nexus.db.migrator.entity.QuartzTriggerType.SIMPLE;

/**
 * Writes the entities into the target database, each to its table.
 */
@Slf4j
@Configuration
public class WriterConfig
{
  /**
   * Parameter names are entity property names; a name the entity has no property for makes the
   * insert fail.
   */
  private static final String INSERT_REPOSITORY = "INSERT INTO repository "
      + "(id, name, recipe_name, online, routing_rule_id, attributes) "
      + "VALUES (:id, :name, :recipeName, :online, :routingRuleId, :attributes)";

  /**
   * :durable fills is_durable, matching the alias in the reader's job detail query.
   */
  private static final String INSERT_JOB_DETAIL = "INSERT INTO qrtz_job_details "
      + "(job_name, job_group, description, job_class_name, is_durable, requests_recovery, job_data) "
      + "VALUES (:jobName, :jobGroup, :description, :jobClassName, :durable, :requestsRecovery, :jobData)";

  /**
   * :misfireInstruction fills misfire_instr, the column the reader aliases.
   */
  private static final String INSERT_TRIGGER = "INSERT INTO qrtz_triggers "
      + "(trigger_name, trigger_group, job_name, job_group, description, next_fire_time, prev_fire_time, priority, "
      + "trigger_state, trigger_type, start_time, calendar_name, misfire_instr, job_data) "
      + "VALUES (:triggerName, :triggerGroup, :jobName, :jobGroup, :description, :nextFireTime, :prevFireTime, "
      + ":priority, :triggerState, :triggerType, :startTime, :calendarName, :misfireInstruction, :jobData)";

  private static final String INSERT_SIMPLE_TRIGGER = "INSERT INTO qrtz_simple_triggers "
      + "(trigger_name, trigger_group, repeat_count, repeat_interval, times_triggered) "
      + "VALUES (:triggerName, :triggerGroup, :repeatCount, :repeatInterval, :timesTriggered)";

  private static final String INSERT_CRON_TRIGGER = "INSERT INTO qrtz_cron_triggers "
      + "(trigger_name, trigger_group, cron_expression, time_zone_id) "
      + "VALUES (:triggerName, :triggerGroup, :cronExpression, :timeZoneId)";

  /**
   * %s is the lowercase format, e.g. maven2 gives maven2_content_repository; the same holds for
   * the three inserts below.
   */
  private static final String INSERT_CONTENT_REPOSITORY = "INSERT INTO %s_content_repository "
      + "(repository_id, config_repository_id, attributes) VALUES (:repositoryId, :configRepositoryId, :attributes)";

  private static final String INSERT_COMPONENT = "INSERT INTO %s_component "
      + "(component_id, repository_id, namespace, name, kind, version, attributes, created, last_updated) "
      + "VALUES (:componentId, :repositoryId, :namespace, :name, :kind, :version, :attributes, :created, :lastUpdated)";

  private static final String INSERT_ASSET_BLOB = "INSERT INTO %s_asset_blob "
      + "(asset_blob_id, blob_ref, blob_size, content_type, checksums, blob_created, created_by, created_by_ip) "
      + "VALUES (:assetBlobId, :blobRef, :blobSize, :contentType, :checksums, :blobCreated, :createdBy, :createdByIp)";

  private static final String INSERT_ASSET = "INSERT INTO %s_asset "
      + "(asset_id, repository_id, path, kind, component_id, asset_blob_id, last_downloaded, attributes, created, "
      + "last_updated) VALUES (:assetId, :repositoryId, :path, :kind, :componentId, :assetBlobId, :lastDownloaded, "
      + ":attributes, :created, :lastUpdated)";

  /**
   * Keyed by exact class; componentWriter finds an item's insert here.
   */
  private static final Map<Class<?>, String> INSERT_CONTENT = Map.of(
      ContentRepositoryEntity.class, INSERT_CONTENT_REPOSITORY,
      ComponentEntity.class, INSERT_COMPONENT,
      AssetEntity.class, INSERT_ASSET);

  /**
   * Bean property read from each component entity to choose its tables; the SQL readers set it.
   */
  private static final String FORMAT_PROPERTY = "format";

  private final NamedParameterJdbcTemplate target;

  public WriterConfig(@Qualifier("targetDataSource") final DataSource targetDataSource) {
    this.target = new NamedParameterJdbcTemplate(targetDataSource);
  }

  /**
   * Repositories, job details and triggers.
   */
  @Bean
  public ItemWriter<Object> configWriter() {
    // Calling these @Bean methods inside the configuration class returns the registered
    // singletons, not new writers.
    Map<Class<?>, ItemWriter<?>> writers = Map.of(
        RepositoryEntity.class, writer(INSERT_REPOSITORY),
        QuartzJobDetailEntity.class, quartzJobDetailWriter(),
        QuartzTriggerEntity.class, compositeQuartzTriggerWriter());
    ClassifierCompositeItemWriter<Object> writer = new ClassifierCompositeItemWriter<>();
    // Routes by exact class; the cast holds because each writer receives only items of the class
    // it is keyed by, and a class outside the three keys has no writer.
    writer.setClassifier(item -> castWriter(writers.get(item.getClass())));
    return writer;
  }

  /**
   * Content repositories, components, and assets with their blobs, into the tables of each
   * entity's format.
   */
  @Bean
  public ItemWriter<Object> componentWriter() {
    // Each item runs its own update instead of a batch, as its tables depend on its own format.
    return items -> {
      for (Object item : items) {
        SqlParameterSource parameters = new BeanPropertySqlParameterSource(item);
        // E.g. format NPM becomes npm, giving npm_asset_blob and npm_asset.
        String format = parameters.getValue(FORMAT_PROPERTY).toString().toLowerCase(Locale.ROOT);
        // The blob row goes in before the asset row that carries its asset_blob_id; an asset with
        // a null id gets no blob row.
        if (item instanceof AssetEntity && ((AssetEntity) item).getAssetBlobId() != null) {
          target.update(String.format(INSERT_ASSET_BLOB, format), parameters);
        }
        target.update(String.format(INSERT_CONTENT.get(item.getClass()), format), parameters);
      }
    };
  }

  /**
   * A record whose write breaks a unique key is skipped; any other failure fails the step.
   */
  @Bean
  public SkipPolicy writerSkipPolicy() {
    return (throwable, skipCount) -> {
      // skipCount is not consulted, so any number of duplicate records may be skipped.
      if (throwable instanceof DuplicateKeyException) {
        log.warn("Skipped a record that is already in the target database: {}", throwable.getMessage());
        return true;
      }
      return false;
    };
  }

  @Bean
  public ItemWriter<QuartzJobDetailEntity> quartzJobDetailWriter() {
    return writer(INSERT_JOB_DETAIL);
  }

  /**
   * Writes qrtz_triggers, then qrtz_cron_triggers or qrtz_simple_triggers by trigger type.
   */
  @Bean
  public ItemWriter<QuartzTriggerEntity> compositeQuartzTriggerWriter() {
    // Keys are the names of the CRON and SIMPLE trigger types; a trigger of any other type finds
    // no writer.
    Map<String, ItemWriter<QuartzTriggerEntity>> writersByType = Map.of(
        CRON.name(), writer(INSERT_CRON_TRIGGER),
        SIMPLE.name(), writer(INSERT_SIMPLE_TRIGGER));
    ClassifierCompositeItemWriter<QuartzTriggerEntity> typeWriter = new ClassifierCompositeItemWriter<>();
    typeWriter.setClassifier(trigger -> writersByType.get(trigger.getTriggerType()));
    CompositeItemWriter<QuartzTriggerEntity> writer = new CompositeItemWriter<>();
    // Delegates run in list order on the whole chunk, so every qrtz_triggers row is written before
    // the cron and simple rows that name the same trigger.
    writer.setDelegates(List.of(writer(INSERT_TRIGGER), typeWriter));
    return writer;
  }

  private <T> ItemWriter<T> writer(final String sql) {
    // createBatch makes one bean-property parameter source per item, and batchUpdate sends the
    // whole chunk as one JDBC batch.
    return items -> target.batchUpdate(sql, SqlParameterSourceUtils.createBatch(items.toArray()));
  }

  /**
   * Unchecked cast lets the typed writers sit in the Object classifier.
   */
  @SuppressWarnings("unchecked")
  private static ItemWriter<Object> castWriter(final ItemWriter<?> writer) {
    return (ItemWriter<Object>) writer;
  }
}
