/*
 * Test helpers: create writes the Orient data the migration tests expect, and migrate runs the
 * application and returns its exit code. h2, postgres and postgresUrl give JdbcTemplates on the
 * targets. create opens the security, config and component databases in turn. The private helpers
 * save documents without naming a database, so they write into whichever one database() opened
 * last, and the calls must follow that order.
 */
package com.telralix.nexus.db.migrator;

import com.orientechnologies.orient.core.Orient;
import com.orientechnologies.orient.core.db.document.ODatabaseDocumentTx;
import com.orientechnologies.orient.core.record.impl.ODocument;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.jupiter.api.Assumptions;
import org.springframework.boot.SpringApplication;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

/**
 * Makes a small Orient folder (config, component and security databases and model.properties), and
 * runs the migrator's Spring context on it as MigratorApplication.main does.
 */
public final class OrientTestData
{
  /**
   * Fixed epoch millis used for every timestamp, so tests can compare against values derived from
   * TIME.
   */
  public static final long TIME = 1_600_000_000_000L;

  /**
   * One line per model; HealthCheckTest edits the config line to test a version mismatch.
   */
  public static final String MODEL_VERSIONS =
      "config=1.9\nsecurity=1.3\ncomponent=1.15\nhealthcheck=1.1\nusertoken=1.2\ntags=1.1\n";

  private OrientTestData() {}

  public static Path create(final Path folder) throws IOException {
    // the engine names storages after their folders, so the ones of earlier runs must go first
    Orient.instance().closeAllStorages();
    Files.createDirectories(folder);
    Files.writeString(folder.resolve("model.properties"), MODEL_VERSIONS);
    // The security database is created empty and closed at once.
    database(folder, "security").close();
    // Config stays open while the repositories and tasks below are saved into it.
    ODatabaseDocumentTx config = database(folder, "config");
    repository("maven-releases", "maven2-hosted");
    repository("npm-proxy", "npm-proxy");
    // The docker repository and its script task are the data the migration leaves out.
    repository("Docker-Hosted", "docker-hosted");
    task("compact", Map.of(".typeId", "blobstore.compact"), Map.of("cronExpression", "0 0 1 * * ?", "timeZone", "UTC"));
    // Passing null for cron gives this task a trigger without a cron map.
    task("rebuild", Map.of(".typeId", "repository.maven.rebuild-metadata", "repositoryName", "maven-releases"), null);
    task("docker", Map.of(".typeId", "script", "repositoryName", "Docker-Hosted"), null);
    config.close();

    ODatabaseDocumentTx component = database(folder, "component");
    // Buckets tie components and assets to repositories by repository name.
    ODocument maven = document("bucket", "repository_name", "maven-releases", "attributes", Map.of());
    ODocument npm = document("bucket", "repository_name", "npm-proxy", "attributes", Map.of());
    ODocument docker = document("bucket", "repository_name", "Docker-Hosted", "attributes", Map.of());
    ODocument jar = component(maven, "maven2", "org.example", "app", "1.0");
    // An npm component with null group and version.
    ODocument lodash = component(npm, "npm", null, "lodash", null);
    ODocument image = component(docker, "docker", null, "alpine", "3");
    // The jar path has no leading slash; the migrated path gains one.
    asset(maven, jar, "maven2", "org/example/app/1.0/app-1.0.jar", "default@NODE1:abc-123", Map.of("asset_kind", "ARTIFACT"));
    asset(maven, null, "maven2", "/org/example/maven-metadata.xml", "default@NODE1:def-456", Map.of("asset_kind", "REPOSITORY_METADATA"));
    // The package root asset has no blob ref.
    asset(npm, lodash, "npm", "lodash", null, Map.of());
    ODocument cached = asset(npm, lodash, "npm", "lodash/-/lodash-4.17.21.tgz", "default@NODE1:ghi-789", Map.of());
    // Copies the saved attributes, adds cache.last_verified and saves the document a second time.
    Map<String, Object> attributes = new HashMap<>(cached.field("attributes"));
    attributes.put("cache", Map.of("last_verified", TIME));
    cached.field("attributes", attributes).save();
    asset(docker, image, "docker", "v2/alpine/manifests/3", "default@NODE1:jkl-012", Map.of());
    component.close();
    // Closes every storage so that the migrator opens the databases from disk.
    Orient.instance().closeAllStorages();
    return folder;
  }

  public static int migrate(final Path folder, final String... args) {
    // orient.folder comes first and the caller's arguments follow unchanged.
    String[] arguments = Stream.concat(Stream.of("--orient.folder=" + folder), Stream.of(args)).toArray(String[]::new);
    // SpringApplication.exit returns the exit code of the closed context, 0 on success; a failure
    // during startup throws instead, as MigratorApplicationTest expects.
    return SpringApplication.exit(SpringApplication.run(MigratorApplication.class, arguments));
  }

  public static JdbcTemplate h2(final Path folder) {
    // The same file URL form as PathQualifier.getH2DatabaseUrl.
    return new JdbcTemplate(new DriverManagerDataSource("jdbc:h2:file:" + folder.resolve("nexus").toAbsolutePath()));
  }

  /**
   * A new database on the PostgreSQL test server that test.sh starts; without one the test is skipped.
   */
  public static String postgresUrl() {
    String adminUrl = System.getProperty("migrator.test.postgres");
    Assumptions.assumeTrue(adminUrl != null, "no PostgreSQL test server (migrator.test.postgres)");
    // nanoTime gives each call its own database name within the run.
    String database = "migrator_" + System.nanoTime();
    new JdbcTemplate(new DriverManagerDataSource(adminUrl)).execute("CREATE DATABASE " + database);
    // The admin URL must contain "/postgres?" for the new database to be put in its place.
    return adminUrl.replace("/postgres?", "/" + database + "?");
  }

  public static JdbcTemplate postgres(final String url) {
    return new JdbcTemplate(new DriverManagerDataSource(url));
  }

  private static ODatabaseDocumentTx database(final Path folder, final String name) {
    // create makes a new plocal database in the folder and leaves it open.
    return new ODatabaseDocumentTx("plocal:" + folder.resolve(name).toAbsolutePath()).create();
  }

  private static ODocument document(final String className, final Object... fields) {
    ODocument document = new ODocument(className);
    // fields alternate name and value; an odd count throws ArrayIndexOutOfBoundsException.
    for (int i = 0; i < fields.length; i += 2) {
      document.field((String) fields[i], fields[i + 1]);
    }
    return document.save();
  }

  private static void repository(final String name, final String recipe) {
    // Mutable maps for the attributes and their storage section.
    Map<String, Object> storage = new HashMap<>(Map.of("blobStoreName", "default"));
    document("repository", "repository_name", name, "recipe_name", recipe, "online", true,
        "attributes", new HashMap<>(Map.of("storage", storage)));
  }

  private static void task(final String name, final Map<String, String> jobData, final Map<String, String> cron) {
    // Job class, description, durability and job data sit inside value_data.
    document("quartz_job_detail", "name", name, "group", "nexus", "value_data", Map.of("jobClass", "example.TaskJob",
        "description", name, "durable", true, "requestsRecovery", false, "jobDataMap", jobData));
    // Next fire time TIME + 60,000 is one minute after the start time.
    Map<String, Object> triggerData = new HashMap<>(Map.of("description", name, "startTime", TIME,
        "nextFireTime", TIME + 60_000, "priority", 5, "misfireInstruction", 0, "repeatCount", 0,
        "repeatInterval", 0, "timesTriggered", 0, "jobDataMap", Map.of()));
    // Only compact passes a cron map.
    if (cron != null) {
      triggerData.put("cron", cron);
    }
    document("quartz_trigger", "name", name, "group", "nexus", "job_name", name, "job_group", "nexus",
        "state", "WAITING", "value_data", triggerData);
  }

  private static ODocument component(final ODocument bucket, final String format, final String group,
                                     final String name, final String version)
  {
    // Every component carries packaging jar under its format's key, whatever the format.
    return document("component", "bucket", bucket, "format", format, "group", group, "name", name,
        "version", version, "attributes", Map.of(format, Map.of("packaging", "jar")), "last_updated", TIME,
        "tags", List.of());
  }

  private static ODocument asset(final ODocument bucket, final ODocument component, final String format,
                                 final String name, final String blobRef, final Map<String, Object> formatAttributes)
  {
    // Each asset gets a sha1 checksum, its format's own attributes, a content last_modified of
    // TIME, size 42 and fixed creator fields.
    return document("asset", "bucket", bucket, "component", component, "format", format, "name", name,
        "attributes", Map.of("checksum", Map.of("sha1", "0123abcd"), format, formatAttributes,
            "content", Map.of("last_modified", TIME)),
        "blob_ref", blobRef, "size", 42L, "content_type", "application/octet-stream", "last_updated", TIME,
        "blob_created", TIME, "created_by", "admin", "created_by_ip", "127.0.0.1");
  }
}
