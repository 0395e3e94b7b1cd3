#!/usr/bin/env bash
# Builds the agent UI and starts it under Equinox from bundle/target/app (needs DISPLAY, e.g. Xvfb).
#   ./start.sh [--data DIR] [--no-build] [agent switches...]
# --data DIR   the agent data location (preferences, profiles, history, logs); default ./agent-data.
#              The workbench's own workspace goes to DIR/workspace.
# --no-build   start what was built last.
# --example    also build examples/bundle and start with it (its contributions are bound to examples/repository-extras).
# Other arguments go to the program (-record FILE, -skipInstall DIR, -url URL, -accessRights M, ...).
# The program asks for a restart with exit code 23: it is then started again.
set -euo pipefail
root="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
data="$root/agent-data"
build=1
example=0
args=()
while [ $# -gt 0 ]; do
  case "$1" in
    --data) data="$2"; shift 2 ;;
    --no-build) build=0; shift ;;
    --example) example=1; shift ;;
    *) args+=("$1"); shift ;;
  esac
done
mkdir -p "$data"
data="$(cd "$data" && pwd)"
if [ "$build" = 1 ]; then
  mvn -B -q -f "$root/pom.xml" package -DskipTests
fi
app="$root/bundle/target/app"
java="${JAVA_HOME:+$JAVA_HOME/bin/}java"
config="$app/configuration"
[ "$example" = 1 ] && config="$("$root/examples/bundle/build.sh" "$app")"
while true; do
  set +e
  "$java" -Dcic.appDataLocation="$data" -Duser.home="$data" \
    -jar "$app/plugins/org.eclipse.equinox.launcher.jar" \
    -configuration "$config" -data "$data/workspace" -consoleLog -clean \
    ${args[@]+"${args[@]}"}
  rc=$?
  set -e
  [ "$rc" = 23 ] || exit "$rc"
done
