#!/usr/bin/env bash
# The build's Android step, run by pom.xml at generate-sources with the main and the test
# dependency files (each a list with ':' between them) and framework-res.apk. Maven can't put an
# aar on a classpath, so each aar is unpacked into target/aar and its classes.jar into
# target/classes or target/test-classes. aapt then compiles the app's res with each main aar's
# res into R (for the app and each library package) and target/clock2.apk, which Robolectric loads.
set -e
IFS=: read -ra main <<< "$1"
IFS=: read -ra test <<< "$2"
res=(-S src/main/res)
packages=
unpack() { # an aar into target/aar/NAME, kept as d; its classes into the folder $2
    d=target/aar/$(basename "$1" .aar)
    mkdir -p "$d"
    unzip -qo "$1" -d "$d"
    unzip -qo "$d/classes.jar" -d "$2"
}
for f in "${main[@]}"; do
    [[ $f == *.aar ]] || continue
    unpack "$f" target/classes
    [ -d "$d/res" ] && res+=(-S "$d/res")
    packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")
done
for f in "${test[@]}"; do
    [[ $f == *.aar ]] && unpack "$f" target/test-classes
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -I "$3" \
    --extra-packages "${packages#:}" -J target/generated-sources/r -F target/clock2.apk
