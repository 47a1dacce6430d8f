#!/usr/bin/env bash
# Unpacks every AAR that maven-dependency-plugin copied to target/aar (repository layout) into a
# folder of its own, puts its classes into target/classes, and runs aapt over the app's resources
# and the AARs' ones: R goes to target/generated-sources/r, the resource package to
# target/app.ap_, and Robolectric's test_config.properties points at both.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$PWD
target=$base/target
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r" "$target/unpacked"
res_args=()
packages=()
while IFS= read -r aar; do
  rel=${aar#"$target/aar/"}
  # group/path/artifact/version/file.aar -> group_path_artifact
  name=$(dirname "$(dirname "$rel")" | tr '/' '_')
  out=$target/unpacked/$name
  if [ ! -d "$out" ] || [ "$aar" -nt "$out" ]; then
    rm -rf "$out"
    mkdir -p "$out"
    unzip -q -o "$aar" -d "$out"
    touch "$out"
  fi
  for jar in "$out"/classes.jar "$out"/libs/*.jar; do
    # exit code 11: the jar holds nothing but META-INF (an umbrella artifact such as support-v4)
    if [ -f "$jar" ]; then unzip -qq -o "$jar" -x 'META-INF/*' -d "$target/classes" || [ $? -eq 11 ]; fi
  done
  if [ -d "$out/res" ] && [ -n "$(ls -A "$out/res")" ]; then
    res_args+=(-S "$out/res")
    if [ -d "$out/res/values" ]; then
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -n 1)")
    fi
  fi
done < <(find "$target/aar" -name '*.aar' | sort)

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  -S src/main/res "${res_args[@]}" \
  --extra-packages "$extra" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" \
  -F "$target/app.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/app.ap_
android_custom_package=com.elneVio
PROPS
