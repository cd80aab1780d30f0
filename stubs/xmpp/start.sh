#!/usr/bin/env bash
# Starts the local XMPP server (prosody, config beside this script) in the background and waits
# until its port accepts connections. Each start begins from fresh data: a prosody already running
# is stopped and the data folder cleared.
#   bash stubs/xmpp/start.sh         start          bash stubs/xmpp/start.sh stop    stop
# XMPP_PORT: c2s port on 127.0.0.1 (default 5222). XMPP_DATA: storage, pid file and log
# (default /tmp/sandbox-xmpp-<port>).
set -euo pipefail
here="$(cd "$(dirname "$0")" && pwd)"
export XMPP_PORT="${XMPP_PORT:-5222}"
export XMPP_DATA="${XMPP_DATA:-/tmp/sandbox-xmpp-$XMPP_PORT}"
pidfile="$XMPP_DATA/prosody.pid"
log="$XMPP_DATA/prosody.log"

running() { [ -f "$pidfile" ] && kill -0 "$(cat "$pidfile")" 2>/dev/null; }
listening() { (exec 3<>"/dev/tcp/127.0.0.1/$XMPP_PORT") 2>/dev/null; }

if running; then
    pid="$(cat "$pidfile")"
    kill "$pid"
    for _ in $(seq 50); do kill -0 "$pid" 2>/dev/null || break; sleep 0.1; done
    kill -0 "$pid" 2>/dev/null && kill -9 "$pid"
fi
rm -f "$pidfile"
[ "${1:-}" = stop ] && exit 0

rm -rf "$XMPP_DATA"
if listening; then
    echo "port $XMPP_PORT is already taken by another process" >&2
    exit 1
fi
command -v prosody >/dev/null || { echo "prosody is not installed (apt-get install prosody)" >&2; exit 1; }
mkdir -p "$XMPP_DATA"
setsid prosody -F --config "$here/prosody.cfg.lua" </dev/null >>"$log" 2>&1 &
echo $! >"$pidfile"
for _ in $(seq 100); do
    listening && exit 0
    running || break
    sleep 0.1
done
echo "prosody did not start, see $log:" >&2
tail -n 20 "$log" >&2
exit 1
