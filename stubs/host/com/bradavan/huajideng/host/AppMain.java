/*
 * The start: MainActivity under Robolectric (the Android host here, see AppHost), performing the
 * cordova.exec calls of a text file, one "Service action [JSON args]" a line, as the JavaScript side
 * would make them, and printing each answer and each event the plug-ins pass to JavaScript. Beside it run the
 * DtCloud API stand-in (started by AppHost) and a Wi-Fi module stand-in, mac ACCF23A1B2C3, type 1.
 * Run by .ci/start, which names the file in the system property "calls". It reads the file a line at a time as
 * it goes, so the file may be a named pipe that a person writes to while the app runs.
 */
package com.bradavan.huajideng.host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class AppMain {
    /** How long a call may take to answer before the next one is made. */
    private static final long ANSWER_MILLIS = Long.getLong("answerMillis", 15000);

    @Test
    public void run() throws Exception {
        WifiModule module = new WifiModule("ACCF23A1B2C3", "1").startLan().startCloud("127.0.0.1");
        AppHost host = new AppHost();
        System.out.println("MainActivity started, loading " + AppHost.ORIGIN);
        System.out.println("Wi-Fi module stand-in " + module.mac + " (type " + module.type + ") on " + module.ip);
        BufferedReader calls = Files.newBufferedReader(Paths.get(System.getProperty("calls")));
        String line;
        while ((line = calls.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] words = line.split("\\s+", 3);
            System.out.println("> " + line);
            String callbackId = host.exec(words[0], words[1], words.length > 2 ? words[2] : "[]");
            AppHost.JsMessage answer = host.await(callbackId, ANSWER_MILLIS);
            System.out.println("< " + (answer == null ? "no answer" : answer));
            printEvents(host);
        }
        host.pump(1000);
        printEvents(host);
    }

    private static void printEvents(AppHost host) {
        for (AppHost.JsMessage message : host.messages) {
            if (!message.taken) {
                message.taken = true;
                System.out.println((message.keepCallback ? "event " : "late answer ") + message);
            }
        }
    }
}
