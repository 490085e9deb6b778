#!/usr/bin/env bash
# Run by Maven at generate-sources: lays out the sources the build compiles, unpacks the AARs
# and compiles the resources with aapt v1 into R classes and target/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

# 1. Sources: src/main/java less the files listed in build/not-yet-compiled.txt, plus stubs/*/.
rm -rf "$T/app-src" && mkdir -p "$T/app-src"
(cd src/main/java && find . -type f \( -name '*.kt' -o -name '*.java' \) | sed 's|^\./||' | sort) > "$T/all-sources.txt"
grep -v '^\s*\(#\|$\)' build/not-yet-compiled.txt | sort > "$T/excluded.txt" || true
comm -23 "$T/all-sources.txt" "$T/excluded.txt" > "$T/compiled-sources.txt"
(cd src/main/java && xargs -a "../../../$T/compiled-sources.txt" cp --parents -t "../../../$T/app-src")
for d in stubs/*/; do [ -d "$d" ] && cp -r "$d". "$T/app-src/"; done

# 2. AARs: classes into target/classes, resources kept for aapt.
mkdir -p "$T/aar" "$T/classes"
PKGS=()
RES=()
for a in "$T"/aars/*.aar; do
  n=$(basename "$a" .aar)
  d="$T/aar/$n"
  if [ ! -f "$d/.done" ]; then
    rm -rf "$d" && mkdir -p "$d" && unzip -qo "$a" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d "$T/classes" -x 'META-INF/MANIFEST.MF' 2>/dev/null || true
    done
    if [ -d "$d/res" ]; then
      # aapt v1 refuses a few newer forms: rewrite them in the unpacked copy
      find "$d/res" -name '*.xml' -exec sed -i -E \
        -e 's|<id name="([^"]*)"\s*/>|<item type="id" name="\1"/>|g' \
        -e 's|@id/|@+id/|g' {} +
      find "$d/res" -path '*values*' -name '*.xml' -exec sed -i -E \
        -e 's|(<attr name="android:[A-Za-z]+") format="[^"]*"|\1|g' \
        -e 's|<attr format="[^"]*" (name="android:)|<attr \1|g' {} +
    fi
    touch "$d/.done"
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    PKGS+=("$pkg")
    # the old support library's resources clash with AndroidX's; its R takes the same names from those
    case "$pkg" in android.support.*) ;; *) RES+=(-S "$d/res") ;; esac
  fi
done

# 3. Ids keep the values of ViewIds.java: public.xml pins each one (written here, not tracked).
VIEWIDS=src/main/java/kr/jalvavia/flier_customer_android/ViewIds.java
PUB=src/main/res/values/public.xml
if [ ! -f "$PUB" ] || [ "$VIEWIDS" -nt "$PUB" ]; then
  {
    echo '<?xml version="1.0" encoding="utf-8"?>'
    echo '<resources>'
    sed -n -E 's/^ *public static final int ([A-Za-z0-9_]+) = ([0-9]+);.*/\1 \2/p' "$VIEWIDS" |
      while read -r name value; do
        printf '  <item type="id" name="%s"/>\n  <public type="id" name="%s" id="0x%x"/>\n' "$name" "$name" "$value"
      done
    echo '</resources>'
  } > "$PUB"
fi

# 4. aapt v1: R for the app and every library package, and the compiled resources.
rm -rf "$T/generated-sources/r" && mkdir -p "$T/generated-sources/r"
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | grep -vx 'kr.jalvavia.flier_customer_android' | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
  -S src/main/res "${RES[@]}" \
  -J "$T/generated-sources/r" --extra-packages "$EXTRA" \
  -F "$T/resources.ap_"
