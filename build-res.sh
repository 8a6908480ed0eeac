#!/bin/sh
# Run by Maven (generate-sources): unpacks the AARs copied to target/aar, puts their classes on
# the class path (test-only ones with the tests) and builds R and the resources with aapt.
set -e
t=$(pwd)/target
rm -rf "$t/aar/x"
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
pkgs=; res=
for aar in "$t"/aar/all/*.aar; do
    n=$(basename "$aar" .aar); d="$t/aar/x/$n"
    mkdir -p "$d" && (cd "$d" && jar xf "$aar")
    if [ -f "$t/aar/main/$n.aar" ]; then
        (cd "$t/classes" && jar xf "$d/classes.jar")
        [ -d "$d/res" ] && res="$res -S $d/res"
        pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
    else
        (cd "$t/test-classes" && jar xf "$d/classes.jar")
    fi
done
rm -rf "$t/classes/META-INF"
aapt package -f -m --auto-add-overlay --custom-package com.garvovan.easy --extra-packages "${pkgs#:}" \
    -M src/main/AndroidManifest.xml -S src/main/res $res \
    -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" -F "$t/resources.ap_"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$t/resources.ap_" "$(pwd)/src/main/AndroidManifest.xml" \
    > "$t/test-classes/com/android/tools/test_config.properties"
