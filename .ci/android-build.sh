#!/bin/bash
# Build glue, run by Maven (generate-sources) from the project root, after maven-dependency-plugin
# has copied the AARs into target/aar/{main,test}: unpacks them, puts their jars on the class paths,
# runs aapt once (R sources + resources apk) and tells Robolectric where the app is.
set -euo pipefail
T=$PWD/target
res=() pkgs=com.amazon.admob_adapter

unpack() { # aar, folder its jars go to
  local d=${1%.aar}
  rm -rf "$d" && unzip -qo "$1" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$2"
  done
  return 0
}

mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
for a in "$T"/aar/main/*.aar; do
  unpack "$a" "$T/classes"
  d=${a%.aar}
  if [ -d "$d/res" ]; then
    # Debian's aapt rejects the short form <id name="x"/>
    find "$d/res" -path '*/values*/*.xml' -exec sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} +
    # and knows the framework's attributes up to Android 10 only
    rm -rf "$d"/res/values-v3[0-9]*
    res+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then
    pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  fi
done
for a in "$T"/aar/test/*.aar; do unpack "$a" "$T/test-classes"; done

aapt package -f -m --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  -J "$T/generated-sources/r" --extra-packages "$pkgs" -F "$T/resources.apk"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.apk
android_custom_package=com.allero.chantsdesperance
EOF
