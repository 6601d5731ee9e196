/*
 * Builds the readers of the migration steps and the tasklet that checks the export's model
 * versions. Every reader is a chain of suppliers opened one after another: the Orient readers
 * stream one record class per pass over a gzipped export file, and the SQL readers query the
 * source database kind by kind and, for content, format by format. The export file paths come from
 * the job execution context.
 */
package com.telralix.nexus.db.migrator.config;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.AbstractIterator;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterators;
import com.telralix.nexus.db.migrator.entity.AssetEntity;
import com.telralix.nexus.db.migrator.entity.ComponentEntity;
import com.telralix.nexus.db.migrator.entity.ContentRepositoryEntity;
import com.telralix.nexus.db.migrator.entity.QuartzJobDetailEntity;
import com.telralix.nexus.db.migrator.entity.QuartzTriggerEntity;
import com.telralix.nexus.db.migrator.entity.RepositoryEntity;
import com.telralix.nexus.db.migrator.exception.ProcessingException;
import com.telralix.nexus.db.migrator.item.record.RepositoryRecord;
import com.telralix.nexus.db.migrator.item.record.UpgradeModelVersionsRecord;
import com.telralix.nexus.db.migrator.item.record.content.AssetRecord;
import com.telralix.nexus.db.migrator.item.record.content.ComponentRecord;
import com.telralix.nexus.db.migrator.item.record.content.ContentRepositoryRecord;
import com.telralix.nexus.db.migrator.item.record.quartz.job.QuartzJobDetailRecord;
import com.telralix.nexus.db.migrator.item.record.quartz.trigger.QuartzTriggerRecord;
import com.telralix.nexus.db.migrator.utils.PathQualifier;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.zip.GZIPInputStream;
import javax.sql.DataSource;

import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.core.scope.context.StepSynchronizationManager;
import org.springframework.batch.core.step.tasklet.Tasklet;
import org.springframework.batch.item.support.IteratorItemReader;
import org.springframework.batch.repeat.RepeatStatus;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;

import static com.telralix.nexus.db.migrator.config.Constants.CONTEXT_PARAMETER_COMPONENT_FILE_PROPERTY_NAME;
import static com.telralix.nexus.db.migrator.config.Constants.CONTEXT_PARAMETER_CONFIG_FILE_PROPERTY_NAME;
import static com.telralix.nexus.db.migrator.config.Format.isNotSupportedFormat;

/**
 * The readers read their sources one kind of record after another, because later records look up
 * the ids that earlier ones recorded.
 */
@Configuration
public class ReaderConfig
{
  private static final String MODEL_VERSIONS_FILE = "model.properties";

  private static final String RECORDS_FIELD = "records";

  private static final String CLASS_FIELD = "@class";

  /**
   * ImmutableMap keeps insertion order and orientReader follows it, so repositories precede job
   * details and triggers; Map.of would lose this order.
   */
  private static final Map<String, Class<?>> CONFIG_RECORDS = ImmutableMap.of(
      "repository", RepositoryRecord.class,
      "quartz_job_detail", QuartzJobDetailRecord.class,
      "quartz_trigger", QuartzTriggerRecord.class);

  private static final Map<String, Class<?>> COMPONENT_RECORDS = ImmutableMap.of(
      "bucket", ContentRepositoryRecord.class,
      "component", ComponentRecord.class,
      "asset", AssetRecord.class);

  private static final String SELECT_REPOSITORIES = "SELECT * FROM repository ORDER BY name";

  /**
   * is_durable is aliased to durable so the row mapper fills the durable property that
   * INSERT_JOB_DETAIL binds.
   */
  private static final String SELECT_JOB_DETAILS = "SELECT job_name, job_group, description, job_class_name, "
      + "is_durable AS durable, requests_recovery, job_data FROM qrtz_job_details ORDER BY job_name";

  /**
   * The LEFT JOINs keep one row per trigger, with nulls for the type table it has no row in;
   * misfire_instr is aliased to fill the misfireInstruction property.
   */
  private static final String SELECT_TRIGGERS = "SELECT t.*, t.misfire_instr AS misfire_instruction, "
      + "s.repeat_count, s.repeat_interval, s.times_triggered, c.cron_expression, c.time_zone_id "
      + "FROM qrtz_triggers t "
      + "LEFT JOIN qrtz_simple_triggers s ON s.trigger_name = t.trigger_name AND s.trigger_group = t.trigger_group "
      + "LEFT JOIN qrtz_cron_triggers c ON c.trigger_name = t.trigger_name AND c.trigger_group = t.trigger_group "
      + "ORDER BY t.trigger_name";

  /**
   * %s takes the lowercase format name, e.g. maven2 gives maven2_content_repository.
   */
  private static final String SELECT_CONTENT_REPOSITORIES = "SELECT * FROM %s_content_repository ORDER BY repository_id";

  private static final String SELECT_COMPONENTS = "SELECT * FROM %s_component ORDER BY component_id";

  /**
   * %1$s fills both table names from one argument, e.g. npm gives npm_asset joined to
   * npm_asset_blob; the LEFT JOIN keeps assets without a blob, their blob columns null.
   */
  private static final String SELECT_ASSETS = "SELECT a.*, b.blob_ref, b.blob_size, b.content_type, b.checksums, "
      + "b.blob_created, b.created_by, b.created_by_ip FROM %1$s_asset a "
      + "LEFT JOIN %1$s_asset_blob b ON b.asset_blob_id = a.asset_blob_id ORDER BY a.asset_id";

  /**
   * Ignoring unknown properties lets export records carry fields the record classes do not
   * declare.
   */
  private final ObjectMapper mapper = new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

  @Autowired
  private PathQualifier pathQualifier;

  @Autowired
  private SchemaVersionsValidator schemaVersionsValidator;

  @Autowired
  @Qualifier("sourceDataSource")
  private DataSource sourceDataSource;

  /**
   * Reads model.properties of the Orient folder and checks its versions.
   */
  @Bean
  public Tasklet fileReader() {
    return (contribution, chunkContext) -> {
      Properties versions = new Properties();
      // A missing or unreadable model.properties throws from the tasklet and fails its step.
      try (Reader reader = Files.newBufferedReader(Paths.get(pathQualifier.getOrientFolderPath(), MODEL_VERSIONS_FILE))) {
        versions.load(reader);
      }
      // A key absent from the file yields null, which the validator rejects as a mismatch.
      schemaVersionsValidator.validate(UpgradeModelVersionsRecord.builder()
          .configVersion(versions.getProperty("config"))
          .securityVersion(versions.getProperty("security"))
          .componentVersion(versions.getProperty("component"))
          .healthCheckVersion(versions.getProperty("healthcheck"))
          .userTokenVersion(versions.getProperty("usertoken"))
          .tagsVersion(versions.getProperty("tags"))
          .build());
      return RepeatStatus.FINISHED;
    };
  }

  /**
   * Every repository, then every job detail, then every trigger of the exported config database.
   */
  @Bean
  @StepScope
  public IteratorItemReader<Object> configReader() {
    return orientReader(CONTEXT_PARAMETER_CONFIG_FILE_PROPERTY_NAME, CONFIG_RECORDS);
  }

  /**
   * Every bucket, then every component, then every asset of the exported component database.
   */
  @Bean
  @StepScope
  public IteratorItemReader<Object> componentReader() {
    return orientReader(CONTEXT_PARAMETER_COMPONENT_FILE_PROPERTY_NAME, COMPONENT_RECORDS);
  }

  @Bean
  @StepScope
  public IteratorItemReader<Object> sqlConfigReader() {
    JdbcTemplate source = new JdbcTemplate(sourceDataSource);
    // Each query runs only when its turn comes, but JdbcTemplate.query loads all its rows into a
    // list first.
    return reader(Arrays.asList(
        () -> source.query(SELECT_REPOSITORIES, BeanPropertyRowMapper.newInstance(RepositoryEntity.class)).iterator(),
        () -> source.query(SELECT_JOB_DETAILS, BeanPropertyRowMapper.newInstance(QuartzJobDetailEntity.class)).iterator(),
        () -> source.query(SELECT_TRIGGERS, BeanPropertyRowMapper.newInstance(QuartzTriggerEntity.class)).iterator()));
  }

  /**
   * Format by format: the content repositories, then the components, then the assets with their
   * blobs.
   */
  @Bean
  @StepScope
  public IteratorItemReader<Object> sqlComponentReader() {
    JdbcTemplate source = new JdbcTemplate(sourceDataSource);
    List<Supplier<Iterator<?>>> queries = new ArrayList<>();
    // Formats go in enum order; the five non-dev formats add 15 suppliers, and 18 when a dev
    // migration keeps DOCKER.
    for (Format value : Format.values()) {
      String format = value.name().toLowerCase(Locale.ROOT);
      // Skips DOCKER unless isDevMigration() is true.
      if (isNotSupportedFormat(format)) {
        continue;
      }
      // Each entity is stamped with the format whose tables it came from; componentWriter reads
      // that property back to choose the target tables.
      queries.add(() -> query(source, SELECT_CONTENT_REPOSITORIES, format, ContentRepositoryEntity.class,
          entity -> entity.setFormat(format)));
      queries.add(() -> query(source, SELECT_COMPONENTS, format, ComponentEntity.class, entity -> entity.setFormat(format)));
      queries.add(() -> query(source, SELECT_ASSETS, format, AssetEntity.class, entity -> entity.setFormat(format)));
    }
    return reader(queries);
  }

  private static <T> Iterator<T> query(final JdbcTemplate source,
                                       final String sql,
                                       final String format,
                                       final Class<T> entityClass,
                                       final Consumer<T> setFormat)
  {
    // Built once per query and reused for every row; setFormat runs after mapping, so it overrides
    // any mapped format value.
    BeanPropertyRowMapper<T> rowMapper = BeanPropertyRowMapper.newInstance(entityClass);
    return source.query(String.format(sql, format), (rs, rowNum) -> {
      T entity = rowMapper.mapRow(rs, rowNum);
      setFormat.accept(entity);
      return entity;
    }).iterator();
  }

  /**
   * Opens each source only when the one before it is spent.
   */
  private static IteratorItemReader<Object> reader(final List<Supplier<Iterator<?>>> sources) {
    // Iterators.transform and concat are lazy, so a supplier is called only after the previous
    // iterator reports no more items; an empty source is passed over at once.
    return new IteratorItemReader<>(Iterators.concat(Iterators.transform(sources.iterator(), Supplier::get)));
  }

  private IteratorItemReader<Object> orientReader(final String fileProperty, final Map<String, Class<?>> recordClasses) {
    // Needs the current step context, which exists only inside a running step, hence the
    // @StepScope readers; the key must already hold the export file path.
    String file = StepSynchronizationManager.getContext().getStepExecution().getJobExecution().getExecutionContext()
        .getString(fileProperty);
    List<Supplier<Iterator<?>>> sources = new ArrayList<>();
    // One supplier per record class, so the same file is opened and scanned once per class, three
    // times in all.
    recordClasses.forEach((className, recordClass) -> sources.add(() -> orientRecords(file, className, recordClass)));
    return reader(sources);
  }

  /**
   * Streams the records of one class from an OrientDB export: a gzipped JSON object whose
   * "records" array holds every record, its class under "@class".
   */
  private Iterator<Object> orientRecords(final String file, final String className, final Class<?> recordClass) {
    try {
      // Closing the parser later also closes this gzip stream, since Jackson closes its source on
      // close by default.
      JsonParser parser = mapper.getFactory().createParser(new GZIPInputStream(Files.newInputStream(Paths.get(file))));
      parser.nextToken();
      // Walks the top-level fields until "records"; any other field's value is skipped whole, with
      // skipChildren passing over nested objects or arrays.
      while (parser.nextToken() == JsonToken.FIELD_NAME) {
        String field = parser.getCurrentName();
        parser.nextToken();
        if (RECORDS_FIELD.equals(field)) {
          // The iterator then reads the array's elements rather than the array itself.
          parser.clearCurrentToken();
          break;
        }
        parser.skipChildren();
      }
      // Binds each remaining array element as one JsonNode, read one at a time as the iterator
      // advances.
      Iterator<JsonNode> records = mapper.readerFor(JsonNode.class).readValues(parser);
      return new AbstractIterator<>()
      {
        @Override
        protected Object computeNext() {
          while (records.hasNext()) {
            JsonNode record = records.next();
            // path returns a missing node whose text is empty, so a record without @class never
            // matches.
            if (className.equals(record.path(CLASS_FIELD).asText())) {
              // Only records of the requested class are converted; all others in the array are
              // read and dropped.
              return mapper.convertValue(record, recordClass);
            }
          }
          try {
            // Runs once the array is spent, releasing the file before the next supplier opens it
            // again.
            parser.close();
          }
          catch (IOException e) {
            throw new ProcessingException("Cannot close " + file, e);
          }
          // endOfData ends the AbstractIterator, so later hasNext calls return false without
          // reading.
          return endOfData();
        }
      };
    }
    catch (IOException e) {
      // Failures while opening or positioning in the file are rethrown with its path.
      throw new ProcessingException("Cannot read the exported records of " + file, e);
    }
  }
}
