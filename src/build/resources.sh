#!/bin/bash
# Build step run by Maven (generate-sources): unpacks the AARs that Maven copied to target/aars,
# gathers their classes in target/aar-classes and their assets with the app's in target/assets,
# and has Debian's aapt write R for the app and for every library package, and the resource apk
# that Robolectric reads, target/app.ap_.
set -e
t=target
rm -rf $t/aar $t/aar-classes $t/assets && mkdir -p $t/aar $t/aar-classes $t/assets $t/generated-sources/r
res=() pkgs=()
for a in $t/aars/*.aar; do
    d=$t/aar/$(basename "$a" .aar)
    unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $t/aar-classes; done
    # this aapt knows ids declared as <item type="id">, not as <id>
    [ -d "$d/res" ] && res+=(-S "$d/res") && find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/' {} +
    [ -d "$d/assets" ] && cp -r "$d/assets/." $t/assets/
    pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1))
done
cp -r src/main/assets/. $t/assets/
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A $t/assets -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J $t/generated-sources/r -F $t/app.ap_
