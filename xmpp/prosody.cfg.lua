-- Prosody (Debian's XMPP server) for SkXmppService: plain logins on localhost:5222, no TLS.
-- Started, with the demo's users registered, by xmpp/start-prosody.sh.
run_as_root = true
daemonize = false
data_path = "/tmp/xld-prosody"
pidfile = "/tmp/xld-prosody/prosody.pid"
log = { info = "/tmp/xld-prosody/prosody.log" }
certificates = "/tmp/xld-prosody"
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
modules_enabled = { "disco"; "roster"; "saslauth"; "ping"; "posix" }
modules_disabled = { "s2s"; "tls" }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_hashed"
VirtualHost "localhost"
