#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aars (and target/test-aars), puts their
# classes onto the compile class path (target/classes, target/test-classes) and has
# Debian's aapt make R for the app and every AAR, plus target/resources.ap_ for Robolectric.
set -euo pipefail
frameworkres="$1"
cd "$(dirname "$0")/.."
t="${2:-target}"
mkdir -p "$t/aar-x" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res_args=() pkgs=()
for kind in aars test-aars; do
  [ -d "$t/$kind" ] || continue
  out="$t/classes"; [ "$kind" = test-aars ] && out="$t/test-classes"
  for aar in "$t/$kind"/*.aar; do
    [ -e "$aar" ] || continue
    d="$t/aar-x/$(basename "$aar" .aar)"
    mkdir -p "$d" && unzip -qo "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out" -x 'META-INF/*' 2>/dev/null || true
    for j in "$d"/libs/*.jar; do [ -e "$j" ] && unzip -qo "$j" -d "$out" -x 'META-INF/*' 2>/dev/null || true; done
    if [ "$kind" = aars ]; then
      [ -d "$d/res" ] && res_args+=(-S "$d/res")
      p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
      [ -n "$p" ] && pkgs+=("$p")
    fi
  done
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I "$frameworkres" -J "$t/generated-sources/r" -F "$t/resources.ap_" --extra-packages "$extra"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' \
  "$PWD/src/main/AndroidManifest.xml" "$(cd "$t" && pwd)/resources.ap_" > "$t/test-classes/com/android/tools/test_config.properties"
