#!/bin/sh
# Starts the stand-in for the Insight database: a local MariaDB with insight_ods.sql loaded.
# Installs mariadb-server when it is missing; safe to run again.
set -e
if [ ! -x /usr/sbin/mariadbd ]; then
    apt-get update
    DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server
fi
mariadb-admin ping >/dev/null 2>&1 || service mariadb start
mariadb < "$(dirname "$0")/insight_ods.sql"
