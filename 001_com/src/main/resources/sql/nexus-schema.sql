-- The target schema of every migration; it runs on H2 1.4 and PostgreSQL alike. DatabaseInitializer
-- runs the tables of the last part once for each Format, {format} standing for its lower-case name.
CREATE TABLE repository (
  id UUID PRIMARY KEY,
  name VARCHAR(200) NOT NULL UNIQUE,
  recipe_name VARCHAR(200) NOT NULL,
  online BOOLEAN NOT NULL,
  routing_rule_id UUID,
  attributes VARCHAR
);

-- Quartz's own JDBC layout, with the columns that the migrated tasks fill.
CREATE TABLE qrtz_job_details (
  job_name VARCHAR(200) NOT NULL,
  job_group VARCHAR(200) NOT NULL,
  description VARCHAR(250),
  job_class_name VARCHAR(250) NOT NULL,
  is_durable BOOLEAN NOT NULL,
  requests_recovery BOOLEAN NOT NULL,
  job_data BYTEA,
  PRIMARY KEY (job_name, job_group)
);

CREATE TABLE qrtz_triggers (
  trigger_name VARCHAR(200) NOT NULL,
  trigger_group VARCHAR(200) NOT NULL,
  job_name VARCHAR(200) NOT NULL,
  job_group VARCHAR(200) NOT NULL,
  description VARCHAR(250),
  next_fire_time BIGINT,
  prev_fire_time BIGINT,
  priority INTEGER,
  trigger_state VARCHAR(16) NOT NULL,
  trigger_type VARCHAR(8) NOT NULL,
  start_time BIGINT NOT NULL,
  calendar_name VARCHAR(200),
  misfire_instr SMALLINT,
  job_data BYTEA,
  PRIMARY KEY (trigger_name, trigger_group)
);

CREATE TABLE qrtz_simple_triggers (
  trigger_name VARCHAR(200) NOT NULL,
  trigger_group VARCHAR(200) NOT NULL,
  repeat_count BIGINT NOT NULL,
  repeat_interval BIGINT NOT NULL,
  times_triggered BIGINT NOT NULL,
  PRIMARY KEY (trigger_name, trigger_group)
);

CREATE TABLE qrtz_cron_triggers (
  trigger_name VARCHAR(200) NOT NULL,
  trigger_group VARCHAR(200) NOT NULL,
  cron_expression VARCHAR(120) NOT NULL,
  time_zone_id VARCHAR(80),
  PRIMARY KEY (trigger_name, trigger_group)
);

-- for each format
CREATE TABLE {format}_content_repository (
  repository_id INTEGER PRIMARY KEY,
  config_repository_id UUID NOT NULL,
  attributes VARCHAR
);

CREATE TABLE {format}_component (
  component_id INTEGER PRIMARY KEY,
  repository_id INTEGER NOT NULL,
  namespace VARCHAR NOT NULL,
  name VARCHAR NOT NULL,
  kind VARCHAR NOT NULL,
  version VARCHAR NOT NULL,
  attributes VARCHAR,
  created TIMESTAMP WITH TIME ZONE,
  last_updated TIMESTAMP WITH TIME ZONE
);

CREATE TABLE {format}_asset_blob (
  asset_blob_id INTEGER PRIMARY KEY,
  blob_ref VARCHAR NOT NULL,
  blob_size BIGINT,
  content_type VARCHAR,
  checksums VARCHAR,
  blob_created TIMESTAMP WITH TIME ZONE,
  created_by VARCHAR,
  created_by_ip VARCHAR
);

CREATE TABLE {format}_asset (
  asset_id INTEGER PRIMARY KEY,
  repository_id INTEGER NOT NULL,
  path VARCHAR NOT NULL,
  kind VARCHAR,
  component_id INTEGER,
  asset_blob_id INTEGER,
  last_downloaded TIMESTAMP WITH TIME ZONE,
  attributes VARCHAR,
  created TIMESTAMP WITH TIME ZONE,
  last_updated TIMESTAMP WITH TIME ZONE
);
