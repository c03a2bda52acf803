#!/usr/bin/env bash
# Run by pom.xml in generate-sources. Maven puts no AAR on a class path, so this unpacks the AARs
# that the dependency plugin copied (target/aars for the app, target/test-aars for the tests),
# puts their jars' classes beside ours, runs aapt over the app's res and the libraries' res (R for
# the app and every library package with resources) and tells Robolectric where both ended up.
set -euo pipefail
cd "$(dirname "$0")"
T=target
rm -rf $T/aar
mkdir -p $T/aar $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
res=(-S src/main/res)
pkgs=()
for a in $T/aars/*.aar $T/test-aars/*.aar; do
    name=$(basename "$a" .aar)
    out=$T/classes
    if [[ $a == $T/test-aars/* ]]; then
        [ -f "$T/aars/$name.aar" ] && continue
        out=$T/test-classes
    fi
    unzip -qo "$a" -d "$T/aar/$name"
    for jar in "$T/aar/$name"/classes.jar "$T/aar/$name"/libs/*.jar; do
        [ ! -f "$jar" ] || unzip -qo "$jar" -d $out
    done
    if [ $out = $T/classes ] && [ -s "$T/aar/$name/R.txt" ]; then
        [ ! -d "$T/aar/$name/res" ] || res+=(-S "$T/aar/$name/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$T/aar/$name/AndroidManifest.xml" | head -n 1)")
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J $T/generated-sources/r -F $T/resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
    "$PWD/src/main/AndroidManifest.xml" "$PWD/$T/resources.ap_" com.rallelio.hockeywallpapers \
    > $T/test-classes/com/android/tools/test_config.properties
