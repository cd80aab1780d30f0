-- Local XMPP server (prosody 0.12) for runs and tests; start.sh starts and stops it.
-- Plain c2s on loopback, SASL PLAIN without TLS, in-band registration, MUC with MAM.
-- Port from XMPP_PORT (default 5222), storage in XMPP_DATA (start.sh sets both).

run_as_root = true
daemonize = false
local data = ENV_XMPP_DATA or "/tmp/sandbox-xmpp-5222"
data_path = data
certificates = data -- holds none, so no TLS is offered

interfaces = { "127.0.0.1", "::1" }
c2s_ports = { tonumber(ENV_XMPP_PORT) or 5222 }
modules_disabled = { "s2s" }

c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_hashed"
allow_registration = true
storage = "internal"

modules_enabled = {
    "roster", "saslauth", "disco", "private", "vcard", "ping", "register", "mam",
}
archive_expires_after = "never"

VirtualHost "localhost"

Component "conference.localhost" "muc"
    modules_enabled = { "muc_mam" }
    muc_room_locking = false
    muc_room_default_persistent = true
