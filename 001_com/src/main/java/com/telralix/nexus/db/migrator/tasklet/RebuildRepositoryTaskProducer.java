/*
 * Reads every repository of the target database over JDBC and builds one Quartz job detail and one
 * trigger for each, kept in memory. The job detail and its trigger share a random UUID as name and
 * sit in the fixed task group. The job class is read from the job details already in the target,
 * so the new tasks use the same class as the migrated ones. Each list is written with one call to
 * its writer once the loop ends.
 */
package com.telralix.nexus.db.migrator.tasklet;

import com.telralix.nexus.db.migrator.entity.QuartzJobDetailEntity;
import com.telralix.nexus.db.migrator.entity.QuartzTriggerEntity;
import com.telralix.nexus.db.migrator.entity.QuartzTriggerType;
import com.telralix.nexus.db.migrator.utils.ConvertUtils;
import com.telralix.nexus.db.migrator.utils.RepositoryUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import javax.sql.DataSource;

import lombok.extern.slf4j.Slf4j;
import org.quartz.JobDataMap;

import org.springframework.batch.core.StepContribution;
import org.springframework.batch.core.scope.context.ChunkContext;
import org.springframework.batch.core.step.tasklet.Tasklet;
import org.springframework.batch.item.ItemWriter;
import org.springframework.batch.repeat.RepeatStatus;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Schedules one rebuild task for each repository of the target database: a job detail whose job
 * data names the task type and the repository, and a SIMPLE trigger that fires once, now.
 */
@Slf4j
public class RebuildRepositoryTaskProducer
    implements Tasklet
{
  /**
   * Ordered by name, so the tasks are built in a stable order; only the two columns the loop reads
   * are selected.
   */
  private static final String SELECT_REPOSITORIES = "SELECT name, recipe_name FROM repository ORDER BY name";

  /**
   * A repository task of the repository's format, so the migrator's own task filter keeps it.
   */
  private static final String TASK_TYPE = "repository.%s.rebuild";

  private static final String TASK_GROUP = "nexus";

  /**
   * The scheduler runs every task through one job class and tells tasks apart by their type id, so
   * the migrated tasks name the job class; this one stands when there are none.
   */
  private static final String TASK_JOB_CLASS = "org.quartz.Job";

  /**
   * MIN picks a single class when several exist and yields one NULL row on an empty table, which
   * the Optional then replaces with TASK_JOB_CLASS instead of queryForObject failing.
   */
  private static final String SELECT_TASK_JOB_CLASS = "SELECT MIN(job_class_name) FROM qrtz_job_details";

  private static final String TYPE_ID_ATTRIBUTE = ".typeId";

  private static final String REPOSITORY_NAME_ATTRIBUTE = "repositoryName";

  /**
   * Quartz's state for a trigger that is waiting to fire.
   */
  private static final String WAITING_STATE = "WAITING";

  /**
   * Quartz's default trigger priority.
   */
  private static final int DEFAULT_PRIORITY = 5;

  /**
   * Both writers are called once per run, each with the whole list.
   */
  private final ItemWriter<QuartzJobDetailEntity> jobDetailWriter;

  private final ItemWriter<QuartzTriggerEntity> triggerWriter;

  /**
   * Field injection: the constructor does not set this, so execute works only on a Spring-managed
   * bean.
   */
  @Autowired
  @Qualifier("targetDataSource")
  private DataSource targetDataSource;

  public RebuildRepositoryTaskProducer(final ItemWriter<QuartzJobDetailEntity> jobDetailWriter,
                                       final ItemWriter<QuartzTriggerEntity> triggerWriter)
  {
    this.jobDetailWriter = jobDetailWriter;
    this.triggerWriter = triggerWriter;
  }

  @Override
  public RepeatStatus execute(final StepContribution contribution, final ChunkContext chunkContext) throws Exception {
    // One timestamp serves as start and next fire time of every trigger, so all the tasks are due
    // at once.
    long now = System.currentTimeMillis();
    // An empty JobDataMap, serialized once; all triggers share the same byte array.
    byte[] triggerData = ConvertUtils.convertObjectToBytes(new JobDataMap());
    List<QuartzJobDetailEntity> jobDetails = new ArrayList<>();
    List<QuartzTriggerEntity> triggers = new ArrayList<>();
    JdbcTemplate target = new JdbcTemplate(targetDataSource);
    String jobClass = Optional.ofNullable(target.queryForObject(SELECT_TASK_JOB_CLASS, String.class)).orElse(TASK_JOB_CLASS);
    for (Map<String, Object> repository : target.queryForList(SELECT_REPOSITORIES)) {
      // toString throws NullPointerException on a null name or recipe_name, which fails the step.
      String repositoryName = repository.get("name").toString();
      // RepositoryUtils.getFormatFromRecipe turns the recipe name into the format that fills the
      // %s, giving repository.<format>.rebuild.
      String taskType = String.format(TASK_TYPE, RepositoryUtils.getFormatFromRecipe(repository.get("recipe_name").toString()));
      String description = "Rebuild repository " + repositoryName;
      // A fresh random UUID names both the job and its trigger, so the trigger finds its job under
      // the same name and group.
      String jobName = UUID.randomUUID().toString();
      // Durable keeps the job detail stored after its one-shot trigger is gone; the job data
      // carries the type id and the repository name.
      jobDetails.add(QuartzJobDetailEntity.builder()
          .jobName(jobName)
          .jobGroup(TASK_GROUP)
          .description(description)
          .jobClassName(jobClass)
          .durable(true)
          .requestsRecovery(false)
          .jobData(ConvertUtils.convertObjectToBytes(
              new JobDataMap(Map.of(TYPE_ID_ATTRIBUTE, taskType, REPOSITORY_NAME_ATTRIBUTE, repositoryName))))
          .build());
      // Repeat count 0, interval 0 and times triggered 0 make a SIMPLE trigger that fires once,
      // due now, with misfire instruction 0.
      triggers.add(QuartzTriggerEntity.builder()
          .triggerName(jobName)
          .triggerGroup(TASK_GROUP)
          .jobName(jobName)
          .jobGroup(TASK_GROUP)
          .description(description)
          .nextFireTime(now)
          .priority(DEFAULT_PRIORITY)
          .triggerState(WAITING_STATE)
          .triggerType(QuartzTriggerType.SIMPLE.name())
          .startTime(now)
          .misfireInstruction(0)
          .jobData(triggerData)
          .repeatCount(0L)
          .repeatInterval(0L)
          .timesTriggered(0L)
          .build());
    }
    // Job details go first because each trigger refers to its job by name and group.
    jobDetailWriter.write(jobDetails);
    triggerWriter.write(triggers);
    log.info("Scheduled {} rebuild repository tasks", jobDetails.size());
    return RepeatStatus.FINISHED;
  }
}
