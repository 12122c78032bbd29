#!/usr/bin/env bash
# Fast compile check without Maven: links the resources and runs javac over the program and stubs/java
# into a private folder. Usage: tools/check.sh NAME [grep-pattern-of-paths]
# Prints the number of errors, then the errors whose file matches the pattern (all when none given).
set -e
cd "$(dirname "$0")/.."
name=${1:-check}; pat=${2:-.}
out=/tmp/check-$name
rm -rf $out; mkdir -p $out/r $out/cls
FR=/usr/share/android-framework-res/framework-res.apk
aapt2 compile --dir src/main/res -o $out/res.zip 2>$out/aapt.log || { cat $out/aapt.log; exit 1; }
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt2 link $out/res.zip -I $FR --manifest src/main/AndroidManifest.xml "${assets[@]}" --java $out/r -o $out/res.ap_ --auto-add-overlay 2>>$out/aapt.log || { cat $out/aapt.log; exit 1; }
AA=$(ls ~/.m2/repository/org/robolectric/android-all/15-robolectric-14663667-2/*.jar)
ZX=$(ls ~/.m2/repository/com/google/zxing/core/3.5.4/*.jar)
{ find src/main/java -name '*.java' | grep -v "com/aldevex/apkexport/[A-Za-z0-9]*Activity[0-9]*\.java"; find $out/r -name '*.java'; [ -d stubs/java ] && find stubs/java -name '*.java'; } > $out/srcs
javac -Xmaxerrs 10000 --release 17 -nowarn -encoding UTF-8 -d $out/cls -cp $AA:$ZX @$out/srcs > $out/javac.log 2>&1 || true
echo "errors in all: $(grep -c 'error:' $out/javac.log || true)"
grep -A4 "^[^ ]*\.java:[0-9]*: error" $out/javac.log | awk -v p="$pat" '/^[^ ]*\.java:[0-9]*: error/{show=($0 ~ p)} show' | head -400
