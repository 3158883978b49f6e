#!/usr/bin/env bash
# The Android half of the Maven build (pom.xml runs it at generate-sources):
# unpacks the AARs that maven-dependency-plugin copied to target/aar, stages their resources and the app's
# for Debian's aapt (v1), which makes R for the app and every library package and the resources apk that
# Robolectric reads; stages the sources and
# writes com/android/tools/test_config.properties for Robolectric; installs the reader page's npm packages.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar-x" "$T/aar-classes" "$T/res" "$T/staged" "$T/generated-sources/r" "$T/assets"
mkdir -p "$T/aar-x" "$T/aar-classes" "$T/res" "$T/staged/main" "$T/staged/kapt" "$T/generated-sources/r" "$T/assets"

# aapt v1 reads neither ids declared as <id/>, nor API 31's lStar, nor forward @id/ references, nor android:
# attributes redeclared with a format (constraintlayout).
stage_res() { # $1 = res folder, $2 = staged copy
  cp -r "$1" "$2"
  if [ -d "$2/navigation" ]; then mkdir -p "$2/xml"; mv "$2"/navigation/* "$2/xml/"; rmdir "$2/navigation"; fi
  find "$2" -name '*.xml' -path '*/values*' -exec perl -0pi -e \
    's/<id name=/<item type="id" name=/g; s/<\/id>/<\/item>/g; s/\s*<attr name="android:lStar"\s*\/>//g; s/(<attr) format="[^"]*"( name="android:)/$1$2/g' {} +
  find "$2" -name '*.xml' ! -path '*/values*' -exec perl -pi -e 's/"\@id\//"\@+id\//g; s/\@navigation\//\@xml\//g' {} +
}

res_args=(-S "$T/res/app")
packages=()
for aar in "$T"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  x="$T/aar-x/$name"
  unzip -qo "$aar" -d "$x"
  for jar in "$x"/classes.jar "$x"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$T/aar-classes"
  done
  if [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then
    stage_res "$x/res" "$T/res/$name"
    res_args+=(-S "$T/res/$name")
  fi
  [ -d "$x/assets" ] && cp -r "$x/assets/." "$T/assets/"
  packages+=("$(perl -ne 'print $1 if /package="([^"]+)"/' "$x/AndroidManifest.xml")")
done
mkdir -p src/main/res
stage_res src/main/res "$T/res/app"
[ -d src/main/assets ] && cp -r src/main/assets/. "$T/assets/"
# The reader page's npm packages (package.json, package-lock.json): installed when node_modules is missing or
# older than the lock file, and their dist files staged beside the page.
if [ ! -f node_modules/.package-lock.json ] || [ package-lock.json -nt node_modules/.package-lock.json ]; then
  npm ci --ignore-scripts --no-audit --no-fund
fi
cp node_modules/epubjs/dist/epub.min.js node_modules/jszip/dist/jszip.min.js "$T/assets/"

extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -vx 'com.telvolix' | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -I "$FRAMEWORK" "${res_args[@]}" \
  -A "$T/assets" --extra-packages "$extra" -J "$T/generated-sources/r" -F "$T/resources.ap_"

# core's ColorStateListInflaterCompat reads android:lStar's index, which aapt v1 leaves out; R.navigation is
# R.xml, where the graphs were staged.
find "$T/generated-sources/r" -name R.java -exec perl -0pi -e \
  's/(public static (?:final )?int ColorStateListItem_lStar\s*=\s*(\d+);)/$1\n        public static final int ColorStateListItem_android_lStar = $2;/' {} +
perl -0pi -e 's/(    public static final class xml \{(.*?)\n    \})/$1\n    public static final class navigation {$2\n    }/s' \
  "$T/generated-sources/r/com/telvolix/R.java"

# Sources: the app's, the library replacements in stubs/, and a copy without the hand-kept *_Impl.java
# for kapt, so that Room's processor does not meet its own output's twin.
tar -C src/main/java -cf - . | tar -C "$T/staged/main" -xf -
[ -d stubs/libs ] && cp -r stubs/libs/. "$T/staged/main/"
tar -C "$T/staged/main" -cf - --exclude='*_Impl.java' . | tar -C "$T/staged/kapt" -xf -

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_merged_assets=$T/assets
android_custom_package=com.telvolix
EOF
