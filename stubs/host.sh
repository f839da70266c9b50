#!/usr/bin/env bash
# Stand-in for the update host and the game server's status endpoint. It lays out a site folder in
# stubs/target/site from the built jars and the data in stubs/data, tags and checksums computed
# from the files, then serves it with python3 on 127.0.0.1. Usage: bash stubs/host.sh [PORT]
set -euo pipefail
port=${1:-8765}
stubs=$(cd "$(dirname "$0")" && pwd)
site=$stubs/target/site
rm -rf "$site"
mkdir -p "$site/plugins"

sha() { sha256sum "$1" | cut -d' ' -f1; }
zipdir() { (cd "$1" && python3 -m zipfile -c "$2" .); }

cp "$stubs/../001_launcher/target/launcher.jar" "$stubs/client/target/client.jar" "$site/"
printf '{"tag": "%s"}\n' "$(sha "$site/launcher.jar")" > "$site/launcher-version.json"
printf '{"tag": "%s"}\n' "$(sha "$site/client.jar")" > "$site/client-version.json"
sed "s|@BASE@|http://127.0.0.1:$port|" "$stubs/data/launcher-config.json" > "$site/launcher-config.json"
cp "$stubs/data/status.json" "$site/status"
cp -r "$stubs/data/images" "$site/images"

plugins=""
for dir in "$stubs"/data/plugins/*/; do
  name=$(basename "$dir").jar
  zipdir "$dir" "$site/plugins/$name"
  plugins="$plugins${plugins:+, }{\"name\": \"$name\", \"sha256\": \"$(sha "$site/plugins/$name")\"}"
done
zipdir "$stubs/data/particles" "$site/particles.zip"
zipdir "$stubs/data/cache" "$site/cache.zip"
cat > "$site/manifest.json" <<JSON
{
  "plugins": [$plugins],
  "particles": {"archive": "particles.zip", "sha256": "$(sha "$site/particles.zip")"},
  "cache": {"archive": "cache.zip", "sha256": "$(sha "$site/cache.zip")"}
}
JSON

cd "$site"
exec python3 -m http.server "$port" --bind 127.0.0.1
