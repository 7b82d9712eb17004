#!/usr/bin/env bash
# Unpacks each AAR in $1/aars: classes.jar and libs/*.jar into $1/classes, and res/ with the
# manifest and R.txt into $1/aar/<name> for aapt. aapt v1 reads some newer forms of res/: fix-res.py rewrites
# the unpacked copies for it.
set -euo pipefail
target=$1
stamp="$target/aar/.done"
[ -f "$stamp" ] && exit 0
rm -rf "$target/aar"; mkdir -p "$target/aar" "$target/classes"
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aar/$name"; mkdir -p "$dir"
  unzip -q -o "$aar" 'classes.jar' 'libs/*.jar' 'res/*' AndroidManifest.xml R.txt -d "$dir" 2>/dev/null || true
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] || continue
    unzip -q -o "$jar" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'module-info.class' 'META-INF/versions/*' -d "$target/classes" 2>/dev/null || true
  done
  rm -rf "$dir"/classes.jar "$dir"/libs
  # the support library's res repeats androidx's under the same names: its R comes from androidx's
  case "$name" in support-*|appcompat-v7-*|recyclerview-v7-*|coordinatorlayout-28*|swiperefreshlayout-28*|viewpager-28*|customview-28*|drawerlayout-28*|slidingpanelayout-28*|asynclayoutinflater-28*|cursoradapter-28*|documentfile-28*|interpolator-28*|loader-28*|localbroadcastmanager-28*|print-28*|versionedparcelable-28*|animated-vector-drawable-28*|runtime-1.1.1|livedata-1.1.1|livedata-core-1.1.1|viewmodel-1.1.1) rm -rf "$dir/res" ;; esac
  [ -d "$dir/res" ] && python3 "$(dirname "$0")/fix-res.py" "$dir/res"
done
touch "$stamp"
