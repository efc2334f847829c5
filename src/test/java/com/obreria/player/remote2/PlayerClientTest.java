/*
 * Runs PlayerClient against an in-process StandInServer rooted at a temporary folder. The client
 * registers a player, updates its attributes by device id and reads the player back. The name and
 * the version attribute must come back. The server must also keep the player as a JSON file under
 * players/, named by the device id with each colon turned into an underscore.
 */
package com.obreria.player.remote2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obreria.models.db.PlayerAttributeModel;
import com.obreria.models.db.PlayerModel;
import com.obreria.stubs.server.StandInServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.ArrayList;

public class PlayerClientTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void registrationAndAttributesReachTheServerAndComeBack() throws Exception {
        StandInServer server = new StandInServer(dir.getRoot(), 0, 0, 0).start();
        try {
            PlayerClient client = new PlayerClient(server.getUrl());
            PlayerModel player = new PlayerModel();
            player.setDeviceId("00:11:22:33:44:55");
            player.setName("Lobby");
            assertTrue(client.register(player));
            PlayerAttributeModel version = new PlayerAttributeModel();
            version.setName("version");
            version.setValue("1.0");
            ArrayList<PlayerAttributeModel> attributes = new ArrayList<>();
            attributes.add(version);
            // updateAttributes goes by device id and not by the PlayerModel that was registered.
            assertTrue(client.updateAttributes("00:11:22:33:44:55", attributes));

            PlayerModel kept = client.findByDeviceId("00:11:22:33:44:55");
            assertEquals("Lobby", kept.getName());
            assertEquals("1.0", kept.GetAttributeString("version"));
            assertTrue(new File(dir.getRoot(), "players/00_11_22_33_44_55.json").isFile());
        } finally {
            // The server is stopped in finally even when an assertion fails.
            server.stop();
        }
    }
}
