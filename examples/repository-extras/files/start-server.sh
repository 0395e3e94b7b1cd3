#!/bin/sh
# The "server" of the example package: it only notes that it was started (the launcher of examples/bundle runs it).
dir="$(cd "$(dirname "$0")/.." && pwd)"
mkdir -p "$dir/logs"
echo "Example Server started $(date)" >> "$dir/logs/server.log"
if [ -n "$DISPLAY" ] && command -v xmessage >/dev/null 2>&1; then
  xmessage -center "Example Server started in $dir" &
fi
