#!/usr/bin/env bash
# Starts LordeTia in Tomcat 11 on localhost:8080: builds the WAR when it is missing, unpacks Tomcat
# under target/tomcat, deploys the WAR as the root application and sets lordeTia.dataDir
# (target/data-dir unless LORDETIA_DATA_DIR names another folder). Stop it with shutdown.sh.
set -euo pipefail
cd "$(dirname "$0")"
HERE=$(pwd)
TOMCAT_VERSION=11.0.24
export JAVA_HOME=${JAVA_HOME:-$(ls -d /usr/lib/jvm/temurin-25-jdk-* | head -1)}
export CATALINA_HOME=$HERE/target/tomcat
export CATALINA_PID=$CATALINA_HOME/tomcat.pid

WAR=$(ls target/com-*.war 2>/dev/null | head -1 || true)
if [ -z "$WAR" ]; then
    (cd .. && mvn -B -ntp -q package -DskipTests -pl 001_com -am)
    WAR=$(ls target/com-*.war | head -1)
fi

if [ ! -x "$CATALINA_HOME/bin/catalina.sh" ]; then
    mvn -B -ntp -q org.apache.maven.plugins:maven-dependency-plugin:3.8.1:copy \
        -Dartifact=org.apache.tomcat:tomcat:$TOMCAT_VERSION:tar.gz -DoutputDirectory=target
    mkdir -p "$CATALINA_HOME"
    tar xzf target/tomcat-$TOMCAT_VERSION.tar.gz -C "$CATALINA_HOME" --strip-components=1
    rm -rf "$CATALINA_HOME"/webapps/*
    sed -i 's/port="8080"/port="8080" address="127.0.0.1"/' "$CATALINA_HOME/conf/server.xml"
fi

rm -rf "$CATALINA_HOME/webapps/ROOT" "$CATALINA_HOME/webapps/ROOT.war"
cp "$WAR" "$CATALINA_HOME/webapps/ROOT.war"

DATA_DIR=${LORDETIA_DATA_DIR:-$HERE/target/data-dir}
export CATALINA_OPTS="-DlordeTia.dataDir=$DATA_DIR ${CATALINA_OPTS:-}"
"$CATALINA_HOME/bin/catalina.sh" start
echo "LordeTia starts on http://localhost:8080/ with data in $DATA_DIR; log: $CATALINA_HOME/logs/catalina.out"
