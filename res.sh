#!/bin/bash
# Unpacks the AARs that Maven copied: their classes go beside the app's, their resources are linked with the app's.
set -e
T=target; rm -rf $T/res-flat $T/aar; mkdir -p $T/res-flat $T/aar $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
args=(); pkgs=""
aapt2 compile --dir src/main/res -o $T/res-flat/app.zip
for f in $T/aar-files/*.aar; do
  n=$(basename "$f" .aar); mkdir -p $T/aar/$n; (cd $T/aar/$n && unzip -q -o "../../../$f" 'classes.jar' 'res/*' AndroidManifest.xml 2>/dev/null || true)
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $T/aar/$n/AndroidManifest.xml | head -1)"
  [ -f $T/aar/$n/classes.jar ] && (cd $T/classes && unzip -q -o ../aar/$n/classes.jar )
  [ -f $T/aar/$n/res/values/values.xml ] && sed -i "s/<attr name=\"android:lStar\"\/>/<attr name=\"android_lStar\" format=\"float\"\/>/" $T/aar/$n/res/values/values.xml
  if [ -d $T/aar/$n/res ]; then aapt2 compile --dir $T/aar/$n/res -o $T/res-flat/$n.zip; args+=(-R $T/res-flat/$n.zip); fi
done
aapt2 link -I /usr/share/android-framework-res/framework-res.apk --manifest src/main/AndroidManifest.xml -o $T/app.ap_ --java $T/generated-sources/r --auto-add-overlay --extra-packages "${pkgs#:}" "${args[@]}" -R $T/res-flat/app.zip
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.dranomex.cemat_russia\n' "$PWD/$T/app.ap_" "$PWD/src/main/AndroidManifest.xml" > $T/test-classes/com/android/tools/test_config.properties
