#!/usr/bin/env bash
# Installs Debian's aapt and framework-res when they are missing, then runs Maven with the arguments.
set -euo pipefail
cd "$(dirname "$0")/.."
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
    export DEBIAN_FRONTEND=noninteractive
    apt-get update && apt-get install -y aapt android-framework-res
fi
exec mvn -B "$@"
