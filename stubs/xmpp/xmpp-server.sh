#!/usr/bin/env bash
# Stand-in for the cloud's XMPP server: a real Prosody (Debian package "prosody") on 127.0.0.1,
# set up for the app's cloud login (common/core/xmpp, common/p2p/xmpp) and the panel stand-in.
#
#   stubs/xmpp/xmpp-server.sh install   apt-get installs prosody (and openssl) when missing
#   stubs/xmpp/xmpp-server.sh start     writes config, certificate, trust store and accounts; starts it
#   stubs/xmpp/xmpp-server.sh stop      stops the server that start started
#   stubs/xmpp/xmpp-server.sh status    exits 0 while it runs
#   stubs/xmpp/xmpp-server.sh jvm-args  prints the JVM options that point a run at it
#
# The app connects to XmppSettings.Host:Port (system properties xmpp.host and xmpp.port, default
# iot-server.example:5222) with the XMPP domain XmppSettings.Domain (iot-server.example). It requires
# STARTTLS and checks the certificate against that domain, so the server gets a self-made
# certificate for it, and the run trusts it through the trust store that start writes:
#   -Dxmpp.host=127.0.0.1 -Djavax.net.ssl.trustStore=<dir>/truststore.p12
#   -Djavax.net.ssl.trustStorePassword=changeit -Djavax.net.ssl.trustStoreType=PKCS12
#
# Accounts (XMPPAdapterConnectionDistributor.login, XMPPConnection.LoginTask, MessageFilter):
# - the app logs in as the panel id (the profile's host, lower-case hex) with each hex digit
#   mirrored (0<->f, 1<->e, ...), password "PANEL_XMPP_PASSWORD", and sends to <panel id>@domain/panel;
# - the panel stand-in logs in as <panel id>@domain with resource "panel" and PANEL_PASSWORD.
#
# Settings (environment): XMPP_DIR ($TMPDIR/xmpp-stub, /tmp without TMPDIR), XMPP_PORT (5222), XMPP_DOMAIN
# (iot-server.example), PANEL_ID (001d94000001, the stand-in panel's MAC), PANEL_PASSWORD
# (panel-secret), APP_PASSWORD (PANEL_XMPP_PASSWORD).
set -euo pipefail

DIR=${XMPP_DIR:-${TMPDIR:-/tmp}/xmpp-stub}
PORT=${XMPP_PORT:-5222}
DOMAIN=${XMPP_DOMAIN:-iot-server.example}
PANEL_ID=${PANEL_ID:-001d94000001}
PANEL_PASSWORD=${PANEL_PASSWORD:-panel-secret}
APP_PASSWORD=${APP_PASSWORD:-PANEL_XMPP_PASSWORD}
CFG="$DIR/prosody.cfg.lua"
PID="$DIR/prosody.pid"

install() {
  if ! command -v prosody >/dev/null || ! command -v openssl >/dev/null; then
    export DEBIAN_FRONTEND=noninteractive
    apt-get update -qq
    apt-get install -y -qq prosody openssl >/dev/null
  fi
}

stop_system_service() {
  # the package's own service (if the install started it) would hold the port; start runs a private instance
  if command -v service >/dev/null; then service prosody stop >/dev/null 2>&1 || true; fi
}

running() {
  [ -f "$PID" ] && kill -0 "$(cat "$PID")" 2>/dev/null
}

write_config() {
  mkdir -p "$DIR/data"
  if [ ! -f "$DIR/$DOMAIN.crt" ]; then
    openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj "/CN=$DOMAIN" \
      -addext "subjectAltName=DNS:$DOMAIN" -addext "basicConstraints=critical,CA:TRUE" \
      -keyout "$DIR/$DOMAIN.key" -out "$DIR/$DOMAIN.crt" 2>/dev/null
    rm -f "$DIR/truststore.p12"
    keytool -importcert -noprompt -alias "$DOMAIN" -file "$DIR/$DOMAIN.crt" \
      -keystore "$DIR/truststore.p12" -storetype PKCS12 -storepass changeit >/dev/null 2>&1
  fi
  cat > "$CFG" <<EOF
-- written by stubs/xmpp/xmpp-server.sh
run_as_root = true
data_path = "$DIR/data"
pidfile = "$PID"
certificates = "$DIR"
interfaces = { "127.0.0.1" }
c2s_ports = { $PORT }
http_ports = { }
https_ports = { }
modules_enabled = { "roster"; "saslauth"; "tls"; "disco"; "ping"; "carbons"; "smacks"; "presence"; "message"; "iq" }
modules_disabled = { "s2s"; "offline"; "register"; "http"; "bosh"; "websocket" }
c2s_require_encryption = true
allow_registration = false
authentication = "internal_plain"
storage = "internal"
log = { info = "$DIR/prosody.log"; error = "$DIR/prosody.err" }

VirtualHost "$DOMAIN"
  ssl = { certificate = "$DIR/$DOMAIN.crt"; key = "$DIR/$DOMAIN.key" }
EOF
}

register() {
  prosodyctl --config "$CFG" register "$1" "$DOMAIN" "$2" >/dev/null
}

start() {
  command -v prosody >/dev/null || install
  if running; then return 0; fi
  stop_system_service
  write_config
  local app_user
  app_user=$(printf '%s' "$PANEL_ID" | tr '0123456789abcdef' 'fedcba9876543210')
  register "$app_user" "$APP_PASSWORD"
  register "$PANEL_ID" "$PANEL_PASSWORD"
  rm -f "$DIR/prosody.log" "$DIR/prosody.err"
  nohup prosody --config "$CFG" >"$DIR/prosody.out" 2>&1 &
  echo $! > "$PID"
  for _ in $(seq 1 50); do
    if (exec 3<>"/dev/tcp/127.0.0.1/$PORT") 2>/dev/null; then
      echo "XMPP server on 127.0.0.1:$PORT (domain $DOMAIN); app account $app_user, panel account $PANEL_ID"
      return 0
    fi
    running || break
    sleep 0.2
  done
  echo "XMPP server did not start; see $DIR/prosody.out and $DIR/prosody.err" >&2
  return 1
}

stop() {
  if running; then
    kill "$(cat "$PID")"
    for _ in $(seq 1 25); do running || break; sleep 0.2; done
  fi
  rm -f "$PID"
}

case "${1:-}" in
  install) install ;;
  start) start ;;
  stop) stop ;;
  status) running ;;
  jvm-args) echo "-Dxmpp.host=127.0.0.1 -Dxmpp.port=$PORT -Djavax.net.ssl.trustStore=$DIR/truststore.p12 -Djavax.net.ssl.trustStorePassword=changeit -Djavax.net.ssl.trustStoreType=PKCS12" ;;
  *) echo "usage: $0 install|start|stop|status|jvm-args" >&2; exit 2 ;;
esac
