-- Stand-in for the Insight database: only the table that the tool writes to, and a local user for it.
CREATE DATABASE IF NOT EXISTS insight_ods;
CREATE TABLE IF NOT EXISTS insight_ods.repository_manager_license (
    repository_manager_license_id CHAR(32) PRIMARY KEY,
    fingerprint CHAR(40) NOT NULL,
    type VARCHAR(16) NOT NULL,
    description VARCHAR(255) NOT NULL,
    create_time DATETIME NOT NULL
);
CREATE USER IF NOT EXISTS 'insight'@'localhost' IDENTIFIED BY 'insight';
GRANT SELECT, INSERT ON insight_ods.* TO 'insight'@'localhost';
