#!/usr/bin/env bash
# Unpacks the AARs and builds R and the apk with aapt.
set -e
t=target; mkdir -p $t/aar $t/gen $t/classes
for a in "$@"; do
  d=$t/aar/$(basename "$a"); unzip -qo "$a" -d $d
  [ ! -f $d/classes.jar ] || unzip -qo $d/classes.jar -d $t/classes
  [ -d $d/res ] || continue
  find $d/res -name '*.xml' -exec sed -i 's/<id /<item type="id" /g' {} +
  res+=" -S $d/res"; pk+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)
done
aapt p -f -m -J $t/gen -F $t/news.apk -M src/main/AndroidManifest.xml --auto-add-overlay -S src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages ${pk#:}
javac -d $t/classes $(find $t/gen -name R.java)
