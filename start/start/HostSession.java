package start;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command's session (not a test): launches the app and reads commands from standard
 * input, one a line, printing the screen after each:
 * tap ID-or-TEXT | type ID TEXT | back | finger [wrong] | start ACTIVITY [KEY=VALUE ...] | wait SECONDS |
 * shot FILE.png | quit
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HostSession {
    @Test
    public void run() throws Exception {
        DeviceHost host = new DeviceHost();
        host.launch();
        System.out.print(host.describe());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            String[] words = line.trim().split("\\s+", 2);
            String arg = words.length > 1 ? words[1] : "";
            System.out.println("> " + line.trim());
            boolean done = true;
            switch (words[0]) {
                case "":
                    continue;
                case "quit":
                    return;
                case "tap":
                    done = host.tap(arg);
                    break;
                case "type":
                    String[] parts = arg.split("\\s+", 2);
                    done = host.type(parts[0], parts.length > 1 ? parts[1] : "");
                    break;
                case "back":
                    host.back();
                    break;
                case "finger":
                    done = host.finger(!"wrong".equals(arg));
                    arg = "biometric prompt";
                    break;
                case "start":
                    done = host.startActivity(arg);
                    arg = "activity in the manifest: " + arg;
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
                default:
                    System.out.println("commands: tap ID-or-TEXT | type ID TEXT | back | finger [wrong] | start ACTIVITY [KEY=VALUE ...] | wait SECONDS | camera FILE.png | shot FILE.png | quit");
                    continue;
            }
            if (!done) {
                System.out.println("not on screen: " + arg);
            }
            System.out.print(host.describe());
        }
    }
}
