#!/usr/bin/env bash
# Starts the program with the sample data (see the README): builds what is missing, starts the
# DOORS stand-in, then the workbench with the plug-in under the client-platform stand-in.
# Runs under Xvfb when there is no display. Login to DOORS: doors / doors.
set -euo pipefail
cd "$(dirname "$0")"
RT=releng/runtime/target
PORT=${DOORS_PORT:-49152}

if [ ! -f "$RT/plugins/de.vw.exam.client.requirements.doors.jar" ] || [ ! -f stubs/doors/target/doors-standin.jar ]; then
  mvn -B -q -f releng/pom.xml package -DskipTests
fi

# config.ini: every jar that is an OSGi bundle, but the framework itself
rm -rf "$RT/configuration"
mkdir -p "$RT/configuration"
bundles=""
for jar in "$RT"/plugins/*.jar; do
  name=$(basename "$jar" .jar)
  case "$name" in org.eclipse.osgi|org.eclipse.equinox.launcher) continue ;; esac
  manifest=$(unzip -p "$jar" META-INF/MANIFEST.MF 2>/dev/null || true)
  [[ $manifest == *Bundle-SymbolicName* ]] || continue
  case "$name" in
    org.eclipse.equinox.common|org.apache.felix.scr|org.eclipse.equinox.event) entry="reference:file:$name.jar@2:start" ;;
    org.eclipse.core.runtime) entry="reference:file:$name.jar@4:start" ;;
    *) entry="reference:file:$name.jar" ;;
  esac
  bundles="${bundles:+$bundles,}$entry"
done
cat > "$RT/configuration/config.ini" <<INI
osgi.framework=file\:plugins/org.eclipse.osgi.jar
osgi.bundles.defaultStartLevel=4
eclipse.application=client.platform.standin.application
osgi.bundles=$bundles
INI

java -jar stubs/doors/target/doors-standin.jar stubs/doors-sample.xml "$PORT" > "$RT/doors-standin.log" 2>&1 &
DOORS=$!
trap 'kill $DOORS 2>/dev/null' EXIT
until grep -q bound "$RT/doors-standin.log"; do
  kill -0 $DOORS 2>/dev/null || { cat "$RT/doors-standin.log"; exit 1; }
  sleep 0.2
done

LAUNCH=(java -Dexam.server.data=stubs/exam-server-sample.xml
  -jar "$RT/plugins/org.eclipse.equinox.launcher.jar" -install "$RT" -configuration "$RT/configuration"
  -data "$RT/workspace" -consoleLog -clearPersistedState
  -pluginCustomization stubs/sample-preferences.ini "$@")
if [ -z "${DISPLAY:-}" ]; then
  xvfb-run -a -s "-screen 0 1280x1024x24" "${LAUNCH[@]}"
else
  "${LAUNCH[@]}"
fi
