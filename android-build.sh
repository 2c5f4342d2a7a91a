#!/usr/bin/env bash
# Does what Android's build would do, with Debian's aapt and aidl (Maven runs it in generate-sources):
# unpacks the aars that Maven copied to target/aar, makes the R classes of the app, of com.lanriria.android
# and of every aar from all their resources, packs those resources for Robolectric and compiles the AIDL.
set -euo pipefail
cd "$(dirname "$0")"
t=$PWD/target
gen=$t/generated-sources/android
rm -rf "$gen" "$t/aar/unpacked"
mkdir -p "$gen" "$t/classes" "$t/test-classes/com/android/tools"

res=(-S src/main/res)
packages=com.lanriria.android
for aar in "$t"/aar/*.aar; do
  dir=$t/aar/unpacked/$(basename "$aar" .aar)
  mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$t/classes"
  done
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
done

# src/test/assets holds what the tests read through the AssetManager (a font for FontView)
aapt package -f -m --auto-add-overlay --extra-packages "$packages" \
  -M src/main/AndroidManifest.xml "${res[@]}" -A src/test/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F "$t/resources.ap_"

echo 'parcelable android.graphics.Bitmap;' > "$t/framework.aidl"
find src/main/aidl -name '*.aidl' -exec aidl -p"$t/framework.aidl" -Isrc/main/aidl -o"$gen" {} \;

cat > "$t/test-classes/com/android/tools/test_config.properties" <<END
android_resource_apk=$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.lanriria.game.cleanit
END
