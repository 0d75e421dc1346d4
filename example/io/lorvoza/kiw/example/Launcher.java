package io.lorvoza.kiw.example;

import io.lorvoza.kiw.MainActivity;
import io.lorvoza.kiw.sim.SimulatedLock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/**
 * Starts the app (MyApplication, then MainActivity with its plugins) and plays the Dart side from
 * the script named by -Dscript: each line "channel method [JSON arguments]" is sent through the
 * engine's messenger, and its reply is printed, with whatever the plugins sent to Dart meanwhile.
 * Blank lines and lines starting with # are skipped. World lines place a simulated lock
 * ("lock fuki ADDRESS MASTERID PASSWORD", "lock tl ADDRESS PASSWORD") or switch Bluetooth
 * ("bluetooth on", "bluetooth off"); answer lines set what the user answers at the next
 * prompts ("answer permissions yes|no", "answer bluetooth yes|no"; yes until told otherwise).
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void run() throws Exception {
        String script = System.getProperty("script");
        if (script == null) {
            throw new IllegalArgumentException("name a script with -Dscript=<file>");
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DartSide dart = new DartSide(activity.getFlutterEngine());
        Prompts prompts = new Prompts(activity);
        dart.whileWaiting = prompts;
        for (String line : Files.readAllLines(Paths.get(script), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            if (line.startsWith("lock ") || line.startsWith("bluetooth ")) {
                System.out.println("> " + line + "\n  " + SimulatedLock.world(line.split("\\s+")));
                continue;
            }
            if (line.startsWith("answer ")) {
                String[] words = line.split("\\s+");
                boolean yes = words.length == 3 && words[2].equals("yes");
                if (words.length == 3 && words[1].equals("permissions")) {
                    prompts.grantPermissions = yes;
                } else if (words.length == 3 && words[1].equals("bluetooth")) {
                    prompts.enableBluetooth = yes;
                } else {
                    throw new IllegalArgumentException("not an answer line: " + line);
                }
                System.out.println("> " + line);
                continue;
            }
            String[] words = line.split("\\s+", 3);
            if (words.length < 2) {
                throw new IllegalArgumentException("not a script line: " + line);
            }
            System.out.println("> " + line);
            String reply = dart.call(words[0], words[1], words.length > 2 ? words[2] : null);
            for (String message : dart.received) {
                System.out.println("  to Dart: " + message);
            }
            dart.received.clear();
            System.out.println("  " + reply);
        }
    }
}
