#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources.  usage: aapt.sh <target-dir> <framework-res.apk>
# - unzips every AAR that maven-dependency-plugin copied to target/aar-files (main) and
#   target/aar-test-files (test only), puts their classes.jar (+ libs/*.jar) content into
#   target/classes resp. target/test-classes (Maven puts no AAR on a class path)
# - runs aapt on src/main/AndroidManifest.xml + src/main/res + the main AARs' res:
#   R.java for com.ralbetro and every AAR package -> target/generated-sources/r,
#   resources apk (with src/main/assets) -> target/resources.ap_ (Robolectric's android_resource_apk)
set -euo pipefail
T="$1"; FW="$2"; B="$(cd "$(dirname "$0")" && pwd)"
R="$T/generated-sources/r"
rm -rf "$R" "$T/aar" "$T/aar-ids"; mkdir -p "$R" "$T/classes" "$T/test-classes"

unzip_classes() { # <aar-dir> <dest>
  for j in "$1/classes.jar" "$1"/libs/*.jar; do
    if [ -f "$j" ]; then (cd "$2" && unzip -qo "$j" -x 'META-INF/*' 2>/dev/null || true); fi
  done
}

for f in "$T"/aar-test-files/*.aar; do
  [ -f "$f" ] || continue
  d="$T/aar/test/$(basename "$f" .aar)"; mkdir -p "$d"
  unzip -qo "$f" -d "$d" 'classes.jar' 'libs/*' 2>/dev/null || true
  unzip_classes "$d" "$T/test-classes"
done

res=(); pkgs=()
for f in "$T"/aar-files/*.aar; do
  d="$T/aar/$(basename "$f" .aar)"; mkdir -p "$d"
  unzip -qo "$f" -d "$d" 'classes.jar' 'libs/*' 'res/*' 'AndroidManifest.xml' 'R.txt' 2>/dev/null || true
  unzip_classes "$d" "$T/classes"
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    # aapt (v1) cannot read two things newer AARs have in res/values*/*.xml:
    #  <id name="x"/>  -> <item type="id" name="x"/>
    #  <attr format="..." name="android:foo"/> in a declare-styleable -> drop the format
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
    res+=(-S "$d/res")
  fi
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$p" ] && pkgs+=("$p")
done

# aapt (v1) does not resolve forward @id/x references in layouts (aapt2 does): declare every id
# the AARs' R.txt list, in one extra res dir given last so every real definition wins
I="$T/aar-ids/values"; mkdir -p "$I"
{ echo '<resources>'
  cat "$T"/aar/*/R.txt 2>/dev/null | awk '$2=="id"{print $3}' | sort -u | sed 's#.*#  <item type="id" name="&"/>#'
  echo '</resources>'; } > "$I/ids.xml"
res+=(-S "$T/aar-ids")

extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
assets=(); [ -d "$B/src/main/assets" ] && assets=(-A "$B/src/main/assets")

aapt package -f -m --auto-add-overlay \
  -M "$B/src/main/AndroidManifest.xml" \
  -S "$B/src/main/res" "${res[@]}" \
  -I "$FW" \
  --extra-packages "$extra" \
  "${assets[@]}" \
  -J "$R" \
  -F "$T/resources.ap_"
