package com.telralix.nexus.db.migrator.config;

import com.telralix.nexus.db.migrator.utils.PathQualifier;
import com.zaxxer.hikari.HikariDataSource;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.jdbc.DataSourceProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;

import static com.telralix.nexus.db.migrator.config.Constants.H2_TO_POSTGRES_MIGRATION_TYPE;
import static com.telralix.nexus.db.migrator.config.Constants.isH2TargetMigration;

/**
 * Spring Batch keeps its job records in the in-memory database of application.properties. The
 * source and the target of a migration are separate: the H2 file in the Orient folder, or the
 * PostgreSQL database at db_url. A pool connects only when it is first used.
 */
@Configuration
public class DataSourceConfig
{
  private static final String H2_SOURCE_OPTIONS = ";IFEXISTS=TRUE";

  @Value("${migration_type:}")
  private String migrationType;

  @Value("${db_url:}")
  private String dbUrl;

  /**
   * Read here rather than taken from BatchConfig, whose beans need these data sources first.
   */
  @Value("${orient.folder:#{null}}")
  private String orientFolderPath;

  @Bean
  @Primary
  public DataSource dataSource(final DataSourceProperties properties) {
    return properties.initializeDataSourceBuilder().build();
  }

  @Bean
  public HikariDataSource targetDataSource() {
    return dataSource(isH2TargetMigration(migrationType) ? new PathQualifier(orientFolderPath).getH2DatabaseUrl() : dbUrl);
  }

  @Bean
  public HikariDataSource sourceDataSource() {
    return dataSource(H2_TO_POSTGRES_MIGRATION_TYPE.equals(migrationType) ?
        new PathQualifier(orientFolderPath).getH2DatabaseUrl() + H2_SOURCE_OPTIONS : dbUrl);
  }

  private static HikariDataSource dataSource(final String url) {
    HikariDataSource dataSource = new HikariDataSource();
    dataSource.setJdbcUrl(url);
    return dataSource;
  }
}
