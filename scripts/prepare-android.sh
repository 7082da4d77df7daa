#!/usr/bin/env bash
# Build step run by Maven in generate-sources: unzips the AARs' classes into the class folders,
# makes R with Debian's aapt from the app's and the AARs' resources, and writes Robolectric's
# test_config.properties so that it loads the resources from the packaged APK.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r" "$target/aar-x"

resdirs=()
packages=()
unpack() { # aar, classes folder
  local aar=$1 out=$2 name dir
  name=$(basename "$aar" .aar)
  dir="$target/aar-x/$name"
  rm -rf "$dir"; mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qq -o "$jar" -d "$out"
  done
  if [ "$out" = "$target/classes" ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    resdirs+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
}
for aar in "$target"/aar/main/*.aar; do unpack "$aar" "$target/classes"; done
for aar in "$target"/aar/test/*.aar; do
  [ -f "$target/aar/main/$(basename "$aar")" ] || unpack "$aar" "$target/test-classes"
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${resdirs[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"

base=$(pwd)
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$base/$target/resources.ap_
android_custom_package=com.garvivex.newyadeatest
PROPS
