#!/usr/bin/env bash
# Builds the three parts and runs every test. The tests that need PostgreSQL use a throwaway server
# on loopback, started here as a non-root user and stopped at the end; Debian's postgresql package
# is installed first when it is missing. Maven arguments are passed on (e.g. ./test.sh -o).
set -euo pipefail
cd "$(dirname "$0")"

pg_bin() { ls -d /usr/lib/postgresql/*/bin 2>/dev/null | sort -V | tail -n 1; }
if [ -z "$(pg_bin)" ]; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq postgresql >/dev/null
fi
PG_BIN=$(pg_bin)
PG_PORT=${PG_PORT:-55432}
PG_DIR=$(mktemp -d)

as_pg() {
  if [ "$(id -u)" = 0 ]; then runuser -u postgres -- "$@"; else "$@"; fi
}
[ "$(id -u)" = 0 ] && chown postgres "$PG_DIR"
as_pg "$PG_BIN/initdb" -D "$PG_DIR/data" -U postgres --auth=trust >/dev/null
as_pg "$PG_BIN/pg_ctl" -D "$PG_DIR/data" -l "$PG_DIR/server.log" -w \
  -o "-p $PG_PORT -k $PG_DIR -c listen_addresses=localhost" start >/dev/null
trap 'as_pg "$PG_BIN/pg_ctl" -D "$PG_DIR/data" -m fast stop >/dev/null; rm -rf "$PG_DIR"' EXIT

mvn -B install "-Dmigrator.test.postgres=jdbc:postgresql://localhost:$PG_PORT/postgres?user=postgres" "$@"
