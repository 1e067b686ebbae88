#!/usr/bin/env bash
# Puts the AARs' classes on the class path (target/classes), makes R with Debian's aapt from
# src/main/res, the manifest and each AAR's res/, and packs the resources for Robolectric's binary mode.
# Called by Maven in generate-sources: prepare.sh TARGET_DIR FRAMEWORK_RES_APK
set -euo pipefail
target=$1
framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
command -v aapt >/dev/null || { echo "prepare.sh: aapt is missing (apt-get install aapt android-framework-res)"; exit 1; }
mkdir -p "$target/classes" "$target/generated-sources/r"
res_args=()
packages=()
for file in "$target"/aar/*.aar; do
  aar=${file%.aar}
  rm -rf "$aar" && mkdir -p "$aar" && unzip -qo "$file" -d "$aar"
  [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d "$target/classes"
  for lib in "$aar"/libs/*.jar; do [ -f "$lib" ] && unzip -qo "$lib" -d "$target/classes"; done
  if [ -d "$aar/res" ] && [ -s "$aar/R.txt" ]; then
    # Debian's aapt reads ids only as <item type="id">
    find "$aar/res" -path '*/values*/*.xml' -exec sed -i 's/<id name=\("[^"]*"\)\s*\/>/<item type="id" name=\1\/>/g' {} +
    res_args+=(-S "$aar/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay \
  -J "$target/generated-sources/r" \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" \
  ${extra:+--extra-packages "$extra"} \
  "${assets[@]}" \
  -I "$framework" \
  -F "$target/resources.ap_"
mkdir -p "$target/classes/com/android/tools"
cat > "$target/classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=com.zallavia.app
PROPS
