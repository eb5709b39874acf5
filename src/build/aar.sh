#!/usr/bin/env bash
# Build step, run by Maven in generate-sources: unpacks the AARs that maven-dependency-plugin
# copied to target/aar (uCrop jetified first), puts their classes into target/classes, compiles
# the app's and the AARs' resources with Debian's aapt into R classes and target/resources.ap_,
# and writes the test_config.properties through which Robolectric finds them.
# Usage: aar.sh TARGET_DIR JETIFIER_CLASSPATH
set -euo pipefail
target=$1
jetifier_classpath=$2
project=$(pwd)
res=(-S "$project/src/main/res")
packages=()
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
cd "$target/aar"
for aar in *.aar; do
    name=${aar%.aar}
    case $name in
        ucrop-*)
            java -cp "$jetifier_classpath" "$project/src/build/Jetify.java" "$aar" "$name.jetified"
            aar=$name.jetified ;;
    esac
    rm -rf "$name"
    unzip -q "$aar" -d "$name"
    if [ -f "$name/classes.jar" ]; then
        unzip -q -o "$name/classes.jar" -d "$target/classes" -x 'META-INF/*'
    fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$name/AndroidManifest.xml" | head -n 1)")
    if [ -d "$name/res" ]; then
        # Debian's aapt takes <item type="id"> where newer libraries write <id>.
        find "$name/res" -name '*.xml' -path '*values*' -exec sed -i 's#<id name=#<item type="id" name=#g' {} +
        res+=(-S "$target/aar/$name/res")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id \
    -J "$target/generated-sources/r" -M "$project/src/main/AndroidManifest.xml" "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -F "$target/resources.ap_" --extra-packages "$extra"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$project/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.example.darkroom
PROPS
