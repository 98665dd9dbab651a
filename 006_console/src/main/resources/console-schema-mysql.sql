-- Schema of the admin console (MariaDB / MySQL): one database holds the admin tables, the master
-- tables (tenant directory, cluster nodes and their notifications), the Quartz job store, the
-- day tables of metrics and trace logs and the reports tables.
-- Entity tables follow the JPA mappings of com.wellato.console.admin.domain. Ids declared with
-- @SequenceGenerator come from the one-row next_val tables below (Hibernate 5 on a MySQL dialect);
-- users, roles and tenant_mappings use AUTO_INCREMENT.

-- Admin, master and user tables

-- app_asset_info is both the AppInfo.assets join table, whose rows Hibernate inserts without an id,
-- and the AppAssetInfo entity, whose ids come from seq_app_asset_info: join rows take AUTO_INCREMENT
-- ids from a range far above the entity's.
CREATE TABLE app_asset_info (
  id BIGINT NOT NULL AUTO_INCREMENT,
  app_id BIGINT NOT NULL,
  asset_id BIGINT NOT NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB AUTO_INCREMENT=1000000000;

CREATE TABLE app_info (
  app_id BIGINT NOT NULL,
  created_date DATETIME(6),
  created_by VARCHAR(255),
  updated_date DATETIME(6),
  updated_by VARCHAR(255),
  application_id VARCHAR(255) NOT NULL,
  app_name VARCHAR(255),
  app_status VARCHAR(255),
  app_version VARCHAR(255) NOT NULL,
  app_content LONGBLOB,
  col1 VARCHAR(255),
  application_description VARCHAR(255),
  jar_module VARCHAR(255),
  service_category VARCHAR(255),
  servicedef_config_params VARCHAR(255),
  service_type VARCHAR(255),
  process_id BIGINT,
  PRIMARY KEY (app_id)
) ENGINE=InnoDB;

CREATE TABLE app_jar_info (
  app_id BIGINT NOT NULL,
  jar_id BIGINT NOT NULL,
  PRIMARY KEY (app_id, jar_id)
) ENGINE=InnoDB;

CREATE TABLE app_operations_info (
  operation_id BIGINT NOT NULL,
  created_date DATETIME(6),
  created_by VARCHAR(255),
  updated_date DATETIME(6),
  updated_by VARCHAR(255),
  operation_name VARCHAR(255) NOT NULL,
  app_id BIGINT NOT NULL,
  PRIMARY KEY (operation_id)
) ENGINE=InnoDB;

CREATE TABLE app_war_info (
  app_war_id BIGINT NOT NULL,
  created_date DATETIME(6),
  created_by VARCHAR(255),
  updated_date DATETIME(6),
  updated_by VARCHAR(255),
  war_name VARCHAR(255),
  war_content LONGBLOB,
  col1 VARCHAR(255),
  app_id BIGINT,
  process_id BIGINT,
  PRIMARY KEY (app_war_id),
  UNIQUE KEY uk_app_war_info_war_name (war_name)
) ENGINE=InnoDB;

CREATE TABLE asset_info (
  asset_id BIGINT NOT NULL,
  created_date DATETIME(6),
  created_by VARCHAR(255),
  updated_date DATETIME(6),
  updated_by VARCHAR(255),
  asset_description VARCHAR(255),
  asset_name VARCHAR(255) NOT NULL,
  asset_type VARCHAR(255) NOT NULL,
  asset_content LONGBLOB,
  col1 VARCHAR(255),
  PRIMARY KEY (asset_id)
) ENGINE=InnoDB;

CREATE TABLE process_info (
  process_id BIGINT NOT NULL,
  created_date DATETIME(6),
  created_by VARCHAR(255),
  updated_date DATETIME(6),
  updated_by VARCHAR(255),
  current_status VARCHAR(255),
  error_message VARCHAR(255),
  notification_id BIGINT,
  process_guid VARCHAR(255),
  process_status VARCHAR(255),
  PRIMARY KEY (process_id)
) ENGINE=InnoDB;

CREATE TABLE roles (
  id BIGINT NOT NULL AUTO_INCREMENT,
  display_name VARCHAR(255),
  name VARCHAR(255) NOT NULL,
  PRIMARY KEY (id),
  UNIQUE KEY uk_roles_name (name)
) ENGINE=InnoDB;

CREATE TABLE server_app_client_asset_info (
  client_asset_id BIGINT NOT NULL,
  app_id BIGINT NOT NULL,
  PRIMARY KEY (client_asset_id, app_id)
) ENGINE=InnoDB;

CREATE TABLE server_app_config (
  app_config_id BIGINT NOT NULL,
  created_date DATETIME(6),
  created_by VARCHAR(255),
  updated_date DATETIME(6),
  updated_by VARCHAR(255),
  app_id BIGINT NOT NULL,
  config_type VARCHAR(255),
  configuration LONGTEXT,
  PRIMARY KEY (app_config_id)
) ENGINE=InnoDB;

CREATE TABLE server_app_diff_info (
  app_diff_id INTEGER NOT NULL,
  created_date DATETIME(6),
  created_by VARCHAR(255),
  updated_date DATETIME(6),
  updated_by VARCHAR(255),
  app_id BIGINT,
  app_diff_object LONGBLOB,
  PRIMARY KEY (app_diff_id)
) ENGINE=InnoDB;

CREATE TABLE server_certificate (
  id BIGINT NOT NULL,
  created_date DATETIME(6),
  created_by VARCHAR(255),
  updated_date DATETIME(6),
  updated_by VARCHAR(255),
  cert_alias VARCHAR(255) NOT NULL,
  certificate_content LONGTEXT,
  certificate_file_name VARCHAR(255) NOT NULL,
  discriminator VARCHAR(255),
  expires_on DATETIME(6),
  issuer_cn VARCHAR(255),
  keypass VARCHAR(255),
  privatekey_algo VARCHAR(255),
  privatekey_content LONGTEXT,
  privatekey_file_name VARCHAR(255),
  privatekey_password VARCHAR(255),
  subject_domains VARCHAR(255),
  subject_organization VARCHAR(255),
  target_domains VARCHAR(255),
  PRIMARY KEY (id)
) ENGINE=InnoDB;

CREATE TABLE server_client_asset_info (
  client_asset_id BIGINT NOT NULL,
  created_date DATETIME(6),
  created_by VARCHAR(255),
  updated_date DATETIME(6),
  updated_by VARCHAR(255),
  client_asset_content LONGBLOB,
  col1 VARCHAR(255),
  client_asset_description VARCHAR(255),
  client_asset_name VARCHAR(255) NOT NULL,
  client_asset_parent_type VARCHAR(255) NOT NULL,
  client_asset_type VARCHAR(255) NOT NULL,
  PRIMARY KEY (client_asset_id)
) ENGINE=InnoDB;

CREATE TABLE server_configuration (
  id BIGINT NOT NULL,
  created_date DATETIME(6),
  created_by VARCHAR(255),
  updated_date DATETIME(6),
  updated_by VARCHAR(255),
  display_name VARCHAR(255),
  prop_name VARCHAR(255),
  prop_type VARCHAR(255),
  prop_value VARCHAR(255),
  PRIMARY KEY (id)
) ENGINE=InnoDB;

CREATE TABLE server_environment (
  id BIGINT NOT NULL,
  created_date DATETIME(6),
  created_by VARCHAR(255),
  updated_date DATETIME(6),
  updated_by VARCHAR(255),
  account_api_base_url VARCHAR(255),
  account_auth_url VARCHAR(255),
  account_guid VARCHAR(255),
  account_id INTEGER NOT NULL,
  account_ui_base_url VARCHAR(255),
  col1 VARCHAR(255),
  col2 VARCHAR(255),
  col3 VARCHAR(255),
  col4 VARCHAR(255),
  col5 VARCHAR(255),
  environment_auth_url VARCHAR(255),
  environment_guid VARCHAR(255) NOT NULL,
  environment_name VARCHAR(255),
  environment_service_url VARCHAR(255),
  mobile_fabric_version VARCHAR(255),
  PRIMARY KEY (id),
  UNIQUE KEY uk_server_environment_environment_guid (environment_guid)
) ENGINE=InnoDB;

CREATE TABLE server_jar_info (
  jar_id BIGINT NOT NULL,
  created_date DATETIME(6),
  created_by VARCHAR(255),
  updated_date DATETIME(6),
  updated_by VARCHAR(255),
  jar_content LONGBLOB,
  jar_module VARCHAR(255),
  jar_name VARCHAR(255),
  PRIMARY KEY (jar_id),
  UNIQUE KEY uk_server_jar_info_jar_name (jar_name)
) ENGINE=InnoDB;

CREATE TABLE SERVER_JOB (
  JOB_ID BIGINT NOT NULL,
  created_date DATETIME(6),
  created_by VARCHAR(255),
  updated_date DATETIME(6),
  updated_by VARCHAR(255),
  JOB_ACTIVE VARCHAR(255) NOT NULL,
  JOB_DESCRIPTION VARCHAR(255) NOT NULL,
  JOB_FREQUENCY VARCHAR(255) NOT NULL,
  JOB_FREQUENCY_INFO LONGTEXT,
  JOB_HISTORY VARCHAR(255) NOT NULL,
  JOB_INFO LONGTEXT,
  JOB_MODE VARCHAR(255) NOT NULL,
  JOB_NAME VARCHAR(255) NOT NULL,
  JOB_NODE VARCHAR(255) NOT NULL,
  JOB_HISTORY_RETENTION_PERIOD VARCHAR(255),
  JOB_RUNAT VARCHAR(255) NOT NULL,
  JOB_SERVICE_TYPE VARCHAR(255) NOT NULL,
  JOB_SOURCE_TYPE VARCHAR(255) NOT NULL,
  JOB_STORE_TYPE VARCHAR(255) NOT NULL,
  JOB_SUCCESS_CRITERIA VARCHAR(255),
  JOB_MAIL_NOTIFICATION_DETAILS LONGTEXT,
  PRIMARY KEY (JOB_ID),
  UNIQUE KEY uk_server_job_job_name (JOB_NAME)
) ENGINE=InnoDB;

CREATE TABLE SERVER_JOB_HISTORY (
  JOB_RUN_ID BIGINT NOT NULL,
  created_date DATETIME(6),
  created_by VARCHAR(255),
  updated_date DATETIME(6),
  updated_by VARCHAR(255),
  JOB_END_TIME DATETIME(6),
  JOB_FREQUENCY VARCHAR(255) NOT NULL,
  JOB_ID BIGINT NOT NULL,
  JOB_RUN_REQUEST LONGTEXT,
  JOB_RUN_REQUEST_HEADER LONGTEXT,
  JOB_RUN_RESPONSE LONGTEXT,
  JOB_RUN_RESPONSE_HEADER LONGTEXT,
  JOB_START_TIME DATETIME(6),
  JOB_STATUS VARCHAR(255) NOT NULL,
  JOB_SUCCESS_CRITERIA_STATUS LONGTEXT,
  PRIMARY KEY (JOB_RUN_ID)
) ENGINE=InnoDB;

CREATE TABLE SERVER_JOB_STATISTICS (
  ID BIGINT NOT NULL,
  FAILED_RUNS BIGINT,
  JOB_ID BIGINT NOT NULL,
  LAST_RUN_ELAPSED_TIME BIGINT,
  LAST_RUN_STATUS VARCHAR(255),
  SUCCESS_RUNS BIGINT,
  TOTAL_ELAPSED_TIME BIGINT,
  TOTAL_RUNS BIGINT,
  PRIMARY KEY (ID)
) ENGINE=InnoDB;

CREATE TABLE server_lock (
  lock_type VARCHAR(255) NOT NULL,
  created_date DATETIME(6),
  created_by VARCHAR(255),
  updated_date DATETIME(6),
  updated_by VARCHAR(255),
  lock_count INTEGER,
  lock_identifier VARCHAR(255),
  lock_status VARCHAR(255),
  PRIMARY KEY (lock_type)
) ENGINE=InnoDB;

CREATE TABLE server_monitor_alerts_config (
  id INTEGER NOT NULL,
  created_date DATETIME(6),
  created_by VARCHAR(255),
  updated_date DATETIME(6),
  updated_by VARCHAR(255),
  alerts_config LONGTEXT NOT NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB;

CREATE TABLE server_node_notifier (
  id BIGINT NOT NULL,
  created_date DATETIME(6),
  created_by VARCHAR(255),
  updated_date DATETIME(6),
  updated_by VARCHAR(255),
  action VARCHAR(255),
  notification_details LONGTEXT,
  status VARCHAR(255),
  status_details LONGTEXT,
  tenant_id VARCHAR(255),
  PRIMARY KEY (id)
) ENGINE=InnoDB;

CREATE TABLE server_node_status (
  id BIGINT NOT NULL,
  created_date DATETIME(6),
  created_by VARCHAR(255),
  updated_date DATETIME(6),
  updated_by VARCHAR(255),
  health_acknowledge BIGINT,
  node_id VARCHAR(255),
  node_status VARCHAR(255),
  publish_timer_disabled BIT,
  PRIMARY KEY (id),
  UNIQUE KEY uk_server_node_status_node_id (node_id)
) ENGINE=InnoDB;

CREATE TABLE server_notification_process_status (
  id BIGINT NOT NULL,
  created_date DATETIME(6),
  created_by VARCHAR(255),
  updated_date DATETIME(6),
  updated_by VARCHAR(255),
  node_id BIGINT,
  notification_id BIGINT,
  status VARCHAR(255),
  error_message VARCHAR(4000),
  PRIMARY KEY (id)
) ENGINE=InnoDB;

CREATE TABLE server_tenant_storage_details (
  tenant_identifier VARCHAR(255) NOT NULL,
  notification_flag_type VARCHAR(255),
  updated_date DATETIME(6),
  notification_flag_status BIT,
  max_storage_size DOUBLE PRECISION,
  current_storage_size DOUBLE PRECISION,
  PRIMARY KEY (tenant_identifier)
) ENGINE=InnoDB;

CREATE TABLE server_token_keystore (
  id BIGINT NOT NULL,
  created_date DATETIME(6),
  created_by VARCHAR(255),
  updated_date DATETIME(6),
  updated_by VARCHAR(255),
  acs_name VARCHAR(255),
  metadata LONGTEXT,
  public_key LONGTEXT,
  public_key_hash VARCHAR(255),
  validation_type VARCHAR(255),
  PRIMARY KEY (id)
) ENGINE=InnoDB;

CREATE TABLE tenant_mappings (
  id INTEGER NOT NULL AUTO_INCREMENT,
  created_date DATETIME(6),
  created_by VARCHAR(255),
  updated_date DATETIME(6),
  updated_by VARCHAR(255),
  account_guid VARCHAR(255),
  account_id VARCHAR(255),
  environment_guid VARCHAR(255),
  schema_name VARCHAR(255),
  max_allowed_storage_size DOUBLE PRECISION,
  tenant_identifier VARCHAR(255),
  PRIMARY KEY (id)
) ENGINE=InnoDB;

CREATE TABLE USER_CONFIGURATION (
  ID BIGINT NOT NULL,
  created_date DATETIME(6),
  created_by VARCHAR(255),
  updated_date DATETIME(6),
  updated_by VARCHAR(255),
  ENCRYPTED BIT,
  GROUP_ID VARCHAR(255) NOT NULL,
  PROP_NAME VARCHAR(255) NOT NULL,
  PROP_VALUE VARCHAR(255) NOT NULL,
  PRIMARY KEY (ID),
  UNIQUE KEY uk_user_configuration_prop_name_group_id (PROP_NAME, GROUP_ID)
) ENGINE=InnoDB;

CREATE TABLE user_roles (
  user_id BIGINT NOT NULL,
  role_id BIGINT NOT NULL,
  PRIMARY KEY (user_id, role_id)
) ENGINE=InnoDB;

CREATE TABLE users (
  id BIGINT NOT NULL AUTO_INCREMENT,
  deleted BIT,
  email VARCHAR(255),
  enabled BIT,
  name VARCHAR(255),
  password VARCHAR(255),
  userid VARCHAR(255) NOT NULL,
  PRIMARY KEY (id),
  UNIQUE KEY uk_users_userid (userid)
) ENGINE=InnoDB;

CREATE TABLE webapp (
  webapp_id BIGINT NOT NULL,
  created_date DATETIME(6),
  created_by VARCHAR(255),
  updated_date DATETIME(6),
  updated_by VARCHAR(255),
  webapp_channel VARCHAR(255),
  webapp_name VARCHAR(255) NOT NULL,
  webapp_properties VARCHAR(255),
  webapp_version VARCHAR(255),
  webapp_zip_name VARCHAR(255),
  process_id BIGINT,
  PRIMARY KEY (webapp_id)
) ENGINE=InnoDB;

CREATE TABLE webapp_content (
  webapp_content_id BIGINT NOT NULL,
  created_date DATETIME(6),
  created_by VARCHAR(255),
  updated_date DATETIME(6),
  updated_by VARCHAR(255),
  webapp_content_part LONGBLOB,
  col1 VARCHAR(255),
  webapp_resource_path VARCHAR(255),
  webapp_id BIGINT NOT NULL,
  PRIMARY KEY (webapp_content_id)
) ENGINE=InnoDB;

CREATE TABLE workflow_event (
  id BIGINT NOT NULL,
  created_date DATETIME(6),
  created_by VARCHAR(255),
  updated_date DATETIME(6),
  updated_by VARCHAR(255),
  PRIMARY KEY (id)
) ENGINE=InnoDB;

CREATE TABLE workflow_info (
  id BIGINT NOT NULL,
  created_date DATETIME(6),
  created_by VARCHAR(255),
  updated_date DATETIME(6),
  updated_by VARCHAR(255),
  content LONGBLOB,
  content_type VARCHAR(255),
  managed_version INTEGER,
  workflow_mode VARCHAR(255),
  name VARCHAR(255),
  linked_object_name VARCHAR(255),
  linked_object_service_name VARCHAR(255),
  linked_object_service_version VARCHAR(255),
  process_id BIGINT,
  status VARCHAR(255),
  trigger_type VARCHAR(255),
  version VARCHAR(255),
  PRIMARY KEY (id)
) ENGINE=InnoDB;

CREATE TABLE workflow_instance (
  id BIGINT NOT NULL,
  created_date DATETIME(6),
  created_by VARCHAR(255),
  updated_date DATETIME(6),
  updated_by VARCHAR(255),
  end_time DATETIME(6),
  instance_id VARCHAR(255),
  linked_key VARCHAR(255),
  linked_operation VARCHAR(255),
  linked_service VARCHAR(255),
  parallel_execution_counter INTEGER,
  start_time DATETIME(6),
  status VARCHAR(255),
  workflow_context LONGTEXT,
  workflow_id BIGINT,
  PRIMARY KEY (id)
) ENGINE=InnoDB;

CREATE TABLE workflow_linked_services (
  id BIGINT NOT NULL,
  created_date DATETIME(6),
  created_by VARCHAR(255),
  updated_date DATETIME(6),
  updated_by VARCHAR(255),
  linked_operation VARCHAR(255),
  linked_service VARCHAR(255),
  linked_service_version VARCHAR(255),
  workflow_id BIGINT,
  PRIMARY KEY (id)
) ENGINE=InnoDB;

CREATE TABLE workflow_task (
  id BIGINT NOT NULL,
  created_date DATETIME(6),
  created_by VARCHAR(255),
  updated_date DATETIME(6),
  updated_by VARCHAR(255),
  description VARCHAR(255),
  end_time DATETIME(6),
  instance_id BIGINT,
  node_context LONGTEXT,
  retry_allowed BIT,
  start_time DATETIME(6),
  status VARCHAR(255),
  type VARCHAR(255),
  PRIMARY KEY (id)
) ENGINE=InnoDB;

-- Id sequences of the entities

CREATE TABLE seq_app_asset_info (next_val BIGINT) ENGINE=InnoDB;
INSERT INTO seq_app_asset_info VALUES (1);
CREATE TABLE SEQ_app_diff_info (next_val BIGINT) ENGINE=InnoDB;
INSERT INTO SEQ_app_diff_info VALUES (1);
CREATE TABLE SEQ_app_info (next_val BIGINT) ENGINE=InnoDB;
INSERT INTO SEQ_app_info VALUES (1);
CREATE TABLE SEQ_app_war_info (next_val BIGINT) ENGINE=InnoDB;
INSERT INTO SEQ_app_war_info VALUES (1);
CREATE TABLE SEQ_asset_info (next_val BIGINT) ENGINE=InnoDB;
INSERT INTO SEQ_asset_info VALUES (1);
CREATE TABLE SEQ_node_notifier_id (next_val BIGINT) ENGINE=InnoDB;
INSERT INTO SEQ_node_notifier_id VALUES (1);
CREATE TABLE SEQ_node_status_id (next_val BIGINT) ENGINE=InnoDB;
INSERT INTO SEQ_node_status_id VALUES (1);
CREATE TABLE SEQ_notification_status_id (next_val BIGINT) ENGINE=InnoDB;
INSERT INTO SEQ_notification_status_id VALUES (1);
CREATE TABLE SEQ_operation_id (next_val BIGINT) ENGINE=InnoDB;
INSERT INTO SEQ_operation_id VALUES (1);
CREATE TABLE SEQ_process_info (next_val BIGINT) ENGINE=InnoDB;
INSERT INTO SEQ_process_info VALUES (1);
CREATE TABLE SEQ_SERVER_APP_CONFIG (next_val BIGINT) ENGINE=InnoDB;
INSERT INTO SEQ_SERVER_APP_CONFIG VALUES (1);
CREATE TABLE SEQ_server_cert_id (next_val BIGINT) ENGINE=InnoDB;
INSERT INTO SEQ_server_cert_id VALUES (1);
CREATE TABLE seq_server_configuration (next_val BIGINT) ENGINE=InnoDB;
INSERT INTO seq_server_configuration VALUES (1);
CREATE TABLE seq_server_environment (next_val BIGINT) ENGINE=InnoDB;
INSERT INTO seq_server_environment VALUES (1);
CREATE TABLE seq_server_jar_info (next_val BIGINT) ENGINE=InnoDB;
INSERT INTO seq_server_jar_info VALUES (1);
CREATE TABLE SEQ_SERVER_JOB (next_val BIGINT) ENGINE=InnoDB;
INSERT INTO SEQ_SERVER_JOB VALUES (1);
CREATE TABLE SEQ_SERVER_JOB_STATISTICS (next_val BIGINT) ENGINE=InnoDB;
INSERT INTO SEQ_SERVER_JOB_STATISTICS VALUES (1);
CREATE TABLE SEQ_server_monitor_alerts_id (next_val BIGINT) ENGINE=InnoDB;
INSERT INTO SEQ_server_monitor_alerts_id VALUES (1);
CREATE TABLE SEQ_token_keystore_id (next_val BIGINT) ENGINE=InnoDB;
INSERT INTO SEQ_token_keystore_id VALUES (1);
CREATE TABLE SEQ_USER_CONFIGURATION (next_val BIGINT) ENGINE=InnoDB;
INSERT INTO SEQ_USER_CONFIGURATION VALUES (1);
CREATE TABLE SEQ_workflow_event (next_val BIGINT) ENGINE=InnoDB;
INSERT INTO SEQ_workflow_event VALUES (1);
CREATE TABLE seq_workflow_info (next_val BIGINT) ENGINE=InnoDB;
INSERT INTO seq_workflow_info VALUES (1);
CREATE TABLE SEQ_workflow_instance (next_val BIGINT) ENGINE=InnoDB;
INSERT INTO SEQ_workflow_instance VALUES (1);
CREATE TABLE SEQ_workflow_linked_services (next_val BIGINT) ENGINE=InnoDB;
INSERT INTO SEQ_workflow_linked_services VALUES (1);
CREATE TABLE SEQ_workflow_task (next_val BIGINT) ENGINE=InnoDB;
INSERT INTO SEQ_workflow_task VALUES (1);
CREATE TABLE webapp_content_seq (next_val BIGINT) ENGINE=InnoDB;
INSERT INTO webapp_content_seq VALUES (1);
CREATE TABLE webapp_seq (next_val BIGINT) ENGINE=InnoDB;
INSERT INTO webapp_seq VALUES (1);

-- Real-time metrics, one table per day of a nine-day cycle, written by the runtime nodes

CREATE TABLE server_timer_metrics_day1 (
  instance_id VARCHAR(255),
  service_name VARCHAR(255),
  operation_name VARCHAR(255),
  service_version VARCHAR(50),
  verb VARCHAR(50),
  service_category VARCHAR(100),
  parent_service_name VARCHAR(255),
  error_count BIGINT,
  count BIGINT,
  service_min INT,
  service_max INT,
  service_mean DOUBLE,
  service_p90 DOUBLE,
  service_p95 DOUBLE,
  pre_processor_min INT,
  pre_processor_max INT,
  pre_processor_mean DOUBLE,
  pre_processor_p90 DOUBLE,
  pre_processor_p95 DOUBLE,
  post_processor_min INT,
  post_processor_max INT,
  post_processor_mean DOUBLE,
  post_processor_p90 DOUBLE,
  post_processor_p95 DOUBLE,
  request_mapper_min INT,
  request_mapper_max INT,
  request_mapper_mean DOUBLE,
  request_mapper_p90 DOUBLE,
  request_mapper_p95 DOUBLE,
  response_mapper_min INT,
  response_mapper_max INT,
  response_mapper_mean DOUBLE,
  response_mapper_p90 DOUBLE,
  response_mapper_p95 DOUBLE,
  backend_request_min INT,
  backend_request_max INT,
  backend_request_mean DOUBLE,
  backend_request_p90 DOUBLE,
  backend_request_p95 DOUBLE,
  parsing_min INT,
  parsing_max INT,
  parsing_mean DOUBLE,
  parsing_p90 DOUBLE,
  parsing_p95 DOUBLE,
  url_provider_processing_min INT,
  url_provider_processing_max INT,
  url_provider_processing_mean DOUBLE,
  url_provider_processing_p90 DOUBLE,
  url_provider_processing_p95 DOUBLE,
  internal_duration_min INT,
  internal_duration_max INT,
  internal_duration_mean DOUBLE,
  internal_duration_p90 DOUBLE,
  internal_duration_p95 DOUBLE,
  timestamp DATETIME NOT NULL,
  KEY idx_server_timer_metrics_day_ts (timestamp)
) ENGINE=InnoDB;

CREATE TABLE server_timer_metrics_day2 LIKE server_timer_metrics_day1;
CREATE TABLE server_timer_metrics_day3 LIKE server_timer_metrics_day1;
CREATE TABLE server_timer_metrics_day4 LIKE server_timer_metrics_day1;
CREATE TABLE server_timer_metrics_day5 LIKE server_timer_metrics_day1;
CREATE TABLE server_timer_metrics_day6 LIKE server_timer_metrics_day1;
CREATE TABLE server_timer_metrics_day7 LIKE server_timer_metrics_day1;
CREATE TABLE server_timer_metrics_day8 LIKE server_timer_metrics_day1;
CREATE TABLE server_timer_metrics_day9 LIKE server_timer_metrics_day1;

CREATE TABLE server_event_metrics_day1 (
  instance_id VARCHAR(255),
  event_name VARCHAR(255),
  event_type VARCHAR(100),
  event_source VARCHAR(255),
  app_name VARCHAR(255),
  subscribers_count BIGINT,
  queued_count BIGINT,
  processed_count BIGINT,
  subscribers_error_count BIGINT,
  event_delivery_time_min INT,
  event_delivery_time_max INT,
  event_delivery_time_mean DOUBLE,
  event_queue_time_min INT,
  event_queue_time_max INT,
  event_queue_time_mean DOUBLE,
  timestamp DATETIME NOT NULL,
  KEY idx_server_event_metrics_day_ts (timestamp)
) ENGINE=InnoDB;

CREATE TABLE server_event_metrics_day2 LIKE server_event_metrics_day1;
CREATE TABLE server_event_metrics_day3 LIKE server_event_metrics_day1;
CREATE TABLE server_event_metrics_day4 LIKE server_event_metrics_day1;
CREATE TABLE server_event_metrics_day5 LIKE server_event_metrics_day1;
CREATE TABLE server_event_metrics_day6 LIKE server_event_metrics_day1;
CREATE TABLE server_event_metrics_day7 LIKE server_event_metrics_day1;
CREATE TABLE server_event_metrics_day8 LIKE server_event_metrics_day1;
CREATE TABLE server_event_metrics_day9 LIKE server_event_metrics_day1;

CREATE TABLE server_env_metrics_day1 (
  instance_id VARCHAR(255),
  cpu_load DOUBLE,
  memory_total_used INT,
  memory_heap_used INT,
  memory_non_heap_used INT,
  memory_total_committed INT,
  memory_heap_committed INT,
  memory_non_heap_committed INT,
  thread_count INT,
  thread_runnable_count INT,
  thread_blocked_count INT,
  thread_deadlock_count INT,
  thread_waiting_count INT,
  thread_timed_waiting_count INT,
  timestamp DATETIME NOT NULL,
  KEY idx_server_env_metrics_day_ts (timestamp)
) ENGINE=InnoDB;

CREATE TABLE server_env_metrics_day2 LIKE server_env_metrics_day1;
CREATE TABLE server_env_metrics_day3 LIKE server_env_metrics_day1;
CREATE TABLE server_env_metrics_day4 LIKE server_env_metrics_day1;
CREATE TABLE server_env_metrics_day5 LIKE server_env_metrics_day1;
CREATE TABLE server_env_metrics_day6 LIKE server_env_metrics_day1;
CREATE TABLE server_env_metrics_day7 LIKE server_env_metrics_day1;
CREATE TABLE server_env_metrics_day8 LIKE server_env_metrics_day1;
CREATE TABLE server_env_metrics_day9 LIKE server_env_metrics_day1;

-- Trace logs of device requests and responses, nine tables each

CREATE TABLE server_log_devicerequestdata1 (
  request_id VARCHAR(100) NOT NULL,
  app_id VARCHAR(255),
  device_id VARCHAR(255),
  session_id VARCHAR(255),
  created_by VARCHAR(255),
  request_method VARCHAR(255),
  created_date DATETIME,
  request_size INT,
  payload LONGBLOB,
  PRIMARY KEY (request_id)
) ENGINE=InnoDB;

CREATE TABLE server_log_devicerequestdata2 LIKE server_log_devicerequestdata1;
CREATE TABLE server_log_devicerequestdata3 LIKE server_log_devicerequestdata1;
CREATE TABLE server_log_devicerequestdata4 LIKE server_log_devicerequestdata1;
CREATE TABLE server_log_devicerequestdata5 LIKE server_log_devicerequestdata1;
CREATE TABLE server_log_devicerequestdata6 LIKE server_log_devicerequestdata1;
CREATE TABLE server_log_devicerequestdata7 LIKE server_log_devicerequestdata1;
CREATE TABLE server_log_devicerequestdata8 LIKE server_log_devicerequestdata1;
CREATE TABLE server_log_devicerequestdata9 LIKE server_log_devicerequestdata1;

CREATE TABLE server_log_deviceresponsedata1 (
  request_id VARCHAR(100) NOT NULL,
  created_date DATETIME,
  response_size INT,
  opstatus INT,
  payload LONGBLOB,
  PRIMARY KEY (request_id)
) ENGINE=InnoDB;

CREATE TABLE server_log_deviceresponsedata2 LIKE server_log_deviceresponsedata1;
CREATE TABLE server_log_deviceresponsedata3 LIKE server_log_deviceresponsedata1;
CREATE TABLE server_log_deviceresponsedata4 LIKE server_log_deviceresponsedata1;
CREATE TABLE server_log_deviceresponsedata5 LIKE server_log_deviceresponsedata1;
CREATE TABLE server_log_deviceresponsedata6 LIKE server_log_deviceresponsedata1;
CREATE TABLE server_log_deviceresponsedata7 LIKE server_log_deviceresponsedata1;
CREATE TABLE server_log_deviceresponsedata8 LIKE server_log_deviceresponsedata1;
CREATE TABLE server_log_deviceresponsedata9 LIKE server_log_deviceresponsedata1;

-- Reports and metadata: sessions and requests the runtime records, name mappings, report settings

CREATE TABLE middleware_sessions (
  id BIGINT NOT NULL AUTO_INCREMENT,
  ts DATETIME NOT NULL,
  aname VARCHAR(100),
  plat VARCHAR(50),
  chnl VARCHAR(50),
  atype VARCHAR(50),
  devid VARCHAR(255),
  sessionid VARCHAR(255),
  PRIMARY KEY (id),
  KEY idx_middleware_sessions_ts (ts)
) ENGINE=InnoDB;

CREATE TABLE middleware_requests (
  id BIGINT NOT NULL AUTO_INCREMENT,
  ts DATETIME NOT NULL,
  aname VARCHAR(100),
  plat VARCHAR(50),
  chnl VARCHAR(50),
  atype VARCHAR(50),
  svcid VARCHAR(255),
  formid VARCHAR(255),
  devid VARCHAR(255),
  sessionid VARCHAR(255),
  duration INT,
  opstatus INT,
  PRIMARY KEY (id),
  KEY idx_middleware_requests_ts (ts)
) ENGINE=InnoDB;

CREATE TABLE service_mapping (
  id BIGINT NOT NULL AUTO_INCREMENT,
  aid VARCHAR(100),
  serviceid VARCHAR(255),
  servicename VARCHAR(255),
  menuname VARCHAR(255),
  eventname VARCHAR(255),
  PRIMARY KEY (id)
) ENGINE=InnoDB;

CREATE TABLE form_mapping (
  id BIGINT NOT NULL AUTO_INCREMENT,
  aid VARCHAR(100),
  formid VARCHAR(255),
  formname VARCHAR(255),
  menuname VARCHAR(255),
  eventname VARCHAR(255),
  PRIMARY KEY (id)
) ENGINE=InnoDB;

CREATE TABLE reports_settings (
  config_name VARCHAR(100) NOT NULL,
  config_value VARCHAR(255),
  config_type VARCHAR(50),
  selected BOOLEAN,
  updated_date DATETIME,
  updated_by VARCHAR(255),
  PRIMARY KEY (config_name)
) ENGINE=InnoDB;

INSERT INTO reports_settings (config_name, config_value, config_type, selected) VALUES
  ('servertimezone', 'UTC', 'timezone', 1),
  ('HOUR', 'Hourly', 'aggregate', 1),
  ('DAY', 'Daily', 'aggregate', 1),
  ('WEEK', 'Weekly', 'aggregate', 1),
  ('MONTH', 'Monthly', 'aggregate', 1),
  ('CYEAR', 'Yearly', 'aggregate', 1),
  ('BlackBerry', 'BlackBerry', 'platform', 1),
  ('iPad', 'iPad', 'platform', 1),
  ('iPod', 'iPod', 'platform', 1),
  ('iPhone', 'iPhone', 'platform', 1),
  ('Android', 'Android', 'platform', 1),
  ('WebOS', 'WebOS', 'platform', 1),
  ('Symbian', 'Symbian', 'platform', 1),
  ('SymbOS', 'SymbOS', 'platform', 1),
  ('J2ME', 'J2ME', 'platform', 1),
  ('Windows', 'Windows', 'platform', 1),
  ('mobile', 'Mobile', 'channel', 1),
  ('desktop', 'Desktop', 'channel', 1),
  ('tablet', 'Tablet', 'channel', 1),
  ('native', 'Native', 'applicationtype', 1),
  ('spa', 'SPA', 'applicationtype', 1),
  ('mobileweb', 'Mobile Web', 'applicationtype', 1),
  ('hybrid', 'Hybrid', 'applicationtype', 1);

-- Quartz job store (tables_mysql_innodb.sql of Quartz 2.3, prefix QRTZ_)

CREATE TABLE QRTZ_JOB_DETAILS(
SCHED_NAME VARCHAR(120) NOT NULL,
JOB_NAME VARCHAR(190) NOT NULL,
JOB_GROUP VARCHAR(190) NOT NULL,
DESCRIPTION VARCHAR(250) NULL,
JOB_CLASS_NAME VARCHAR(250) NOT NULL,
IS_DURABLE VARCHAR(1) NOT NULL,
IS_NONCONCURRENT VARCHAR(1) NOT NULL,
IS_UPDATE_DATA VARCHAR(1) NOT NULL,
REQUESTS_RECOVERY VARCHAR(1) NOT NULL,
JOB_DATA BLOB NULL,
PRIMARY KEY (SCHED_NAME,JOB_NAME,JOB_GROUP))
ENGINE=InnoDB;

CREATE TABLE QRTZ_TRIGGERS (
SCHED_NAME VARCHAR(120) NOT NULL,
TRIGGER_NAME VARCHAR(190) NOT NULL,
TRIGGER_GROUP VARCHAR(190) NOT NULL,
JOB_NAME VARCHAR(190) NOT NULL,
JOB_GROUP VARCHAR(190) NOT NULL,
DESCRIPTION VARCHAR(250) NULL,
NEXT_FIRE_TIME BIGINT(13) NULL,
PREV_FIRE_TIME BIGINT(13) NULL,
PRIORITY INTEGER NULL,
TRIGGER_STATE VARCHAR(16) NOT NULL,
TRIGGER_TYPE VARCHAR(8) NOT NULL,
START_TIME BIGINT(13) NOT NULL,
END_TIME BIGINT(13) NULL,
CALENDAR_NAME VARCHAR(190) NULL,
MISFIRE_INSTR SMALLINT(2) NULL,
JOB_DATA BLOB NULL,
PRIMARY KEY (SCHED_NAME,TRIGGER_NAME,TRIGGER_GROUP),
FOREIGN KEY (SCHED_NAME,JOB_NAME,JOB_GROUP)
REFERENCES QRTZ_JOB_DETAILS(SCHED_NAME,JOB_NAME,JOB_GROUP))
ENGINE=InnoDB;

CREATE TABLE QRTZ_SIMPLE_TRIGGERS (
SCHED_NAME VARCHAR(120) NOT NULL,
TRIGGER_NAME VARCHAR(190) NOT NULL,
TRIGGER_GROUP VARCHAR(190) NOT NULL,
REPEAT_COUNT BIGINT(7) NOT NULL,
REPEAT_INTERVAL BIGINT(12) NOT NULL,
TIMES_TRIGGERED BIGINT(10) NOT NULL,
PRIMARY KEY (SCHED_NAME,TRIGGER_NAME,TRIGGER_GROUP),
FOREIGN KEY (SCHED_NAME,TRIGGER_NAME,TRIGGER_GROUP)
REFERENCES QRTZ_TRIGGERS(SCHED_NAME,TRIGGER_NAME,TRIGGER_GROUP))
ENGINE=InnoDB;

CREATE TABLE QRTZ_CRON_TRIGGERS (
SCHED_NAME VARCHAR(120) NOT NULL,
TRIGGER_NAME VARCHAR(190) NOT NULL,
TRIGGER_GROUP VARCHAR(190) NOT NULL,
CRON_EXPRESSION VARCHAR(120) NOT NULL,
TIME_ZONE_ID VARCHAR(80),
PRIMARY KEY (SCHED_NAME,TRIGGER_NAME,TRIGGER_GROUP),
FOREIGN KEY (SCHED_NAME,TRIGGER_NAME,TRIGGER_GROUP)
REFERENCES QRTZ_TRIGGERS(SCHED_NAME,TRIGGER_NAME,TRIGGER_GROUP))
ENGINE=InnoDB;

CREATE TABLE QRTZ_SIMPROP_TRIGGERS
  (
    SCHED_NAME VARCHAR(120) NOT NULL,
    TRIGGER_NAME VARCHAR(190) NOT NULL,
    TRIGGER_GROUP VARCHAR(190) NOT NULL,
    STR_PROP_1 VARCHAR(512) NULL,
    STR_PROP_2 VARCHAR(512) NULL,
    STR_PROP_3 VARCHAR(512) NULL,
    INT_PROP_1 INT NULL,
    INT_PROP_2 INT NULL,
    LONG_PROP_1 BIGINT NULL,
    LONG_PROP_2 BIGINT NULL,
    DEC_PROP_1 NUMERIC(13,4) NULL,
    DEC_PROP_2 NUMERIC(13,4) NULL,
    BOOL_PROP_1 VARCHAR(1) NULL,
    BOOL_PROP_2 VARCHAR(1) NULL,
    PRIMARY KEY (SCHED_NAME,TRIGGER_NAME,TRIGGER_GROUP),
    FOREIGN KEY (SCHED_NAME,TRIGGER_NAME,TRIGGER_GROUP)
    REFERENCES QRTZ_TRIGGERS(SCHED_NAME,TRIGGER_NAME,TRIGGER_GROUP))
ENGINE=InnoDB;

CREATE TABLE QRTZ_BLOB_TRIGGERS (
SCHED_NAME VARCHAR(120) NOT NULL,
TRIGGER_NAME VARCHAR(190) NOT NULL,
TRIGGER_GROUP VARCHAR(190) NOT NULL,
BLOB_DATA BLOB NULL,
PRIMARY KEY (SCHED_NAME,TRIGGER_NAME,TRIGGER_GROUP),
INDEX (SCHED_NAME,TRIGGER_NAME, TRIGGER_GROUP),
FOREIGN KEY (SCHED_NAME,TRIGGER_NAME,TRIGGER_GROUP)
REFERENCES QRTZ_TRIGGERS(SCHED_NAME,TRIGGER_NAME,TRIGGER_GROUP))
ENGINE=InnoDB;

CREATE TABLE QRTZ_CALENDARS (
SCHED_NAME VARCHAR(120) NOT NULL,
CALENDAR_NAME VARCHAR(190) NOT NULL,
CALENDAR BLOB NOT NULL,
PRIMARY KEY (SCHED_NAME,CALENDAR_NAME))
ENGINE=InnoDB;

CREATE TABLE QRTZ_PAUSED_TRIGGER_GRPS (
SCHED_NAME VARCHAR(120) NOT NULL,
TRIGGER_GROUP VARCHAR(190) NOT NULL,
PRIMARY KEY (SCHED_NAME,TRIGGER_GROUP))
ENGINE=InnoDB;

CREATE TABLE QRTZ_FIRED_TRIGGERS (
SCHED_NAME VARCHAR(120) NOT NULL,
ENTRY_ID VARCHAR(95) NOT NULL,
TRIGGER_NAME VARCHAR(190) NOT NULL,
TRIGGER_GROUP VARCHAR(190) NOT NULL,
INSTANCE_NAME VARCHAR(190) NOT NULL,
FIRED_TIME BIGINT(13) NOT NULL,
SCHED_TIME BIGINT(13) NOT NULL,
PRIORITY INTEGER NOT NULL,
STATE VARCHAR(16) NOT NULL,
JOB_NAME VARCHAR(190) NULL,
JOB_GROUP VARCHAR(190) NULL,
IS_NONCONCURRENT VARCHAR(1) NULL,
REQUESTS_RECOVERY VARCHAR(1) NULL,
PRIMARY KEY (SCHED_NAME,ENTRY_ID))
ENGINE=InnoDB;

CREATE TABLE QRTZ_SCHEDULER_STATE (
SCHED_NAME VARCHAR(120) NOT NULL,
INSTANCE_NAME VARCHAR(190) NOT NULL,
LAST_CHECKIN_TIME BIGINT(13) NOT NULL,
CHECKIN_INTERVAL BIGINT(13) NOT NULL,
PRIMARY KEY (SCHED_NAME,INSTANCE_NAME))
ENGINE=InnoDB;

CREATE TABLE QRTZ_LOCKS (
SCHED_NAME VARCHAR(120) NOT NULL,
LOCK_NAME VARCHAR(40) NOT NULL,
PRIMARY KEY (SCHED_NAME,LOCK_NAME))
ENGINE=InnoDB;

CREATE INDEX IDX_QRTZ_J_REQ_RECOVERY ON QRTZ_JOB_DETAILS(SCHED_NAME,REQUESTS_RECOVERY);
CREATE INDEX IDX_QRTZ_J_GRP ON QRTZ_JOB_DETAILS(SCHED_NAME,JOB_GROUP);

CREATE INDEX IDX_QRTZ_T_J ON QRTZ_TRIGGERS(SCHED_NAME,JOB_NAME,JOB_GROUP);
CREATE INDEX IDX_QRTZ_T_JG ON QRTZ_TRIGGERS(SCHED_NAME,JOB_GROUP);
CREATE INDEX IDX_QRTZ_T_C ON QRTZ_TRIGGERS(SCHED_NAME,CALENDAR_NAME);
CREATE INDEX IDX_QRTZ_T_G ON QRTZ_TRIGGERS(SCHED_NAME,TRIGGER_GROUP);
CREATE INDEX IDX_QRTZ_T_STATE ON QRTZ_TRIGGERS(SCHED_NAME,TRIGGER_STATE);
CREATE INDEX IDX_QRTZ_T_N_STATE ON QRTZ_TRIGGERS(SCHED_NAME,TRIGGER_NAME,TRIGGER_GROUP,TRIGGER_STATE);
CREATE INDEX IDX_QRTZ_T_N_G_STATE ON QRTZ_TRIGGERS(SCHED_NAME,TRIGGER_GROUP,TRIGGER_STATE);
CREATE INDEX IDX_QRTZ_T_NEXT_FIRE_TIME ON QRTZ_TRIGGERS(SCHED_NAME,NEXT_FIRE_TIME);
CREATE INDEX IDX_QRTZ_T_NFT_ST ON QRTZ_TRIGGERS(SCHED_NAME,TRIGGER_STATE,NEXT_FIRE_TIME);
CREATE INDEX IDX_QRTZ_T_NFT_MISFIRE ON QRTZ_TRIGGERS(SCHED_NAME,MISFIRE_INSTR,NEXT_FIRE_TIME);
CREATE INDEX IDX_QRTZ_T_NFT_ST_MISFIRE ON QRTZ_TRIGGERS(SCHED_NAME,MISFIRE_INSTR,NEXT_FIRE_TIME,TRIGGER_STATE);
CREATE INDEX IDX_QRTZ_T_NFT_ST_MISFIRE_GRP ON QRTZ_TRIGGERS(SCHED_NAME,MISFIRE_INSTR,NEXT_FIRE_TIME,TRIGGER_GROUP,TRIGGER_STATE);

CREATE INDEX IDX_QRTZ_FT_TRIG_INST_NAME ON QRTZ_FIRED_TRIGGERS(SCHED_NAME,INSTANCE_NAME);
CREATE INDEX IDX_QRTZ_FT_INST_JOB_REQ_RCVRY ON QRTZ_FIRED_TRIGGERS(SCHED_NAME,INSTANCE_NAME,REQUESTS_RECOVERY);
CREATE INDEX IDX_QRTZ_FT_J_G ON QRTZ_FIRED_TRIGGERS(SCHED_NAME,JOB_NAME,JOB_GROUP);
CREATE INDEX IDX_QRTZ_FT_JG ON QRTZ_FIRED_TRIGGERS(SCHED_NAME,JOB_GROUP);
CREATE INDEX IDX_QRTZ_FT_T_G ON QRTZ_FIRED_TRIGGERS(SCHED_NAME,TRIGGER_NAME,TRIGGER_GROUP);
CREATE INDEX IDX_QRTZ_FT_TG ON QRTZ_FIRED_TRIGGERS(SCHED_NAME,TRIGGER_GROUP);
