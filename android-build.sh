#!/usr/bin/env bash
# Does for Maven what the Android Gradle plugin would: puts the classes of the AARs on the class
# paths, fetches expo-splash-screen's prebuilt AAR from the npm registry, and compiles the manifest,
# resources and assets with aapt into the resource APK that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/target"
mkdir -p classes test-classes npm
[ -f npm/package/package.json ] || (cd npm && npm pack --silent expo-splash-screen@31.0.10 >/dev/null && tar xzf expo-splash-screen-31.0.10.tgz)
cp npm/package/local-maven-repo/host/exp/exponent/expo.modules.splashscreen/31.0.10/*.aar aar/main/
unpack() { # $1 = AAR, $2 = class folder
  local x="aar/x/$(basename "$1" .aar)"
  rm -rf "$x" && mkdir -p "$x" && unzip -qqo "$1" -d "$x"
  for jar in "$x"/classes.jar "$x"/libs/*.jar; do [ -f "$jar" ] && unzip -qqo "$jar" -d "$2"; done
  return 0
}
for aar in aar/main/*.aar; do unpack "$aar" classes; done
for aar in aar/test/*.aar; do [ -f "$aar" ] && unpack "$aar" test-classes; done

# Resources: the app's own, linked with the libraries' as Gradle merges them, and an R class for
# each library (the given com.alvovio.app.R stays). aapt 1 wants ids declared in full, and knows no
# attribute newer than its framework-res (API 29): library resources for later APIs are left out,
# and so is the API 35 service type in the copy of the manifest that it links.
libs=() packages=()
for aar in aar/main/*.aar; do
  lib=$(basename "$aar" .aar)
  packages+=("$(grep -o 'package="[^"]*"' "aar/x/$lib/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  [ -d "aar/x/$lib/res" ] || continue
  rm -rf "aar/res/$lib" && mkdir -p aar/res && cp -r "aar/x/$lib/res" "aar/res/$lib"
  rm -rf "aar/res/$lib"/*-v3[0-9]*
  find "aar/res/$lib" -name '*.xml' -exec sed -i -E 's|<id name="([^"]*)" */>|<item type="id" name="\1"/>|g; /android:lStar/d' {} +
  libs+=(-S "aar/res/$lib")
done
main=../src/main
sed 's/ android:foregroundServiceType="mediaProcessing"//' $main/AndroidManifest.xml > AndroidManifest.xml
rm -rf generated-sources/r && mkdir -p generated-sources/r
aapt package -f --auto-add-overlay -M AndroidManifest.xml -S $main/res "${libs[@]}" -A $main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -F resources.apk \
  -m -J generated-sources/r --extra-packages "$(IFS=:; echo "${packages[*]}")"
rm generated-sources/r/com/alvovio/app/R.java
mkdir -p test-classes/com/android/tools
cat > test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/../src/main/AndroidManifest.xml
android_merged_resources=$PWD/../src/main/res
android_merged_assets=$PWD/../src/main/assets
android_resource_apk=$PWD/resources.apk
android_custom_package=com.alvovio.app
PROPS
