#!/usr/bin/env bash
# Run by Maven in generate-sources. Maven puts no AAR on a class path, so this unpacks the AARs
# that the dependency plugin copied to target/aar: their classes go to target/classes (the test
# libraries' to target/test-classes), their res/ to Debian's aapt, which writes R.java for the app
# and every library package and the resource package that Robolectric reads.
set -euo pipefail
framework=${1:-/usr/share/android-framework-res/framework-res.apk}
cd "$(dirname "$0")/.."
top=$PWD
t=$top/target
res=(-S src/main/res)
[ -d src/test/res ] && res+=(-S src/test/res)
pkgs=()
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
for aar in "$t"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$t/aar/$name
    rm -rf "$dir" && mkdir -p "$dir" && (cd "$dir" && jar xf "$aar")
    case $name in
        *.monitor|*.espresso-idling-resource) (cd "$t/test-classes" && jar xf "$dir/classes.jar"); continue ;;
        *) (cd "$t/classes" && jar xf "$dir/classes.jar") ;;
    esac
    [ -d "$dir/res" ] && [ -n "$(ls "$dir/res")" ] && res+=(-S "$dir/res")
    [ -s "$dir/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
done
rm -rf "$t/classes/META-INF"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -I "$framework" \
    -J "$t/generated-sources/r" --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" \
    -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.velrivan
PROPS
