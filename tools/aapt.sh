#!/bin/sh
# Links the app's resources with those of the AARs (unpacked by aars/unpack.sh) into one table:
# R.java for the manifest package, for com.evlera.cameraview.demo and for each
# library package (ids final), and target/app.ap_, which Robolectric loads through
# com/android/tools/test_config.properties.
set -e
cd "$(dirname "$0")/.."
base=$(pwd)
gen=target/generated-sources/r
rm -rf "$gen" && mkdir -p "$gen" target/test-config/com/android/tools
libs=""
for res in aars/target/aar/*/res; do
    [ -d "$res" ] && libs="$libs -S $res"
done
for assets in aars/target/aar/*/assets; do
    [ -d "$assets" ] && libs="$libs -A $assets"
done
packages=$(grep -v '^$' aars/target/aar/packages.txt | sort -u | tr '\n' ':')com.evlera.cameraview.demo
aapt package -f -m --auto-add-overlay -J "$gen" -M src/main/AndroidManifest.xml -S src/main/res $libs \
    $( [ -d src/main/assets ] && echo "-A src/main/assets" ) -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$packages" -F target/app.ap_
cat > target/test-config/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_resource_apk=$base/target/app.ap_
android_custom_package=camscanner.documentscanner.pdfreader.scannertoscan
PROPS
