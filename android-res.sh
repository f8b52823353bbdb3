#!/usr/bin/env bash
# Runs in generate-sources, after maven-dependency-plugin copied the AARs to target/aar/<scope>/.
# Puts AAR classes on the class path, runs Debian's aapt (R.java + resource APK), writes Robolectric's test_config.
set -euo pipefail
cd "$(dirname "$0")"
PKG=com.cool.hd.tech.black.wallpapers.backgrounds.uhd4k
FW=/usr/share/android-framework-res/framework-res.apk
T=$PWD/target; A=$T/aar; OUT=$T/android
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$OUT"
res=(-S src/main/res); pkgs=()
for aar in "$A"/*/*.aar; do
  d=${aar%.aar}; rm -rf "$d"; unzip -qo "$aar" -d "$d"; rm "$aar"   # next build copies only current AARs
  case "$aar" in */test/*) cls=$T/test-classes ;; *) cls=$T/classes ;; esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$cls"; done
  [ "$cls" = "$T/classes" ] || continue
  if [ -d "$d/res" ]; then res+=(-S "$d/res")
    # aapt2-only syntax that Debian's aapt (v1) rejects: <id name=..>, format= on android: attrs
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g; s#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
    find "$d/res" -path '*/layout*/*.xml' -exec sed -i 's#="@id/#="@+id/#g' {} +   # forward @id refs
  fi
  [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
rm -rf "$T/generated-sources/r"/*
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
  -I "$FW" -J "$T/generated-sources/r" -F "$OUT/resources.ap_"
# Library R classes: aapt --extra-packages would copy the full R (~2.4 MB) per library (83 MB in all).
# Instead: make the app's R nested classes non-final and let each library's R$type extend them;
# the JVM resolves library code's getstatic R$id.foo through the superclass.
R=$T/generated-sources/r/${PKG//.//}/R.java
sed -i -E 's/^    public static final class ([a-z_]+) \{/    public static class \1 {/' "$R"
types=$(sed -n -E 's/^    public static class ([a-z_]+) \{.*/\1/p' "$R")
for p in $(printf '%s\n' "${pkgs[@]}" | sort -u); do
  f=$T/generated-sources/r/${p//.//}/R.java; mkdir -p "${f%/*}"
  { echo "package $p;"; echo "public final class R {"
    for t in $types; do echo "  public static final class $t extends $PKG.R.$t {}"; done; echo "}"; } > "$f"
done
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$OUT/resources.ap_
android_custom_package=$PKG
P
