/*
 * Normalizes the command-line arguments, logs Java and argument details, then runs the Spring Boot
 * application and exits the JVM with the status it returns. main turns a bare --healthcheck into
 * --healthcheck=true. It adds --content_migration=true when no argument names content migration,
 * and adds --force=false unless an argument contains --force=true. It then logs the list with
 * database URL passwords masked and sets the static dev-migration flag that isDevMigration()
 * reads, before the context starts, so beans see its final value.
 */
package com.telralix.nexus.db.migrator;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ConfigurableApplicationContext;

import static com.telralix.nexus.db.migrator.config.Constants.INFO_DELIMITER;
import static com.telralix.nexus.db.migrator.config.Constants.JOB_PARAM_POSTGRES_URL;

@Slf4j
@SpringBootApplication
public class MigratorApplication
{

  private static final String CONTENT_MIGRATION_JOB_PARAMETER = "--content_migration";

  private static final String HEALTH_CHECK_JOB_PARAMETER = "--healthcheck";

  private static final String FORCE_JOB_PARAMETER = "--force";

  private static final String MIGRATE_DEV_JOB_PARAMETER = "migrate_dev";

  private static final String PASSWORD_PARAMETER = "password=";

  private static final String PASSWORD_PARAMETER_WITH_OBFUSCATED_VALUE = "password=****";

  private static final String URI_PARAMETER_DELIMITER = "&";

  private static boolean isDevMigration = false;

  public static void main(String[] args)
  {
    List<String> arguments = new ArrayList<>(Arrays.asList(args));
    // Only an exact bare --healthcheck is rewritten; a value-bearing form such as
    // --healthcheck=false is left as given.
    if (arguments.contains(HEALTH_CHECK_JOB_PARAMETER)) {
      log.info("{} parameter is present. Setting it to true and start health check process", HEALTH_CHECK_JOB_PARAMETER);
      arguments.remove(HEALTH_CHECK_JOB_PARAMETER);
      arguments.add(HEALTH_CHECK_JOB_PARAMETER + "=" + Boolean.TRUE);
    }
    // Any argument containing the name counts, whatever its value, so --content_migration=false is
    // kept and nothing is added.
    if (arguments.stream().noneMatch(arg -> arg.contains(CONTENT_MIGRATION_JOB_PARAMETER))) {
      log.info("{} parameter is absent. Setting it to true.", CONTENT_MIGRATION_JOB_PARAMETER);
      arguments.add(CONTENT_MIGRATION_JOB_PARAMETER + "=" + Boolean.TRUE.toString());
    }
    // Only the literal --force=true suppresses the default, so a bare --force or --force=false
    // still gets --force=false appended.
    if (arguments.stream().noneMatch(arg -> arg.contains(FORCE_JOB_PARAMETER + "=" + Boolean.TRUE.toString()))) {
      log.info("Force parameter wasn't found. Setting it to false by default.");
      arguments.add(FORCE_JOB_PARAMETER + "=" + Boolean.FALSE.toString());
    }

    // args is rebuilt here so Spring receives the normalized list rather than the raw input.
    args = arguments.toArray(new String[0]);

    logRuntimeInfo(arguments);

    // Both checks are substring matches: --migrate_dev=true sets the flag, and so would any
    // argument that contains both migrate_dev and true.
    isDevMigration = arguments.stream()
        .filter(e -> e.contains(MIGRATE_DEV_JOB_PARAMETER))
        .anyMatch(e -> e.contains(Boolean.TRUE.toString()));

    if (isDevMigration) {
      log.info("This is a dev migration. All supported formats will be migrated.");
    }

    ConfigurableApplicationContext context = SpringApplication.run(MigratorApplication.class, args);
    // SpringApplication.exit closes the context and returns its exit code, which becomes the
    // process status.
    int status = SpringApplication.exit(context);
    System.exit(status);
  }

  public static boolean isDevMigration() {
    return isDevMigration;
  }

  private static void logRuntimeInfo(List<String> arguments) {
    log.info(INFO_DELIMITER);
    log.info("Java version: {} {}", System.getProperty("java.vendor"), System.getProperty("java.version"));
    String anonymizedArguments = arguments.stream()
        .map(MigratorApplication::anonymizeArgument)
        .collect(Collectors.joining(" "));
    // JVM input arguments are logged as given; only the program arguments pass through
    // anonymizeArgument.
    List<String> jvmArguments = ManagementFactory.getRuntimeMXBean().getInputArguments();
    log.info("JVM arguments: {}", String.join(" ", jvmArguments));
    log.info("Migrator arguments: {}", anonymizedArguments);
    log.info(INFO_DELIMITER);
  }

  // Masks the password value of a database URL argument before it is logged
  private static String anonymizeArgument(String argument) {
    if (argument.contains(JOB_PARAM_POSTGRES_URL) && argument.contains(PASSWORD_PARAMETER)) {
      // Example: for ...?user=u&password=pw&ssl=on the slice from password= is password=pw&ssl=on.
      // It is cut at the first & to password=pw, and every occurrence of that text is replaced
      // with password=****. With no & after it, the rest of the argument is taken.
      String passwordParameterAndRemainingUri = argument.substring(argument.indexOf(PASSWORD_PARAMETER));
      int endOfPasswordIndex = passwordParameterAndRemainingUri.contains(URI_PARAMETER_DELIMITER) ?
          passwordParameterAndRemainingUri.indexOf(URI_PARAMETER_DELIMITER) : passwordParameterAndRemainingUri.length();
      String passwordParameterAndValue = passwordParameterAndRemainingUri.substring(0, endOfPasswordIndex);
      return argument.replace(passwordParameterAndValue, PASSWORD_PARAMETER_WITH_OBFUSCATED_VALUE);
    }
    return argument;
  }

}
