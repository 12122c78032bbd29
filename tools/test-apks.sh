#!/usr/bin/env bash
# Builds the stand-in device's APKs (stubs/device/<app>/) into target/test-apks/<app>.apk:
# aapt2 compile + link, zipalign, signed by apksigner with a key keytool makes here. Skips when up to date.
# $1 (optional): framework-res.apk to link against.
set -e
cd "$(dirname "$0")/.."
FR=${1:-/usr/share/android-framework-res/framework-res.apk}
out=target/test-apks; work=$out/build
apps="alpha:3F51B5 beta:E65100 gamma:7B1FA2"
newest=$(find stubs/device tools/test-apks.sh -type f -newer $out/.stamp 2>/dev/null | head -n 1)
[ -f $out/.stamp ] && [ -z "$newest" ] && [ -f $out/gamma.apk ] && exit 0
rm -rf $work; mkdir -p $work
ks=$out/stand-in.jks
[ -f $ks ] || keytool -genkeypair -keystore $ks -storepass android -keypass android -alias standin \
    -keyalg RSA -keysize 2048 -validity 10000 -dname "CN=Stand-in Device, O=Tests" >/dev/null 2>&1
for a in $apps; do
    app=${a%%:*}; color=${a##*:}; src=stubs/device/$app
    mkdir -p $work/$app/gen/mipmap
    java stubs/device/MakeIcon.java $work/$app/gen/mipmap/ic_$app.png $color
    if [ $app = gamma ]; then  # the icon pack's icon for alpha
        mkdir -p $work/$app/gen/drawable
        java stubs/device/MakeIcon.java $work/$app/gen/drawable/alpha_themed.png 43A047
    fi
    aapt2 compile --dir $src/res -o $work/$app/res.zip
    aapt2 compile --dir $work/$app/gen -o $work/$app/gen.zip
    assets=(); [ -d $src/assets ] && assets=(-A $src/assets)
    aapt2 link $work/$app/res.zip $work/$app/gen.zip -I "$FR" --manifest $src/AndroidManifest.xml "${assets[@]}" \
        -o $work/$app/unaligned.apk
    zipalign -f 4 $work/$app/unaligned.apk $work/$app/aligned.apk
    apksigner sign --v1-signing-enabled true --ks $ks --ks-pass pass:android --ks-key-alias standin \
        --out $out/$app.apk $work/$app/aligned.apk
    rm -f $out/$app.apk.idsig
done
touch $out/.stamp
