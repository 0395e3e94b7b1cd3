#!/usr/bin/env bash
# Builds the example bundle into APP/plugins/com.example.bundle.jar and writes APP/configuration-example, the
# configuration of APP with the example bundle added; prints that configuration folder. start.sh --example calls it.
#   examples/bundle/build.sh APP        (APP: the laid-out program, bundle/target/app)
set -euo pipefail
here="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
app="$(cd "${1:?the app folder}" && pwd)"
javac="${JAVA_HOME:+$JAVA_HOME/bin/}javac"
jar="${JAVA_HOME:+$JAVA_HOME/bin/}jar"
work="$(mktemp -d)"
trap 'rm -rf "$work"' EXIT
mkdir -p "$work/classes"
classpath="$(find "$app/plugins" -name '*.jar' | tr '\n' ':')"
"$javac" -nowarn -encoding UTF-8 --release 17 -d "$work/classes" -cp "$classpath" $(find "$here/src" -name '*.java') >&2
cp -r "$here/plugin.xml" "$here/icons" "$here/info" "$work/classes/"
"$jar" cfm "$app/plugins/com.example.bundle.jar" "$here/META-INF/MANIFEST.MF" -C "$work/classes" .
# the same configuration, with the example bundle appended to osgi.bundles (its last line has no trailing backslash)
mkdir -p "$app/configuration-example"
awk '/^osgi.bundles=/ { inside = 1 }
     inside && !/\\$/ { print $0 ",\\"; print " reference\\:file\\:com.example.bundle.jar"; inside = 0; next }
     { print }' "$app/configuration/config.ini" > "$app/configuration-example/config.ini"
echo "$app/configuration-example"
