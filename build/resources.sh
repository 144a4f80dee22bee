#!/usr/bin/env bash
# Resource step of the build (called by Maven in generate-sources):
# puts each AAR's classes on the class path, links the app's and the AARs' resources
# with Debian's aapt against the framework, and writes R for every package and the
# resource apk that Robolectric loads.
set -euo pipefail
target=$1            # ${project.build.directory}
base=$2              # ${project.basedir}
framework=$3         # framework-res.apk
aars="$target/aar"
# unpack each AAR that Maven copied to target/aar (once)
for aar in "$aars"/*.aar; do
  d="${aar%.aar}"
  [ -d "$d" ] || { mkdir -p "$d" && unzip -qo "$aar" -d "$d"; }
done
gen="$target/compile-src"
mkdir -p "$target/classes" "$gen" "$target/res-empty"

resdirs=()
packages=(de.quadato.common de.quadato.dahua de.quadato.fos)
for dir in "$aars"/*/; do
  dir=${dir%/}
  [ -f "$dir/classes.jar" ] && (cd "$target/classes" && unzip -qo "$dir/classes.jar")
  for jar in "$dir"/libs/*.jar; do
    [ -f "$jar" ] && (cd "$target/classes" && unzip -qo "$jar")
  done
  if [ -d "$dir/res" ]; then
    # aapt v0.2 wants <item type="id"> for ids, and knows no attribute past API 29
    find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E \
      's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g; s#<id name="([^"]*)">\s*</id>#<item type="id" name="\1"/>#g; s#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
    find "$dir/res" -name '*.xml' -exec sed -i -E 's#\s(android|app):lStar="[^"]*"##g; s#<item name="android:lStar">[^<]*</item>##g; s#<attr name="android:lStar"\s*/>##g' {} +
    resdirs+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
  fi
done

rm -rf "$target/classes/META-INF"
appres="$base/src/main/res"
[ -d "$appres" ] || appres="$target/res-empty"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -J "$gen" -M "$base/src/main/AndroidManifest.xml" \
  $( [ -d "$base/src/main/assets" ] && echo -A "$base/src/main/assets" ) -S "$appres" "${resdirs[@]}" -I "$framework" --extra-packages "$extra" -F "$target/resources.ap_"

# the framework aapt links against (API 29) lacks android:lStar: its styleable index reads app:lStar
find "$gen" -name R.java -exec sed -i -E \
  's#^(\s*public static (final )?int ColorStateListItem_lStar\s*=\s*([0-9]+);)#\1 public static \2int ColorStateListItem_android_lStar = \3;#' {} +
