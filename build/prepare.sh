#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar-files: their classes go to target/classes (the
# androidx.test ones to target/test-classes), their res/ to target/aars/<name>/res. Then Debian's aapt
# links the app's resources with them and writes R (final ids) and target/resources.ap_ for Robolectric.
set -euo pipefail
T=target
mkdir -p "$T/aars" "$T/classes" "$T/test-classes" "$T/generated-sources/r"
for f in "$T"/aar-files/*.aar; do
  n=$(basename "$f" .aar); d="$T/aars/$n"
  [ -f "$d/.done" ] && continue
  rm -rf "$d"; unzip -q -o "$f" -d "$d"
  case "$n" in monitor|espresso-idling-resource) out="$T/test-classes" ;; *) out="$T/classes" ;; esac
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] || continue
    unzip -qq -o "$j" -d "$out" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]  # 11: the jar had no META-INF
  done
  if [ -d "$d/res" ]; then
    # aapt 1 rejects these forms that aapt2 takes.
    find "$d/res" -name '*.xml' -exec perl -pi -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="$1"/>#g; s#<attr format="[^"]*" (name="android:)#<attr $1#g; s#(<attr name="android:[^"]*")\s+format="[^"]*"#$1#g' {} +
    [ "$n" = material ] && find "$d/res" -path '*layout*' -name '*.xml' -exec perl -pi -e 's#"\@id/#"\@+id/#g' {} +
  fi
  touch "$d/.done"
done
res=(); pkgs=()
for d in $(ls -d "$T"/aars/*/ | sort); do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" -F "$T/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
