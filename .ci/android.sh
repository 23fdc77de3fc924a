#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, generate-sources) from the project root, after
# copy-dependencies put the AARs in target/aar/{main,test}. Arguments: the library's own R
# package(s), colon-separated, and the JDK home. It
#  - unpacks each AAR into its own folder and its classes.jar, libs/*.jar into target/classes,
#    where javac and surefire see them; test-only AARs (androidx.test monitor...) into
#    target/test-libs, on surefire's class path (not in test-classes: surefire would scan
#    their *Test* classes, some of them Kotlin);
#  - rewrites aapt2-era forms in the AARs' res that Debian's aapt1 rejects;
#  - links src/main/res and every AAR's res against API 29's framework-res.apk: R sources for
#    the app, each AAR package and the library, and target/resources.ap_;
#  - writes Robolectric's com/android/tools/test_config.properties (binary resources mode);
#  - builds src/main/c into target/native/libNativeUtils.so for this machine.
set -euo pipefail
extra=$1 jdk=$2 t=$PWD/target
manifest=$PWD/src/main/AndroidManifest.xml
pkg() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -1; }

res=() pkgs=$extra
for kind in main test; do
  out=$t/classes; [ $kind = test ] && out=$t/test-libs
  mkdir -p "$out"
  for aar in "$t"/aar/$kind/*.aar; do
    [ -f "$aar" ] || continue
    if [ $kind = test ] && [ -f "$t/aar/main/${aar##*/}" ]; then continue; fi
    d=${aar%.aar}; rm -rf "$d"; mkdir -p "$d"; unzip -qo "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$out"; fi
    done
    [ $kind = main ] || continue
    pkgs+=:$(pkg "$d/AndroidManifest.xml")
    [ -d "$d/res" ] || continue
    find "$d/res" -maxdepth 1 -name '*-v3?' -exec rm -rf {} +
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
    find "$d/res" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    res+=(-S "$d/res")
  done
done

pkgs=$(tr : '\n' <<<"$pkgs" | sort -u | paste -sd:)
rm -rf "$t/generated-sources/r"; mkdir -p "$t/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$manifest" \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  --extra-packages "$pkgs" -J "$t/generated-sources/r" -F "$t/resources.ap_"

mkdir -p "$t/test-classes/com/android/tools"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
  "$manifest" "$t/resources.ap_" "$(pkg "$manifest")" \
  >"$t/test-classes/com/android/tools/test_config.properties"

mkdir -p "$t/native"
gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" src/main/c/*.c -lm \
  -o "$t/native/libNativeUtils.so"
