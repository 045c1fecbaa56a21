#!/usr/bin/env bash
# Unpacks the AARs and the ViewPagerIndicator apklib, puts their classes on the class path and makes R
# and the resource APK with aapt. Called by the pom: build-res.sh <aar dir> <classes dir> <target dir>
set -e
aar=$1; classes=$2; target=$3
cd "$(dirname "$0")"
res=''; pkgs=''
for a in "$aar"/*.aar "$aar"/*.apklib; do
  d=${a%.*}; rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$a" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -q -o "$d/classes.jar" -d "$classes" -x "META-INF/*" || [ $? = 11 ]; fi
done
vpi="$aar/com.viewpagerindicator.library"
mkdir -p "$target/generated-sources/vpi/com/viewpagerindicator"
cp "$vpi"/src/com/viewpagerindicator/{CirclePageIndicator,PageIndicator}.java "$target/generated-sources/vpi/com/viewpagerindicator/"
for d in "$aar"/*/; do
  if [ -d "$d/res" ]; then
    res="$res -S $d/res"
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets $res \
  -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
  -F "$target/resources.ap_" --extra-packages "${pkgs#:}"
mkdir -p "$target/generated-sources/r/com/rewardz/knrewards"
cat > "$target/generated-sources/r/com/rewardz/knrewards/BuildConfig.java" <<'JAVA'
package com.rewardz.knrewards;

public final class BuildConfig {
  public static final String APPLICATION_ID = "com.rewardz.knrewards";
}
JAVA
