#!/usr/bin/env bash
# Run by Maven in generate-sources (pom.xml): unpacks the AARs that maven-dependency-plugin copied
# into target/aar, makes R for the app and each library with Debian's aapt, and tells Robolectric
# where the manifest, resources and assets are.
set -euo pipefail
t=target aar=target/aar
res=(-S src/main/res -S stubs/res)
pkgs=(com.allenliu.versionchecklib)
for f in "$aar"/*.aar "$aar"/test/*.aar; do
    d=${f%.aar}
    rm -rf "$d" && mkdir -p "$d"
    python3 -c 'import sys, zipfile; z = zipfile.ZipFile(sys.argv[1]); z.extractall(sys.argv[2], [n for n in z.namelist() if n in ("classes.jar", "AndroidManifest.xml") or n.startswith("res/")])' "$f" "$d"
    # aapt reads an id declared as <id name=...> as a second definition of the same id.
    [ -d "$d/res/values" ] && sed -i 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' "$d"/res/values/*.xml
    [ -d "$d/res" ] && res+=(-S "$d/res")
    pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
done
mkdir -p "$t/generated-sources/r" "$t/classes" "$t/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -J "$t/generated-sources/r" -F "$t/resources.ap_" -M src/main/AndroidManifest.xml "${res[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk
for j in "$aar"/*/classes.jar; do (cd "$t/classes" && jar xf "../../$j"); done
(cd "$t/test-classes" && jar xf "../aar/test/monitor-1.8.0/classes.jar")
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.selbetra.roadbit
PROPS
