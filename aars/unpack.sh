#!/bin/sh
# Unpacks each AAR that pom.xml copied: its classes go into target/classes (the module's jar),
# its res/ and assets/ are staged for aapt under target/aar/<name>, and its package name is listed
# in target/aar/packages.txt for aapt's --extra-packages. androidx.test:monitor's classes go to
# target/test-classes-monitor for the app's tests.
set -e
cd target
mkdir -p classes
rm -f aar/packages.txt
for aar in aar/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d classes -x 'META-INF/*'
    # aapt v1 rejects <id name="x"/> in values; it takes <item type="id" name="x"/>.
    [ -d "$dir/res" ] && find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} +
    sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1 >> aar/packages.txt
done
for aar in test-aar/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    mkdir -p test-classes-monitor && unzip -q -o "$dir/classes.jar" -d test-classes-monitor -x 'META-INF/*'
done
