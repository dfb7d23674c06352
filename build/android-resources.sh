#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into $OUT/aars (classes into the class path, res into
# $OUT/aar), then runs Debian's aapt: R for the app's packages and the libraries' packages,
# and the resource package that Robolectric reads (test_config.properties).
set -euo pipefail
BASE=$(cd "$(dirname "$0")/.." && pwd)
OUT=${1:-$BASE/target}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$FRAMEWORK" ] || { echo "needs: apt-get install aapt android-framework-res" >&2; exit 1; }
mkdir -p "$OUT/aar" "$OUT/classes" "$OUT/test-classes/com/android/tools" "$OUT/generated-sources/r"
stamp="$OUT/aar/.unpacked"
if [ ! -f "$stamp" ] || [ -n "$(find "$OUT/aars" -newer "$stamp" -name '*.aar')" ]; then
  for aar in "$OUT"/aars/*.aar; do
    name=$(basename "$aar" .aar); dir="$OUT/aar/$name"
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -qo "$aar" 'classes.jar' 'libs/*.jar' 'res/*' 'AndroidManifest.xml' -d "$dir" 2>/dev/null || true
    # androidx.test:monitor belongs to the tests only
    case "$name" in androidx.test.monitor-*) dest="$OUT/test-classes";; *) dest="$OUT/classes";; esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] || continue
      unzip -qo "$jar" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'META-INF/MANIFEST.MF' -d "$dest" 2>/dev/null || [ $? -eq 11 ]
    done
    # the old support library's resources repeat AndroidX's: its classes use the shared R
    case "$name" in com.android.support.*|android.arch.*) rm -rf "$dir/res";; esac
    if [ -d "$dir/res" ]; then
      # aapt v1 reads neither <id name/>, format= on android: attrs in styleables, nor forward @id refs
      find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
      find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<attr format="[^"]*" (name="android:)#<attr \1#g; s#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' {} +
      find "$dir/res" -name '*.xml' -path '*layout*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    fi
  done
  touch "$stamp"
fi
res_args=(); pkgs=()
for dir in "$OUT"/aar/*/; do
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  case "$(basename "$dir")" in com.android.support.*|android.arch.*) pkgs+=("$pkg"); continue;; esac
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] || continue
  res_args+=(-S "$dir/res")
  pkgs+=("$pkg")
done
extra=$(printf '%s:' "${pkgs[@]}")br.com.solnevel.playcast:br.com.solnevel.pxfeedbacks
rm -rf "$OUT/generated-sources/r"; mkdir -p "$OUT/generated-sources/r"
aapt package -f -m --auto-add-overlay -M "$BASE/src/main/AndroidManifest.xml" -S "$BASE/src/main/res" \
  "${res_args[@]}" -I "$FRAMEWORK" -J "$OUT/generated-sources/r" --extra-packages "$extra" \
  -F "$OUT/resources.ap_"
# the app's own com.galvinia.app.Manifest is a source file; aapt's would clash with it
find "$OUT/generated-sources/r" -name Manifest.java -delete
cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$OUT/resources.ap_
android_custom_package=com.galvinia.app
PROPS
