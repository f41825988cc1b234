package com.melleren.coffee.stubs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The server's own rules: what a sync sends to whom, and when a card may be redeemed.
 */
public class BackendServerTest {
    private final BackendServer server = new BackendServer();

    public BackendServerTest() {
        server.seed();
    }

    @Test
    public void syncSendsOnlyTheMembersOwnRowsChangedSinceTheDate() throws Exception {
        server.register(BackendServer.xor("bob@example.com|##|pw|##|FirstName->Bob".getBytes(StandardCharsets.UTF_8), BackendServer.KEY));
        Map<String, byte[]> files = sync(0, passcode("bob@example.com", "pw"));
        assertTrue(csv(files, "Member").contains("Bob"));
        assertFalse(csv(files, "Member").contains("Jane"));
        assertNull("Jane's cards aren't Bob's", files.get("Card.csv"));
        assertTrue(csv(files, "Outlet").contains("Ponsonby"));

        long now = System.currentTimeMillis() / 1000;
        files = sync(now + 1, passcode("jane@example.com", "latte123"));
        assertEquals("nothing changed since", 2, files.size());
        assertTrue(files.containsKey("DeletedObject.csv"));
        assertTrue(new String(files.get("data.json"), StandardCharsets.UTF_8).matches("\\{\"To\": \\d+\\}"));
    }

    @Test
    public void onlyAFullCardIsRedeemedAndOnlyOnce() throws Exception {
        String jane = passcode("jane@example.com", "latte123");
        assertEquals(409, server.redeem(new String[]{jane, "2"})[0]);
        Object[] redeemed = server.redeem(new String[]{jane, "1"});
        assertEquals(200, redeemed[0]);
        assertEquals("1,2,3,4,5,6,7,8", redeemed[1]);
        assertEquals(409, server.redeem(new String[]{jane, "1"})[0]);
        assertEquals(404, server.redeem(new String[]{"not-a-passcode", "1"})[0]);
    }

    private String passcode(String email, String password) {
        byte[] seed = ((String) server.authStart(email)[1]).getBytes(StandardCharsets.ISO_8859_1);
        byte[] encPassword = BackendServer.xor(password.getBytes(StandardCharsets.ISO_8859_1), BackendServer.xor(BackendServer.KEY, seed));
        ByteArrayOutputStream submission = new ByteArrayOutputStream();
        submission.writeBytes((email + "|##|").getBytes(StandardCharsets.ISO_8859_1));
        submission.writeBytes(encPassword);
        Object[] answer = server.login(BackendServer.xor(submission.toByteArray(), BackendServer.KEY));
        assertEquals(200, answer[0]);
        return new String((byte[]) answer[1], StandardCharsets.ISO_8859_1);
    }

    private Map<String, byte[]> sync(long since, String passcode) throws Exception {
        byte[] tgz = (byte[]) server.sync(since, passcode.getBytes(StandardCharsets.ISO_8859_1))[1];
        return BackendServer.untar(new GZIPInputStream(new ByteArrayInputStream(tgz)));
    }

    private static String csv(Map<String, byte[]> files, String table) {
        return new String(files.get(table + ".csv"), StandardCharsets.UTF_8);
    }
}
