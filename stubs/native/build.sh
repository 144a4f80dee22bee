#!/usr/bin/env bash
# Builds the native stand-ins (see README.md beside this file) with gcc into the folder given as
# the only argument:
#   libToUProxy.so          for com.mm.android.dhproxy.client.DHProxyClient (touproxy.c)
#   libffmpeg.so            for com.obnonor.ffmpeg.FfmpegChangeDataFormat (yuv_convert.c)
#   libYuvToRGBLibrary.so   the same converter under the name of its fallback library
#   libavutil-56.so, libavcodec-58.so, libavformat-58.so, libswresample-3.so, libswscale-5.so:
#     links to Debian's FFmpeg libraries (package ffmpeg), which FfmpegChangeDataFormat loads before
#     libffmpeg. Without them it takes libYuvToRGBLibrary.
# The JNI headers come from $JAVA_HOME, else from the JDK that runs javac.
set -euo pipefail
out=${1:?usage: build.sh OUTPUT_FOLDER}
here=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$out"

jdk=${JAVA_HOME:-}
if [ -z "$jdk" ] || [ ! -f "$jdk/include/jni.h" ]; then
  jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
fi
[ -f "$jdk/include/jni.h" ] || { echo "build.sh: no jni.h under $jdk/include" >&2; exit 1; }
cflags=(-O2 -fPIC -shared -Wall -Wextra -I"$jdk/include" -I"$jdk/include/linux")

gcc "${cflags[@]}" -o "$out/libToUProxy.so" "$here/touproxy.c" -pthread
gcc "${cflags[@]}" -o "$out/libffmpeg.so" "$here/yuv_convert.c"
cp "$out/libffmpeg.so" "$out/libYuvToRGBLibrary.so"

libdir=$(gcc -print-multiarch 2>/dev/null || true)
for pair in avutil-56:avutil avcodec-58:avcodec avformat-58:avformat swresample-3:swresample swscale-5:swscale; do
  name=${pair%%:*}; base=${pair##*:}
  real=$(ls /usr/lib/"$libdir"/lib"$base".so.[0-9]* /usr/lib/lib"$base".so.[0-9]* 2>/dev/null | head -1 || true)
  rm -f "$out/lib$name.so"
  if [ -n "$real" ]; then
    ln -s "$real" "$out/lib$name.so"
  else
    echo "build.sh: lib$base not installed (Debian package ffmpeg); FfmpegChangeDataFormat will use libYuvToRGBLibrary" >&2
  fi
done
