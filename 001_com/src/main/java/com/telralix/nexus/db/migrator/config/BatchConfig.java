/*
 * Declares the Spring Batch jobs of the migrator, their steps and shared helper beans. Condition
 * classes and property checks on each job bean decide at startup which jobs are registered:
 * Orient, H2-to-Postgres or Postgres-to-H2, each in a full and a config-only variant, plus a job
 * for an invalid migration type. Every job opens with a no-op step and the health-check decider,
 * which either runs the health-check step and ends, or takes the migration chain. Orient chains
 * export JSON files, read them, initialise the database and process configs; H2/Postgres chains
 * initialise the database and copy configs with SQL readers. Full variants then move components,
 * create repository-rebuild tasks and finalize the database.
 */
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

import static com.telralix.nexus.db.migrator.config.Constants.CHUNK_SIZE;
import static com.telralix.nexus.db.migrator.config.Constants.CREATE_REBUILD_REPOSITORY_TASKS_STEP_NAME;
import static com.telralix.nexus.db.migrator.config.Constants.DECISION_HEALTH_CHECK_SKIP;
import static com.telralix.nexus.db.migrator.config.Constants.DECISION_HEALTH_CHECK_START;
import static com.telralix.nexus.db.migrator.config.Constants.EXPORT_JSON_FILES_STEP_NAME;
import static com.telralix.nexus.db.migrator.config.Constants.FINAL_DATABASE_STEP_NAME;
import static com.telralix.nexus.db.migrator.config.Constants.H2_TO_POSTGRES_MIGRATION_TYPE;
import static com.telralix.nexus.db.migrator.config.Constants.HEALTH_CHECK_STEP_NAME;
import static com.telralix.nexus.db.migrator.config.Constants.INIT_DATABASE_STEP_NAME;
import static com.telralix.nexus.db.migrator.config.Constants.JOB_PARAMETER_CONTENT_MIGRATION;
import static com.telralix.nexus.db.migrator.config.Constants.JOB_PARAMETER_MIGRATION_TYPE;
import static com.telralix.nexus.db.migrator.config.Constants.JOB_STATUS_COMPLETED;
import static com.telralix.nexus.db.migrator.config.Constants.JOB_STATUS_FAILED;
import static com.telralix.nexus.db.migrator.config.Constants.MIGRATE_COMPONENT_FROM_H2_TO_POSTGRES_STEP_NAME;
import static com.telralix.nexus.db.migrator.config.Constants.MIGRATE_COMPONENT_FROM_POSTGRES_TO_H2_STEP_NAME;
import static com.telralix.nexus.db.migrator.config.Constants.MIGRATE_CONFIG_FROM_H2_TO_POSTGRES_STEP_NAME;
import static com.telralix.nexus.db.migrator.config.Constants.MIGRATE_CONFIG_FROM_POSTGRES_TO_H2_STEP_NAME;
import static com.telralix.nexus.db.migrator.config.Constants.MIGRATION_FROM_H2_TO_POSTGRES_JOB_NAME;
import static com.telralix.nexus.db.migrator.config.Constants.MIGRATION_FROM_ORIENT_JOB_NAME;
import static com.telralix.nexus.db.migrator.config.Constants.MIGRATION_FROM_POSTGRES_TO_H2_JOB_NAME;
import static com.telralix.nexus.db.migrator.config.Constants.PROCESS_COMPONENT_STEP_NAME;
import static com.telralix.nexus.db.migrator.config.Constants.PROCESS_CONFIG_STEP_NAME;
import static com.telralix.nexus.db.migrator.config.Constants.READ_FILE_STEP_NAME;
import static com.telralix.nexus.db.migrator.config.Constants.START_HEALTH_CHECK_DECIDER_STEP_NAME;

@Configuration
@EnableBatchProcessing
@PropertySource("classpath:application.properties")
public class BatchConfig
{

  /**
   * The two builder factories and the three config holders are filled by the autowired setters at
   * the end of the class.
   */
  private JobBuilderFactory jobBuilderFactory;

  private StepBuilderFactory stepBuilderFactory;

  private ReaderConfig readerConfig;

  /**
   * Optional: when no ProcessorConfig bean exists its setter is never called and this stays null,
   * so only steps that do not call it can then be built.
   */
  private ProcessorConfig processorConfig;

  private WriterConfig writerConfig;

  /**
   * Falls back to null when orient.folder is not set; the single PathQualifier bean is built from
   * this value.
   */
  @Value("${orient.folder:#{null}}")
  private String orientFolderPath;

  /**
   * Registered when InvalidMigrationTypeCondition matches. It validates with
   * jobParametersValidator alone rather than the composite validator, and its skip path runs only
   * initDatabaseStep before ending.
   */
  @Bean
  @Conditional(InvalidMigrationTypeCondition.class)
  public Job validateMigrationTypeJob() {
    // The decider and health-check step are passed again to .from(...). As bean methods of a
    // @Configuration class they return the same instances, so the builder attaches these
    // transitions to the existing states. On the start path the job ends after a completed health
    // check and fails after a failed one, never reaching a migration step; every other job repeats
    // this opening.
    return jobBuilderFactory.get(MIGRATION_FROM_ORIENT_JOB_NAME)
        .validator(jobParametersValidator())
        .incrementer(jobParametersIncrementer())
        .start(startHealthCheckDeciderStep())
        .next(healthCheckDecider())
        .on(DECISION_HEALTH_CHECK_START)
        .to(startHealthCheckStep())
        .from(startHealthCheckStep()).on(JOB_STATUS_COMPLETED).end()
        .from(startHealthCheckStep()).on(JOB_STATUS_FAILED).fail()
        .from(healthCheckDecider())
        .on(DECISION_HEALTH_CHECK_SKIP)
        .to(initDatabaseStep())
        .end()
        .listener(jobExecutionListener()).build();
  }

  /**
   * A ConditionalOnProperty without havingValue matches when the property exists and is not
   * "false". migrationFromOrientWithoutComponentJob needs it "false" or missing, so exactly one of
   * the two Orient jobs is registered for any value.
   */
  @Bean
  @Conditional(OrientMigrationCondition.class)
  @ConditionalOnProperty(name = JOB_PARAMETER_CONTENT_MIGRATION)
  public Job migrationFromOrientJob() {
    // Skip path: export JSON files (a failure fails the job), read the file, initialise the
    // database, process configs, then components, create rebuild-repository tasks and finalize the
    // database. Each next step is reached on COMPLETED.
    return jobBuilderFactory.get(MIGRATION_FROM_ORIENT_JOB_NAME)
        .validator(compositeJobParametersValidator())
        .incrementer(jobParametersIncrementer())
        .start(startHealthCheckDeciderStep())
        .next(healthCheckDecider())
        .on(DECISION_HEALTH_CHECK_START)
        .to(startHealthCheckStep())
        .from(startHealthCheckStep()).on(JOB_STATUS_COMPLETED).end()
        .from(startHealthCheckStep()).on(JOB_STATUS_FAILED).fail()
        .from(healthCheckDecider())
        .on(DECISION_HEALTH_CHECK_SKIP)
        .to(exportJsonFilesStep())
        .from(exportJsonFilesStep()).on(JOB_STATUS_FAILED).fail()
        .from(exportJsonFilesStep()).on(JOB_STATUS_COMPLETED).to(readFileStep())
        .from(readFileStep()).on(JOB_STATUS_COMPLETED).to(initDatabaseStep())
        .from(initDatabaseStep()).on(JOB_STATUS_COMPLETED).to(processConfigStep())
        .from(processConfigStep()).on(JOB_STATUS_COMPLETED).to(processComponentStep())
        .from(processComponentStep()).on(JOB_STATUS_COMPLETED).to(createRebuildRepositoryTasksStep())
        .from(createRebuildRepositoryTasksStep()).on(JOB_STATUS_COMPLETED).to(finalizeDatabaseStep())
        .end()
        .listener(jobExecutionListener()).build();
  }

  /**
   * Same chain as migrationFromOrientJob, but it stops after processConfigStep: no component
   * processing, rebuild tasks or finalize step.
   */
  @Bean
  @Conditional(OrientMigrationCondition.class)
  @ConditionalOnProperty(name = JOB_PARAMETER_CONTENT_MIGRATION, havingValue = "false", matchIfMissing = true)
  public Job migrationFromOrientWithoutComponentJob() {
    return jobBuilderFactory.get(MIGRATION_FROM_ORIENT_JOB_NAME)
        .validator(compositeJobParametersValidator())
        .incrementer(jobParametersIncrementer())
        .start(startHealthCheckDeciderStep())
        .next(healthCheckDecider())
        .on(DECISION_HEALTH_CHECK_START)
        .to(startHealthCheckStep())
        .from(startHealthCheckStep()).on(JOB_STATUS_COMPLETED).end()
        .from(startHealthCheckStep()).on(JOB_STATUS_FAILED).fail()
        .from(healthCheckDecider())
        .on(DECISION_HEALTH_CHECK_SKIP)
        .to(exportJsonFilesStep())
        .from(exportJsonFilesStep()).on(JOB_STATUS_FAILED).fail()
        .from(exportJsonFilesStep()).on(JOB_STATUS_COMPLETED).to(readFileStep())
        .from(readFileStep()).on(JOB_STATUS_COMPLETED).to(initDatabaseStep())
        .from(initDatabaseStep()).on(JOB_STATUS_COMPLETED).to(processConfigStep())
        .end()
        .listener(jobExecutionListener()).build();
  }

  /**
   * Skip path: initialise the database (a failure fails the job), copy configs through the
   * H2-to-Postgres processor, copy components, create rebuild-repository tasks, then finalize the
   * database.
   */
  @Bean
  @Conditional(H2ToPostgresComponentCondition.class)
  public Job migrationFromH2ToPostgresJob() {
    return jobBuilderFactory.get(MIGRATION_FROM_H2_TO_POSTGRES_JOB_NAME)
        .validator(compositeJobParametersValidator())
        .incrementer(jobParametersIncrementer())
        .start(startHealthCheckDeciderStep())
        .next(healthCheckDecider())
        .on(DECISION_HEALTH_CHECK_START)
        .to(startHealthCheckStep())
        .from(startHealthCheckStep()).on(JOB_STATUS_COMPLETED).end()
        .from(startHealthCheckStep()).on(JOB_STATUS_FAILED).fail()
        .from(healthCheckDecider()).on(DECISION_HEALTH_CHECK_SKIP)
        .to(initDatabaseStep())
        .from(initDatabaseStep()).on(JOB_STATUS_FAILED).fail()
        .from(initDatabaseStep()).on(JOB_STATUS_COMPLETED).to(migrateConfigFromH2ToPostgresStep())
        .from(migrateConfigFromH2ToPostgresStep()).on(JOB_STATUS_COMPLETED).to(migrateComponentFromH2ToPostgresStep())
        .from(migrateComponentFromH2ToPostgresStep()).on(JOB_STATUS_COMPLETED).to(createRebuildRepositoryTasksStep())
        .from(createRebuildRepositoryTasksStep()).on(JOB_STATUS_COMPLETED).to(finalizeDatabaseStep())
        .end()
        .listener(jobExecutionListener()).build();
  }

  /**
   * Config-only variant: the chain ends after migrateConfigFromH2ToPostgresStep, so components,
   * rebuild tasks and finalization are not run.
   */
  @Bean
  @Conditional(H2ToPostgresConfigCondition.class)
  public Job migrationFromH2ToPostgresWithoutComponentJob() {
    return jobBuilderFactory.get(MIGRATION_FROM_H2_TO_POSTGRES_JOB_NAME)
        .validator(compositeJobParametersValidator())
        .incrementer(jobParametersIncrementer())
        .start(startHealthCheckDeciderStep())
        .next(healthCheckDecider())
        .on(DECISION_HEALTH_CHECK_START)
        .to(startHealthCheckStep())
        .from(startHealthCheckStep()).on(JOB_STATUS_COMPLETED).end()
        .from(startHealthCheckStep()).on(JOB_STATUS_FAILED).fail()
        .from(healthCheckDecider())
        .on(DECISION_HEALTH_CHECK_SKIP)
        .to(initDatabaseStep())
        .from(initDatabaseStep()).on(JOB_STATUS_FAILED).fail()
        .from(initDatabaseStep()).on(JOB_STATUS_COMPLETED).to(migrateConfigFromH2ToPostgresStep())
        .end()
        .listener(jobExecutionListener()).build();
  }

  /**
   * Mirrors migrationFromH2ToPostgresJob with the Postgres-to-H2 config and component steps; the
   * rebuild and finalize steps are the same beans.
   */
  @Bean
  @Conditional(PostgresToH2ComponentCondition.class)
  public Job migrationFromPostgresToH2Job() {
    return jobBuilderFactory.get(MIGRATION_FROM_POSTGRES_TO_H2_JOB_NAME)
        .validator(compositeJobParametersValidator())
        .incrementer(jobParametersIncrementer())
        .start(startHealthCheckDeciderStep())
        .next(healthCheckDecider())
        .on(DECISION_HEALTH_CHECK_START)
        .to(startHealthCheckStep())
        .from(startHealthCheckStep()).on(JOB_STATUS_COMPLETED).end()
        .from(startHealthCheckStep()).on(JOB_STATUS_FAILED).fail()
        .from(healthCheckDecider()).on(DECISION_HEALTH_CHECK_SKIP)
        .to(initDatabaseStep())
        .from(initDatabaseStep()).on(JOB_STATUS_FAILED).fail()
        .from(initDatabaseStep()).on(JOB_STATUS_COMPLETED).to(migrateConfigFromPostgresToH2Step())
        .from(migrateConfigFromPostgresToH2Step()).on(JOB_STATUS_COMPLETED).to(migrateComponentFromPostgresToH2Step())
        .from(migrateComponentFromPostgresToH2Step()).on(JOB_STATUS_COMPLETED).to(createRebuildRepositoryTasksStep())
        .from(createRebuildRepositoryTasksStep()).on(JOB_STATUS_COMPLETED).to(finalizeDatabaseStep())
        .end()
        .listener(jobExecutionListener()).build();
  }

  /**
   * Config-only variant: ends after migrateConfigFromPostgresToH2Step.
   */
  @Bean
  @Conditional(PostgresToH2ConfigCondition.class)
  public Job migrationFromPostgresToH2WithoutComponentJob() {
    return jobBuilderFactory.get(MIGRATION_FROM_POSTGRES_TO_H2_JOB_NAME)
        .validator(compositeJobParametersValidator())
        .incrementer(jobParametersIncrementer())
        .start(startHealthCheckDeciderStep())
        .next(healthCheckDecider())
        .on(DECISION_HEALTH_CHECK_START)
        .to(startHealthCheckStep())
        .from(startHealthCheckStep()).on(JOB_STATUS_COMPLETED).end()
        .from(startHealthCheckStep()).on(JOB_STATUS_FAILED).fail()
        .from(healthCheckDecider())
        .on(DECISION_HEALTH_CHECK_SKIP)
        .to(initDatabaseStep())
        .from(initDatabaseStep()).on(JOB_STATUS_FAILED).fail()
        .from(initDatabaseStep()).on(JOB_STATUS_COMPLETED).to(migrateConfigFromPostgresToH2Step())
        .end()
        .listener(jobExecutionListener()).build();
  }

  @Bean
  @Conditional(OrientMigrationCondition.class)
  public Step exportJsonFilesStep() {
    // The step name recorded by Spring Batch is EXPORT_JSON_FILES_STEP_NAME, not the bean name.
    return stepBuilderFactory.get(EXPORT_JSON_FILES_STEP_NAME)
        .tasklet(jsonFilesExporter())
        .build();
  }

  @Bean
  @Conditional(OrientMigrationCondition.class)
  public Step readFileStep() {
    // The file reader from ReaderConfig runs as a single tasklet here, not as the reader of a
    // chunk step.
    return stepBuilderFactory.get(READ_FILE_STEP_NAME)
        .tasklet(readerConfig.fileReader())
        .build();
  }

  @Bean
  public Step initDatabaseStep() {
    // Carries no condition because every job uses it, including the skip path of the invalid-type
    // job.
    return stepBuilderFactory.get(INIT_DATABASE_STEP_NAME)
        .tasklet(databaseInitializer())
        .build();
  }

  @Bean
  public Step finalizeDatabaseStep() {
    // Recorded under the step name FINAL_DATABASE_STEP_NAME.
    return stepBuilderFactory.get(FINAL_DATABASE_STEP_NAME)
        .tasklet(databaseFinalizer())
        .build();
  }

  @Bean
  public Step startHealthCheckStep() {
    // Runs only on the decider's start path; its COMPLETED or FAILED status decides whether the
    // job ends or fails.
    return stepBuilderFactory.get(HEALTH_CHECK_STEP_NAME)
        .tasklet(healthCheckTasklet())
        .build();
  }

  @Bean
  public Step createRebuildRepositoryTasksStep() {
    // Used only by the full variants, right before finalizeDatabaseStep.
    return stepBuilderFactory.get(CREATE_REBUILD_REPOSITORY_TASKS_STEP_NAME)
        .tasklet(rebuildRepositoryTaskProducer())
        .build();
  }

  @Bean
  @Conditional(OrientMigrationCondition.class)
  public Step processConfigStep() {
    // Items are committed in chunks of CHUNK_SIZE. This is the only fault-tolerant step: the writer
    // skip policy decides which failures are skipped, and ProcessingException is never retried.
    return stepBuilderFactory.get(PROCESS_CONFIG_STEP_NAME)
        .<Object, Object>chunk(CHUNK_SIZE)
        .reader(readerConfig.configReader())
        .processor(processorConfig.processor())
        .writer(writerConfig.configWriter())
        .faultTolerant()
        .skipPolicy(writerConfig.writerSkipPolicy())
        .noRetry(ProcessingException.class)
        .listener(stepListener())
        .listener(chunkListener())
        .build();
  }

  @Bean
  @Conditional(OrientMigrationCondition.class)
  @ConditionalOnProperty(name = JOB_PARAMETER_CONTENT_MIGRATION)
  public Step processComponentStep() {
    // Unlike processConfigStep this step is not fault tolerant, so an exception from reader,
    // processor or writer fails the step instead of being skipped.
    return stepBuilderFactory.get(PROCESS_COMPONENT_STEP_NAME)
        .<Object, Object>chunk(CHUNK_SIZE)
        .reader(readerConfig.componentReader())
        .processor(processorConfig.processor())
        .writer(writerConfig.componentWriter())
        .listener(stepListener())
        .listener(chunkListener())
        .build();
  }

  @Bean
  @ConditionalOnProperty(name = JOB_PARAMETER_MIGRATION_TYPE, havingValue = H2_TO_POSTGRES_MIGRATION_TYPE)
  public Step migrateConfigFromH2ToPostgresStep() {
    // Guarded by a property match on the migration type, while its Postgres-to-H2 counterpart uses
    // a condition class. The two share the same reader and writer beans and differ only in the
    // processor.
    return stepBuilderFactory.get(MIGRATE_CONFIG_FROM_H2_TO_POSTGRES_STEP_NAME)
        .<Object, Object>chunk(CHUNK_SIZE)
        .reader(readerConfig.sqlConfigReader())
        .processor(processorConfig.h2ToPostgresProcessor())
        .writer(writerConfig.configWriter())
        .listener(stepListener())
        .listener(chunkListener())
        .build();
  }

  @Bean
  @Conditional(PostgresToH2Condition.class)
  public Step migrateConfigFromPostgresToH2Step() {
    return stepBuilderFactory.get(MIGRATE_CONFIG_FROM_POSTGRES_TO_H2_STEP_NAME)
        .<Object, Object>chunk(CHUNK_SIZE)
        .reader(readerConfig.sqlConfigReader())
        .processor(processorConfig.postgresToH2Processor())
        .writer(writerConfig.configWriter())
        .listener(stepListener())
        .listener(chunkListener())
        .build();
  }

  @Bean
  @Conditional(H2ToPostgresComponentCondition.class)
  public Step migrateComponentFromH2ToPostgresStep() {
    // No processor is set, so each item read is passed to the writer unchanged. The Postgres-to-H2
    // component step uses the same reader and writer beans and differs only in name and condition.
    return stepBuilderFactory.get(MIGRATE_COMPONENT_FROM_H2_TO_POSTGRES_STEP_NAME)
        .<Object, Object>chunk(CHUNK_SIZE)
        .reader(readerConfig.sqlComponentReader())
        .writer(writerConfig.componentWriter())
        .listener(stepListener())
        .listener(chunkListener())
        .build();
  }

  @Bean
  @Conditional(PostgresToH2ComponentCondition.class)
  public Step migrateComponentFromPostgresToH2Step() {
    return stepBuilderFactory.get(MIGRATE_COMPONENT_FROM_POSTGRES_TO_H2_STEP_NAME)
        .<Object, Object>chunk(CHUNK_SIZE)
        .reader(readerConfig.sqlComponentReader())
        .writer(writerConfig.componentWriter())
        .listener(stepListener())
        .listener(chunkListener())
        .build();
  }

  @Bean
  public Step startHealthCheckDeciderStep() {
    // Does no work itself; it gives each flow a first step so that healthCheckDecider runs right
    // after it.
    return stepBuilderFactory.get(START_HEALTH_CHECK_DECIDER_STEP_NAME)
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
    // Shares the single PathQualifier with PathValidator and ReplaceH2DatabaseValidator.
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
    // The same listener instances are attached to every chunk step, so any state they keep is
    // shared across those steps.
    return new ProcessRecordStepListener();
  }

  @Bean
  public ChunkListener chunkListener() {
    return new ProcessChunkListener();
  }

  @Bean
  public JobExecutionListener jobExecutionListener() {
    // One listener instance is registered on every job.
    return new ProvidingJobInfoListener();
  }

  @Bean
  public JobParametersValidator jobParametersValidator() {
    // Used alone by validateMigrationTypeJob and as the first member of the composite validator;
    // both uses get this same instance.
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
    // One PathQualifier is built from orientFolderPath, which may be null, and handed to the
    // health-check tasklet and both path validators.
    return new PathQualifier(orientFolderPath);
  }

  @Bean
  public JobParametersIncrementer jobParametersIncrementer() {
    // Shared by every job; Spring Batch asks it for the next parameters when a launch needs a new
    // job instance.
    return new RunDateIncrementer();
  }

  @Bean
  public JobParametersValidator compositeJobParametersValidator() {
    // CompositeJobParametersValidator calls the validators in list order, so an exception from one
    // stops the later ones from running.
    CompositeJobParametersValidator compositeJobParametersValidator = new CompositeJobParametersValidator();
    compositeJobParametersValidator.setValidators(Arrays.asList(jobParametersValidator(),
        pathValidator(),
        replaceH2DatabaseValidator()));
    return compositeJobParametersValidator;
  }

  @Bean
  public Tasklet rebuildRepositoryTaskProducer() {
    // The tasklet receives the Quartz job-detail writer and the composite trigger writer from
    // WriterConfig.
    return new RebuildRepositoryTaskProducer(writerConfig.quartzJobDetailWriter(),
        writerConfig.compositeQuartzTriggerWriter());
  }

  @Bean
  public JobExecutionDecider healthCheckDecider() {
    // The job flows route only on DECISION_HEALTH_CHECK_START and DECISION_HEALTH_CHECK_SKIP, so
    // this decider's statuses must equal those constants to reach a step.
    return new HealthCheckJobDecider();
  }

  @Bean
  public TaskScheduler taskScheduler() {
    // Built with default settings, which give a pool of a single thread.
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
   * With required = false, the setter is skipped when no ProcessorConfig bean exists, leaving the
   * field null.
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
