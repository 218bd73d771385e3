#!/usr/bin/env bash
# Maven's generate-sources step: unpacks the AARs that copy-dependencies put in TARGET/aars (classes
# into TARGET/classes, res and assets beside them), links the app's and the AARs' resources with
# Debian's aapt2 into TARGET/resources.ap_ (the apk Robolectric loads) and writes the R classes of the
# libraries into TARGET/generated-sources/r. The app keeps its hand-written R.java. aapt2, not aapt,
# because aapt puts attr first and so cannot give anim the type id 0x01 that R.java uses.
set -euo pipefail
top=$(cd "$(dirname "$0")/.." && pwd)
target=${1:-$top/target}
framework=/usr/share/android-framework-res/framework-res.apk
command -v aapt2 >/dev/null && [ -f "$framework" ] \
	|| { echo "resources.sh: needs Debian's aapt and android-framework-res (apt-get install aapt android-framework-res)" >&2; exit 1; }

mkdir -p "$target/classes" "$target/aar" "$target/flat"
libs=()
packages=()
for aar in "$target"/aars/*.aar; do
	name=$(basename "$aar" .aar)
	dir="$target/aar/$name"
	if [ ! -d "$dir" ]; then
		mkdir -p "$dir"
		unzip -q -o "$aar" -d "$dir"
	fi
	if [ -d "$dir/res" ] && [ ! -f "$target/flat/$name.zip" ]; then
		aapt2 compile --dir "$dir/res" -o "$target/flat/$name.zip"
	fi
	for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
		[ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes" -x 'META-INF/*' >/dev/null 2>&1
	done
	[ -f "$target/flat/$name.zip" ] && libs+=("$target/flat/$name.zip")
	if [ -s "$dir/R.txt" ]; then
		packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
	fi
done

gen="$target/generated-sources/r"
rm -rf "$gen" && mkdir -p "$gen"
extra=$(IFS=:; echo "${packages[*]}")
rm -f "$target/flat/app.zip"
aapt2 compile --dir "$top/src/main/res" -o "$target/flat/app.zip"
# The app's resources come last, as an overlay over the libraries'.
aapt2 link -I "$framework" --manifest "$top/src/main/AndroidManifest.xml" --auto-add-overlay \
	-A "$top/src/main/assets" --java "$gen" ${extra:+--extra-packages "$extra"} \
	-o "$target/resources.ap_" "${libs[@]}" -R "$target/flat/app.zip"
# The app's own R.java and the savedstate R.java beside it in src/main/java stay hand-written.
rm -f "$gen/com/pelrivik/reminder/R.java" "$gen/androidx/lifecycle/viewmodel/savedstate/R.java"

# Robolectric reads the resource apk and the manifest from this file on the test class path.
mkdir -p "$target/test-classes/com/android/tools"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' \
	"$target/resources.ap_" "$top/src/main/AndroidManifest.xml" \
	> "$target/test-classes/com/android/tools/test_config.properties"
