#!/bin/bash
# Run by Maven in generate-sources with the framework resources and the build folder: unpacks
# the classes of the served .aar files into the build's classes, makes R (for the app and each
# library with resources) and the resource APK with Debian's aapt, and writes the config through
# which Robolectric finds them.
set -e
FRAMEWORK_RES="$1"
cd "$(dirname "$0")/.."
T="$2"
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/test-config/com/android/tools" "$T/aar-res"
LIB_RES=()
PACKAGES=()
for aar in "$T"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    unzip -qo "$aar" classes.jar -d "$T/aar-res/$name" 2>/dev/null || true
    [ -f "$T/aar-res/$name/classes.jar" ] && unzip -qo "$T/aar-res/$name/classes.jar" -d "$T/classes"
    if unzip -l "$aar" 'res/*' >/dev/null 2>&1; then
        unzip -qo "$aar" 'res/*' AndroidManifest.xml -d "$T/aar-res/$name"
        LIB_RES+=(-S "$T/aar-res/$name/res")
        PACKAGES+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$T/aar-res/$name/AndroidManifest.xml" | head -1)")
    fi
done
EXTRA=$(IFS=:; echo "${PACKAGES[*]}")
aapt package -f -m --auto-add-overlay ${EXTRA:+--extra-packages "$EXTRA"} \
    -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res "${LIB_RES[@]}" \
    -A src/main/assets -I "$FRAMEWORK_RES" -F "$T/resources.ap_"
cat > "$T/test-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_resources=$PWD/src/main/res
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$T/resources.ap_
PROPS
