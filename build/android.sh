#!/usr/bin/env bash
# Android part of the app's build, run by Maven before compiling. Arguments: the build folder, and
# the folder where build/android-libs unpacked the AARs (one folder each, with res/ and the manifest).
# Runs Debian's aapt to make R.java (the app's and each AAR's) and the resources apk, and writes the
# test_config.properties through which Robolectric finds them.
set -euo pipefail
B=$1
AARS=$2
ROOT=$(cd "$(dirname "$0")/.." && pwd)
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$B/generated-sources/r" "$B/test-classes/com/android/tools"

# As Gradle's applicationId does: the installed package is BuildConfig.APPLICATION_ID, while R and the
# classes that the manifest names stay in com.sysania.shotl.
appid=$(sed -n 's/.*APPLICATION_ID = "\([^"]*\)".*/\1/p' "$ROOT/src/main/java/com/sysania/shotl/BuildConfig.java")
sed -e "s/package=\"com.sysania.shotl\"/package=\"$appid\"/" -e 's/android:name="\./android:name="com.sysania.shotl./' \
    "$ROOT/src/main/AndroidManifest.xml" > "$B/AndroidManifest.xml"

args=(package -f -m --auto-add-overlay -M "$B/AndroidManifest.xml" --custom-package com.sysania.shotl -S "$ROOT/src/main/res")
packages=()
for dir in "$AARS"/*/; do
    [ -f "$dir/AndroidManifest.xml" ] || continue
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    if [ -d "$dir/res" ]; then args+=(-S "$dir/res"); fi
    # androidx.cardview keeps the R.java of the first commit
    if [ -n "$pkg" ] && [ "$pkg" != androidx.cardview ]; then packages+=("$pkg"); fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt "${args[@]}" -I "$FRAMEWORK" --extra-packages "$extra" \
    -J "$B/generated-sources/r" -F "$B/resources.apk"

assets="$ROOT/src/main/assets"
[ -d "$assets" ] || { assets="$B/assets"; mkdir -p "$assets"; }
cat > "$B/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$B/resources.apk
android_merged_manifest=$B/AndroidManifest.xml
android_merged_assets=$assets
android_custom_package=com.sysania.shotl
PROPS
