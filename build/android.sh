#!/usr/bin/env bash
# Run by Maven at generate-sources (pom.xml). Maven puts no AAR on a class path, so this unpacks
# each resolved AAR: its classes.jar and libs/*.jar into target/classes (test-only AARs into
# target/test-classes), its res/ into aapt's input. aapt then makes R.java for the app and for
# every library package that reads its own R, and the resource package that Robolectric loads
# through com/android/tools/test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
target=$PWD/target
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/aar" "$target/generated-sources/r"

split() { tr ':' '\n' < "$1" | grep -v '^$' || true; }

unpack() { # aar, classes folder
    local aar=$1 into=$2 dir
    dir=$target/aar/$(echo "$aar" | md5sum | cut -c1-8)-$(basename "$aar" .aar)
    if [ ! -e "$dir/.done" ]; then
        rm -rf "$dir" && mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$into"
        done
        touch "$dir/.done"
    fi
    echo "$dir"
}

res_args=(-S src/main/res)
packages=()
for aar in $(split "$target/aars-compile.txt"); do
    dir=$(unpack "$aar" "$target/classes")
    if [ -s "$dir/R.txt" ]; then
        pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
        [ "$pkg" != com.rd.pageindicatorview ] && packages+=("$pkg")
    fi
    # AndroidX and material resources do not go through aapt v1 beside the support library's.
    case "$aar" in */androidx/*|*/com/google/android/material/*) continue ;; esac
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
done
for aar in $(split "$target/aars-test.txt"); do
    grep -qF "$aar" "$target/aars-compile.txt" || unpack "$aar" "$target/test-classes" > /dev/null
done

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml "${res_args[@]}" -A src/main/assets -I "$framework" \
    -J "$target/generated-sources/r" -F "$target/app.ap_" \
    ${extra:+--extra-packages "$extra"}

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/app.ap_
android_custom_package=com.elletor.donottouch
EOF
