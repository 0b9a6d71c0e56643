#!/bin/bash
# Unpacks the AARs (classes into target/classes) and runs Debian's aapt once over the app's and the AARs' resources,
# giving R.java (target/generated-sources/r) and the resource table target/resources.ap_ that Robolectric reads.
set -e
OUT=${1:-target}
BASE=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$OUT/aar-x" "$OUT/classes" "$OUT/generated-sources/r"
RES=(); PKGS=()
for aar in "$OUT"/aar/*.aar; do
  name=$(basename "$aar" .aar); dir="$OUT/aar-x/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$OUT/classes" -x 'META-INF/*' 2>/dev/null || true
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    RES+=(-S "$dir/res")
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay -M "$BASE/src/main/AndroidManifest.xml" -S "$BASE/src/main/res" "${RES[@]}" \
  $([ -d "$BASE/src/main/assets" ] && echo -A "$BASE/src/main/assets") \
  -I /usr/share/android-framework-res/framework-res.apk -J "$OUT/generated-sources/r" -F "$OUT/resources.ap_" \
  --extra-packages "$EXTRA"
