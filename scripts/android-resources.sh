#!/usr/bin/env bash
# Run by exec-maven-plugin in generate-sources (see pom.xml). Maven resolves the AARs but puts
# none on a class path: this unpacks each one, puts its classes into target/classes (compile
# scope) or target/test-aar-classes (test scope), makes R for the app and every library package
# with one aapt call, the resource apk that Robolectric reads, and Robolectric's test_config.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$PWD
t=$base/target
rm -rf "$t/aars" "$t/generated-sources/r"
mkdir -p "$t/aars" "$t/classes" "$t/test-aar-classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
compile=$(cat "$t/aar-compile.txt")
IFS=: read -ra aars < "$t/aar-all.txt" || true
res=()
packages=()
n=0
for aar in "${aars[@]}"; do
    n=$((n + 1))
    dir=$t/aars/$n
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    case ":$compile:" in
        *":$aar:"*) dest=$t/classes ;;
        *) dest=$t/test-aar-classes ;;
    esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$dest"
    done
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res[@]}" "${assets[@]}" \
    -J "$t/generated-sources/r" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
PROPS
