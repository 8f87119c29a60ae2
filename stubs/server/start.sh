#!/usr/bin/env bash
# Starts the backend stand-in (Server.java, Api.java) in the background on 127.0.0.1:80 (http) and :443 (https).
# Idempotent: when port 80 already answers, does nothing. Builds into out/ (git-ignored): classes, the TLS key store
# for uc.qbox.me and the other hosts of ../hosts (made once with keytool), the trust store for the test JVM, the log.
# Test JVM flags: -Djavax.net.ssl.trustStore=<this dir>/out/truststore.p12 -Djavax.net.ssl.trustStorePassword=changeit
#                 -Djavax.net.ssl.trustStoreType=PKCS12
# NEWEST_VERSION: the newest app version the stand-in offers (getVersionCheck); default the manifest's versionName.
set -euo pipefail
cd "$(dirname "$0")"
export NEWEST_VERSION="${NEWEST_VERSION:-$(sed -n 's/.*android:versionName="\([^"]*\)".*/\1/p' ../../src/main/AndroidManifest.xml)}"
listening() { (exec 3<>/dev/tcp/127.0.0.1/80) 2>/dev/null; }
if listening; then echo "backend stand-in already listening on 127.0.0.1:80"; exit 0; fi
mkdir -p out/classes
javac -encoding UTF-8 -nowarn -d out/classes Server.java Api.java
if [ ! -f out/server.p12 ] || [ ! -f out/truststore.p12 ]; then
	rm -f out/server.p12 out/truststore.p12 out/server.crt
	san=$(awk '!/^#/ && NF > 1 { for (i = 2; i <= NF; i++) printf "dns:%s,", $i }' ../hosts)
	keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=uc.qbox.me" \
		-ext "SAN=${san}ip:127.0.0.1" -keystore out/server.p12 -storetype PKCS12 -storepass changeit -keypass changeit
	keytool -exportcert -rfc -alias stub -keystore out/server.p12 -storepass changeit -file out/server.crt
	keytool -importcert -noprompt -alias stub -file out/server.crt -keystore out/truststore.p12 -storetype PKCS12 -storepass changeit
fi
nohup java -Djava.awt.headless=true -Dfile.encoding=UTF-8 -cp out/classes Server "$PWD/out/server.p12" > out/server.log 2>&1 &
echo $! > out/server.pid
for _ in $(seq 1 150); do
	if listening; then echo "backend stand-in started (pid $(cat out/server.pid), log $PWD/out/server.log)"; exit 0; fi
	if ! kill -0 "$(cat out/server.pid)" 2>/dev/null; then break; fi
	sleep 0.2
done
echo "backend stand-in did not start:" >&2; cat out/server.log >&2; exit 1
