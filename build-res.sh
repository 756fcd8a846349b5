#!/bin/sh
# Puts each AAR's classes on the class path, and makes R and the resource apk with aapt.
set -e
T=target
rm -rf $T/classes $T/gen $T/aar
mkdir -p $T/classes/com/android/tools $T/gen $T/aar
S=; P=; i=0
for a in $(sed -n 's/^[^=]*:aar=//p' $T/deps.properties); do
  i=$((i+1)); d=$T/aar/$i
  unzip -qo "$a" -d $d
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $T/classes
  [ -d $d/res ] && S="$S -S $d/res" && grep -rl '<id name=' $d/res | xargs -r sed -i 's/<id name=/<item type="id" name=/'
  P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages ${P#:} -J $T/gen -F $T/app.apk
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' $PWD/$T/app.apk $PWD/src/main/AndroidManifest.xml \
  > $T/classes/com/android/tools/test_config.properties
