package com.telmezo.admin;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PunishTest {
    @Test
    void explore(@TempDir Path dir) throws Exception {
        try (StandIn s = StandIn.start(dir)) {
            List<String> out = s.run("!join Alice", "!op Alice", "!join Bob", "@Alice /fa", "@Alice /fa open players", "@Alice /fa open player Bob",
              "@Alice /fa open punish Bob", "@Alice /fa open history Bob","@Alice /fa open notes Bob","@Alice /fa open alts Bob", "@Alice /fa open world world_nether",
              "@Alice /fa open settings", "@Alice /fa settings", "@Alice /fa help", "@Alice /fa help 2", "@Alice /fa help text", "fa help", "fa reload", "@Bob /fa reload", "@Bob /fa", "@Bob /fa open", "@Bob /fa restart 5",
              "@Alice /fa cancel", "@Alice /fa", "!click Alice 31", "@Alice /fa cancel", "fa restart x", "fa restart 5", "!wait 3", "fa cancelrestart", "!wait 3", "fa cancelrestart", "fa restart 5", "!wait 6");
            System.out.println(String.join("\n", out));
        }
    }
}
