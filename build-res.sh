# Builds R and the binary resources with Debian's aapt, and tells Robolectric where they are.
set -e
T=target
mkdir -p $T/generated-sources/r $T/classes $T/test-classes/com/android/tools
aapt package -f -m -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.telverio.weagent\n' "$PWD/$T/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > $T/test-classes/com/android/tools/test_config.properties
for a in monitor-1.8.0 espresso-idling-resource-3.7.0; do unzip -p $T/aar/$a.aar classes.jar > $T/$a.jar; done
