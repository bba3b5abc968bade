#!/usr/bin/env bash
# Puts the AAR dependencies to use on the JVM, run by the Maven build (generate-sources):
# - each AAR's classes.jar and libs/*.jar are unpacked into target/classes (test-only AARs into
#   target/test-classes), where kotlinc, javac and surefire find them;
# - one aapt call over the app's res/ and every AAR's res/ writes the libraries' R classes (the
#   app keeps its committed R.java, whose ids res/values/public.xml pins) and the resources .ap_;
# - Robolectric is pointed at them through com/android/tools/test_config.properties.
# Debian's aapt 1 reads neither <id name=".."/> nor android:lStar (newer than its framework-res),
# so the AAR resources are copied with those rewritten.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar-unpacked" "$T/generated-sources/aapt"
mkdir -p "$T/aar-unpacked" "$T/generated-sources/aapt" "$T/classes" "$T/test-classes/com/android/tools"

res_args=()
packages=()
unpack() { # aar, destination of its classes
  local aar=$1 dest=$2 dir
  dir="$T/aar-unpacked/$(basename "$aar" .aar)"
  mkdir -p "$dir"
  (cd "$dir" && jar xf "$OLDPWD/$aar")
  for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$j" ] && (cd "$dest" && jar xf "$OLDPWD/$j")
  done
  rm -rf "$dest/META-INF/MANIFEST.MF"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    find "$dir/res" -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#[[:space:]]android:lStar="[^"]*"##g' \
      -e 's#<item name="android:lStar">[^<]*</item>##g' \
      -e 's#<attr name="android:lStar"[^>]*/>##g' {} +
    res_args+=(-S "$dir/res")
  fi
  packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
}

for aar in "$T"/aars/main/*.aar; do unpack "$aar" "$T/classes"; done
for aar in "$T"/aars/test/*.aar; do
  [ -f "$T/aars/main/$(basename "$aar")" ] || unpack "$aar" "$T/test-classes"
done

extra=$(printf '%s\n' "${packages[@]}" | grep -v '^com.dralerix.shamvpn$' | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I "$FRAMEWORK" -J "$T/generated-sources/aapt" -F "$T/resources.ap_" \
  --extra-packages "$extra"
# The app's own R is the committed one; aapt's copy (same ids, through public.xml) is dropped.
rm -f "$T/generated-sources/aapt/com/dralerix/shamvpn/R.java"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.dralerix.shamvpn
PROPS
