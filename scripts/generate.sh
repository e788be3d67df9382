#!/usr/bin/env bash
# Build step (generate-resources): links src/main/res with aapt2, keeping the ids of the
# first commit's R.java through a stable-ids file made from it, and builds the native
# stand-in library of stubs/native for the JNI methods the app declares.
set -euo pipefail
cd "$(dirname "$0")/.."
mkdir -p target/native
R=src/main/java/com/jaldavik/camguardian/R.java
awk '/public static final class/ {type=$5}
     /public static final int [A-Za-z_0-9]+ = [0-9]+;/ && type != "styleable" {
       gsub(";", "", $7); printf "com.jaldavik.camguardian:%s/%s = 0x%08x\n", type, $5, $7 }' "$R" > target/stable-ids.txt
rm -f target/res.zip
aapt2 compile --dir src/main/res -o target/res.zip
aapt2 link -o target/resources.ap_ -I /usr/share/android-framework-res/framework-res.apk \
  --manifest src/main/AndroidManifest.xml --stable-ids target/stable-ids.txt target/res.zip
JAVA_HOME=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
for c in stubs/native/*.c; do
  [ -e "$c" ] || continue
  gcc -shared -fPIC -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" -o "target/native/lib$(basename "${c%.c}").so" "$c"
done
