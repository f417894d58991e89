#!/usr/bin/env bash
# Unpacks each AAR that Maven copied to TARGET/aars into a folder of its own (classes, res, manifest,
# for aapt) and merges their classes, and those of the plain jars in TARGET/jars, into TARGET/classes,
# which becomes this module's jar.
set -euo pipefail
T=$1
mkdir -p "$T/classes"
for aar in "$T"/aars/*.aar; do
    dir=${aar%.aar}
    [ "$dir" -nt "$aar" ] && continue
    rm -rf "$dir"
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$T/classes" -x 'META-INF/*'; fi
    done
done
for jar in "$T"/jars/*.jar; do
    unzip -qo "$jar" -d "$T/classes" -x 'META-INF/*'
done
