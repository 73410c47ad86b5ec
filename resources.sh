#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the classes of the AARs that Maven copied to
# target/aars on the class paths, and makes R with Debian's aapt from src/main/res linked with the
# AARs' res/. Its resources apk is what Robolectric loads (test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/target"
rm -rf aar-unpacked
mkdir -p aar-unpacked classes test-classes generated-sources/r
res=()
packages=()
for aar in aars/*.aar; do
    dir=aar-unpacked/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$dir"
    case "$(basename "$aar")" in
        monitor-*|espresso-*) classes=test-classes ;;  # test-scope AARs that Robolectric brings
        *) classes=classes ;;
    esac
    if [ -f "$dir/classes.jar" ]; then
        unzip -q -o "$dir/classes.jar" '*.class' -d "$classes" || true
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay ${extra:+--extra-packages "$extra"} \
    -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J generated-sources/r -F resources.apk
