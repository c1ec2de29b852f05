#!/bin/bash
# Unpacks the AARs that Maven copied into target/aar, puts their classes on the class path
# and makes R for the app and for every library package with aapt.
set -e
base="$1"; target="$2"
mkdir -p "$target/classes" "$target/generated-sources/r"
res_args=(); packages="com.jd.android.sdk.partnerlib:com.weltetia.sdk.jdupgrade"
for aar in "$target"/aar/*.aar; do
  dir="${aar%.aar}"
  rm -rf "$dir"; mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && { unzip -q -o "$dir/classes.jar" -d "$target/classes" -x "META-INF/*" || [ $? -eq 11 ]; }
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages="$packages:$pkg"
  fi
done
# Robolectric's own AARs (androidx.test) go on the test class path only.
mkdir -p "$target/test-classes"
for aar in "$target"/aar-test/*.aar; do
  [ -f "$aar" ] && unzip -q -o -p "$aar" classes.jar > "$target/test.jar" && unzip -q -o "$target/test.jar" -d "$target/test-classes" -x "META-INF/*"
done
rm -f "$target/test.jar"
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay --extra-packages "$packages" \
  -J "$target/generated-sources/r" -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$target/resources.ap_"
rm -f "$target/generated-sources/r/com/jd/campus/Manifest.java"
