package com.telralix.nexus.db.migrator.config;

import com.telralix.nexus.db.migrator.condition.H2ToPostgresComponentCondition;
import com.telralix.nexus.db.migrator.condition.H2ToPostgresConfigCondition;
import com.telralix.nexus.db.migrator.condition.InvalidMigrationTypeCondition;
import com.telralix.nexus.db.migrator.condition.OrientMigrationCondition;
import com.telralix.nexus.db.migrator.condition.PostgresToH2ComponentCondition;
import com.telralix.nexus.db.migrator.condition.PostgresToH2Condition;
import com.telralix.nexus.db.migrator.condition.PostgresToH2ConfigCondition;
import com.telralix.nexus.db.migrator.decider.HealthCheckJobDecider;
import com.telralix.nexus.db.migrator.exception.ProcessingException;
import com.telralix.nexus.db.migrator.export.JsonFilesExporter;
import com.telralix.nexus.db.migrator.listener.ProcessChunkListener;
import com.telralix.nexus.db.migrator.listener.ProcessRecordStepListener;
import com.telralix.nexus.db.migrator.listener.ProvidingJobInfoListener;
import com.telralix.nexus.db.migrator.tasklet.DatabaseFinalizer;
import com.telralix.nexus.db.migrator.tasklet.DatabaseInitializer;
import com.telralix.nexus.db.migrator.tasklet.HealthCheckTasklet;
import com.telralix.nexus.db.migrator.tasklet.NoOpTasklet;
import com.telralix.nexus.db.migrator.tasklet.RebuildRepositoryTaskProducer;
import com.telralix.nexus.db.migrator.utils.PathQualifier;
import com.telralix.nexus.db.migrator.validator.JobParametersValidatorImpl;
import com.telralix.nexus.db.migrator.validator.PathValidator;
import com.telralix.nexus.db.migrator.validator.ReplaceH2DatabaseValidator;

import java.util.Arrays;

import org.springframework.batch.core.ChunkListener;
import org.springframework.batch.core.Job;
import org.springframework.batch.core.JobExecutionListener;
import org.springframework.batch.core.JobParametersIncrementer;
import org.springframework.batch.core.JobParametersValidator;
import org.springframework.batch.core.Step;
import org.springframework.batch.core.StepExecutionListener;
import org.springframework.batch.core.configuration.annotation.EnableBatchProcessing;
import org.springframework.batch.core.configuration.annotation.JobBuilderFactory;
import org.springframework.batch.core.configuration.annotation.StepBuilderFactory;
import org.springframework.batch.core.job.CompositeJobParametersValidator;
import org.springframework.batch.core.job.flow.JobExecutionDecider;
import org.springframework.batch.core.step.builder.AbstractTaskletStepBuilder;
import org.springframework.batch.core.step.builder.SimpleStepBuilder;
import org.springframework.batch.core.step.tasklet.Tasklet;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;
import org.springframework.scheduling.TaskScheduler;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;

/**
 * Defines the migration jobs and their steps. Each job bean is guarded by a condition on the
 * migration type. All jobs share one shape: a no-op step, then a decider that either runs only the
 * health check or runs the migration chain.
 */
@Configuration
@EnableBatchProcessing
@PropertySource("classpath:application.properties")
public class BatchConfig
{

  private JobBuilderFactory jobBuilderFactory;

  private StepBuilderFactory stepBuilderFactory;

  private ReaderConfig readerConfig;

  private ProcessorConfig processorConfig;

  private WriterConfig writerConfig;

  /**
   * Null when orient.folder is unset, and passed as is to the shared PathQualifier.
   */
  @Value("${orient.folder:#{null}}")
  private String orientFolderPath;

  /**
   * Used when InvalidMigrationTypeCondition matches. It validates with jobParametersValidator
   * alone, without the path and H2 validators. Without a health check it runs only
   * initDatabaseStep.
   */
  @Bean
  @Conditional(InvalidMigrationTypeCondition.class)
  public Job validateMigrationTypeJob() {
    return jobBuilderFactory.get("migrationFromOrientJob")
        .validator(jobParametersValidator())
        .incrementer(jobParametersIncrementer())
        .start(startHealthCheckDeciderStep())
        .next(healthCheckDecider())
        .on("DECISION_HEALTH_CHECK_START")
        .to(startHealthCheckStep())
        .from(startHealthCheckStep()).on("COMPLETED").end()
        .from(startHealthCheckStep()).on("FAILED").fail()
        .from(healthCheckDecider())
        .on("DECISION_HEALTH_CHECK_SKIP")
        .to(initDatabaseStep())
        .end()
        .listener(jobExecutionListener()).build();
  }

  /**
   * Chosen when content_migration is set to anything but "false". Since main appends
   * "--content_migration=true" when the argument is absent, this is the default Orient job.
   */
  @Bean
  @Conditional(OrientMigrationCondition.class)
  @ConditionalOnProperty(name = "content_migration")
  public Job migrationFromOrientJob() {
    // DECISION_HEALTH_CHECK_START runs startHealthCheckStep and ends the job with its outcome.
    // DECISION_HEALTH_CHECK_SKIP goes on to the migration chain, where each step advances only on
    // COMPLETED. A status with no matching transition fails the job.
    return jobBuilderFactory.get("migrationFromOrientJob")
        .validator(compositeJobParametersValidator())
        .incrementer(jobParametersIncrementer())
        .start(startHealthCheckDeciderStep())
        .next(healthCheckDecider())
        .on("DECISION_HEALTH_CHECK_START")
        .to(startHealthCheckStep())
        .from(startHealthCheckStep()).on("COMPLETED").end()
        .from(startHealthCheckStep()).on("FAILED").fail()
        .from(healthCheckDecider())
        .on("DECISION_HEALTH_CHECK_SKIP")
        .to(exportJsonFilesStep())
        .from(exportJsonFilesStep()).on("FAILED").fail()
        .from(exportJsonFilesStep()).on("COMPLETED").to(readFileStep())
        .from(readFileStep()).on("COMPLETED").to(initDatabaseStep())
        .from(initDatabaseStep()).on("COMPLETED").to(processConfigStep())
        .from(processConfigStep()).on("COMPLETED").to(processComponentStep())
        .from(processComponentStep()).on("COMPLETED").to(createRebuildRepositoryTasksStep())
        .from(createRebuildRepositoryTasksStep()).on("COMPLETED").to(finalizeDatabaseStep())
        .end()
        .listener(jobExecutionListener()).build();
  }

  /**
   * Counterpart for content_migration=false. It stops after the config step, so there are no
   * components, no rebuild tasks and no finalize step. matchIfMissing has little effect because
   * main always supplies the property.
   */
  @Bean
  @Conditional(OrientMigrationCondition.class)
  @ConditionalOnProperty(name = "content_migration", havingValue = "false", matchIfMissing = true)
  public Job migrationFromOrientWithoutComponentJob() {
    return jobBuilderFactory.get("migrationFromOrientJob")
        .validator(compositeJobParametersValidator())
        .incrementer(jobParametersIncrementer())
        .start(startHealthCheckDeciderStep())
        .next(healthCheckDecider())
        .on("DECISION_HEALTH_CHECK_START")
        .to(startHealthCheckStep())
        .from(startHealthCheckStep()).on("COMPLETED").end()
        .from(startHealthCheckStep()).on("FAILED").fail()
        .from(healthCheckDecider())
        .on("DECISION_HEALTH_CHECK_SKIP")
        .to(exportJsonFilesStep())
        .from(exportJsonFilesStep()).on("FAILED").fail()
        .from(exportJsonFilesStep()).on("COMPLETED").to(readFileStep())
        .from(readFileStep()).on("COMPLETED").to(initDatabaseStep())
        .from(initDatabaseStep()).on("COMPLETED").to(processConfigStep())
        .end()
        .listener(jobExecutionListener()).build();
  }

  /**
   * Order after initialization: config, components, rebuild-repository tasks, then finalize. An
   * initDatabaseStep failure fails the job at once.
   */
  @Bean
  @Conditional(H2ToPostgresComponentCondition.class)
  public Job migrationFromH2ToPostgresJob() {
    return jobBuilderFactory.get("migrationFromH2ToPostgresJob")
        .validator(compositeJobParametersValidator())
        .incrementer(jobParametersIncrementer())
        .start(startHealthCheckDeciderStep())
        .next(healthCheckDecider())
        .on("DECISION_HEALTH_CHECK_START")
        .to(startHealthCheckStep())
        .from(startHealthCheckStep()).on("COMPLETED").end()
        .from(startHealthCheckStep()).on("FAILED").fail()
        .from(healthCheckDecider()).on("DECISION_HEALTH_CHECK_SKIP")
        .to(initDatabaseStep())
        .from(initDatabaseStep()).on("FAILED").fail()
        .from(initDatabaseStep()).on("COMPLETED").to(migrateConfigFromH2ToPostgresStep())
        .from(migrateConfigFromH2ToPostgresStep()).on("COMPLETED").to(migrateComponentFromH2ToPostgresStep())
        .from(migrateComponentFromH2ToPostgresStep()).on("COMPLETED").to(createRebuildRepositoryTasksStep())
        .from(createRebuildRepositoryTasksStep()).on("COMPLETED").to(finalizeDatabaseStep())
        .end()
        .listener(jobExecutionListener()).build();
  }

  /**
   * Config-only variant. It ends after the config step, without rebuild tasks or the finalize
   * step.
   */
  @Bean
  @Conditional(H2ToPostgresConfigCondition.class)
  public Job migrationFromH2ToPostgresWithoutComponentJob() {
    return jobBuilderFactory.get("migrationFromH2ToPostgresJob")
        .validator(compositeJobParametersValidator())
        .incrementer(jobParametersIncrementer())
        .start(startHealthCheckDeciderStep())
        .next(healthCheckDecider())
        .on("DECISION_HEALTH_CHECK_START")
        .to(startHealthCheckStep())
        .from(startHealthCheckStep()).on("COMPLETED").end()
        .from(startHealthCheckStep()).on("FAILED").fail()
        .from(healthCheckDecider())
        .on("DECISION_HEALTH_CHECK_SKIP")
        .to(initDatabaseStep())
        .from(initDatabaseStep()).on("FAILED").fail()
        .from(initDatabaseStep()).on("COMPLETED").to(migrateConfigFromH2ToPostgresStep())
        .end()
        .listener(jobExecutionListener()).build();
  }

  /**
   * Same chain as the H2 to Postgres job, in the reverse direction.
   */
  @Bean
  @Conditional(PostgresToH2ComponentCondition.class)
  public Job migrationFromPostgresToH2Job() {
    return jobBuilderFactory.get("migrationFromPostgresToH2Job")
        .validator(compositeJobParametersValidator())
        .incrementer(jobParametersIncrementer())
        .start(startHealthCheckDeciderStep())
        .next(healthCheckDecider())
        .on("DECISION_HEALTH_CHECK_START")
        .to(startHealthCheckStep())
        .from(startHealthCheckStep()).on("COMPLETED").end()
        .from(startHealthCheckStep()).on("FAILED").fail()
        .from(healthCheckDecider()).on("DECISION_HEALTH_CHECK_SKIP")
        .to(initDatabaseStep())
        .from(initDatabaseStep()).on("FAILED").fail()
        .from(initDatabaseStep()).on("COMPLETED").to(migrateConfigFromPostgresToH2Step())
        .from(migrateConfigFromPostgresToH2Step()).on("COMPLETED").to(migrateComponentFromPostgresToH2Step())
        .from(migrateComponentFromPostgresToH2Step()).on("COMPLETED").to(createRebuildRepositoryTasksStep())
        .from(createRebuildRepositoryTasksStep()).on("COMPLETED").to(finalizeDatabaseStep())
        .end()
        .listener(jobExecutionListener()).build();
  }

  /**
   * Config-only variant of the Postgres to H2 job.
   */
  @Bean
  @Conditional(PostgresToH2ConfigCondition.class)
  public Job migrationFromPostgresToH2WithoutComponentJob() {
    return jobBuilderFactory.get("migrationFromPostgresToH2Job")
        .validator(compositeJobParametersValidator())
        .incrementer(jobParametersIncrementer())
        .start(startHealthCheckDeciderStep())
        .next(healthCheckDecider())
        .on("DECISION_HEALTH_CHECK_START")
        .to(startHealthCheckStep())
        .from(startHealthCheckStep()).on("COMPLETED").end()
        .from(startHealthCheckStep()).on("FAILED").fail()
        .from(healthCheckDecider())
        .on("DECISION_HEALTH_CHECK_SKIP")
        .to(initDatabaseStep())
        .from(initDatabaseStep()).on("FAILED").fail()
        .from(initDatabaseStep()).on("COMPLETED").to(migrateConfigFromPostgresToH2Step())
        .end()
        .listener(jobExecutionListener()).build();
  }

  @Bean
  @Conditional(OrientMigrationCondition.class)
  public Step exportJsonFilesStep() {
    // The step name recorded by Spring Batch is "exportFilesStep", not the bean name.
    return stepBuilderFactory.get("exportFilesStep")
        .tasklet(jsonFilesExporter())
        .build();
  }

  @Bean
  @Conditional(OrientMigrationCondition.class)
  public Step readFileStep() {
    return stepBuilderFactory.get("readFileStep")
        .tasklet(readerConfig.fileReader())
        .build();
  }

  /**
   * Unconditional, because every job, including validateMigrationTypeJob, uses it.
   */
  @Bean
  public Step initDatabaseStep() {
    return stepBuilderFactory.get("initDatabaseStep")
        .tasklet(databaseInitializer())
        .build();
  }

  @Bean
  public Step finalizeDatabaseStep() {
    // Recorded under the step name "finalDatabaseStep".
    return stepBuilderFactory.get("finalDatabaseStep")
        .tasklet(databaseFinalizer())
        .build();
  }

  @Bean
  public Step startHealthCheckStep() {
    return stepBuilderFactory.get("startHealthCheckStep")
        .tasklet(healthCheckTasklet())
        .build();
  }

  @Bean
  public Step createRebuildRepositoryTasksStep() {
    return stepBuilderFactory.get("createRebuildRepositoryTasksStep")
        .tasklet(rebuildRepositoryTaskProducer())
        .build();
  }

  @Bean
  @Conditional(OrientMigrationCondition.class)
  public Step processConfigStep() {
    // Items are committed in chunks of 100. This is the only fault-tolerant step: the writer skip
    // policy decides which failures are skipped, and ProcessingException is never retried. The raw
    // casts keep the chain compiling. Once listener(StepExecutionListener) returns an erased
    // builder type, the cast back to AbstractTaskletStepBuilder allows listener(ChunkListener).
    return ((AbstractTaskletStepBuilder) ((SimpleStepBuilder) stepBuilderFactory.get("processConfigStep")
        .chunk(100))
        .reader(readerConfig.configReader())
        .processor(processorConfig.processor())
        .writer(writerConfig.configWriter())
        .faultTolerant()
        .skipPolicy(writerConfig.writerSkipPolicy())
        .noRetry(ProcessingException.class)
        .listener(stepListener()))
        .listener(chunkListener())
        .build();
  }

  @Bean
  @Conditional(OrientMigrationCondition.class)
  @ConditionalOnProperty(name = "content_migration")
  public Step processComponentStep() {
    // Not fault-tolerant, so any read, process or write exception fails the step and then the job.
    return ((AbstractTaskletStepBuilder) ((SimpleStepBuilder) stepBuilderFactory.get("processComponentStep")
        .chunk(100))
        .reader(readerConfig.componentReader())
        .processor(processorConfig.processor())
        .writer(writerConfig.componentWriter())
        .listener(stepListener()))
        .listener(chunkListener())
        .build();
  }

  /**
   * Selected by the migration_type property directly rather than by a condition class.
   */
  @Bean
  @ConditionalOnProperty(name = "migration_type", havingValue = "h2_to_postgres")
  public Step migrateConfigFromH2ToPostgresStep() {
    return ((AbstractTaskletStepBuilder) ((SimpleStepBuilder) stepBuilderFactory.get("migrateConfigFromH2ToPostgresStep")
        .chunk(100))
        .reader(readerConfig.sqlConfigReader())
        .processor(processorConfig.h2ToPostgresProcessor())
        .writer(writerConfig.configWriter())
        .listener(stepListener()))
        .listener(chunkListener())
        .build();
  }

  @Bean
  @Conditional(PostgresToH2Condition.class)
  public Step migrateConfigFromPostgresToH2Step() {
    return ((AbstractTaskletStepBuilder) ((SimpleStepBuilder) stepBuilderFactory.get("migrateConfigFromPostgresToH2Step")
        .chunk(100))
        .reader(readerConfig.sqlConfigReader())
        .processor(processorConfig.postgresToH2Processor())
        .writer(writerConfig.configWriter())
        .listener(stepListener()))
        .listener(chunkListener())
        .build();
  }

  @Bean
  @Conditional(H2ToPostgresComponentCondition.class)
  public Step migrateComponentFromH2ToPostgresStep() {
    // No processor, so items from the SQL reader reach the component writer unchanged.
    return ((AbstractTaskletStepBuilder) ((SimpleStepBuilder) stepBuilderFactory.get("migrateComponentFromH2ToPostgresStep")
        .chunk(100))
        .reader(readerConfig.sqlComponentReader())
        .writer(writerConfig.componentWriter())
        .listener(stepListener()))
        .listener(chunkListener())
        .build();
  }

  @Bean
  @Conditional(PostgresToH2ComponentCondition.class)
  public Step migrateComponentFromPostgresToH2Step() {
    // No processor, so read items go straight to the component writer.
    return ((AbstractTaskletStepBuilder) ((SimpleStepBuilder) stepBuilderFactory.get("migrateComponentFromPostgresToH2Step")
        .chunk(100))
        .reader(readerConfig.sqlComponentReader())
        .writer(writerConfig.componentWriter())
        .listener(stepListener()))
        .listener(chunkListener())
        .build();
  }

  /**
   * Does no work; it gives the health-check decider a step to follow.
   */
  @Bean
  public Step startHealthCheckDeciderStep() {
    return stepBuilderFactory.get("startHealthCheckDeciderStep")
        .tasklet(noOpsTasklet())
        .build();
  }

  @Bean
  public Tasklet noOpsTasklet() {
    return new NoOpTasklet();
  }

  @Bean
  @Conditional(OrientMigrationCondition.class)
  public Tasklet jsonFilesExporter() {
    return new JsonFilesExporter();
  }

  @Bean
  public Tasklet databaseInitializer() {
    return new DatabaseInitializer();
  }

  @Bean
  public Tasklet healthCheckTasklet() {
    return new HealthCheckTasklet(pathQualifier());
  }

  @Bean
  public Tasklet databaseFinalizer() {
    return new DatabaseFinalizer();
  }

  @Bean
  public SchemaVersionsValidator schemaVersionsValidator() {
    return new SchemaVersionsValidator();
  }

  @Bean
  public StepExecutionListener stepListener() {
    return new ProcessRecordStepListener();
  }

  @Bean
  public ChunkListener chunkListener() {
    return new ProcessChunkListener();
  }

  @Bean
  public JobExecutionListener jobExecutionListener() {
    return new ProvidingJobInfoListener();
  }

  @Bean
  public JobParametersValidator jobParametersValidator() {
    return new JobParametersValidatorImpl();
  }

  @Bean
  public PathValidator pathValidator() {
    return new PathValidator(pathQualifier());
  }

  @Bean
  public ReplaceH2DatabaseValidator replaceH2DatabaseValidator() {
    return new ReplaceH2DatabaseValidator(pathQualifier());
  }

  @Bean
  public PathQualifier pathQualifier() {
    return new PathQualifier(orientFolderPath);
  }

  @Bean
  public JobParametersIncrementer jobParametersIncrementer() {
    // Gives each launch fresh parameters, so a job that already completed can run again as a new
    // instance.
    return new RunDateIncrementer();
  }

  @Bean
  public JobParametersValidator compositeJobParametersValidator() {
    // Validators run in list order, and the first one to throw rejects the job parameters.
    CompositeJobParametersValidator compositeJobParametersValidator = new CompositeJobParametersValidator();
    compositeJobParametersValidator.setValidators(Arrays.asList(new JobParametersValidator[]{jobParametersValidator(),
        pathValidator(),
        replaceH2DatabaseValidator()}));
    return compositeJobParametersValidator;
  }

  @Bean
  public Tasklet rebuildRepositoryTaskProducer() {
    // Reuses the job-detail and trigger writers from WriterConfig.
    return new RebuildRepositoryTaskProducer(writerConfig.quartzJobDetailWriter(),
        writerConfig.compositeQuartzTriggerWriter());
  }

  @Bean
  public JobExecutionDecider healthCheckDecider() {
    return new HealthCheckJobDecider();
  }

  @Bean
  public TaskScheduler taskScheduler() {
    // ThreadPoolTaskScheduler defaults to a single thread.
    return new ThreadPoolTaskScheduler();
  }

  @Autowired
  public void setJobBuilderFactory(JobBuilderFactory jobBuilderFactory) {
    this.jobBuilderFactory = jobBuilderFactory;
  }

  @Autowired
  public void setStepBuilderFactory(StepBuilderFactory stepBuilderFactory) {
    this.stepBuilderFactory = stepBuilderFactory;
  }

  @Autowired
  public void setReaderConfig(ReaderConfig readerConfig) {
    this.readerConfig = readerConfig;
  }

  /**
   * Optional. If no ProcessorConfig bean exists, the field stays null, yet steps that call
   * processorConfig need it when their bean is built.
   */
  @Autowired(required = false)
  public void setProcessorConfig(ProcessorConfig processorConfig) {
    this.processorConfig = processorConfig;
  }

  @Autowired
  public void setWriterConfig(WriterConfig writerConfig) {
    this.writerConfig = writerConfig;
  }
}
