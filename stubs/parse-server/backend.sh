#!/bin/bash
# Stands in for the app's hosted Parse backend: the real Parse Server (npm parse-server, see package.json)
# on a throw-away PostgreSQL cluster, serving the AppXML rows and files in seed/ on 127.0.0.1 only.
#   backend.sh install   Debian postgresql (if missing) and `npm ci` here
#   backend.sh start     stops leftovers, then starts PostgreSQL and parse-server; returns once /parse/health answers
#   backend.sh seed      uploads seed/files (master key) and creates the AppXML rows of seed/appxml.tsv
#   backend.sh stop      stops both and removes the state directory
#   backend.sh with CMD  installs if needed, starts, seeds, runs CMD, stops; exits with CMD's status
# Run as root (PostgreSQL runs as the postgres user). Application id, client key and URL are the ones in the app's
# res/values (parse_application_id, parse_client_key, parse_server_url); the master key is used only here.
# Files are kept by @parse/fs-files-adapter under $STATE/run/files and served at $URL/files/$APP_ID/<name>
# with their names unchanged (preserveFileName), which is what @FILES@ in the seed JSON files becomes.
set -euo pipefail
HERE=$(cd "$(dirname "$0")" && pwd)
STATE=${BODYSHAPER_PARSE_STATE:-/tmp/bodyshaper-parse}
PORT=1337
APP_ID=bodyshaper
CLIENT_KEY=bodyshaper-client-key
MASTER_KEY=bodyshaper-local-master-key
URL=http://127.0.0.1:$PORT/parse

# Runs a binary of the newest installed PostgreSQL as the postgres user.
pg() { (cd / && runuser -u postgres -- "$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -1)/$1" "${@:2}"); }

stop_all() {
  if [[ -f $STATE/parse.pid ]]; then
    local pid
    pid=$(cat "$STATE/parse.pid")
    kill "$pid" 2>/dev/null || true
    for _ in $(seq 100); do kill -0 "$pid" 2>/dev/null || break; sleep 0.1; done
    kill -9 "$pid" 2>/dev/null || true
  fi
  if [[ -f $STATE/pg/data/postmaster.pid ]]; then
    pg pg_ctl -D "$STATE/pg/data" -m fast -w stop >/dev/null || true
  fi
  rm -rf "$STATE"
}

case ${1:-} in
install)
  if ! command -v pg_ctlcluster >/dev/null; then
    apt-get update -q && DEBIAN_FRONTEND=noninteractive apt-get install -y -q --no-install-recommends postgresql
  fi
  (cd "$HERE" && npm ci --no-audit --no-fund --loglevel=error) ;;
start)
  stop_all
  mkdir -p "$STATE/pg" "$STATE/run"
  chown postgres: "$STATE/pg"
  PG_PORT=$(node -e 'const s = require("net").createServer().listen(0, "127.0.0.1", () => { console.log(s.address().port); s.close(); })')
  pg initdb -D "$STATE/pg/data" -U postgres --auth=trust -E UTF8 --no-sync >"$STATE/pg/initdb.log"
  pg pg_ctl -D "$STATE/pg/data" -l "$STATE/pg/server.log" -w \
    -o "-c listen_addresses=127.0.0.1 -p $PG_PORT -k $STATE/pg -c fsync=off" start >/dev/null
  pg createdb -h 127.0.0.1 -p "$PG_PORT" -U postgres bodyshaper
  cat >"$STATE/config.json" <<JSON
{
  "appId": "$APP_ID", "clientKey": "$CLIENT_KEY", "masterKey": "$MASTER_KEY",
  "databaseURI": "postgres://postgres@127.0.0.1:$PG_PORT/bodyshaper",
  "serverURL": "$URL", "host": "127.0.0.1", "port": $PORT, "mountPath": "/parse",
  "filesAdapter": "@parse/fs-files-adapter", "preserveFileName": true,
  "logLevel": "error", "logsFolder": "$STATE/logs"
}
JSON
  (cd "$STATE/run" && exec "$HERE/node_modules/.bin/parse-server" "$STATE/config.json" >"$STATE/parse.log" 2>&1) &
  echo $! >"$STATE/parse.pid"
  for _ in $(seq 600); do
    curl -sf -o /dev/null "$URL/health" && exit 0
    sleep 0.1
  done
  echo "parse-server did not answer $URL/health:" >&2
  tail -20 "$STATE/parse.log" >&2
  stop_all
  exit 1 ;;
seed)
  FILES=$URL/files/$APP_ID/
  for f in "$HERE"/seed/files/*; do
    name=$(basename "$f")
    case $name in
      *.json) type=application/json ;;
      *.png) type=image/png ;;
    esac
    # The JSON files name their images relative to @FILES@, the files base URL.
    if [[ $name == *.json ]]; then sed "s|@FILES@|$FILES|g" "$f"; else cat "$f"; fi |
      curl -sfS -o /dev/null -H "X-Parse-Application-Id: $APP_ID" -H "X-Parse-Master-Key: $MASTER_KEY" \
        -H "Content-Type: $type" --data-binary @- "$URL/files/$name"
  done
  while IFS=$'\t' read -r code file tag; do
    [[ -z $code || $code == \#* ]] && continue
    curl -sfS -o /dev/null -H "X-Parse-Application-Id: $APP_ID" -H "X-Parse-Master-Key: $MASTER_KEY" \
      -H "Content-Type: application/json" \
      -d "{\"refCode\": $code, \"jsonFile\": {\"__type\": \"File\", \"name\": \"$file\"}, \"jsonChangeTag\": \"$tag\"}" \
      "$URL/classes/AppXML"
  done <"$HERE/seed/appxml.tsv" ;;
stop)
  stop_all ;;
with)
  [[ -d $HERE/node_modules ]] || "$0" install
  trap stop_all EXIT
  "$0" start
  "$0" seed
  "${@:2}" ;;
*)
  echo "usage: $0 install|start|seed|stop|with CMD..." >&2
  exit 2 ;;
esac
