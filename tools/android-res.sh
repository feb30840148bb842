#!/usr/bin/env bash
# Makes what the Android build tools would: the AARs' classes on the class path (unpacked into
# target/classes, Robolectric's into target/test-classes), R.java for the app and each library
# package, and the linked resources file with the config that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
target="$PWD/target"
framework=/usr/share/android-framework-res/framework-res.apk

unpack_classes() { # $1 = the AARs, $2 = class output folder
    for aar in "$1"/*.aar; do
        rm -rf "${aar%.aar}" && mkdir -p "${aar%.aar}" && (cd "${aar%.aar}" && jar xf "$aar")
    done
    mkdir -p "$2"
    for jar in "$1"/*/classes.jar "$1"/*/libs/*.jar; do
        [ -f "$jar" ] && (cd "$2" && jar xf "$jar")
    done
    rm -rf "$2/META-INF"
}
unpack_classes "$target/aars" "$target/classes"
[ -d "$target/test-aars" ] && unpack_classes "$target/test-aars" "$target/test-classes"

res_args=(-S src/main/res)
packages=()
for aar in "$target"/aars/*/; do
    if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
        # androidx.core's res repeats support-compat's attrs in other formats: its R comes from
        # the support library's resources of the same names.
        case "$aar" in */androidx.*) ;; *) res_args+=(-S "$aar/res") ;; esac
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
    fi
done

rm -rf "$target/generated-sources/r"
mkdir -p "$target/generated-sources/r" "$target/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${res_args[@]}" \
    -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=zalnoza.com.note
PROPS
