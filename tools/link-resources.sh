#!/usr/bin/env bash
# Run by Maven (generate-sources) after it copied the AARs to target/aar: puts each AAR's classes
# into target/classes, where kotlinc, javac and the tests find them, and links each AAR's res/
# with src/main/res in one aapt call, which writes R for the app and each library package and
# target/app.ap_ for Robolectric.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target
mkdir -p $out/classes $out/generated-sources/r
res=()
packages=()
for aar in $out/aar/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir"
    unzip -q "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d $out/classes; fi
    done
    if [ -d "$dir/res" ]; then
        # aapt v1 knows <item type="id"/>, not aapt2's <id/>
        find "$dir/res" -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
        res+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
    -J $out/generated-sources/r -F $out/app.ap_ --extra-packages "$(IFS=:; echo "${packages[*]}")"
