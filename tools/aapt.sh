#!/bin/sh
# Unpacks the AAR packages that Maven copied to target/aar (their classes join target/classes),
# then generates R (final ids) from the manifest, src/main/res and each AAR's res/ with Debian's aapt,
# and writes the linked resources and Robolectric's test_config.properties to target/res.
set -e
cd "$(dirname "$0")/.."
T=$PWD/target
mkdir -p "$T/generated-sources/r" "$T/res" "$T/classes" "$T/aar"
for a in "$T"/aar/*.aar "$T"/aar-test/*.aar; do
  [ -f "$a" ] || continue
  d="${a%.aar}"
  if [ ! -f "$d/.unpacked" ] || [ "$a" -nt "$d/.unpacked" ]; then
    rm -rf "$d" && mkdir -p "$d" && (cd "$d" && jar xf "$a") && touch "$d/.unpacked"
    # aapt 1 refuses a format on an android: attribute that the framework already defines
    [ -d "$d/res" ] && find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<attr format="[^"]*" name="android:/<attr name="android:/' {} +
    if [ -f "$d/classes.jar" ] && [ "${a#$T/aar/}" != "$a" ]; then (cd "$T/classes" && jar xf "$d/classes.jar" && rm -rf META-INF); fi
  fi
done
set -- -S src/main/res
pkgs=""
for d in "$T"/aar/*/; do
  [ -d "$d" ] || continue
  [ -d "$d/res" ] && set -- "$@" -S "$d/res"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" 2>/dev/null | head -n 1)
  [ -n "$p" ] && pkgs="$pkgs${pkgs:+:}$p"
done
[ -d src/main/assets ] && set -- "$@" -A src/main/assets
[ -n "$pkgs" ] && set -- "$@" --extra-packages "$pkgs"
aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -F "$T/res/resources.ap_" "$@"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_merged_assets=%s\nandroid_custom_package=dalmelix.karavan.sudoku\n' \
  "$T/res/resources.ap_" "$PWD/src/main/AndroidManifest.xml" "$PWD/src/main/assets" > "$T/res/test_config.properties"
