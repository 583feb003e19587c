#!/usr/bin/env bash
# Android glue for a Gradle-less Maven build; run by exec-maven-plugin in generate-sources.
#  1. unpacks every AAR that maven-dependency-plugin copied to target/aar/{main,test}
#  2. unzips each AAR's classes.jar (+ libs/*.jar) into target/classes (main) / target/test-classes (test)
#  3. runs Debian's aapt (v1) over src/main/res + every main AAR's res/ and writes
#       target/generated-sources/r/**/R.java  R for the app package, the applicationId and every AAR package
#       target/android/resources.ap_          binary resources APK (read by Robolectric)
#       target/android/AndroidManifest.xml    manifest as built (package = applicationId, absolute class names)
# Usage: android-prep.sh <basedir> <r-package> <application-id> <min-sdk> <target-sdk>
set -euo pipefail
BASE=$1 R_PKG=$2 APP_ID=$3 MIN_SDK=$4 TARGET_SDK=$5
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
cd "$BASE"
T=target X=target/aar/x GEN=target/generated-sources/r OUT=target/android
rm -rf "$X" "$GEN" "$OUT"
mkdir -p "$X" "$GEN" "$OUT" "$T/classes" "$T/test-classes"

res_args=() pkgs=()
for scope in main test; do
  dest=$T/classes
  if [ "$scope" = test ]; then dest=$T/test-classes; fi
  for aar in "$T/aar/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    d=$X/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$dest"; fi
    done
    if [ "$scope" = main ]; then
      if [ -n "$(find "$d/res" -type f -print -quit 2>/dev/null)" ]; then res_args+=(-S "$d/res"); fi
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
  done
done

# aapt -m writes R.java for the manifest's package; --extra-packages adds identical R classes for the
# R package, the applicationId and every AAR package (deduplicated, minus the manifest's own package)
M_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -1)
extra=$(printf '%s\n' "$R_PKG" "$APP_ID" "${pkgs[@]}" | grep -v -x -e "$M_PKG" -e '' | sort -u | paste -sd: -)
assets=()
if [ -d src/main/assets ]; then assets=(-A src/main/assets); fi

aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  -S src/main/res "${res_args[@]}" "${assets[@]}" \
  -I "$FRAMEWORK" \
  -J "$GEN" --extra-packages "$extra" \
  --rename-manifest-package "$APP_ID" \
  --min-sdk-version "$MIN_SDK" --target-sdk-version "$TARGET_SDK" \
  -F "$OUT/resources.ap_"

# the custom permissions make aapt write Manifest.java too; src/main/java holds viva.reader.Manifest
find "$GEN" -name Manifest.java -delete

sed -e "s/package=\"$M_PKG\"/package=\"$APP_ID\"/" \
    -e "s/android:name=\"\./android:name=\"$M_PKG./g" \
    src/main/AndroidManifest.xml > "$OUT/AndroidManifest.xml"
echo "android-prep: $(find "$GEN" -name R.java | wc -l) R.java, ${#res_args[@]} res args, aapt $(aapt version | cut -d' ' -f5)"
