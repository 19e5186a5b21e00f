#!/usr/bin/env bash
# Compiles src/main/res (and the stand-ins' stubs/res) with Debian's aapt into OUT/resources.ap_,
# keeping the ids of the committed R.java, and writes Robolectric's test_config.properties.
# The committed R.java stays the app's R; only the pull-to-refresh library's R is taken from aapt.
set -euo pipefail
out=$(realpath -m "$1")
rm -rf "$out" && mkdir -p "$out/gen" "$out/r" "$out/config/com/android/tools"
python3 build/public_xml.py src/main/java/com/cynerel/ireader/R.java "$out/res/values" src/main/res stubs/res
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -S stubs/res -S "$out/res" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    -F "$out/resources.ap_" -m -J "$out/gen" --extra-packages com.handmark.pulltorefresh.library
python3 build/public_xml.py check src/main/java/com/cynerel/ireader/R.java "$out/gen/com/cynerel/ireader/R.java"
mkdir -p "$out/r/com/handmark/pulltorefresh/library"
cp "$out/gen/com/handmark/pulltorefresh/library/R.java" "$out/r/com/handmark/pulltorefresh/library/"
cat > "$out/config/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$(realpath src/main/AndroidManifest.xml)
android_merged_assets=$(realpath src/main/assets)
android_custom_package=com.cynerel.ireader
PROPS
