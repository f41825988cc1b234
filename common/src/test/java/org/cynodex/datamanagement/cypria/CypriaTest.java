/*
 * Exercises Cypria's object mapping on SQLite through three DataObject types: Shop with scalar
 * fields, a has-many Items and a many-to-many Tags, Item with a has-one Store back to Shop, and
 * Tag. The database file is deleted, the types registered and the tables created once per class,
 * then every test starts from emptied tables, including the Shop_Tags join table and the Deleted
 * log. Helpers write objects from name-value pairs, read sorted names and raw rows, build gzip tar
 * archives, and turn the sync callbacks into CompletableFuture results. Tests cover SQL building,
 * field types, queries, relations, delete logging, loading server archives, packaging local
 * changes with ID remapping, and upload failures.
 */
package org.cynodex.datamanagement.cypria;

import com.codename1.db.Cursor;
import com.codename1.db.Database;
import com.codename1.db.Row;
import com.codename1.io.FileSystemStorage;
import com.codename1.io.JSONParser;
import com.codename1.io.Storage;
import com.codename1.io.Util;
import com.codename1.io.gzip.GZIPInputStream;
import com.codename1.io.gzip.GZIPOutputStream;
import com.codename1.io.tar.TarEntry;
import com.codename1.io.tar.TarInputStream;
import com.codename1.io.tar.TarOutputStream;
import com.codename1.ui.Display;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.cynodex.datamanagement.cypria.exceptions.InvalidFieldNameError;
import org.cynodex.datamanagement.cypria.exceptions.InvalidValueTypeError;
import org.cynodex.datamanagement.fluent.Breakdown;
import org.cynodex.datamanagement.fluent.SQL;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Cypria's ORM against SQLite in the JavaSE port. Cypria's sync steps are private and otherwise
 * reached only over the network, so the sync tests call them by reflection.
 */
public class CypriaTest {

    public static class Shop extends DataObject {
        public Shop() {
            super(Shop.class);
        }
        /**
         * Lat is Double, so the test's String value for it is rejected, and Opened is Date but
         * reads back as a Long.
         */
        protected List<Field> db() {
            return Arrays.asList(new Field(String.class, "Name"), new Field(Double.class, "Lat"), new Field(Float.class, "Rating"),
                                 new Field(Boolean.class, "Open"), new Field(Date.class, "Opened"));
        }
        protected List<Field> hasOne() {
            return NONE;
        }
        protected List<Field> hasMany() {
            return Arrays.asList(new Field(Item.class, "Items"));
        }
        /**
         * This many-to-many pairing is stored in the Shop_Tags table the tests clear and query.
         */
        protected List<Field> manyMany() {
            return Arrays.asList(new Field(Tag.class, "Tags"));
        }
        /**
         * Shop and Item return true and Tag false; the packaging test expects a Shop.json and an
         * Item.json but no Tag.json.
         */
        protected boolean remoteUpdate() {
            return true;
        }
    }

    /** Its has-one "Store" is the reverse of Shop's "Items": found by type, not by name. */
    public static class Item extends DataObject {
        public Item() {
            super(Item.class);
        }
        protected List<Field> db() {
            return Arrays.asList(new Field(String.class, "Name"), new Field(Integer.class, "Count"));
        }
        protected List<Field> hasOne() {
            // The has-one is queried as the StoreID column.
            return Arrays.asList(new Field(Shop.class, "Store"));
        }
        protected List<Field> hasMany() {
            return NONE;
        }
        protected List<Field> manyMany() {
            return NONE;
        }
        protected boolean remoteUpdate() {
            return true;
        }
    }

    public static class Tag extends DataObject {
        public Tag() {
            super(Tag.class);
        }
        protected List<Field> db() {
            return Arrays.asList(new Field(String.class, "Name"));
        }
        protected List<Field> hasOne() {
            return NONE;
        }
        protected List<Field> hasMany() {
            return NONE;
        }
        protected List<Field> manyMany() {
            return NONE;
        }
        protected boolean remoteUpdate() {
            return false;
        }
    }

    /**
     * Tables emptied before each test, including the join table and the delete log.
     */
    private static final String[] TABLES = {"Shop", "Item", "Tag", "Shop_Tags", "Deleted"};

    @BeforeClass
    public static void openDatabase() throws Exception {
        if (!Display.isInitialized()) {
            Display.init(new java.awt.Container());
        }
        // Deleting the file first keeps rows and IDs from an earlier run out of these tests.
        Database.delete("cypria-test.db");
        Cypria c = Cypria.getInstance();
        // Types are registered, and registered for sync, before the private openDatabase and
        // createObjectTables are called.
        c.register(Shop.class, Item.class, Tag.class);
        c.registerSync(Shop.class, Item.class, Tag.class);
        call("openDatabase", new Class[]{String.class}, "cypria-test.db");
        call("createObjectTables", new Class[0]);
    }

    @Before
    public void clearTables() throws Exception {
        for (String table : TABLES) {
            Cypria.getInstance().execute("DELETE FROM " + table);
        }
    }

    /**
     * Calls a private Cypria method on the shared instance and rethrows the cause of an
     * InvocationTargetException so tests see the method's own exception.
     */
    private static Object call(String name, Class[] types, Object... args) throws Exception {
        Method m = Cypria.class.getDeclaredMethod(name, types);
        m.setAccessible(true);
        try {
            return m.invoke(Cypria.getInstance(), args);
        } catch (InvocationTargetException e) {
            throw (Exception) e.getCause();
        }
    }

    /**
     * nameValues alternates field name and value; writing before returning gives the object its
     * ID, which the tests expect to count down from -1 in an emptied table.
     */
    private static <T extends DataObject> T make(Class<T> type, Object... nameValues) throws Exception {
        T o = type.newInstance();
        for (int i = 0; i < nameValues.length; i += 2) {
            o.setValue((String) nameValues[i], nameValues[i + 1]);
        }
        o.write();
        return o;
    }

    /**
     * Sorted, so assertions do not depend on the order a query returns rows in.
     */
    private static List<String> names(List<? extends DataObject> objects) {
        List<String> result = new ArrayList<String>();
        for (DataObject o : objects) {
            result.add((String) o.getField("Name"));
        }
        Collections.sort(result);
        return result;
    }

    /**
     * Each row becomes its columns' string values joined by commas in column order, for example
     * "1,3,20" for a Shop_Tags row.
     */
    private static List<String> rows(String sql) throws Exception {
        List<String> result = new ArrayList<String>();
        Cursor c = Cypria.getInstance().executeQuery(sql);
        while (c.next()) {
            Row r = c.getRow();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < c.getColumnCount(); i++) {
                sb.append(i > 0 ? "," : "").append(r.getString(i));
            }
            result.add(sb.toString());
        }
        c.close();
        return result;
    }

    @Test
    public void sqlPassesValuesAsParameters() {
        // Values become ? parameters, with true passed as "1", while a null is written into the
        // SQL as NULL.
        Breakdown bk = new SQL().REPLACE().INTO("T").FIELD("A").VALUE("x'y").FIELD("B").VALUE(true).FIELD("C").VALUE(null).build();
        assertEquals("REPLACE INTO T (A, B, C) VALUES (?, ?, NULL)", bk.getSql().replace("\n", " "));
        assertArrayEquals(new String[]{"x'y", "1"}, bk.getParameters());
        // Two WHERE calls are expected to join with AND, and the integer 2 is passed as the string
        // "2".
        bk = new DataManager(Item.class).WHERE("Name").LIKE("%a%").WHERE("Count").GREATER_THAN(2).build();
        assertTrue(bk.getSql(), bk.getSql().endsWith("WHERE Name LIKE ? AND Item.Count > ?"));
        assertArrayEquals(new String[]{"%a%", "2"}, bk.getParameters());
    }

    @Test
    public void writesAndReadsEachFieldType() throws Exception {
        // The time has milliseconds, so the read-back Long shows no precision is lost.
        Date opened = new Date(1500000000123L);
        Shop s = make(Shop.class, "Name", "Main St", "Lat", -36.85, "Rating", 4.5f, "Open", true, "Opened", opened);
        Shop t = make(Shop.class, "Name", "Side St");
        assertEquals(Integer.valueOf(-1), s.getField("ID"));
        assertEquals(Integer.valueOf(-2), t.getField("ID"));
        Shop read = (Shop) new DataManager(Shop.class).WHERE("ID").EQUAL_TO(-1).getOne();
        assertEquals("Main St", read.getField("Name"));
        assertEquals(-36.85, (Double) read.getField("Lat"), 1e-9);
        assertEquals(4.5f, (Float) read.getField("Rating"), 1e-6);
        assertEquals(Boolean.TRUE, read.getField("Open"));
        assertEquals(Long.valueOf(1500000000123L), read.getField("Opened"));
        // Cypria's own bookkeeping fields: class name, a hash that matches the written object,
        // Synced false for a local write, and LastEdited no earlier than Created.
        assertEquals("Shop", read.getField("ClassName"));
        assertEquals(s.getField("Hash"), read.getField("Hash"));
        assertEquals(Boolean.FALSE, read.getField("Synced"));
        assertTrue((Long) read.getField("LastEdited") >= (Long) read.getField("Created"));
        // Two instances for the same row are equal with equal hash codes, and different rows are
        // unequal.
        assertEquals(s, read);
        assertEquals(s.hashCode(), read.hashCode());
        assertFalse(s.equals(t));

        // Writing an object read back from the table updates its row, so there are still two
        // shops.
        read.setValue("Name", "High St");
        read.write();
        assertEquals(Arrays.asList("High St", "Side St"), names(new DataManager(Shop.class).get()));

        try {
            s.setValue("Lat", "far");
            fail();
        } catch (InvalidValueTypeError expected) {
        }
        try {
            s.getField("Nope");
            fail();
        } catch (InvalidFieldNameError expected) {
        }
    }

    @Test
    public void queryFormsTheAppUses() throws Exception {
        Shop shop = make(Shop.class, "Name", "A");
        // Store takes the Shop object itself, stored as its ID in StoreID.
        make(Item.class, "Name", "latte", "Count", 1, "Store", shop);
        make(Item.class, "Name", "flat white", "Count", 3, "Store", shop);
        make(Item.class, "Name", "mocha", "Count", 5);
        assertEquals(Arrays.asList("flat white", "mocha"), names(new DataManager(Item.class).WHERE("Count").GREATER_THAN(2).get()));
        assertEquals(Arrays.asList("flat white", "latte"),
                     names(new DataManager(Item.class).WHERE("StoreID").EQUAL_TO(shop.getField("ID")).get()));
        // mocha has no store; the test accepts StoreID stored as NULL or as 0.
        assertEquals(Arrays.asList("mocha"), names(new DataManager(Item.class).WHERE("StoreID").IS_NULL().OR("StoreID").EQUAL_TO(0).get()));
        assertEquals(Arrays.asList("flat white", "latte"), names(new DataManager(Item.class).WHERE("Name").LIKE("%at%").get()));
        // Count > 2 gives flat white and mocha, the store's items are flat white and latte, and
        // their intersection leaves flat white.
        DataManager big = new DataManager(Item.class).WHERE("Count").GREATER_THAN(2);
        big.INTERSECT(new DataManager(Item.class).WHERE("StoreID").EQUAL_TO(shop.getField("ID")));
        assertEquals(Arrays.asList("flat white"), names(big.get()));
        // Every item is unsynced, and of those only latte and flat white contain a "t", so the
        // count is 2.
        assertEquals(2, new DataManager(Item.class).WHERE("Synced").EQUAL_TO(false).WHERE("Name").LIKE("%t%").count());
        assertEquals(0, new DataManager(Tag.class).count());
    }

    @Test
    public void navigatesRelations() throws Exception {
        Shop shop = make(Shop.class, "Name", "A");
        Item latte = make(Item.class, "Name", "latte", "Store", shop);
        // The has-one reads back as the Shop object, and Items is re-read each time, so the second
        // item appears in it.
        assertEquals(shop, latte.getField("Store"));
        assertEquals(Arrays.asList("latte"), names((List<DataObject>) shop.getField("Items")));
        make(Item.class, "Name", "mocha", "Store", shop);
        assertEquals(2, ((List) shop.getField("Items")).size());
        // Writing a null Store detaches latte from both ends.
        latte.setValue("Store", null);
        latte.write();
        assertNull(latte.getField("Store"));
        assertEquals(Arrays.asList("mocha"), names((List<DataObject>) shop.getField("Items")));
        // A new, unwritten Shop gives an empty Items list rather than null.
        assertTrue(((List) new Shop().getField("Items")).isEmpty());

        Tag tag = make(Tag.class, "Name", "vegan");
        // add and remove on the many-to-many take effect for getField without a write call.
        shop.add("Tags", tag);
        assertEquals(Arrays.asList(tag), shop.getField("Tags"));
        shop.remove("Tags", tag);
        assertTrue(((List) shop.getField("Tags")).isEmpty());
    }

    @Test
    public void deleteIsRecordedRawDeleteIsNot() throws Exception {
        Shop gone = make(Shop.class, "Name", "A");
        Shop raw = make(Shop.class, "Name", "B");
        gone.delete();
        raw.rawDelete();
        assertEquals(0, new DataManager(Shop.class).count());
        // Only delete() logs a row: class name, the shop's hash, its ID -1 and a final 1;
        // rawDelete leaves none.
        assertEquals(Arrays.asList("Shop," + gone.getField("Hash") + ",-1,1"), rows("SELECT * FROM Deleted"));
    }

    /**
     * Arguments alternate entry name and content; each entry has an absolute path under the app
     * home and its plain name, and its size is set before its data is written.
     */
    private static InputStream tarGz(String... nameAndContent) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        TarOutputStream out = new TarOutputStream(new GZIPOutputStream(bytes));
        for (int i = 0; i < nameAndContent.length; i += 2) {
            byte[] data = nameAndContent[i + 1].getBytes("UTF-8");
            TarEntry e = new TarEntry(FileSystemStorage.getInstance().getAppHomePath() + nameAndContent[i], nameAndContent[i]);
            e.setSize(data.length);
            out.putNextEntry(e);
            out.write(data, 0, data.length);
        }
        out.close();
        return new ByteArrayInputStream(bytes.toByteArray());
    }

    /**
     * Either outcome completes the future: a String message on failure, an UpdateStatus on
     * success, which callers tell apart by type.
     */
    private static Cypria.CypriaUpdateCallback callback(final CompletableFuture<Object> done) {
        return new Cypria.CypriaUpdateCallback() {
            public void onFailure(String message) {
                done.complete(message);
            }
            public void onSuccess(DatabaseUpdate.UpdateStatus s) {
                done.complete(s);
            }
        };
    }

    private static Object sync(InputStream in) throws Exception {
        CompletableFuture<Object> done = new CompletableFuture<Object>();
        call("syncDatabase", new Class[]{InputStream.class, boolean.class, Cypria.CypriaUpdateCallback.class}, in, false, callback(done));
        // getNow does not wait, so a callback not yet called by the time syncDatabase returns
        // shows up as null.
        return done.getNow(null);
    }

    /**
     * Counts this process's open descriptors through /proc; without /proc it returns 0, and the
     * later comparison passes as 0 <= 0.
     */
    private static int openFiles() {
        String[] fds = new File("/proc/self/fd").list();
        return fds == null ? 0 : fds.length;
    }

    @Test
    public void syncLoadsServerArchive() throws Exception {
        // Shop 7 exists locally only to be removed by DeletedObject.csv, and the stray join row
        // (9, 99) must not survive the load.
        make(Shop.class, "ID", 7, "Name", "closed");
        Cypria.getInstance().execute("INSERT INTO Shop_Tags (ShopID, TagID) VALUES (9, 99)");
        // Shop.csv holds a quoted name with a comma, an empty Opened value and an Unknown column
        // not in Shop's fields; data.json's To is expected under CYPRIA_DATA_KEY.
        InputStream in = tarGz("Shop.csv", "ID,Name,Open,Opened,Unknown\n3,\"Main, St\",1,1500000000000,x\n4,Side St,0,,y\n",
                               "Item.csv", "ID,Name,Count,StoreID\n10,latte,2,3\n",
                               "Tag.csv", "ID,Name\n20,vegan\n",
                               "Shop_Tags.csv", "ID,ShopID,TagID\n1,3,20\n",
                               "DeletedObject.csv", "ClassName,ID\nShop,7\n",
                               "data.json", "{\"To\": 1700000000}");
        int files = openFiles();
        assertEquals(DatabaseUpdate.UpdateStatus.SYNCED, sync(in));
        assertTrue("the extracted files are closed", openFiles() <= files);
        assertEquals(Arrays.asList("Main, St", "Side St"), names(new DataManager(Shop.class).get()));
        Shop main = (Shop) new DataManager(Shop.class).WHERE("ID").EQUAL_TO(3).getOne();
        assertEquals(Boolean.TRUE, main.getField("Synced"));
        assertEquals(Boolean.TRUE, main.getField("Open"));
        assertEquals(Long.valueOf(1500000000000L), main.getField("Opened"));
        assertEquals(Arrays.asList("latte"), names((List<DataObject>) main.getField("Items")));
        assertEquals(Arrays.asList("vegan"), names((List<DataObject>) main.getField("Tags")));
        assertEquals(Arrays.asList("1,3,20"), rows("SELECT * FROM Shop_Tags"));
        assertEquals(Integer.valueOf(1700000000), Storage.getInstance().readObject(Cypria.CYPRIA_DATA_KEY));
        // Every row loaded from the archive is marked Synced.
        assertEquals(0, new DataManager(Shop.class).WHERE("Synced").EQUAL_TO(false).count());

        byte[] archive = Util.readInputStream(tarGz("Tag.csv", "ID,Name\n21,oat\n", "data.json", "{\"To\": 1800000000}"));
        // Half of a valid archive cuts the gzip stream, and the sync must report failure as a
        // message.
        Object cut = sync(new ByteArrayInputStream(archive, 0, archive.length / 2));
        assertTrue("a cut archive fails the sync: " + cut, cut instanceof String);
    }

    @Test
    public void packagesLocalChangesAndRemapsIDs() throws Exception {
        Map<String, String> server = new HashMap<String, String>();
        server.put("ID", "5");
        server.put("Name", "synced");
        // rawWrite turns the map into SQL for execute, giving a shop with server ID 5 that the
        // test expects to stay out of the upload.
        Cypria.getInstance().execute(new Shop().rawWrite(server));
        Shop shop = make(Shop.class, "Name", "new");
        make(Item.class, "Name", "latte", "Store", shop);
        Tag tag = make(Tag.class, "Name", "local only");
        shop.add("Tags", tag);
        make(Shop.class, "ID", 6, "Name", "old").delete();

        String path = FileSystemStorage.getInstance().getAppHomePath() + "/test-update.tar.gz";
        // Expected to return TRUE and to write the archive at path.
        assertEquals(Boolean.TRUE, call("checkAndPackageUpdates", new Class[]{String.class, Long.class, boolean.class}, path, 1000L, false));
        Map<String, Map> files = new HashMap<String, Map>();
        TarInputStream tar = new TarInputStream(new GZIPInputStream(FileSystemStorage.getInstance().openInputStream(path)));
        // Each entry is read to its end and parsed as JSON, keyed by entry name.
        for (TarEntry e = tar.getNextEntry(); e != null; e = tar.getNextEntry()) {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n = tar.read(buffer); n > -1; n = tar.read(buffer)) {
                data.write(buffer, 0, n);
            }
            files.put(e.getName(), new JSONParser().parseJSON(new InputStreamReader(new ByteArrayInputStream(data.toByteArray()), "UTF-8")));
        }
        Util.cleanup(tar);
        // No Tag.json, though a tag was created locally.
        assertEquals(new java.util.HashSet<String>(Arrays.asList("Shop.json", "Item.json", "data.json")), files.keySet());
        List<Map> shops = (List<Map>) files.get("Shop.json").get("items");
        assertEquals(1, shops.size());
        assertEquals("new", shops.get(0).get("Name"));
        Map sent = (Map) ((List) files.get("Item.json").get("items")).get(0);
        // The item refers to its shop by the shop's local ID -1 together with the shop's hash.
        assertEquals(-1, ((Number) sent.get("StoreID")).intValue());
        assertEquals(shop.getField("Hash"), sent.get("StoreHash"));
        Map data = files.get("data.json");
        // To is the newest LastEdited among the packaged changes, here the shop's.
        assertEquals(((Number) shop.getField("LastEdited")).longValue(), ((Number) data.get("To")).longValue());
        Map deleted = (Map) ((List) data.get("Delete")).get(0);
        assertEquals("Shop", deleted.get("ClassName"));
        assertEquals(6, ((Number) deleted.get("ID")).intValue());
        // The new shop-tag pairing is sent under ManyMany, Shop, Tags with both sides' local IDs,
        // -1 and -1.
        Map tags = (Map) ((List) ((Map) ((Map) data.get("ManyMany")).get("Shop")).get("Tags")).get(0);
        assertEquals(-1, ((Number) tags.get("ID")).intValue());
        assertEquals(-1, ((Number) ((List) tags.get("RelatedIDs")).get(0)).intValue());

        // The answer maps class to local ID and server ID: Shop -1 becomes 40, Item -1 maps to -1.
        String answer = "{\"Shop\": {\"-1\": 40}, \"Item\": {\"-1\": -1}}";
        call("updateLocalIDs", new Class[]{InputStream.class}, new ByteArrayInputStream(answer.getBytes("UTF-8")));
        // The shop named new now has ID 40, and the test expects the item mapped to -1 to leave no
        // Item rows.
        assertEquals(Arrays.asList("new", "synced"), names(new DataManager(Shop.class).get()));
        assertNotNull(new DataManager(Shop.class).WHERE("ID").EQUAL_TO(40).getOne());
        assertEquals(0, new DataManager(Item.class).count());
        assertEquals(40, Cypria.getInstance().getUpdatedID(Shop.class, -1));
    }

    @Test
    public void uploadFailuresReachTheCallback() throws Exception {
        final Object[] failure = new Object[1];
        // A missing file sent to port 1 must call onFailure with code 30 before sendFile returns,
        // since the value is checked right after.
        Communication.sendFile(FileSystemStorage.getInstance().getAppHomePath() + "/no-such-update.tar.gz", "http://127.0.0.1:1/cypria/update",
                               new Communication.CommunicationResult() {
                                   protected void getResult(InputStream is) {
                                       failure[0] = "result";
                                   }
                                   protected void onFailure(int code, String error) {
                                       failure[0] = code;
                                   }
                               });
        assertEquals(30, failure[0]);

        // the server's answer to an upload breaks off
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler writes part of a JSON answer and then throws, so the client gets a
        // broken-off response.
        server.createContext("/", exchange -> {
            Util.readInputStream(exchange.getRequestBody());
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write("{\"Shop\": {\"-1\": ".getBytes("UTF-8"));
            exchange.getResponseBody().flush();
            throw new IOException("connection lost");
        });
        server.start();
        // The sync URL is saved here and restored in finally, so later tests reach the usual
        // server.
        String syncURL = Cypria.getSyncURL();
        Cypria.setSyncURL("http://127.0.0.1:" + server.getAddress().getPort());
        // This value and the new delete must both survive the failed upload, as the last two
        // checks require.
        Storage.getInstance().writeObject("CypriaUpdateDataDate", 1000L);
        make(Shop.class, "ID", 6, "Name", "old").delete();
        make(Shop.class, "Name", "new");
        CompletableFuture<Object> done = new CompletableFuture<Object>();
        try {
            Cypria.getInstance().updateRemoteDatabase(false, callback(done));
            assertEquals("Failed updating remote database", done.get(30, TimeUnit.SECONDS));
        } finally {
            server.stop(0);
            Cypria.setSyncURL(syncURL);
        }
        assertEquals("the delete is still to be sent", 1, rows("SELECT * FROM Deleted").size());
        assertEquals(1000L, Storage.getInstance().readObject("CypriaUpdateDataDate"));
    }
}
