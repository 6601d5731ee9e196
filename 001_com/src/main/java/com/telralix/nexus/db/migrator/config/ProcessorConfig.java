/*
 * Builds the item processors of the migration steps. Each processor looks up a delegate by the
 * item's exact class and sends any unlisted class through unchanged; the Orient processor has
 * delegates for six record classes, while the two SQL processors handle only Quartz job details
 * and triggers. The content setting is injected before the bean methods run, so the job-detail
 * delegates see its final value.
 */
package com.telralix.nexus.db.migrator.config;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.telralix.nexus.db.migrator.entity.QuartzJobDetailEntity;
import com.telralix.nexus.db.migrator.entity.QuartzTriggerEntity;
import com.telralix.nexus.db.migrator.item.record.RepositoryRecord;
import com.telralix.nexus.db.migrator.item.record.content.AssetRecord;
import com.telralix.nexus.db.migrator.item.record.content.ComponentRecord;
import com.telralix.nexus.db.migrator.item.record.content.ContentRepositoryRecord;
import com.telralix.nexus.db.migrator.item.record.quartz.job.QuartzJobDetailRecord;
import com.telralix.nexus.db.migrator.item.record.quartz.trigger.QuartzTriggerRecord;
import com.telralix.nexus.db.migrator.processor.QuartzJobDetailProcessor;
import com.telralix.nexus.db.migrator.processor.QuartzJobDetailSqlProcessor;
import com.telralix.nexus.db.migrator.processor.QuartzTriggerProcessor;
import com.telralix.nexus.db.migrator.processor.QuartzTriggerSqlProcessor;
import com.telralix.nexus.db.migrator.processor.RepositoryProcessor;
import com.telralix.nexus.db.migrator.processor.content.AssetProcessor;
import com.telralix.nexus.db.migrator.processor.content.ComponentProcessor;
import com.telralix.nexus.db.migrator.processor.content.ContentRepositoryProcessor;

import java.util.Map;

import org.springframework.batch.item.ItemProcessor;
import org.springframework.batch.item.support.ClassifierCompositeItemProcessor;
import org.springframework.batch.item.support.PassThroughItemProcessor;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Each processor hands an item to the processor of its type.
 */
@Configuration
public class ProcessorConfig
{
  /**
   * Shared fallback; a pass-through processor returns its item unchanged and keeps no state.
   */
  private static final ItemProcessor<Object, Object> PASS_THROUGH = new PassThroughItemProcessor<>();

  /**
   * Default Jackson settings, so unlike the reader's mapper it fails on unknown properties; one
   * instance is shared by the Orient delegates.
   */
  private final ObjectMapper mapper = new ObjectMapper();

  /**
   * Defaults to true when the property is absent; passed to the job-detail delegates of both
   * processor kinds.
   */
  @Value("${content_migration:true}")
  private boolean contentMigration;

  /**
   * The processor of both Orient steps, for configuration and content records alike.
   */
  @Bean
  public ItemProcessor<Object, Object> processor() {
    return processorByType(Map.of(
        RepositoryRecord.class, new RepositoryProcessor(mapper),
        QuartzJobDetailRecord.class, new QuartzJobDetailProcessor(mapper, contentMigration),
        QuartzTriggerRecord.class, new QuartzTriggerProcessor(mapper),
        ContentRepositoryRecord.class, new ContentRepositoryProcessor(mapper),
        ComponentRecord.class, new ComponentProcessor(mapper),
        AssetRecord.class, new AssetProcessor(mapper)));
  }

  @Bean
  public ItemProcessor<Object, Object> h2ToPostgresProcessor() {
    // Each call builds new delegates, so this bean and postgresToH2Processor share no processor
    // objects although they behave alike.
    return sqlProcessor();
  }

  @Bean
  public ItemProcessor<Object, Object> postgresToH2Processor() {
    return sqlProcessor();
  }

  /**
   * Job details and triggers are filtered; every other entity passes unchanged.
   */
  private ItemProcessor<Object, Object> sqlProcessor() {
    // Map.of rejects duplicate keys, so each entity class has at most one delegate.
    return processorByType(Map.of(
        QuartzJobDetailEntity.class, new QuartzJobDetailSqlProcessor(contentMigration),
        QuartzTriggerEntity.class, new QuartzTriggerSqlProcessor()));
  }

  private static ItemProcessor<Object, Object> processorByType(final Map<Class<?>, ItemProcessor<?, ?>> processors) {
    ClassifierCompositeItemProcessor<Object, Object> processor = new ClassifierCompositeItemProcessor<>();
    // getClass matches exactly: a subclass of a listed class gets the pass-through, not its
    // parent's delegate.
    processor.setClassifier(item -> processors.getOrDefault(item.getClass(), PASS_THROUGH));
    return processor;
  }
}
