#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes into target/classes) and runs aapt over the app's
# resources and the libraries' resources: it writes the R classes and target/resources.ap_,
# and the test config that lets Robolectric load them.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools" src/main/assets
res=(-S src/main/res)
pkgs=com.belvirix.frwe
for aar in "$T"/aar/*.aar; do
  d="$T/aar/$(basename "$aar" .aar)"
  rm -rf "$d"; mkdir -p "$d"
  unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] || continue
    unzip -qqo "$j" -d "$T/classes" -x 'META-INF/*' >/dev/null 2>&1 || [ $? -eq 11 ]   # 11: nothing under META-INF
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
for apk in "$T"/aar/*.apklib; do
  rm -rf "$T/apklib"
  unzip -qo "$apk" "src/com/viewpagerindicator/CirclePageIndicator.java" "src/com/viewpagerindicator/PageIndicator.java" "res/*" -d "$T/apklib"
done
if [ -d "$T/apklib/res" ]; then res+=(-S "$T/apklib/res"); pkgs="$pkgs:com.viewpagerindicator"; fi
aapt package -f -m --auto-add-overlay --extra-packages "$pkgs" \
  -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.fenbelio.cate
PROPS
