#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied (Maven puts none on a class path): each one's
# classes.jar (and libs/*.jar) into the class output, so compiler and tests see them; then runs
# Debian's aapt once over the app's resources, the stand-in resources and every AAR's res/, which
# writes R for the app package, com.helpshift and every AAR package, and the resources apk that
# Robolectric reads through com/android/tools/test_config.properties.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
classes=$target/classes
unpacked=$target/aar-unpacked
mkdir -p "$classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r" "$unpacked"

res_args=()
packages=com.helpshift
for aar in "$target"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$unpacked/$name
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then
                unzip -q -o "$jar" -d "$classes"
            fi
        done
        rm -rf "$classes/META-INF"
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        packages=$packages:$package
    fi
done

aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" -S "$base/stubs/res" "${res_args[@]}" \
    --extra-packages "$packages" \
    -I "$framework" \
    -J "$target/generated-sources/r" \
    -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.belvavik.application
PROPS
