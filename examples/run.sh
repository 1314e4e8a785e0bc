#!/bin/sh
# Serves the checkout on http://localhost and starts the example applet in IcedTea-Web's javaws.
# Extra arguments are passed to javaws, e.g.: examples/run.sh -param chart=line
# Build the jar first: mvn -q package -DskipTests
cd "$(dirname "$0")/.." || exit 1
PORT=${PORT:-8765}
python3 -m http.server "$PORT" --bind 127.0.0.1 >/dev/null 2>&1 &
SERVER=$!
trap 'kill $SERVER 2>/dev/null' EXIT INT TERM
sleep 1
javaws -Xnofork -jnlp "http://localhost:$PORT/examples/chart.jnlp" "$@"
