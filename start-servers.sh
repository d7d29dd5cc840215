#!/bin/bash
# Starts the servers the app talks to, each only if it is not answering already:
#   PostgreSQL 15 (Debian cluster 15/main, role and database "parse", password "parse"),
#   parse-server on http://127.0.0.1:1337/parse (appId swipely, clientKey swipely-client,
#   masterKey swipely-master) with the app's config values set,
#   the dating API stand-in (restarted, so its state is fresh) stubs/stubserver/DatingApiServer.java on http://127.0.0.1:8765/.
# Logs go to target/servers/. Exits non-zero when a server does not come up.
set -u
cd "$(dirname "$0")"
ROOT=$(pwd)
LOGS=$ROOT/target/servers
mkdir -p "$LOGS"

PARSE_URL=http://127.0.0.1:1337/parse
API_URL=http://127.0.0.1:8765

fail() { echo "FAILED: $*" >&2; exit 1; }

# wait_for NAME SECONDS COMMAND...: retries COMMAND once a second
wait_for() {
    local name=$1 secs=$2; shift 2
    for ((i = 0; i < secs; i++)); do
        "$@" >/dev/null 2>&1 && return 0
        sleep 1
    done
    fail "$name did not answer within $secs s"
}

pg_up() { pg_isready -q -h 127.0.0.1 -p 5432; }
parse_up() { curl -sf -m 2 "$PARSE_URL/health" | grep -q '"ok"'; }
api_up() { curl -s -m 2 -o /dev/null -w '%{http_code}' "$API_URL/user/recs" | grep -q 401; }

# --- PostgreSQL ---
if ! pg_up; then
    command -v pg_ctlcluster >/dev/null || fail "PostgreSQL is not installed (apt-get install -y postgresql)"
    pg_lsclusters -h | grep -q '^15 *main ' || pg_createcluster 15 main >/dev/null || fail "pg_createcluster 15 main"
    pg_ctlcluster 15 main start || fail "pg_ctlcluster 15 main start"
    wait_for PostgreSQL 30 pg_up
fi
psql_pg() ( cd / && su postgres -c "psql -v ON_ERROR_STOP=1 -tAc \"$1\"" )
[ "$(psql_pg "SELECT 1 FROM pg_roles WHERE rolname='parse'")" = 1 ] \
    || psql_pg "CREATE ROLE parse LOGIN PASSWORD 'parse'" >/dev/null || fail "create role parse"
[ "$(psql_pg "SELECT 1 FROM pg_database WHERE datname='parse'")" = 1 ] \
    || psql_pg "CREATE DATABASE parse OWNER parse" >/dev/null || fail "create database parse"
echo "PostgreSQL ready on 127.0.0.1:5432 (database parse, user parse/parse)"

# --- parse-server ---
if ! parse_up; then
    if [ ! -x parse-server/node_modules/.bin/parse-server ]; then
        (cd parse-server && npm ci --no-audit --no-fund) > "$LOGS/npm-ci.log" 2>&1 || fail "npm ci in parse-server/ (see $LOGS/npm-ci.log)"
    fi
    (cd parse-server && PARSE_SERVER_LOGS_FOLDER="$LOGS/parse-logs" setsid nohup node_modules/.bin/parse-server \
        --appId swipely --clientKey swipely-client --masterKey swipely-master \
        --databaseURI postgres://parse:parse@127.0.0.1:5432/parse \
        --host 127.0.0.1 --port 1337 --mountPath /parse --serverURL "$PARSE_URL" \
        --allowClientClassCreation true &) > "$LOGS/parse-server.log" 2>&1 < /dev/null
    wait_for parse-server 60 parse_up
fi
curl -sf -m 10 -X PUT "$PARSE_URL/config" \
    -H 'X-Parse-Application-Id: swipely' -H 'X-Parse-Master-Key: swipely-master' -H 'Content-Type: application/json' \
    -d '{"params": {
          "notificationMessage": "Welcome to Swipely!__N__Tap here for news",
          "notificationUrl": "http://127.0.0.1:8765/news",
          "show_free_likes": true, "show_1500": true, "show_change_location": true, "show_undo": true,
          "interstitialInterval": 5, "interstitialIntervalVariance": 5,
          "api_url": "http://127.0.0.1:8765/"}}' | grep -q '"result":true' || fail "setting the Parse config"
echo "parse-server ready on $PARSE_URL (appId swipely, clientKey swipely-client, masterKey swipely-master)"

# --- dating API stand-in: restarted each time, so its in-memory state starts fresh ---
pkill -f stubserver/DatingApiServer.java && sleep 1
if ! api_up; then
    setsid nohup java -Dstubserver.dir="$ROOT/stubs/stubserver" "$ROOT/stubs/stubserver/DatingApiServer.java" \
        > "$LOGS/dating-api.log" 2>&1 < /dev/null &
    wait_for "dating API stand-in" 60 api_up
fi
echo "dating API stand-in ready on $API_URL/"
