#!/usr/bin/env bash
# Puts the AAR libraries on the class path (their classes.jar unpacked into target/classes)
# and makes R for the app and every library with Debian's aapt.
# Libraries made for the old support library are first rewritten to AndroidX (build/Jetify.java).
# Arguments: the build directory (Maven's ${project.build.directory}) and the class path of the jetifier.
set -euo pipefail
out=$1
jetifier_cp=$2
root=$(cd "$(dirname "$0")/.." && pwd)
aars="$out/aars"
mkdir -p "$aars" "$out/classes" "$out/generated-sources/r" "$out/test-classes/com/android/tools"
res_args=()
packages=()
IFS=: read -ra libs < "$out/libraries.txt" || true
jetify=()
for i in "${!libs[@]}"; do
  lib=${libs[$i]}
  [[ $lib == *.aar && $lib != */androidx/* ]] || continue
  unzip -p "$lib" classes.jar > "$out/probe.jar" 2>/dev/null || true
  if [ "$(unzip -p "$out/probe.jar" 2>/dev/null | grep -ac 'android/support/')" -gt 0 ]; then
    mkdir -p "$out/jetified"
    libs[$i]="$out/jetified/$(basename "$lib")"
    [ -f "${libs[$i]}" ] || jetify+=("$lib" "${libs[$i]}")
  fi
done
if [ ${#jetify[@]} -gt 0 ]; then
  java -cp "$jetifier_cp" "$root/build/Jetify.java" "${jetify[@]}"
fi
for lib in "${libs[@]}"; do
  [[ $lib == *.aar ]] || continue
  name=$(basename "$lib" .aar)
  dir="$aars/$name"
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$lib" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$out/classes" -x 'META-INF/*'
    done
    # Debian's aapt knows ids only in the <item type="id"> form
    if [ -d "$dir/res" ]; then
      find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)" ?/>#<item type="id" name="\1"/>#g' {} +
    fi
    touch "$dir/.done"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
  fi
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$pkg" ] && packages+=("$pkg")
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay \
  -M "$root/src/main/AndroidManifest.xml" \
  -S "$root/src/main/res" "${res_args[@]}" \
  -A "$root/src/main/assets" \
  --extra-packages "$extra" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$out/generated-sources/r" \
  -F "$out/resources.ap_"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.pelnonix.schoolinfocore
PROPS
