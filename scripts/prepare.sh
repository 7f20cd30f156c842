#!/usr/bin/env bash
# Maven runs this at generate-sources (see pom.xml). It
#  1. unpacks every AAR that Maven copied to target/aar-files into target/aar/<name>, and its classes
#     into target/classes,
#     since Maven puts no AAR on a class path;
#  2. links the app's resources with the libraries' resources with Debian's aapt, which writes
#     R.java for the app and for each library package and target/resources.ap_ for Robolectric;
#  3. compiles the R classes into target/classes, and copies src/main/java, less the files named in
#     out-of-build.txt, and the stand-ins of stubs/android to target/src;
#  4. points Robolectric at the linked resources (com/android/tools/test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f $FRAMEWORK ] || { echo "prepare.sh: needs Debian's aapt and android-framework-res (apt-get install aapt android-framework-res)" >&2; exit 1; }

mkdir -p $T/classes $T/aar-res $T/gen $T/aar $T/device-path
for f in $T/aar-files/*.aar; do
  d=$T/aar/$(basename "$f" .aar)
  [ -d "$d" ] && [ "$d" -nt "$f" ] && continue
  rm -rf "$d" && mkdir -p "$d" && (cd "$d" && jar xf "../../../$f")
done
for j in $T/aar/*/classes.jar $T/aar/*/libs/*.jar; do
  [ -f "$j" ] || continue
  stamp="$j.unpacked"
  [ "$stamp" -nt "$j" ] && continue
  (cd $T/classes && jar xf "../../$j" && rm -f META-INF/MANIFEST.MF) && touch "$stamp"
done

# aapt 1 is older than these libraries' resources: three rewrites make them readable to it.
res_args=(); packages=()
for d in $T/aar/*/; do
  n=$(basename "$d")
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
  if [ ! -d $T/aar-res/$n ]; then
    cp -r "$d/res" $T/aar-res/$n.tmp
    find $T/aar-res/$n.tmp -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
    find $T/aar-res/$n.tmp -path '*/layout*/*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    mv $T/aar-res/$n.tmp $T/aar-res/$n
  fi
  res_args+=(-S $T/aar-res/$n)
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" "${assets[@]}" \
  -I $FRAMEWORK -J $T/gen -F $T/resources.ap_ --extra-packages "$(IFS=:; echo "${packages[*]}")"

rm -rf $T/src && mkdir -p $T/src
{ grep -v '^#' out-of-build.txt || true; } | awk 'NF {print $1}' | sort > $T/out-of-build.list
(cd src/main/java && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's|^\./||' | sort) \
  | comm -23 - $T/out-of-build.list > $T/in-build.list
(cd src/main/java && xargs -a ../../../$T/in-build.list -r cp --parents -t ../../../$T/src)
cp -r stubs/android/. $T/src/
find $T/gen -name R.java > $T/r-sources.list
javac -nowarn --release 17 -d $T/classes @$T/r-sources.list
echo "prepare.sh: $(wc -l < $T/in-build.list) source files in the build, $(wc -l < $T/out-of-build.list) out (out-of-build.txt)"

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.galvovik.hometeamns
PROPS
