#!/bin/bash
# Maven runs this in generate-test-resources: the stand-in servers' TLS key (target/standin/key.p12), whose
# certificate names every host in stubs/data/hosts, and the trust store that the pom's standin.jvm points
# the app's JVM at (target/standin/trust.p12). Generated here, never committed.
set -euo pipefail
cd "$(dirname "$0")/.."
D=target/standin
[ "$D/trust.p12" -nt stubs/data/hosts ] && exit 0
mkdir -p $D && rm -f $D/*.p12
q() { out=$("$@" 2>&1) || { echo "$out" >&2; exit 1; }; }
san=$(grep -v '^#' stubs/data/hosts | tr -s ' \t' '\n' | grep '[a-z]' | sed 's/^/dns:/' | paste -sd,)
q keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -dname CN=www.instagram.com -ext "SAN=$san" -validity 3650 \
  -keystore $D/key.p12 -storetype PKCS12 -storepass standin
q keytool -exportcert -rfc -alias standin -keystore $D/key.p12 -storepass standin -file $D/standin.cer
q keytool -importcert -noprompt -alias standin -file $D/standin.cer -keystore $D/trust.p12 -storetype PKCS12 -storepass standin
