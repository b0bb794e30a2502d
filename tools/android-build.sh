#!/usr/bin/env bash
# Android steps Maven has no plugin for here: unpacks the AARs that Maven copied to target/aar/{main,all}
# (classes onto the class path), links every resource with Debian's aapt into the resource APK Robolectric
# loads, makes R for the app and each library package, and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar/x" "$T/generated-sources/r"
mkdir -p "$T/aar/x" "$T/classes" "$T/test-classes" "$T/generated-sources/r"
unpack() { # $1 aar, $2 classes dir
  local d="$T/aar/x/$(basename "$1" .aar)"
  mkdir -p "$d" && unzip -q -o "$1" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$2"; done
  return 0
}
packages=com.p.a_b.common
res_args=()
for a in "$T"/aar/main/*.aar; do
  unpack "$a" "$T/classes"
  d="$T/aar/x/$(basename "$a" .aar)"
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages="$packages:$pkg"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt 1 reads <id name=../> only as <item type="id" ../>; framework-res (API 29) lacks android:lStar,
    # so a local attr of that name keeps the styleable field ColorStateListItem_android_lStar.
    find "$d/res" -name '*.xml' -exec sed -i -e 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' \
      -e 's/<attr name="android:lStar"\s*\/>/<attr name="android_lStar" format="float"\/>/g' -e 's/ android:lStar="[^"]*"//g' {} +
    res_args+=(-S "$d/res")
  fi
done
for a in "$T"/aar/all/*.aar; do
  [ -f "$T/aar/main/$(basename "$a")" ] || unpack "$a" "$T/test-classes"
done
aapt package -f -m --auto-add-overlay --min-sdk-version 24 --target-sdk-version 34 \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -I "$FRAMEWORK" \
  --extra-packages "$packages" -J "$T/generated-sources/r" -F "$T/resources.ap_"
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.delai.luyingsuixing
PROPS
