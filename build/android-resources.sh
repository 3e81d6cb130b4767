#!/usr/bin/env bash
# Maven puts no AAR on a class path: this unpacks the AARs that the dependency plugin listed, runs
# aapt over the app's, the stand-ins' and the AARs' resources (R classes and the resources file
# that Robolectric loads), and tells Robolectric where the app is.
set -euo pipefail
cd "$(dirname "$0")/.."
top=$PWD
t=$top/target
mkdir -p "$t/aar" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"

runtime=$(tr ':' '\n' < "$t/aars-runtime.txt")
res=(-S src/main/res -S stubs/res)
packages=()
for aar in $(tr ':' '\n' < "$t/aars-test.txt"); do
    version=$(dirname "$aar")
    artifact=$(dirname "$version")
    dir=$t/aar/$(basename "$(dirname "$artifact")")-$(basename "$artifact")
    unzip -qo "$aar" -d "$dir"
    classes=$t/test-classes
    if grep -qxF "$aar" <<< "$runtime"; then
        classes=$t/classes
        if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then res+=(-S "$dir/res"); fi
        if [ -s "$dir/R.txt" ]; then
            packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
        fi
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$classes"; fi
    done
done
packages+=(com.quinny898.library.persistentsearch)
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" -A src/main/assets \
    --extra-packages "$extra" -J "$t/generated-sources/r" -F "$t/resources.ap_"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_merged_assets=$top/src/main/assets
android_custom_package=xyz.kushal.wallmax
EOF
