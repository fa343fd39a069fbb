#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to $1/aar (classes into $1/classes, resources aside), rewrites
# their resources for Debian's aapt v1, then runs aapt: R sources into $1/generated-sources/r, the
# resource package into $1/resources.ap_, and Robolectric's test_config.properties.
set -euo pipefail
out=$1
top=$(cd "$(dirname "$0")/.." && pwd)
ex=$out/aar-x
stamp=$out/aar-x.stamp
mkdir -p "$out/classes" "$out/generated-sources/r" "$out/test-classes/com/android/tools"
if [ ! -f "$stamp" ] || [ -n "$(find "$out/aar" -newer "$stamp" -name '*.aar' 2>/dev/null)" ]; then
  rm -rf "$ex"; mkdir -p "$ex"
  for a in "$out"/aar/*.aar; do
    d=$ex/$(basename "$a" .aar)
    mkdir -p "$d"; unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d "$out/classes"
    done
    if [ -f "$d/res/values/values.xml" ]; then
      sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' "$d/res/values/values.xml"
      perl -0pi -e 's#(<attr[^>]*name="android:[^"]*")\s+format="[^"]*"#$1#g; s#(<attr)\s+format="[^"]*"(\s+name="android:[^"]*")#$1$2#g' "$d/res/values/values.xml"
    fi
    find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} + 2>/dev/null || true
  done
  touch "$stamp"
fi
resargs=(); pkgs=()
for d in "$ex"/*/; do
  [ -d "$d/res" ] && resargs+=(-S "$d/res")
  if [ -s "$d/R.txt" ] && [ -f "$d/AndroidManifest.xml" ]; then
    p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$p" ] && pkgs+=("$p")
  fi
done
# The project's own packages whose code uses an unqualified or imported R (com.plugin is the manifest's).
pkgs+=(com.norvabex.sspsdk com.taptap.sdk.common com.taptap.sdk.components.androidx com.taptap.sdk.profile
  com.taptap.sdk.profile.support com.taptap.sdk.relation com.taptap.sdk.relation.lite)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$top/src/main/AndroidManifest.xml" \
  -S "$top/src/main/res" "${resargs[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$out/generated-sources/r" -F "$out/resources.ap_" --extra-packages "$extra"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.plugin
P
