/*
 * Decides which Quartz jobs the migrator leaves out: by a job name registered earlier, by a
 * comma-separated repositoryName entry naming a repository filtered in RepositoryUtils, or by a
 * dotted ".typeId" entry describing a repository task. The Map and JobDataMap overloads read the
 * same keys and share the same checks.
 */
package com.telralix.nexus.db.migrator.utils;

import com.telralix.nexus.db.migrator.config.Format;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.quartz.JobDataMap;

public class QuartzFilterUtils {
  private QuartzFilterUtils() {}

  private static final String TYPE_ID_ATTRIBUTE = ".typeId";

  private static final String REPOSITORY_NAME_ATTRIBUTE = "repositoryName";

  private static final String REPOSITORY_TASK_TYPE = "repository";

  private static final String MOVE_NAME_ATTRIBUTE = "move";

  private static final Set<String> filteredJobNames = new HashSet<>();

  public static void addFilteredJobName(final String jobName) {
    filteredJobNames.add(jobName);
  }

  public static boolean isJobFiltered(final String jobName) {
    return filteredJobNames.contains(jobName);
  }

  public static boolean containsFilteredRepository(Map<String, String> jobData) {
    if (jobData.containsKey(REPOSITORY_NAME_ATTRIBUTE)) {
      // Names are split on commas without trimming, so "a, b" yields "a" and " b".
      String[] repositoryNames = jobData.get(REPOSITORY_NAME_ATTRIBUTE).split(",");
      return RepositoryUtils.isRepositoriesFiltered(Arrays.asList(repositoryNames));
    }
    return false;
  }

  public static boolean containsFilteredRepository(JobDataMap jobData) {
    if (jobData.containsKey(REPOSITORY_NAME_ATTRIBUTE)) {
      String[] repositoryNames = jobData.getString(REPOSITORY_NAME_ATTRIBUTE).split(",");
      return RepositoryUtils.isRepositoriesFiltered(Arrays.asList(repositoryNames));
    }
    return false;
  }

  public static boolean shouldTaskBeSkipped(Map<String, String> jobData, boolean contentMigration) {
    if (jobData.containsKey(TYPE_ID_ATTRIBUTE)) {
      String[] typeIdItems = jobData.get(TYPE_ID_ATTRIBUTE).split("\\.");
      return shouldTaskBeSkipped(typeIdItems, contentMigration);
    }
    return false;
  }

  public static boolean shouldTaskBeSkipped(JobDataMap jobData, boolean contentMigration) {
    if (jobData.containsKey(TYPE_ID_ATTRIBUTE)) {
      String[] typeIdItems = jobData.getString(TYPE_ID_ATTRIBUTE).split("\\.");
      return shouldTaskBeSkipped(typeIdItems, contentMigration);
    }
    return false;
  }

  private static boolean shouldTaskBeSkipped(String[] typeIdItems, boolean contentMigration) {
    if (typeIdItems.length < 2) {
      return false;
    }
    // For example "repository.npm.rebuild" is a repository task with format "npm", while
    // "repository.move.x" is not and is never skipped.
    boolean isRepositoryTask = REPOSITORY_TASK_TYPE.equals(typeIdItems[0]) && !MOVE_NAME_ATTRIBUTE.equals(typeIdItems[1]);
    // The "maven" segment is mapped to the MAVEN2 enum name before the support check.
    String format = typeIdItems[1].equals("maven") ? Format.MAVEN2.name() : typeIdItems[1];
    // A repository task is skipped whenever content is not being migrated, and otherwise only if
    // its format is unsupported.
    return isRepositoryTask && (!contentMigration || Format.isNotSupportedFormat(format));
  }
}
