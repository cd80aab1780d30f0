#!/usr/bin/env bash
# Puts the unpacked AARs' classes in the output folder and runs aapt over the app's and the AARs' resources.
# Usage: android-prepare.sh <folder of the copied AARs> <generated R dir> <target dir>
set -euo pipefail
aars=$1; rdir=$2; target=$3
for aar in "$aars"/*.aar; do
    dir=${aar%.aar}
    [ -d "$dir" ] || { mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"; }
done
base=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk

# Maven puts no AAR on a class path: their classes go to the output folder, which is on both class paths.
if [ ! -f "$target/aar-classes.done" ]; then
    mkdir -p "$target/classes"
    for jar in "$aars"/*/classes.jar "$aars"/*/libs/*.jar; do
        [ -f "$jar" ] && (cd "$target/classes" && unzip -qo "$jar" -x 'META-INF/*')
    done
    touch "$target/aar-classes.done"
fi

res_args=(-S "$base/src/main/res")
packages=com.caltevan
for dir in "$aars"/*/; do
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
        [ -n "$pkg" ] && packages="$packages:$pkg"
    fi
done
mkdir -p "$rdir"
aapt package -f -m -J "$rdir" --custom-package com.tordabex.sandbox \
    -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" --auto-add-overlay \
    --extra-packages "$packages" -I "$framework" -F "$target/resources.ap_"
