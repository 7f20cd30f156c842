/*
 * Runs an interactive session that launches the app through a DeviceHost, prints its screen
 * description, then reads standard input line by line until quit or end of input. Each line is
 * echoed with "> ", dispatched by its first word to one DeviceHost call, and followed by a fresh
 * description. Calls that return false produce a "not on screen" note. pushData turns a push
 * command's KEY=VALUE words into the map handed to DeviceHost.push.
 */
package start;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command's session (not a test): launches the app and reads commands from standard
 * input, one a line, printing the screen after each:
 * tap ID-or-TEXT [#N] | type ID TEXT | slide ID | back | pick FILE | finger [wrong] | start ACTIVITY [KEY=VALUE ...] |
 * push KEY=VALUE ... | location LAT LNG | wait SECONDS | camera FILE.png | shot FILE.png | quit
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HostSession {
    /**
     * A push message's data as the club's server sends it: title and body, and the other pairs as
     * the JSON object of its "data" entry (e.g. push type=deeplink event=notification).
     */
    static Map<String, String> pushData(String arg) {
        Map<String, String> data = new HashMap<>();
        JSONObject details = new JSONObject();
        // Each word splits at its first '=' only, so "url=a=b" keeps "a=b" as the value, and a
        // word without '=' gets an empty value.
        for (String pair : arg.trim().split("\\s+")) {
            String[] kv = pair.split("=", 2);
            String value = kv.length > 1 ? kv[1] : "";
            // An explicit data= pair replaces the JSON built from the other pairs, because the
            // putIfAbsent below leaves it alone.
            if (kv[0].equals("title") || kv[0].equals("body") || kv[0].equals("data")) {
                data.put(kv[0], value);
            } else if (!kv[0].isEmpty()) {
                try {
                    details.put(kv[0], value);
                } catch (JSONException e) {
                    throw new IllegalArgumentException(e);
                }
            }
        }
        data.putIfAbsent("title", "Club");
        // Defaults example: "push type=deeplink" yields title "Club", body "type=deeplink" and
        // data {"type":"deeplink"}.
        data.putIfAbsent("body", arg.trim());
        data.putIfAbsent("data", details.toString());
        return data;
    }

    @Test
    public void run() throws Exception {
        DeviceHost host = new DeviceHost();
        host.launch();
        System.out.print(host.describe());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            // The limit of 2 keeps the whole remainder, spaces included, as the argument; a blank
            // line gives an empty command word.
            String[] words = line.trim().split("\\s+", 2);
            String arg = words.length > 1 ? words[1] : "";
            System.out.println("> " + line.trim());
            // Starts true so commands that report no result never print "not on screen".
            boolean done = true;
            switch (words[0]) {
                // A blank line is still echoed but skips the screen description.
                case "":
                    continue;
                case "quit":
                    // Returning ends the test successfully, as does end of input.
                    return;
                case "tap":
                    done = host.tap(arg);
                    break;
                case "type":
                    String[] parts = arg.split("\\s+", 2);
                    // The first word is the ID and everything after it is the text, which is empty
                    // if none was given.
                    done = host.type(parts[0], parts.length > 1 ? parts[1] : "");
                    break;
                case "slide":
                    done = host.slide(arg);
                    break;
                case "back":
                    host.back();
                    break;
                case "pick":
                    done = host.pick(arg);
                    break;
                case "finger":
                    // Any argument other than exactly "wrong" counts as a matching finger.
                    done = host.finger(!"wrong".equals(arg));
                    // The argument is replaced so a failure message names what was missing.
                    arg = "biometric prompt";
                    break;
                case "start":
                    done = host.startActivity(arg);
                    arg = "activity in the manifest: " + arg;
                    break;
                case "push":
                    host.push(pushData(arg));
                    break;
                case "location":
                    String[] at = arg.split("\\s+");
                    // A missing second number or non-numeric text throws out of run, ending the
                    // session as a failure.
                    host.location(Double.parseDouble(at[0]), Double.parseDouble(at[1]));
                    break;
                case "wait":
                    host.waitSeconds(Double.parseDouble(arg));
                    break;
                case "camera":
                    host.camera(arg);
                    System.out.println("camera pointed at " + arg);
                    break;
                case "shot":
                    host.screenshot(arg);
                    System.out.println("saved " + arg);
                    break;
                // An unknown word prints the usage line and skips the screen description.
                default:
                    System.out.println("commands: tap ID-or-TEXT [#N] | type ID TEXT | slide ID | back | pick FILE | finger [wrong] | start ACTIVITY [KEY=VALUE ...] | push KEY=VALUE ... | location LAT LNG | wait SECONDS | camera FILE.png | shot FILE.png | quit");
                    continue;
            }
            if (!done) {
                System.out.println("not on screen: " + arg);
            }
            System.out.print(host.describe());
        }
    }
}
