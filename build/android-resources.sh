#!/usr/bin/env bash
# Unpacks the AAR libraries that Maven resolved, puts their classes where javac and the tests find
# them, and runs Debian's aapt to make R and the resource table that Robolectric reads.
# Usage: android-resources.sh <build folder>
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
out=$1
mkdir -p "$out/aar" "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/r"
res_args=()
packages=()
unpack() { # $1 = class path file, $2 = folder for the classes
  tr ':' '\n' < "$1" | grep '\.aar$' | while read -r aar; do
    name=$(basename "$aar" .aar)
    dir="$out/aar/$name"
    if [ ! -d "$dir" ]; then
      mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    fi
    if [ -f "$dir/classes.jar" ]; then
      unzip -q -o "$dir/classes.jar" -d "$2" -x 'META-INF/*'
    fi
    echo "$dir"
  done
}
for dir in $(unpack "$out/classpath-main.txt" "$out/classes"); do
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
unpack "$out/classpath-test.txt" "$out/test-classes" > /dev/null
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res_args[@]}" \
  -A "$root/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$out/generated-sources/r" --extra-packages "$extra" -F "$out/resources.ap_"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_merged_assets=$root/src/main/assets
android_custom_package=com.norritia.supervisor
PROPS
