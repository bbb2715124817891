#!/bin/sh
# Android resources for the Maven build: unpacks each AAR that Maven copied into target/aars, puts its classes on
# the class path (target/classes), runs Debian's aapt over the app's res and the libraries' res (R for the app and
# for every library package), and writes the test_config.properties through which Robolectric finds them.
set -e
cd "$(dirname "$0")/.."
T=$(pwd)/target
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools" src/main/assets
res=""
pkgs=""
for a in $(cd "$T/aars" && find . -name '*.aar' | sort); do
    d="$T/aar/$(echo "$a" | sed 's|^\./||; s|/|_|g')"
    unzip -qqo "$T/aars/$a" -d "$d"
    if [ -f "$d/classes.jar" ]; then unzip -qqo "$d/classes.jar" -d "$T/classes"; fi
    if [ -d "$d/res" ]; then res="$res -S $d/res"; fi
    p=$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*package="\([^"]*\)".*/\1/p')
    case ":$pkgs:" in *":$p:"*) ;; *) pkgs="$pkgs:$p" ;; esac
done
rm -rf "$T/classes/META-INF"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" -F "$T/resources.ap_" \
    --extra-packages "${pkgs#:}"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_merged_assets=$(pwd)/src/main/assets
android_custom_package=cg.stevendende.noorfilm
PROPS
