#!/bin/bash
# Android resources and AAR classes for a plain Maven build (no Gradle, no Android SDK).
# Run by exec-maven-plugin in generate-sources, from the project directory:
#   tools/android-res.sh <build dir> <android-all jar> <local Maven repository>
# In:  <build dir>/aars.txt (every resolved AAR, from dependency:build-classpath),
#      src/main/AndroidManifest.xml, src/main/res, src/main/assets (optional).
# Out: AAR classes unpacked into <build dir>/classes (so javac, kotlinc and surefire see them);
#      <build dir>/generated-sources/r: R.java for the app package and every AAR package (same,
#      non-final ids); <build dir>/app.ap_: binary resources + assets for Robolectric;
#      <build dir>/test-classes/com/android/tools/test_config.properties pointing Robolectric at it.
set -euo pipefail
export LC_ALL=C
T=$1; case $T in /*) ;; *) T=$PWD/$T ;; esac
ALL=$2
FW=/usr/share/android-framework-res/framework-res.apk   # API 29, the newest aapt v1 can link
if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null || [ ! -f $FW ]; then
  SUDO=; [ "$(id -u)" = 0 ] || SUDO=sudo
  $SUDO apt-get update -qq
  $SUDO env DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res unzip >/dev/null
fi
APP=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -1)
rm -rf "$T/aar" "$T/fwext" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/fwext/res/values" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"

res=(-S src/main/res) assets=() pkgs=()
[ -d src/main/assets ] && assets+=(-A src/main/assets)
# Data binding layouts (<layout><data/>..</layout>, @{..} expressions) are rewritten as the data
# binding compiler does: plain layout, root tagged "layout/<name>_0", expression views "binding_<n>".
if grep -rlq '^[[:space:]]*<layout' src/main/res/layout* 2>/dev/null; then
  rm -rf "$T/res-app"; cp -r src/main/res "$T/res-app"; res=(-S "$T/res-app")
  grep -rl '^[[:space:]]*<layout' "$T"/res-app/layout* | while read -r f; do
    n=$(basename "$f" .xml) perl -0777 -pi -e '
      my ($ns) = /<layout\b([^>]*?)\/?>/; $ns = join "", $ns =~ /(\s+xmlns:\w+="[^"]*")/g;
      s#<layout\b[^>]*>|</layout>##g; s#<data\b[^>]*/>|<data\b[^>]*>.*?</data>##s;
      my $i = 0;
      s{<([\w.]+)((?:\s+[\w:]+=(?:"[^"]*"|\x27[^\x27]*\x27))*)\s*(/?)>}{
        my ($tag, $at, $end) = ($1, $2, $3);
        my $x = $at =~ s/\s+[\w:]+=(?:"@=?\{[^"]*\}"|\x27@=?\{[^\x27]*\}\x27)//g;
        $at .= $ns . " android:tag=\"layout/$ENV{n}_0\"" if $i == 0 && $at !~ /android:tag=/;
        $at .= " android:tag=\"binding_$i\"" if $i > 0 && $x && $at !~ /android:tag=/;
        $i++; "<$tag$at$end>" }ge;' "$f"
  done
fi
# dotsindicator's POM imports a BOM that Maven Central lacks: its AAR is fetched alone
DOTS=$3/com/tbuonomo/dotsindicator/5.1.0/dotsindicator-5.1.0.aar
[ -f "$DOTS" ] || mvn -B -q org.apache.maven.plugins:maven-dependency-plugin:2.8:get \
  -Dartifact=com.tbuonomo:dotsindicator:5.1.0:aar -Dtransitive=false -Dmaven.repo.local="$3"
for aar in $(tr ':' ' ' < "$T/aars.txt") "$DOTS"; do
  d=$T/aar/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$T/classes"; fi
  done
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  if [ -d "$d/assets" ]; then assets+=(-A "$d/assets"); fi
  [ -d "$d/res" ] || continue
  # aapt2-only syntax that aapt v1 rejects: <macro> (inlined), <id name=".."/>, a format on
  # android: attrs, a fraction in <dimen>, forward references to ids (@id/x before @+id/x)
  find "$d/res" -name '*.xml' -print0 | xargs -0 -r perl -0pi -e '
    BEGIN { for (`cat '"$d"'/res/values*/*.xml 2>/dev/null`) { $m{$1} = $2 while /<macro name="([^"]+)">([^<]*)<\/macro>/g } }
    s#[ \t]*<macro name="[^"]*">[^<]*</macro>\n?##g;
    1 while s#\@macro/([\w.]+)#$m{$1}#g;
    s#<id name="([^"]*)"\s*(/>|></id>)#<item type="id" name="$1"/>#g;
    s#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="$1"#g;
    s#<dimen name="([^"]*)">([-0-9.]+%p?)</dimen>#<item type="dimen" format="fraction" name="$1">$2</item>#g;
    s#"\@id/#"\@+id/#g;'
  res+=(-S "$d/res")
done

# android: resources that the AARs use but the API-29 framework lacks (android:lStar, the
# system_* colours of values-v31, ...): declare them, with their ids from android.R in the
# android-all jar, in a small extra "android" package that aapt links beside framework-res.
aapt dump resources $FW | sed -n 's/.*spec resource 0x[0-9a-f]* android:\([a-z]*\)\/\([^:]*\):.*/\1 \2/p' \
  | sort -u > "$T/fwext/fw.txt"
find src/main/res "$T/aar" -path '*/res/*' -name '*.xml' -print0 | xargs -0 perl -0777 -ne '
  s/<!--.*?-->//gs;
  print "attr $1\n" while /\bandroid:(\w+)\s*=/g;
  print "attr $1\n" while /name="android:(\w+)"/g;
  print "attr $1\n" while /\?android:(?:attr\/)?(\w+)/g;
  print "$1 $2\n" while /\@android:(\w+)\/([\w.]+)/g;' | sort -u | comm -23 - "$T/fwext/fw.txt" > "$T/fwext/missing.txt"
ext=()
if [ -s "$T/fwext/missing.txt" ]; then
  types=$(cut -d' ' -f1 "$T/fwext/missing.txt" | sort -u | sed 's/.*/android.R$&/')
  # shellcheck disable=SC2086
  "${JAVA_HOME:+$JAVA_HOME/bin/}javap" -cp "$ALL" -constants $types | perl -e '
    my (%id, $t);
    for (<STDIN>) { $t = $1 if /class android\.R\$(\w+)/; $id{"$t $1"} = $2 if /int (\w+) = (\d+);/ }
    my %def = (attr => "<attr name=\"%s\"/>", style => "<style name=\"%s\"/>", color => "<color name=\"%s\">#0000</color>",
      drawable => "<drawable name=\"%s\">#0000</drawable>", dimen => "<dimen name=\"%s\">0dp</dimen>",
      string => "<string name=\"%s\"/>", bool => "<bool name=\"%s\">false</bool>", integer => "<integer name=\"%s\">0</integer>");
    open(my $m, "<", shift) or die; print "<resources>\n";
    for (<$m>) { chomp; my ($t, $n) = split / /; (my $f = $n) =~ tr/./_/; my $i = $id{"$t $f"};
      if (!defined $i || !$def{$t}) { print STDERR "android:$t/$n: not declared (not in android-all)\n"; next }
      printf "  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>$def{$t}\n", $t, $n, $i, $n }
    print "</resources>\n"' "$T/fwext/missing.txt" > "$T/fwext/res/values/public.xml"
  echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' \
    > "$T/fwext/AndroidManifest.xml"
  aapt package -f -x -M "$T/fwext/AndroidManifest.xml" -S "$T/fwext/res" -F "$T/fwext/fwext.apk"
  ext=(-I "$T/fwext/fwext.apk")
fi

aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml \
  "${res[@]}" "${assets[@]}" -I $FW "${ext[@]}" -J "$T/generated-sources/r" -F "$T/app.ap_" \
  2>&1 | { grep -v -e '^ResourceType W' -e '^warning: Package not found for resource #01' || true; }
# the app's own resources that its code reads through SDKs' R classes (GUIDE: not the SDKs)
pkgs+=(us.zoom.core com.razorpay com.paytm.pgsdk)
# R for each AAR package: classes that inherit the app R's fields (same ids, every symbol, as
# aapt's --extra-packages would give, without compiling a copy of the whole R per package).
# The code also reads app resources through the R of SDKs that are not in the build: those too.
pkgs+=(com.paytm.pgsdk us.zoom.core com.razorpay us.zoom.videomeetings)
r=$T/generated-sources/r/${APP//.//}/R.java
sed -i 's/^    public static final class \([a-z]*\) {$/    public static class \1 {/' "$r"
kinds=$(sed -n 's/^    public static class \([a-z]*\) {$/\1/p' "$r")
for pkg in $(printf '%s\n' "${pkgs[@]}" | sort -u | grep -vx "$APP"); do
  mkdir -p "$T/generated-sources/r/${pkg//.//}"
  { echo "package $pkg;"; echo "public final class R {"
    for k in $kinds; do echo "  public static final class $k extends $APP.R.$k {}"; done
    echo "}"; } > "$T/generated-sources/r/${pkg//.//}/R.java"
done
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/app.ap_
android_custom_package=$APP
EOF
