#!/usr/bin/env bash
# Test classpath set-up: points Robolectric at the linked resources and takes the classes of
# androidx.test:monitor out of its AAR (Maven leaves AARs off the class path).
# $1: framework-res.apk, $2: the local Maven repository.
set -e
cd "$(dirname "$0")/.."
mkdir -p target/test-classes/com/android/tools target/aar
printf 'android_resource_apk=%s\nandroid_custom_package=com.aldevex.apkexport\n' "$PWD/target/resources.ap_" \
    > target/test-classes/com/android/tools/test_config.properties
if [ ! -f target/aar/monitor-classes.jar ]; then
    aar=$(ls "$2"/androidx/test/monitor/*/monitor-*.aar | sort -V | tail -n 1)
    (cd target/aar && jar xf "$aar" classes.jar && mv classes.jar monitor-classes.jar)
fi
# The stand-in device's APKs (tools/test-apks.sh builds them into target/test-apks/).
if [ -f tools/test-apks.sh ]; then
    bash tools/test-apks.sh
fi
