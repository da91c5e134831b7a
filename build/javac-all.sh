#!/usr/bin/env bash
# dev helper: compile every source (ignores the pom's exclude list); errors go to $1 (default target/javac.log).
# Needs `mvn -B generate-sources` once (R, unpacked AARs) and target/cp.txt (mvn dependency:build-classpath).
cd "$(dirname "$0")/.."
log=${1:-target/javac.log}; out=$(mktemp -d)
find src/main/java stubs/java target/generated-sources/r -name '*.java' 2>/dev/null > $out/sources.txt
javac -nowarn -encoding UTF-8 -source 8 -target 8 -Xmaxerrs 100000 -proc:none -d $out \
  -cp "target/aar/classes:$(cat target/cp.txt)" @$out/sources.txt > "$log" 2>&1
rm -rf $out
grep -c "error:" "$log"
