#!/usr/bin/env bash
# The generate-sources step of the Maven build, since no Android Gradle plugin is used:
# - copies src/main/java less the files listed in tools/not-built.txt, and the library stand-ins
#   of stubs/android, to target/src (the source root);
# - unpacks the AARs that Maven copied to target/aar/{main,test} and puts their classes on the
#   class path (materialedittext's through tools/Jetify.java);
# - compiles and links all resources with Debian's aapt2 against framework-res.apk, writes R.java
#   for the app and every library package, and tells Robolectric where the resources are.
set -euo pipefail
top=$(cd "$(dirname "$0")/.." && pwd)
out="$top/target"
framework=/usr/share/android-framework-res/framework-res.apk
package=com.server.auditor.ssh.client
rm -rf "$out/src" "$out/aar/x" "$out/res" "$out/generated-sources/r"
mkdir -p "$out/src" "$out/aar/x" "$out/res/flat" "$out/generated-sources/r" "$out/classes" "$out/test-classes/com/android/tools"

cp -r "$top/src/main/java/." "$out/src"
while read -r file; do [ -z "$file" ] || rm -f "$out/src/$file"; done < "$top/tools/not-built.txt"
[ ! -d "$top/stubs/android" ] || cp -r "$top/stubs/android/." "$out/src"

# Library classes: each AAR's classes.jar and libs/*.jar go to the class path of their scope.
packages=() flats=()
for scope in main test; do
  dest="$out/classes"; [ "$scope" = test ] && dest="$out/test-classes"
  for aar in "$out/aar/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar); dir="$out/aar/x/$name"
    mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
    if grep -q 'package="com.rengwuxian.materialedittext"' "$dir/AndroidManifest.xml"; then
      java -cp "$out/tools/*" "$top/tools/Jetify.java" "$dir/classes.jar" "$dir/classes-androidx.jar"
      mv "$dir/classes-androidx.jar" "$dir/classes.jar"
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d "$dest"
      # Kotlin finds a library's top-level functions (e.g. lifecycleScope) through its module file.
      [ -e "$jar" ] && { unzip -qo "$jar" 'META-INF/*.kotlin_module' -d "$dest" 2>/dev/null || true; }
    done
    [ "$scope" = main ] || continue
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      aapt2 compile --dir "$dir/res" -o "$out/res/flat/$name.zip"
      flats+=("$out/res/flat/$name.zip")
    fi
  done
done

# R.id keeps the numbers of ViewIds.java: every name there becomes an id with its own value.
viewids="$top/src/main/java/com/server/auditor/ssh/client/ViewIds.java"
mkdir -p "$out/res/ids/values"
{
  echo '<?xml version="1.0" encoding="utf-8"?><resources>'
  sed -n 's/^ *public static final int \([A-Za-z0-9_]*\) = \([0-9]*\);.*/\1/p' "$viewids" | sed 's/.*/<item type="id" name="&"\/>/'
  echo '</resources>'
} > "$out/res/ids/values/view_ids.xml"
sed -n 's/^ *public static final int \([A-Za-z0-9_]*\) = \([0-9]*\);.*/\1 \2/p' "$viewids" |
  while read -r name value; do printf '%s:id/%s = 0x%08x\n' "$package" "$name" "$value"; done > "$out/res/stable-ids.txt"
aapt2 compile --dir "$out/res/ids" -o "$out/res/flat/view_ids.zip"
aapt2 compile --dir "$top/src/main/res" -o "$out/res/flat/app.zip"

extra=$(printf '%s\n' "${packages[@]}" | grep -v "^$package\$" | sort -u | paste -sd: -)
args=()
for f in "${flats[@]}" "$out/res/flat/view_ids.zip" "$out/res/flat/app.zip"; do args+=(-R "$f"); done
aapt2 link -I "$framework" --manifest "$top/src/main/AndroidManifest.xml" --auto-add-overlay \
  --stable-ids "$out/res/stable-ids.txt" --extra-packages "$extra" \
  --java "$out/generated-sources/r" -o "$out/res/resources.ap_" "${args[@]}"

cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/res/resources.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_custom_package=$package
PROPS
