#!/usr/bin/env bash
# Build step run by Maven (antrun): unpacks the AARs that Maven copied to target/aars, puts their
# classes on the class path, runs aapt once over the app's and the libraries' resources (R and the
# resource package that Robolectric loads), and builds the libGLRipple stand-in.
# "main" runs in generate-sources, "test" in generate-test-resources.
set -euo pipefail
target="$PWD/target"

unpack() { # $1: AAR, $2: class folder
    local dir="$target/aar/$(basename "$1" .aar)"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir" && unzip -qo "$1" -d "$dir"
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d "$2"
    done
    return 0
}

if [ "$1" = main ]; then
    mkdir -p "$target/classes" "$target/generated-sources/r" "$target/native"
    res=() packages=()
    for aar in "$target"/aars/main/*.aar; do
        unpack "$aar" "$target/classes"
        dir="$target/aar/$(basename "$aar" .aar)"
        if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
            res+=(-S "$dir/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
        fi
    done
    aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
        -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
        --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$target/resources.ap_"
    java_home="$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")"
    gcc -shared -fPIC -I"$java_home/include" -I"$java_home/include/linux" \
        -o "$target/native/libGLRipple.so" stubs/glripple/GLRipple.c
else
    mkdir -p "$target/test-classes/com/android/tools"
    for aar in "$target"/aars/test/*.aar; do
        [ -f "$target/aars/main/$(basename "$aar")" ] || unpack "$aar" "$target/test-classes"
    done
    cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.elterio.mprp
PROPS
fi
