-- Seed rows of the admin console, run once on a database made from console-schema-mysql.sql: the
-- console roles, the publish lock, and the server configuration the configuration and logging pages list, with the
-- defaults the code falls back to (the log folder, java.io.tmpdir by default, and the storage
-- password are left to be set on the page). The administrator is added at install with its password
-- from a setting (stubs.console.ConsoleServer).

INSERT INTO roles (name, display_name) VALUES
  ('ROLE_ADMIN', 'Administrator'),
  ('ROLE_REPORT_VIEWER', 'Report viewer');

INSERT INTO server_configuration (id, created_date, created_by, prop_name, prop_value) VALUES
  (1, NOW(), 'install', 'KONY_SERVER_SERVICES_CONTEXT_PATH', 'services'),
  (2, NOW(), 'install', 'KONY_SERVER_APPS_CONTEXT_PATH', 'apps'),
  (3, NOW(), 'install', 'KONY_SERVER_MOUNT_PATH', ''),
  (4, NOW(), 'install', 'KONY_SERVER_EAS_SERVICE_DISCOVERY_JSON', ''),
  (5, NOW(), 'install', 'KONY_SERVER_SKIP_SERVICE_CATAGORY_NAMES_EXTRACTION', 'false'),
  (6, NOW(), 'install', 'KONY_SERVER_SKIP_OPERATION_NAMES_EXTRACTION', 'false'),
  (7, NOW(), 'install', 'KONY_SERVER_CACHE_TYPE', 'memcache'),
  (8, NOW(), 'install', 'KONY_SERVER_CACHE_EXPIRY', '1800'),
  (9, NOW(), 'install', 'KONY_SERVER_IS_TIMER_NOTIFICATION_MODE', 'false'),
  (10, NOW(), 'install', 'KONY_SERVER_TIMER_INTERVAL', '60'),
  (11, NOW(), 'install', 'KONY_SERVER_MAX_TIMEOUT_WITH_NOTIFICATION_MODE', '1200'),
  (12, NOW(), 'install', 'KONY_SERVER_MAX_TIMEOUT_WITHOUT_NOTIFICATION_MODE', '600'),
  (13, NOW(), 'install', 'KONY_SERVER_NODES_LOAD_MAX_TIMEOUT', '1200'),
  (14, NOW(), 'install', 'KONY_SERVER_NODE_STATUS_CHECK_WAIT_TIME', '10'),
  (15, NOW(), 'install', 'KONY_SERVER_HEALTH_CHECK_WAIT_RETRY_COUNT', '3'),
  (16, NOW(), 'install', 'storage_database_type', 'mysql'),
  (17, NOW(), 'install', 'storage_database_url', ''),
  (18, NOW(), 'install', 'storage_database_user', ''),
  (19, NOW(), 'install', 'SERVER_DB_STORAGE_LIMIT', '-1'),
  (20, NOW(), 'install', 'KONY_SERVER_STORAGE_DATA_SEPERATOR', ','),
  (21, NOW(), 'install', 'KONY_SERVER_JOBS_SCHEDULER_STARTUP_DELAY', '300'),
  (22, NOW(), 'install', 'KONY_SERVER_CLEANUP_JOB_FREQUENCY', '0 0 0 1/1 * ? *'),
  (23, NOW(), 'install', 'KONY_SERVER_NODE_HEALTHCHECK_JOB_FREQUENCY_SECONDS', '120'),
  (24, NOW(), 'install', 'KONY_SERVER_NODE_HEALTHCHECK_JOB_START_IN_MINUTES', '3'),
  (25, NOW(), 'install', 'KONY_SERVER_LOG_LEVEL_RESET_JOB_FREQUENCY', '0 0/1 * * * ?'),
  (26, NOW(), 'install', 'KONY_SERVER_STORAGE_SPACE_CALCULATE_JOB_FREQUENCY', '0 0 0/1 ? * * *'),
  (27, NOW(), 'install', 'KONY_SERVER_WORKFLOW_EVENTS_CLEANUP_JOB_FREQUENCY', '0 0 0 ? * * *'),
  (28, NOW(), 'install', 'KONY_SERVER_ENABLE_PERF_MEASUREMENT', 'false'),
  (29, NOW(), 'install', 'KONY_SERVER_ENABLE_ENVIRONMENT_MONITORING', 'false'),
  (30, NOW(), 'install', 'KONY_SERVER_ALERTS_NOTIFY_ENDPOINT', ''),
  (31, NOW(), 'install', 'KONY_SERVER_LOG_LEVEL', 'ERROR'),
  (32, NOW(), 'install', 'KONY_SERVER_TIMER_LOG_LEVEL', 'ERROR'),
  (33, NOW(), 'install', 'KONY_SERVER_TRACE_LOG_LEVEL', 'OFF'),
  (34, NOW(), 'install', 'KONY_SERVER_LOG_DEVICE_PAYLOAD', 'false'),
  (35, NOW(), 'install', 'KONY_SERVER_LOG_DATASOURCE_PAYLOAD', 'false'),
  (36, NOW(), 'install', 'KONY_SERVER_CLIENT_LOG_LEVEL_OVERRIDE', 'false');

-- The publish lock (PublishLockService takes and releases this one row; it never inserts it).
INSERT INTO server_lock (lock_type, lock_count, lock_status) VALUES ('publish', 0, 'unlocked');

-- Hibernate takes the next ids of server_configuration from here: past the seeded ones.
UPDATE seq_server_configuration SET next_val = 1000;
