#!/usr/bin/env bash
# Android build steps that Maven has no plugin for: the source tree without the excluded files, the AARs'
# classes and resources unpacked, R.java and the resource package made by Debian's aapt, and the file that
# tells Robolectric where the manifest and resources are.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
target=${1:-$root/target}
framework=/usr/share/android-framework-res/framework-res.apk

# 1. Sources: a tree of links to src/main/java and stubs/, less tools/excluded-sources.txt.
rm -rf "$target/app-sources"; mkdir -p "$target/app-sources"
cp -as "$root/src/main/java/." "$target/app-sources/"
[ -d "$root/stubs" ] && cp -as "$root/stubs/." "$target/app-sources/" && rm -rf "$target/app-sources/server" # the backend is no part of the app
grep -v '^#' "$root/tools/excluded-sources.txt" | while read -r p; do [ -n "$p" ] && rm -rf "$target/app-sources/$p"; done

# 2. AARs: classes into one folder, res rewritten where aapt v1 can't read it.
unpack() { # <aar folder> <classes folder>
  local aars=$1 classes=$2
  [ -d "$aars" ] || return 0
  mkdir -p "$classes" "$target/aar-unpacked"
  for aar in "$aars"/*.aar; do
    [ -e "$aar" ] || continue
    local name; name=$(basename "$aar" .aar); local dir="$target/aar-unpacked/$name"
    [ -d "$dir" ] && continue
    mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qq -o "$jar" -d "$classes" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'META-INF/MANIFEST.MF' 'module-info.class' 2>/dev/null || true
    done
    if [ -d "$dir/res" ]; then
      find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
      find "$dir/res" -name '*.xml' -path '*/layout*' -exec sed -i 's#"@id/#"@+id/#g' {} +
      find "$dir/res" -name '*.xml' -path '*/values*' -exec perl -0pi -e 's#(<declare-styleable.*?</declare-styleable>)#my $s=$1; $s=~s/<attr format="[^"]*" (name="android:[^"]*")/<attr $1/g; $s=~s/(<attr name="android:[^"]*")\s+format="[^"]*"/$1/g; $s#gse' {} +
    fi
  done
}
unpack "$target/aars" "$target/aar-classes"
unpack "$target/test-aars" "$target/test-aar-classes"

# 3. R.java for the app and every library package, and the resource package with the libraries' assets.
res_args=(-S "$root/src/main/res"); pkgs=(com.velvivan.imepaysdk khalti)
for aar in "$target"/aars/*.aar; do
  dir="$target/aar-unpacked/$(basename "$aar" .aar)"
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && pkgs+=("$pkg")
done
rm -rf "$target/generated-sources/r" "$target/assets"; mkdir -p "$target/generated-sources/r" "$target/assets"
for dir in "$target"/aar-unpacked/*/assets; do [ -d "$dir" ] && cp -r "$dir/." "$target/assets/"; done
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$root/src/main/AndroidManifest.xml" \
  "${res_args[@]}" -A "$target/assets" -I "$framework" -J "$target/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$target/app.ap_"

# 4. Robolectric's test config.
mkdir -p "$target/robolectric-config/com/android/tools"
cat > "$target/robolectric-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/app.ap_
android_custom_package=com.cyvedex.YoutubeVideoPlayerProject
PROPS
