#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied (their classes onto the class path, their
# res beside the app's) and runs aapt, which makes R and target/resources.ap_ for Robolectric.
set -euo pipefail
framework_res="$1"
target=target
unpack() { # $1 folder of .aar files, $2 classes folder, $3 folder of AARs already unpacked
    mkdir -p "$2"
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        [ -n "${3:-}" ] && [ -e "$3/$(basename "$aar")" ] && continue
        dir="$target/aar/unpacked/$(basename "$aar" .aar)"
        rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            # unzip exits 11 when a jar holds no META-INF to leave out
            [ -e "$jar" ] && { unzip -qo "$jar" -d "$2" -x 'META-INF/*' || [ $? -eq 11 ]; }
        done
        if [ -s "$dir/R.txt" ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            res_dirs+=(-S "$dir/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        fi
    done
}
res_dirs=() packages=()
unpack "$target/aar/main" "$target/classes"
main_res=("${res_dirs[@]}") main_packages=("${packages[@]}")
unpack "$target/aar/test" "$target/test-classes" "$target/aar/main"

args=(package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework_res"
      -S src/main/res "${main_res[@]}" -J "$target/generated-sources/r" -F "$target/resources.ap_")
if [ -d src/main/assets ] && [ -n "$(ls -A src/main/assets)" ]; then
    args+=(-A src/main/assets)
fi
if [ ${#main_packages[@]} -gt 0 ]; then
    args+=(--extra-packages "$(IFS=:; echo "${main_packages[*]}")")
fi
mkdir -p "$target/generated-sources/r"
aapt "${args[@]}"
