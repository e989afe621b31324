#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that copy-dependencies left in target/aars
# (their classes into target/classes, the test-only ones into target/aar-test-classes, which
# surefire adds to the class path), then links
# the app's resources with theirs into R.java and the resource APK that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf "$t/aar" "$t/aar-test-classes" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes" "$t/aar-test-classes" "$t/generated-sources/r"

res_args=()
packages=()
for kind in main test; do
    [ -d "$t/aars/$kind" ] || continue
    dest="$t/classes"
    [ "$kind" = test ] && dest="$t/aar-test-classes"
    while IFS= read -r aar; do
        dir="$t/aar/${aar#"$t/aars/"}"
        mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$dest"
        done
        rm -f "$dest/META-INF/MANIFEST.MF"
        [ "$kind" = main ] || continue
        has_res=false
        if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            has_res=true
            res_args+=(-S "$dir/res")
        fi
        if $has_res || [ -s "$dir/R.txt" ]; then
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        fi
    done < <(find "$t/aars/$kind" -name '*.aar' | sort)
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -S src/robolectric/res -S src/main/res "${res_args[@]}" \
    -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$t/generated-sources/r" \
    --extra-packages "$extra" \
    -F "$t/resources.ap_"
