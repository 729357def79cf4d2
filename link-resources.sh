#!/usr/bin/env bash
# Does what Android's build would for the AARs that Maven copied to target/aar: puts their classes
# in target/classes, links their resources with the app's by Debian's aapt into target/resources.ap_,
# and compiles the library R classes (the app's R and androidx.fragment.R are committed).
set -euo pipefail
cd "$(dirname "$0")/target"
rm -rf aars gen
mkdir -p aars classes gen
res=() packages=()
for aar in aar/*.aar; do
    dir=aars/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d classes; fi
    done
    if [ -d "$dir/res" ]; then
        # aapt1 knows <item type="id"/>, not the newer <id/>
        find "$dir/res" -path '*/values*.xml' -exec sed -i 's/<id name=/<item type="id" name=/' {} +
        res+=(-S "$dir/res")
    fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S ../src/main/res "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -J gen -F resources.ap_
rm gen/com/example/kanmanhua/R.java gen/androidx/fragment/R.java
javac -nowarn -d classes $(find gen -name R.java)
