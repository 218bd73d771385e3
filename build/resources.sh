#!/usr/bin/env bash
# Maven's generate-sources step: unpacks the AARs that copy-dependencies put in TARGET/aars (classes
# into TARGET/classes, res and assets beside them), links the app's and the AARs' resources with
# Debian's aapt into TARGET/resources.ap_ (the apk Robolectric loads) and writes the R classes of the
# libraries into TARGET/generated-sources/r. The app keeps its hand-written R.java.
set -euo pipefail
top=$(cd "$(dirname "$0")/.." && pwd)
target=${1:-$top/target}
framework=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$framework" ] \
	|| { echo "resources.sh: needs Debian's aapt and android-framework-res (apt-get install aapt android-framework-res)" >&2; exit 1; }

mkdir -p "$target/classes" "$target/aar"
res_args=(-S "$top/src/main/res")
packages=()
for aar in "$target"/aars/*.aar; do
	name=$(basename "$aar" .aar)
	dir="$target/aar/$name"
	if [ ! -d "$dir" ]; then
		mkdir -p "$dir"
		unzip -q -o "$aar" -d "$dir"
		# aapt1 does not know the <id name=".."/> shorthand of newer AARs.
		if [ -d "$dir/res" ]; then
			find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
		fi
	fi
	for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
		[ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes" -x 'META-INF/*' >/dev/null 2>&1
	done
	[ -d "$dir/res" ] && res_args+=(-S "$dir/res")
	if [ -s "$dir/R.txt" ]; then
		packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
	fi
done

gen="$target/generated-sources/r"
rm -rf "$gen" && mkdir -p "$gen"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
	-M "$top/src/main/AndroidManifest.xml" "${res_args[@]}" -A "$top/src/main/assets" \
	-I "$framework" -J "$gen" -F "$target/resources.ap_" ${extra:+--extra-packages "$extra"}
# The app's own R.java (and the one copy beside it) stay hand-written.
rm -f "$gen/com/pelrivik/reminder/R.java" "$gen/androidx/lifecycle/viewmodel/savedstate/R.java"

# Robolectric reads the resource apk and the manifest from this file on the test class path.
mkdir -p "$target/test-classes/com/android/tools"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' \
	"$target/resources.ap_" "$top/src/main/AndroidManifest.xml" \
	> "$target/test-classes/com/android/tools/test_config.properties"
