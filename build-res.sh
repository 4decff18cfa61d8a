#!/usr/bin/env bash
# Called by Maven (antrun, generate-sources) with the target folder. Unpacks the AARs that
# maven-dependency-plugin copied, puts their classes on the class paths, links the app's and their
# resources with Debian's aapt into R classes and an apk, and tells Robolectric where those are.
set -euo pipefail
T=$1
B=$(cd "$T/.." && pwd)
APP=tz.co.wadau.phonecleaner
GEN=$T/generated-sources/r
rm -rf "$T/aar" "$GEN"
mkdir -p "$T/aar" "$GEN" "$T/classes" "$T/test-classes/com/android/tools"

for scope in main test; do
  dest=$T/classes
  if [ $scope = test ]; then dest=$T/test-classes; fi
  for a in "$T/aars/$scope"/*.aar; do
    if [ ! -e "$a" ]; then continue; fi
    d=$T/aar/$scope/$(basename "$a" .aar)
    mkdir -p "$d"
    unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -e "$j" ]; then unzip -qo "$j" -x 'META-INF/*' -d "$dest" > /dev/null 2>&1; fi
    done
  done
done

# aapt v1 rejects three forms that these AARs' resources use.
RES=(-S "$B/src/main/res")
for r in "$T"/aar/main/*/res; do
  if [ ! -d "$r" ]; then continue; fi
  find "$r" -path '*/values*/*.xml' -exec sed -i -E \
    -e 's/<id name=/<item type="id" name=/g' \
    -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
  find "$r" -path '*/layout*/*.xml' -exec sed -i -e 's#="@id/#="@+id/#g' {} +
  RES+=(-S "$r")
done

aapt package -f -m --auto-add-overlay -M "$B/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk "${RES[@]}" -J "$GEN" -F "$T/phonecleaner.apk"

# One R for everything; each library gets an R whose classes extend the app's, so the libraries'
# reads of their own R resolve through the superclass.
APP_R=$GEN/${APP//.//}/R.java
sed -i 's/public static final class/public static class/' "$APP_R"
KINDS=$(sed -n 's/.*public static class \([a-z]*\) {.*/\1/p' "$APP_R")
for m in "$T"/aar/main/*/AndroidManifest.xml; do
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$m" | head -n 1)
  out=$GEN/${pkg//.//}/R.java
  if [ -z "$pkg" ] || [ "$pkg" = $APP ] || [ -e "$out" ]; then continue; fi
  mkdir -p "$(dirname "$out")"
  {
    echo "package $pkg;"
    echo "public final class R {"
    for k in $KINDS; do echo "  public static final class $k extends $APP.R.$k {}"; done
    echo "}"
  } > "$out"
done

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/phonecleaner.apk
android_custom_package=$APP
EOF
