#!/usr/bin/env bash
# Android part of the Maven build (run in generate-sources, from the project root):
# unpacks the AARs Maven resolved (their classes onto the class path), fetches
# react-native-splash-screen, then makes the app's resources (target/resources.ap_) and R classes
# with Debian's aapt.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
SPLASH="$T/generated-sources/splashscreen/org/devio/rn/splashscreen"
rm -rf "$T/aars" "$T/generated-sources/r" "$T/shim" "$T/generated-sources/splashscreen" "$T/splashscreen-res"
mkdir -p "$T/aars" "$T/classes" "$T/test-classes" "$T/generated-sources/r" "$T/shim/res/values" "$SPLASH"

main=$(tr ':' '\n' < "$T/aar-main.txt")
tst=$(tr ':' '\n' < "$T/aar-test.txt")

unpack() { # aar, dir for its classes
  local d="$T/aars/$(basename "$1" .aar)"
  unzip -q -o "$1" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$2"
  done
  return 0
}

res_args=() packages=()
for aar in $main; do
  unpack "$aar" "$T/classes"
  d="$T/aars/$(basename "$aar" .aar)"
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  if [ -d "$d/res" ]; then
    # aapt 1 reads no <id name="x"/>
    grep -rl '<id name=' "$d/res" | { xargs -r sed -i 's/<id name=/<item type="id" name=/g'; } || true
    res_args+=(-S "$d/res")
  fi
done
for aar in $tst; do
  grep -qxF "$aar" <<< "$main" || unpack "$aar" "$T/test-classes"
done

# react-native-splash-screen: its SplashScreen class uses Android alone (its React Native module
# classes are left out) and its res holds the splash themes. Its values/refs.xml only names the app's
# launch_screen layout, which aapt 1 rejects beside that layout.
if [ ! -f "$T/npm/package/package.json" ]; then
  mkdir -p "$T/npm"
  npm pack --silent react-native-splash-screen@3.3.0 --pack-destination "$T/npm" >/dev/null
  tar xzf "$T/npm/react-native-splash-screen-3.3.0.tgz" -C "$T/npm"
fi
cp "$T/npm/package/android/src/main/java/org/devio/rn/splashscreen/SplashScreen.java" "$SPLASH/"
cp -r "$T/npm/package/android/src/main/res" "$T/splashscreen-res"
rm "$T/splashscreen-res/values/refs.xml"

# androidx.core names android:lStar (API 31), which the framework apk lacks: a shim declares it
cat > "$T/shim/AndroidManifest.xml" <<'XML'
<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>
XML
cat > "$T/shim/res/values/attrs.xml" <<'XML'
<resources>
  <attr name="lStar" format="float"/>
  <public type="attr" name="lStar" id="0x01010647"/>
</resources>
XML
aapt package -f -x -M "$T/shim/AndroidManifest.xml" -S "$T/shim/res" -I "$FRAMEWORK" \
  -F "$T/shim/shim.apk" 2>/dev/null

mkdir -p "$T/aapt-r"
extra=$(IFS=:; echo "${packages[*]}:com.amazon.identity.auth.device.authorization:org.devio.rn.splashscreen")
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M src/main/AndroidManifest.xml -S src/main/res -S "$T/splashscreen-res" "${res_args[@]}" -A src/main/assets \
  -I "$FRAMEWORK" -I "$T/shim/shim.apk" --extra-packages "$extra" \
  -J "$T/aapt-r" -F "$T/resources.ap_" > "$T/aapt.log" 2>&1 || { grep -v 'ResourceType W' "$T/aapt.log"; exit 1; }

# R classes that the sources already hold stay as they are
(cd "$T/aapt-r" && find . -name R.java) | while read -r r; do
  if [ ! -e "src/main/java/$r" ]; then
    mkdir -p "$T/generated-sources/r/$(dirname "$r")"
    cp "$T/aapt-r/$r" "$T/generated-sources/r/$r"
  fi
done
rm -rf "$T/aapt-r"
