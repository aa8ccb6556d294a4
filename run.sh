#!/usr/bin/env bash
# Starts the app as a phone user sees it: builds the MIDlet suite if needed, starts the stand-in of
# the data, ad and analytics servers (stubs/), then MicroEmulator with the suite on a 240x320 screen,
# its HTTP and HTTPS requests going to the stand-in. Without a display it runs under Xvfb.
set -euo pipefail
cd "$(dirname "$0")"
SUITE=target/cricket-scores-1.0
[ -f $SUITE.jad ] || mvn -B -q -DskipTests package
[ -f target/emulator.classpath ] || mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/emulator.classpath \
    -Dmdep.includeGroupIds=org.microemu,net.sf.bluecove >/dev/null
WORK=target/run
mkdir -p $WORK
java -cp $SUITE-stubs.jar stubs.DataServer 0 $WORK stubs/data/cricket.txt > $WORK/stub.log 2>&1 &
STUB=$!
trap 'kill $STUB 2>/dev/null' EXIT
until grep -q "stub server on" $WORK/stub.log; do kill -0 $STUB; sleep 0.2; done
PORT=$(sed -n 's/.*127\.0\.0\.1:\([0-9]*\),.*/\1/p' $WORK/stub.log)
RUN=(java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=$PORT -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=$PORT
     -Djavax.net.ssl.trustStore=$WORK/stub-tls.jks -Djavax.net.ssl.trustStorePassword=changeit
     -Dsms.file=$WORK/sms.txt -Dalarm.file=$WORK/alarms.txt -Dbluecove.stack=emulator -Dbluecove.emu.rmiRegistry=true
     -cp "$(cat target/emulator.classpath):$SUITE-stubs.jar" org.microemu.app.Main
     --impl stubs.Alarms --resizableDevice 240 320 --appclasspath $SUITE.jar com.rennevan.autumn.main.MainMidlet --propertiesjad $SUITE.jad)
if [ -n "${DISPLAY:-}" ]; then
    "${RUN[@]}"
else
    command -v xvfb-run >/dev/null || apt-get install -y xvfb >/dev/null
    xvfb-run -a "${RUN[@]}"
fi
