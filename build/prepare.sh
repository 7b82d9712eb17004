#!/usr/bin/env bash
# Before compiling: (1) lays target/src, links to every source file under src/main/java except
# those that build/excluded.txt names (or the list that $EXCLUDED_LIST names, for a trial build);
# (2) runs Debian's aapt on src/main/res and the libraries' res (unpacked by build/libs) to make
# R for the app and each library package, and the resource package that Robolectric loads.
set -euo pipefail
root=$1; target=$2
src="$target/src"; rdir="$target/generated-sources/r"
# no class of an earlier build may stand in for a file that is now left out
rm -rf "$src" "$target/classes" "$target/test-classes"; mkdir -p "$src" "$rdir"
cd "$root/src/main/java"
grep -v -e '^\s*#' -e '^\s*$' "${EXCLUDED_LIST:-$root/build/excluded.txt}" | sed 's#^src/main/java/##' | sort -u > "$target/excluded.sorted" || true
find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's#^\./##' | sort | comm -23 - "$target/excluded.sorted" |
while IFS= read -r f; do
  mkdir -p "$src/$(dirname "$f")"
  ln -s "$root/src/main/java/$f" "$src/$f"
done
if [ -d "$root/stubs/libs" ]; then
  cd "$root/stubs/libs"
  find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's#^\./##' | while IFS= read -r f; do
    mkdir -p "$src/$(dirname "$f")"
    ln -s "$root/stubs/libs/$f" "$src/$f"
  done
fi
# aapt: the full R for the app's package and the project's packages that import an R; for each
# library, R.java from its R.txt with the app's values (r-classes.py)
libres=(); libpairs=(); pkgs=(res uikit resources k3 app im.xinda.youdu.ui im.xinda.youdu.sdk com.garsadex.sangforsdk)
for d in "$root"/build/libs/target/aar/*/; do
  m="$d/AndroidManifest.xml"
  [ -f "$m" ] && libpairs+=("$(grep -o 'package="[^"]*"' "$m" | head -1 | cut -d'"' -f2)" "$d/R.txt")
  [ -d "$d/res" ] && libres+=(-S "$d/res")
done
extra=$(printf '%s\n' "${pkgs[@]}" | paste -sd: -)
rm -rf "$rdir"; mkdir -p "$rdir"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${libres[@]}" -A "$root/src/main/assets" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" -J "$rdir" --output-text-symbols "$target" -F "$target/resources.ap_"
python3 "$root/build/r-classes.py" "$target/R.txt" "$rdir" "${libpairs[@]}"
