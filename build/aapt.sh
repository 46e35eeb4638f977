#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes into target/classes, resources beside them) and makes
# every R class with Debian's aapt from src/main/res and the AARs' resources.
set -euo pipefail
target="$1"; framework="$2"
aar="$target/aar"; classes="$target/classes"; rdir="$target/generated-sources/r"
mkdir -p "$classes" "$rdir"
res_args=(-S src/main/res)
packages="com.tencent.qcloud.tuikit.tuichat:com.tencent.qcloud.tuikit.tuiconversation"
for f in "$aar"/*.aar; do
  name=$(basename "$f" .aar); dir="$aar/$name"
  if [ ! -d "$dir" ] || [ "$f" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$f" -d "$dir"
    if [ -d "$dir/res" ]; then
      # aapt v1 knows neither <id name=".."/> in values nor the API 31 attribute android:lStar.
      find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e '/<attr name="android:lStar"[[:space:]]*\/>/d' {} +
      find "$dir/res" -name '*.xml' -exec sed -i -E 's#android:lStar="[^"]*"##g' {} +
    fi
  fi
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$classes" -x 'META-INF/*'
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkg=$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages="$packages:$pkg"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" \
  -I "$framework" -J "$rdir" --extra-packages "$packages" -F "$target/resources.ap_"
