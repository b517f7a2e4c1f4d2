#!/bin/bash
# Creates the TLS material for the stand-in server (StubServer) that stands in for the app's servers:
# a self-signed key pair (keystore.p12, alias "stub") whose SAN covers every stand-in host, its
# certificate in PEM (stub.pem) and a truststore holding that certificate (truststore.p12).
# Usage: make-tls.sh <output dir>. Existing files are kept. Password: "changeit".
set -euo pipefail
out="${1:?usage: make-tls.sh <output dir>}"
pass=changeit
mkdir -p "$out"
san="dns:lighthouse.example,dns:update.example,dns:tracking.retail.example,dns:test-tracking.retail.example"
san="$san,dns:api.retail.example,dns:test-api.retail.example,dns:localhost,ip:127.0.0.1"
if [ ! -f "$out/keystore.p12" ]; then
  keytool -genkeypair -storetype PKCS12 -keystore "$out/keystore.p12" -storepass "$pass" -keypass "$pass" \
    -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=stub server, O=stub" \
    -ext "SAN=$san" -ext "BC:c=ca:false" -ext "KU:c=digitalSignature,keyEncipherment" -ext "EKU=serverAuth"
  rm -f "$out/stub.pem" "$out/truststore.p12"
fi
if [ ! -f "$out/stub.pem" ]; then
  keytool -exportcert -rfc -keystore "$out/keystore.p12" -storepass "$pass" -alias stub -file "$out/stub.pem"
fi
if [ ! -f "$out/truststore.p12" ]; then
  keytool -importcert -noprompt -storetype PKCS12 -keystore "$out/truststore.p12" -storepass "$pass" \
    -alias stub -file "$out/stub.pem"
fi
