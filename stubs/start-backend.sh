#!/bin/sh
# Starts the REST backend stand-in (stubs/backend) in the foreground.
# Usage: stubs/start-backend.sh [port (default 8080)] [XMPP port (default 5222)]
# Prints the port it serves on; verify codes are printed too ("[backend] verify code for ...").
set -e
cd "$(dirname "$0")/.."
out="${TMPDIR:-/tmp}/sandbox-backend-classes"
rm -rf "$out"
mkdir -p "$out"
javac -nowarn -d "$out" $(find stubs/backend/src -name '*.java')
exec java -Djava.awt.headless=true -cp "$out" sandbox.backend.BackendServer "$@"
