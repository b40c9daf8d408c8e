#!/usr/bin/env bash
# Build step that pom.xml runs: unpacks the AARs that Maven copied to target/aar, links
# src/main/res with theirs through Debian's aapt into target/res.apk, compiles the R classes
# into target/classes and tells Robolectric where the manifest and the resources are.
set -eu
cd "$(dirname "$0")/target"
rm -rf aar/x gen
mkdir -p aar/x gen classes test-classes/com/android/tools
res= pkgs=
for a in aar/*.aar; do
  d=aar/x/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d classes; fi
  if [ -d "$d/res" ]; then
    res="$res -S $d/res"
    find "$d/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id name=/<item type="id" name=/' {} +
  fi
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
done
aapt package -f -m --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
  -M ../src/main/AndroidManifest.xml -S ../src/main/res $res -J gen -F res.apk --extra-packages "${pkgs#:}"
javac -nowarn -d classes $(find gen -name R.java)
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.bellalio.doudou\n' \
  "$PWD/../src/main/AndroidManifest.xml" "$PWD/res.apk" > test-classes/com/android/tools/test_config.properties
