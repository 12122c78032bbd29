#!/usr/bin/env bash
# Compiles and links src/main/res with aapt2 (Debian's package aapt) and writes R.java; then unpacks the
# classes of the AndroidX AARs into target/classes, since Maven puts no AAR on a class path.
# $1: framework-res.apk to link against; $2...: the AARs (pom.xml).
set -e
cd "$(dirname "$0")/.."
out=target
mkdir -p $out/generated-sources/r
rm -f $out/res.zip
aapt2 compile --dir src/main/res -o $out/res.zip
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt2 link $out/res.zip -I "$1" --manifest src/main/AndroidManifest.xml "${assets[@]}" \
    --java $out/generated-sources/r -o $out/resources.ap_ --auto-add-overlay
shift
mkdir -p $out/aar $out/classes
for aar in "$@"; do
    jar=$(basename "$aar" .aar)-classes.jar
    (cd $out/aar && jar xf "$aar" classes.jar && mv classes.jar $jar)
    (cd $out/classes && jar xf ../aar/$jar androidx)
done
