#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars, puts their classes in target/classes, links the
# app's and the libraries' resources with aapt2 (R classes in target/generated-sources/r), writes
# Robolectric's test_config.properties and the stand-ins' TLS key.
set -euo pipefail
cd "$(dirname "$0")"
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/flat" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/flat" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"

libs=()
packages=()
for aar in "$T"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$T/aar/$name"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$T/classes"
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        aapt2 compile --dir "$dir/res" -o "$T/flat/$name.zip"
        libs+=(-R "$T/flat/$name.zip")
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        # androidx.cardview.R is written by hand in src/main/java; its ids are pinned below.
        [ "$pkg" != androidx.cardview ] && packages+=("$pkg")
    fi
done
aapt2 compile --dir src/main/res -o "$T/flat/app.zip"

# Stable ids from the hand-written androidx.cardview.R, so that its values are the real ones.
app=com.evdarel.lead.app.callserver
awk -v app="$app" '
    /class attr|class color|class dimen|class style[^a]/ { type = $5; sub(/\{.*/, "", type) }
    /class styleable/ { type = "" }
    type != "" && /public static final int [A-Za-z_]+ = 0x/ {
        name = $5; value = $7; sub(/;/, "", value)
        if (type == "style") gsub(/_/, ".", name)
        print app ":" type "/" name " = " value
    }' src/main/java/androidx/cardview/R.java > "$T/stable-ids.txt"

aapt2 link -I "$FRAMEWORK" --manifest src/main/AndroidManifest.xml --auto-add-overlay \
    --stable-ids "$T/stable-ids.txt" --java "$T/generated-sources/r" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    "${libs[@]}" -R "$T/flat/app.zip" -o "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=$app
EOF

# One self-signed key for the stand-ins in stubs/, trusted by the test JVM.
rm -f "$T/stand-in.p12"
keytool -genkeypair -noprompt -keystore "$T/stand-in.p12" -storetype PKCS12 -storepass changeit \
    -alias stand-in -keyalg RSA -validity 3650 -dname CN=stand-in \
    -ext SAN=dns:pl-ws-admin.vendor.example,dns:ws1.callcenter.example,dns:acme.vendor.example 2>/dev/null

# The newer build that the update stand-in serves: the app linked again as version 2.
mkdir -p "$T/stand-in"
aapt2 link -I "$FRAMEWORK" --manifest src/main/AndroidManifest.xml --auto-add-overlay \
    --version-code 2 --version-name 1.3.0 --replace-version \
    "${libs[@]}" -R "$T/flat/app.zip" -o "$T/stand-in/callserver-2.apk"
