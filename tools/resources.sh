#!/usr/bin/env bash
# Build step: unpacks the support AARs (their classes into the class folders, their resources for aapt),
# then runs aapt once to make the R classes and target/resources.ap_, which Robolectric reads.
# Usage: resources.sh <target dir> <framework-res.apk>
set -euo pipefail
t=$1; fw=$2; base=$(cd "$(dirname "$0")/.." && pwd)
x=$t/aar-x
rm -rf "$x" "$t/generated-sources/r"
mkdir -p "$x/main" "$x/test" "$t/classes" "$t/test-classes" "$t/generated-sources/r"
jar() { unzip -qo "$1" -d "$2" -x 'META-INF/*' || [ $? -eq 11 ]; } # 11: an empty jar
unpack() { # aar, folder, class folder
  mkdir -p "$2"; unzip -qo "$1" -d "$2"
  if [ -f "$2/classes.jar" ]; then jar "$2/classes.jar" "$3"; fi
  for j in "$2"/libs/*.jar; do if [ -f "$j" ]; then jar "$j" "$3"; fi; done
}
name() { dirname "${1#$t/aar/*/}" | tr / _; } # group_artifact_version
for a in $(find "$t/aar/main" -name '*.aar' | sort); do
  unpack "$a" "$x/main/$(name "$a")" "$t/classes"
done
for a in $(find "$t/aar/test" -name '*.aar' | sort); do
  d=$(name "$a")
  [ -d "$x/main/$d" ] || unpack "$a" "$x/test/$d" "$t/test-classes"
done
res=(); pk=()
for d in $(ls -d "$x"/main/* | sort); do
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  if [ -n "$p" ]; then pk+=("$p"); fi
done
assets=(); if [ -d "$base/src/main/assets" ]; then assets=(-A "$base/src/main/assets"); fi
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
  "${assets[@]}" -I "$fw" -J "$t/generated-sources/r" --extra-packages "$(IFS=:; echo "${pk[*]}")" -F "$t/resources.ap_"
