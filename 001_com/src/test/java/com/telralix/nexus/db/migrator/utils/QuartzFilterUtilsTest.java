/*
 * Tests the helpers that decide whether a scheduled task's job data should be left out of the
 * migration. One helper matches task data against repository names registered through
 * RepositoryUtils. The other skips repository tasks by format and by a boolean flag. Both accept
 * either a plain Map or a Quartz JobDataMap.
 */
package com.telralix.nexus.db.migrator.utils;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.quartz.JobDataMap;

import static com.telralix.nexus.db.migrator.config.Format.isNotSupportedFormat;
import static com.telralix.nexus.db.migrator.utils.QuartzFilterUtils.containsFilteredRepository;
import static com.telralix.nexus.db.migrator.utils.QuartzFilterUtils.shouldTaskBeSkipped;
import static org.assertj.core.api.Assertions.assertThat;

class QuartzFilterUtilsTest
{
  @Test
  void filteredRepositoriesAreFoundByTheirOwnName() {
    // Registering the name changes shared static state in RepositoryUtils, which every later check
    // in the run reads.
    RepositoryUtils.addFilteredRepositoryName("Docker-Hosted");
    assertThat(RepositoryUtils.isRepositoryFiltered("Docker-Hosted")).isTrue();
    assertThat(RepositoryUtils.isRepositoriesFiltered(List.of("maven-releases", "Docker-Hosted"))).isTrue();
    // The repositoryName value is split on commas, so a list matches when any one of its entries
    // is filtered.
    assertThat(containsFilteredRepository(Map.of("repositoryName", "maven-releases,Docker-Hosted"))).isTrue();
    assertThat(containsFilteredRepository(new JobDataMap(Map.of("repositoryName", "Docker-Hosted")))).isTrue();
    assertThat(containsFilteredRepository(Map.of("repositoryName", "maven-releases"))).isFalse();
    // Data with no repositoryName key never counts as filtered.
    assertThat(containsFilteredRepository(Map.of(".typeId", "blobstore.compact"))).isFalse();
  }

  @Test
  void repositoryTasksNeedContentAndASupportedFormat() {
    assertThat(shouldTaskBeSkipped(Map.of(".typeId", "repository.maven.rebuild-metadata"), true)).isFalse();
    // The same Maven task is kept when the flag is true and skipped when it is false.
    assertThat(shouldTaskBeSkipped(Map.of(".typeId", "repository.maven.rebuild-metadata"), false)).isTrue();
    // A docker task is skipped even with the flag true, because docker is an unsupported format.
    assertThat(shouldTaskBeSkipped(new JobDataMap(Map.of(".typeId", "repository.docker.gc")), true)).isTrue();
    // A repository.move task is kept even when the flag is false.
    assertThat(shouldTaskBeSkipped(Map.of(".typeId", "repository.move"), false)).isFalse();
    assertThat(shouldTaskBeSkipped(new JobDataMap(Map.of(".typeId", "blobstore.compact")), false)).isFalse();
    // The format check ignores case, so "NPM" passes, while null counts as unsupported.
    assertThat(isNotSupportedFormat("NPM")).isFalse();
    assertThat(isNotSupportedFormat("docker")).isTrue();
    assertThat(isNotSupportedFormat(null)).isTrue();
  }
}
