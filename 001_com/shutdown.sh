#!/usr/bin/env bash
# Stops the Tomcat that run.sh started and returns once it has stopped.
set -euo pipefail
cd "$(dirname "$0")"
export JAVA_HOME=${JAVA_HOME:-$(ls -d /usr/lib/jvm/temurin-25-jdk-* | head -1)}
export CATALINA_HOME=$(pwd)/target/tomcat
export CATALINA_PID=$CATALINA_HOME/tomcat.pid
"$CATALINA_HOME/bin/catalina.sh" stop 90 -force
