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

args=(package -f -m --auto-add-overlay -M "$ROOT/src/main/AndroidManifest.xml" -S "$ROOT/src/main/res")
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
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_merged_assets=$assets
android_custom_package=com.sysania.shotl
PROPS
