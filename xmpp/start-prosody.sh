#!/usr/bin/env bash
# Starts Debian's prosody on 127.0.0.1:5222 (config xmpp/prosody.cfg.lua, data in /tmp/xld-prosody)
# and registers the demo's users 100729 and 100774.
set -e
cd "$(dirname "$0")/.."
mkdir -p /tmp/xld-prosody
if ! prosodyctl --config xmpp/prosody.cfg.lua status >/dev/null 2>&1; then
	prosody --config xmpp/prosody.cfg.lua -F > /tmp/xld-prosody/stdout.log 2>&1 &
	sleep 1
fi
for user in 100729 100774; do
	prosodyctl --config xmpp/prosody.cfg.lua register "$user" localhost PASSWORD_PLACEHOLDER
done
