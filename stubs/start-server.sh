#!/usr/bin/env bash
# Starts the stub feed-and-media server (Debian's nginx) on 127.0.0.1:80 unless it is already up.
cd "$(dirname "$0")" || exit 1
pid=$(cat /tmp/televisionlite-stub-nginx.pid 2>/dev/null)
if [ -n "$pid" ] && kill -0 "$pid" 2>/dev/null; then
  exit 0
fi
exec nginx -p "$PWD/" -c nginx.conf
