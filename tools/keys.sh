#!/usr/bin/env bash
# Build step: makes, once, the key pair of the backend stand-in's https side: a server keystore for every
# host name in stubs/server/hosts and a truststore that the test JVM trusts (surefire's argLine).
# Usage: keys.sh <target dir>
set -eu
k=$1/keys; base=$(cd "$(dirname "$0")/.." && pwd)
[ -f "$k/client.p12" ] && exit 0
mkdir -p "$k"
san=$(grep -v '^#' "$base/stubs/server/hosts" | awk '{print "dns:" $2}' | paste -sd, -)
keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost -ext "SAN=$san" \
  -keystore "$k/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit
keytool -exportcert -alias server -keystore "$k/server.p12" -storetype PKCS12 -storepass changeit -file "$k/server.cer"
keytool -importcert -noprompt -alias server -file "$k/server.cer" -keystore "$k/client.p12" -storetype PKCS12 -storepass changeit
