#!/bin/bash
# Build step run by Maven (generate-resources): compiles the key_jni stand-in for this machine into
# target/native, which the tests put on java.library.path. $1 = the JDK home (for jni.h).
set -e
J=${1:-$JAVA_HOME}
mkdir -p target/native
gcc -shared -fPIC -O2 -I"$J/include" -I"$J/include/linux" -o target/native/libkey_jni.so stubs/key_jni/key_jni.c
