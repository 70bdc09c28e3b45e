#!/usr/bin/env bash
# Called by the pom in generate-sources with the compile AARs ($1) and the test AARs ($2).
# Maven puts no AAR on a class path: this unpacks each one's classes into target/classes
# (test AARs into target/test-classes), then Debian's aapt makes every R.java from the app's
# and the libraries' res, and the resource APK that Robolectric reads.
set -e
cd target
rm -rf aar
i=0 res= packages=
unpack() {
  for aar in $1; do
    i=$((i + 1)) && dir=aar/$i && mkdir -p $dir && unzip -qo "$aar" -d $dir
    for jar in $dir/classes.jar $dir/libs/*.jar; do [ ! -f $jar ] || unzip -qo $jar -d $2 -x 'META-INF/*'; done
    if [ $2 = classes ] && [ -d $dir/res ]; then
      res="$res -S $dir/res"
      packages="$packages:$(grep -o 'package="[^"]*"' $dir/AndroidManifest.xml | head -1 | cut -d'"' -f2)"
    fi
  done
}
unpack "$1" classes
unpack "$2" test-classes
mkdir -p generated-sources/r test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${packages#:}" \
  -J generated-sources/r -F resources.ap_
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$PWD/resources.ap_" \
  "$(dirname "$PWD")/src/main/AndroidManifest.xml" > test-classes/com/android/tools/test_config.properties
