#!/bin/sh
# Builds the native libraries PicturePreviewActivity loads into target/native: libImageProcessing
# (src/main/cpp, with Debian's OpenCV) and libopencv_java3, which loads OpenCV's core and imgproc.
set -e
cd "$(dirname "$0")/.."
java_home=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
mkdir -p target/native
g++ -shared -fPIC -O2 -o target/native/libopencv_java3.so -Wl,--no-as-needed -lopencv_core -lopencv_imgproc
g++ -shared -fPIC -O2 -o target/native/libImageProcessing.so src/main/cpp/ImageProcessing.cpp \
    -I"$java_home/include" -I"$java_home/include/linux" -I/usr/include/opencv4 -lopencv_core -lopencv_imgproc
