#!/usr/bin/env bash
# The Android part of the Maven build (run by exec-maven-plugin at generate-sources):
# explodes the AARs that maven-dependency-plugin copied into target/aar, puts their classes where javac and
# surefire see them, makes R and the compiled resources with Debian's aapt, tells Robolectric where they are,
# and makes the TLS key of the school stand-in (stubs/schoolstub) with the trust store the run uses.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

# explode AARs of folder $1 (those not in $2) and unpack their jars into $3
explode() {
    for aar in "$T/aar/$1"/*.aar; do
        name=$(basename "$aar")
        [ -n "$2" ] && [ -f "$T/aar/$2/$name" ] && continue
        dir="$T/aar/x/${name%.aar}"
        [ -d "$dir" ] || { mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"; }
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$3"
        done
        echo "$dir"
    done
}
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
main_dirs=$(explode main "" "$T/classes")
explode test main "$T/test-classes" > /dev/null

res_args=() packages=us.zoom.videomeetings
for dir in $main_dirs; do
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I "$FRAMEWORK" -J "$T/generated-sources/r" --extra-packages "$packages" -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=quaretia.io.quaretia
PROPS

TLS="$T/stub-tls"
if [ ! -f "$TLS/truststore.p12" ]; then
    mkdir -p "$TLS"
    keytool -genkeypair -alias school -keyalg RSA -keysize 2048 -dname CN=school-portal.example \
        -ext SAN=dns:school-portal.example,dns:school-api.example,dns:liveclass.example,dns:learning-portal.example -validity 3650 -storetype PKCS12 \
        -keystore "$TLS/server.p12" -storepass changeit -keypass changeit
    keytool -exportcert -alias school -keystore "$TLS/server.p12" -storepass changeit -file "$TLS/school.cer"
    keytool -importcert -noprompt -alias school -file "$TLS/school.cer" -keystore "$TLS/truststore.p12" \
        -storetype PKCS12 -storepass changeit
fi
