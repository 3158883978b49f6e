#!/usr/bin/env bash
# Starts the Telvolix backend stand-in (stubs/backend) by itself, in the foreground until stopped: the REST API
# and book files at http://127.0.0.1:8089/ and the socket.io server at http://127.0.0.1:3200. It builds the
# test classes with Maven first when they are missing or older than the stand-in's sources.
# Usage, from anywhere: bash stubs/backend/run.sh
set -euo pipefail
cd "$(dirname "$0")/../.."
main=target/test-classes/com/telvolix/stubs/backend/StubBackend.class
if [ ! -f "$main" ] || [ -n "$(find stubs/backend -name '*.kt' -newer "$main")" ]; then
  mvn -B -q test-compile
fi
cp=target/stub-backend.classpath
if [ ! -s "$cp" ] || [ pom.xml -nt "$cp" ]; then
  mvn -B -q dependency:build-classpath -DincludeScope=test -DexcludeArtifactIds=android-all -Dmdep.outputFile="$cp"
fi
exec java -cp "target/test-classes:target/classes:$(cat "$cp")" com.telvolix.stubs.backend.StubBackend
