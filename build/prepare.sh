#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the AARs' classes on the class path, compiles the
# resources with Debian's aapt into target/resources.ap_ (+ the libraries' R classes).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

unpack() { # $1 = folder of AARs, $2 = classes folder, $3 = work folder
  mkdir -p "$2" "$3"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar); w="$3/$name"
    [ -f "$w/.done" ] && continue
    rm -rf "$w"; mkdir -p "$w"; unzip -q -o "$aar" -d "$w"
    for jar in "$w/classes.jar" "$w"/libs/*.jar; do
      # exit 11: nothing but META-INF in the jar
      if [ -f "$jar" ]; then unzip -q -o "$jar" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' -d "$2" || [ $? -eq 11 ]; fi
    done
    touch "$w/.done"
  done
}
unpack $T/aars/main $T/classes $T/aar-main
# test-only AARs (those not already unpacked for main) go to the test class path
mkdir -p $T/aars/test-only
for aar in $T/aars/test/*.aar; do [ -e "$T/aars/main/$(basename "$aar")" ] || cp -u "$aar" $T/aars/test-only/; done
unpack $T/aars/test-only $T/test-classes $T/aar-test

# resources
rm -rf $T/aar-res; mkdir -p $T/aar-res
pkgs=(); resargs=()
for w in $T/aar-main/*/; do
  n=$(basename "$w")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$w/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
  if [ -d "$w/res" ] && [ -n "$(ls -A "$w/res")" ]; then
    cp -r "$w/res" "$T/aar-res/$n"
    resargs+=(-S "$T/aar-res/$n")
  fi
done
# aapt knows the framework of API 29: drop what later APIs added, and the short form of <id>
find $T/aar-res -name '*.xml' -print0 | xargs -0 -r sed -i -E \
  -e 's/<id name="([^"]*)"\s*\/>/<item type="id" name="\1"\/>/g' \
  -e 's/\s*android:lStar="[^"]*"//g' \
  -e '/<item name="android:lStar">/d' \
  -e '/<attr name="android:lStar"\/>/d'
rm -rf $T/generated-sources/aapt; mkdir -p $T/generated-sources/aapt
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -v '^de\.bellevan\.nocturn$' | paste -sd:)
aapt package -f -m --auto-add-overlay --non-constant-id --extra-packages "$extra" \
  -M src/main/AndroidManifest.xml -S src/main/res "${resargs[@]}" -I $FRAMEWORK \
  -F $T/resources.ap_ -J $T/generated-sources/aapt
# the app's own R is the checked-in src/main/java/de/bellevan/nocturn/R.java (res/values/public.xml pins its ids)
rm -f $T/generated-sources/aapt/de/bellevan/nocturn/R.java
