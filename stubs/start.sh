#!/bin/bash
# Starts MariaDB, loads the schema and starts the stand-in of the central service (stubs/).
cd "$(dirname "$0")/.."
if ! mariadb -e "select 1" >/dev/null 2>&1; then
    (service mariadb start || (mysqld_safe >/dev/null 2>&1 &)) >/dev/null 2>&1
    for i in $(seq 30); do mariadb -e "select 1" >/dev/null 2>&1 && break; sleep 1; done
fi
mariadb < schema.sql
mvn -q -B dependency:build-classpath -Dmdep.outputFile=target/cp.txt
javac -cp "$(cat target/cp.txt)" -d target/stubs stubs/*.java
[ -f target/servicio.pid ] && kill "$(cat target/servicio.pid)" 2>/dev/null || true
nohup java -cp "target/stubs:$(cat target/cp.txt)" servicio_central settings/wellerex.properties > target/servicio.log 2>&1 &
echo $! > target/servicio.pid
for i in $(seq 30); do curl -s -o /dev/null http://127.0.0.1:8765/ && break; sleep 1; done
