// Stand-in server (stubs/, not Bukkit or CraftBukkit): the start from a shell.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * java -jar standin-server-1.0.0-server.jar [--dir FOLDER] [--hooks] PLUGIN.jar...: runs the server in FOLDER
 * (default: here) and reads console lines from standard input, one a tick; the end of input stops the server.
 */
public final class Main {
    private Main() {}

    public static void main(String[] args) {
        File folder = new File(".");
        List<String> rest = new ArrayList<String>();
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--dir") && i + 1 < args.length) folder = new File(args[++i]);
            else rest.add(args[i]);
        }
        final LinkedBlockingQueue<String> input = new LinkedBlockingQueue<String>();
        StandInServer server = StandInServer.start(folder, System.out, rest.toArray(new String[0]));
        Thread reader = new Thread(new Runnable() {
            public void run() {
                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
                    for (String line; (line = in.readLine()) != null; ) input.add(line);
                } catch (IOException ignored) {
                    // the end of input, as far as the server is concerned
                }
                input.add("stop");
            }
        }, "StandIn console");
        reader.setDaemon(true);
        reader.start();
        while (server.isRunning()) server.tick(input);
        System.exit(0);
    }
}
