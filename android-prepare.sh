#!/usr/bin/env bash
# Run by Maven in generate-sources (pom.xml): unpacks the AARs that maven-dependency-plugin copied,
# compiles the app's and the libraries' resources with Debian's aapt into R classes and one
# resource package, and writes the config through which Robolectric finds them.
set -euo pipefail
cd "$(dirname "$0")"
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/generated-sources/aapt"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/aapt"

res_args=(-S src/main/res)
packages=()
for aar in "$T"/aars/all/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar/$name"
  unzip -q -o "$aar" -d "$dir"
  # Compile-scope AARs go to the app's classes, test-scope ones (androidx.test) to the tests'.
  dest="$T/test-classes"
  if [ -f "$T/aars/main/$name.aar" ]; then
    dest="$T/classes"
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$dest"
  done
done

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
  "${res_args[@]}" --extra-packages "$extra" \
  -J "$T/generated-sources/aapt" -F "$T/solitaire.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/solitaire.ap_
android_custom_package=com.draberel.klondike.solitaire
EOF
