/*
 * Keeps a local database for registered DataObject classes and syncs it with a server, through a
 * single shared instance. initializeDatabase opens or creates the database. On first creation it
 * builds the tables and imports a gzipped tar bundled in the app resources, then optionally syncs.
 * A download arrives as a gzipped tar that is unpacked into the app home folder: data.json
 * supplies the sync date, and each CSV is loaded into its class table or into a many-many table.
 * An upload packs the unsynced rows of the syncClasses into update.tar.gz, with one JSON file per
 * table plus a data.json holding the time range, many-many links and Deleted rows, and posts it to
 * the sync URL. The server's ID mapping is then applied locally and a download follows. State
 * lives in static fields (db, databaseName, syncURL) and in two Storage keys holding timestamps.
 */
package org.cynodex.datamanagement.cypria;

import com.codename1.io.tar.TarEntry;
import com.codename1.io.tar.TarInputStream;
import com.codename1.io.tar.TarOutputStream;

import com.codename1.db.Cursor;
import com.codename1.db.Database;
import com.codename1.db.Row;
import com.codename1.io.ConnectionRequest;
import com.codename1.io.FileSystemStorage;
import com.codename1.io.JSONParser;
import com.codename1.io.Log;
import com.codename1.io.NetworkManager;
import com.codename1.io.Storage;
import com.codename1.io.Util;
import com.codename1.io.gzip.GZIPInputStream;
import com.codename1.io.gzip.GZIPOutputStream;
import com.codename1.processing.Result;
import com.codename1.ui.Display;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.util.Resources;
import com.codename1.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.cynodex.datamanagement.cypria.exceptions.DataObjectNotRegisteredError;
import org.cynodex.datamanagement.cypria.exceptions.DatabaseNotSupportedException;
import org.cynodex.datamanagement.fluent.Breakdown;
import org.cynodex.datamanagement.fluent.SQL;

public class Cypria {

    /**
     * Storage key for the server sync date, read from the "To" value of a downloaded data.json;
     * getSyncDate treats it as seconds since the epoch.
     */
    static final String CYPRIA_DATA_KEY = "CypriaDataDate";
    /**
     * Storage key for the local time in ms of the last successful import or upload; when it is
     * absent or 0, updateRemoteDatabase downloads before it will upload.
     */
    private static final String CYPRIA_LOCALTIME_KEY = "CypriaUpdateDataDate";
    private static final String CYPRIA_VERSION = "1.7";
    /**
     * Name of the metadata entry in both downloaded and uploaded archives; processObjects never
     * treats it as a many-many table.
     */
    private static final String DATA_FILE = "data.json";
    private static String syncURL;
    private static String additionalData = "";
    /**
     * Milliseconds: 2 * 60 * 1000 = 120000, two minutes; package-visible and static, so it is
     * shared by every caller.
     */
    static int timeout = 2 * 60 * 1000;

    /**
     * Highest LastEdited seen while packaging an upload; checkAndPackageUpdates resets it to the
     * stored timestamp, populateObjectMap raises it, and packageUpdateInfo writes it as "To".
     */
    private Long lastEdit;
    /**
     * Created eagerly when the class loads, so the constructor reads the AppVersion property and
     * logs the version banner once.
     */
    private final static Cypria INSTANCE = new Cypria();
    /**
     * Classes whose tables are created, seeded and filled by downloads; lookups by file name
     * search this list in order.
     */
    private final List<Class<? extends DataObject>> dataClasses = new ArrayList<Class<? extends DataObject>>();
    /**
     * Classes whose unsynced rows are uploaded; registerSync fills only this list, so a class must
     * also go through register to get a table.
     */
    private final List<Class<? extends DataObject>> syncClasses = new ArrayList<Class<? extends DataObject>>();

    /**
     * Remembered by openDatabase so runDatabaseSync and resume can reopen the same database later.
     */
    private static String databaseName;
    /**
     * Null until openDatabase or resume succeeds; initialized() reports only whether it is
     * non-null.
     */
    private static Database db;
    /**
     * Only one transaction level is tracked; beginTransaction logs rather than nests when this is
     * already true.
     */
    private boolean transactionOpen = false;
    /**
     * Compared with the stored DatabaseVersion to wipe the database on change, and sent along with
     * each sync request.
     */
    final private String appVersion;

    /**
     * Per-class map from local ID to server-assigned ID, filled by updateLocalIDs; it is held only
     * in memory.
     */
    Map<Class, Map<Integer, Integer>> idUpdates = new HashMap<Class, Map<Integer, Integer>>();
    /**
     * Turns on SQL logging in execute and enables clearData.
     */
    private boolean debugMode = false;

    private Cypria() {
        // Falls back to "0" when the property is not set.
        appVersion = Display.getInstance().getProperty("AppVersion", "0");
        outputVersionString();
    }

    public static int getTimeout() {
        return timeout;
    }

    public static void setTimeout(int timeout) {
        Cypria.timeout = timeout;
    }

    public static String getAdditionalData() {
        return additionalData;
    }

    public static void setAdditionalData(String additionalData) {
        Cypria.additionalData = additionalData;
    }

    public static String getSyncURL() {
        return syncURL;
    }

    public static void setSyncURL(String syncURL) {
        Cypria.syncURL = syncURL;
    }

    static boolean duplicateNetworkCalls = false;

    public static Cypria getInstance() {
        return INSTANCE;
    }

    /**
     * Appended without de-duplication, so a class registered twice is iterated twice by
     * createObjectTables and the other loops.
     */
    public void register(Class<? extends DataObject>... classes) {
        dataClasses.addAll(Arrays.asList(classes));
    }

    public void registerSync(Class<? extends DataObject>... classes) {
        syncClasses.addAll(Arrays.asList(classes));
    }

    public List<Class<? extends DataObject>> getDataClasses() {
        return dataClasses;
    }

    public static boolean isDuplicateNetworkCalls() {
        return duplicateNetworkCalls;
    }

    public static void setDuplicateNetworkCalls(boolean duplicateNetworkCalls) {
        Cypria.duplicateNetworkCalls = duplicateNetworkCalls;
    }

    /**
     * Reopens under the last stored name, which is null if no database was opened before.
     */
    private boolean openDatabase() throws DatabaseNotSupportedException  {
        return openDatabase(databaseName);
    }

    /**
     * Closes the handle but leaves db non-null, so initialized() still returns true until resume
     * replaces it.
     */
    public void suspend() {
        try {
            db.close();
        } catch (IOException ex) {
            Log.e(ex);
        }
    }

    /**
     * Unlike openDatabase, a missing database file is an error here, not a reason to create one;
     * an IOException on open is only logged.
     */
    public void resume() throws DatabaseNotSupportedException {
        if (!Database.exists(databaseName)) {
            throw new DatabaseNotSupportedException();
        }
        try {
            db = Database.openOrCreate(databaseName);
        } catch (IOException ex) {
            Log.e(ex);
        }
    }

    /**
     * Returns true when the file did not exist beforehand, which tells initializeDatabase to
     * create tables and seed.
     */
    private boolean openDatabase(String dbName) throws DatabaseNotSupportedException {
        databaseName = dbName;
        boolean created;  // Should the tables be created once the database is opened
        if (!Database.exists(dbName)) {
            created = true;
        } else {
            created = false;
        }
        try {
            db = Database.openOrCreate(dbName);
        } catch (IOException ex) {
            Log.e(ex);
        }
        // An open failure was only logged above, so a null handle is the signal that the database
        // cannot be used.
        if (db == null) {
            throw new DatabaseNotSupportedException();
        }
        return created;
    }
    public void initializeDatabase(String dbName, final CypriaUpdateCallback callback) throws DatabaseNotSupportedException {
        initializeDatabase( dbName,  callback,  true);
    }

    public void initializeDatabase(String dbName, final CypriaUpdateCallback callback,final boolean sync) throws DatabaseNotSupportedException {
        // A different app version deletes the whole database and resets the sync keys, so the
        // openDatabase below reports it as created and it is rebuilt and reseeded.
        if (!Storage.getInstance().exists("DatabaseVersion") || !Storage.getInstance().readObject("DatabaseVersion").equals(appVersion)) {
            Cypria.getInstance().clearDatabase(dbName);
            Storage.getInstance().writeObject("DatabaseVersion", appVersion);
        }
        final boolean created = openDatabase(dbName);
        // Example: a first install gives created true, so tables are made on the calling thread
        // and seeding plus the first download run in the background. An existing database with
        // sync true goes through updateRemoteDatabase, which uploads pending changes and then
        // downloads.
        if (created && (db != null)) {
            Log.p("intializing database first");
            createObjectTables();

            // Seeding unpacks and imports the bundled archive, so it runs off the calling thread;
            // the callback is reported from that task.
            Display.getInstance().scheduleBackgroundTask(new Runnable() {
                @Override
                public void run() {
                    seedDatabase();
                    if (sync) {
                        // firstRun true is passed on to the sync request, and the import is
                        // reported as SEEDED rather than SYNCED.
                        runDatabaseSync(true, callback);
                    }else {
                        updateCallbackSucess(callback, DatabaseUpdate.UpdateStatus.SEEDED);
                    }
                    
                }
            });
        } else if (sync) {
            Log.p("intializing database update");
            updateRemoteDatabase(true, callback);
        }else{
            updateCallbackSucess(callback, DatabaseUpdate.UpdateStatus.ALREADY_SEEDED);
        }

    }

    /**
     * Each class is instantiated through its no-arg constructor to reach its table definition;
     * reflection failures are logged and that class is skipped. The name Deleted is refused
     * because createDeletedTable uses it for tombstones.
     */
    private void createObjectTables() {
        for (Class<? extends DataObject> cls : dataClasses) {
            try {
                DataObject obj = cls.newInstance();
                if ("Deleted".equals(obj.pluralName())) {
                    Log.p("Error. Attemping to used reserved table name Deleted");
                    continue;
                }
                Log.p("Creating table for" + obj.pluralName());
                obj.createTable();
            } catch (InstantiationException ex) {
                Log.e(ex);
            } catch (IllegalAccessException ex) {
                Log.e(ex);
            }
        }
        createDeletedTable();
    }

    private void createDeletedTable() {
        // Tombstone table that getDeletedObjects reads for uploads and clearDeletedTable empties
        // once the server has answered.
        SQL sql = new SQL().CREATE_TABLE("Deleted");
        sql.ADD_COLUMN("ClassName", String.class);
        sql.ADD_COLUMN("Hash", String.class);
        sql.ADD_COLUMN("ObjectID", Integer.class);
        sql.ADD_COLUMN("ID", Integer.class);
        try {
            Cypria.getInstance().execute(sql);
        } catch (IOException ex) {
            Log.e(ex);
        }

    }

    public boolean initialized() {
        return db != null;
    }

    public boolean isRegistered(Class<? extends DataObject> clazz) {
        return dataClasses.contains(clazz);
    }

    /**
     * Matches on simple class name, because sync archive file names carry only that name.
     */
    private boolean isRegistered(String className) {
        for (Class<? extends DataObject> cls : dataClasses) {
            if (getClassName(cls).equals(className)) {
                return true;
            }
        }


        return false;
    }

    public Cursor executeQuery(String sql) throws IOException {
        return db.executeQuery(sql);
    }

    public Cursor executeQuery(SQL sql) throws IOException {
        // build() splits the fluent SQL into text and a parameter array, so values are bound
        // rather than pasted into the text.
        Breakdown bk = sql.build();
        return executeQuery(bk.getSql(), bk.getParameters());
    }

    public Cursor executeQuery(String sql, Object[] params) throws IOException {
        // db.executeQuery takes strings, so each parameter is converted with toString and nulls
        // stay null; for example Integer 5 becomes "5".
        String[] stringParams = new String[params.length];
        for (int i = 0; i < params.length; i++) {
            if (params[i] != null) {
                stringParams[i] = params[i].toString();
            } else {
                stringParams[i] = null;
            }
        }
        return db.executeQuery(sql, stringParams);     // returns the database cursor
    }

    private void beginTransaction() throws IOException {
        if (!transactionOpen) {
            transactionOpen = true;
            db.beginTransaction();
        } else {
            Log.p("Nested transactions are not supported");
        }

    }

    private void commitTransaction() throws IOException {
        if (transactionOpen) {
            db.commitTransaction();
            transactionOpen = false;
        } else {
            Log.p("No transactions opened");
        }
    }

    private void rollbackTransaction() {
        if (transactionOpen) {
            try {
                db.rollbackTransaction();
            } catch (IOException ex) {
                Log.e(ex);
            }
            transactionOpen = false;
        } else {
            Log.p("Cannot roll back, no transaction open");
        }

    }

    /**
     * Wraps the whole batch in one transaction; the first IOException rolls back every statement
     * in it and is only logged, so the caller sees no error.
     */
    public void execute(List<SQL> batch) {
        try {
            beginTransaction();
            for (SQL sql : batch) {
                execute(sql);
            }
            commitTransaction();
        } catch (IOException ex) {
            rollbackTransaction();
            Log.e(ex);
        }
    }

    public void execute(SQL sql) throws IOException {
        Breakdown bk = sql.build();
        execute(bk.getSql(), bk.getParameters());
    }

    public void execute(String sql) throws IOException {
        if (debugMode) {
            Log.p("Executing SQL:" + sql);
        }
        db.execute(sql);
    }

    /**
     * Unlike executeQuery, parameters go to the database as objects without string conversion.
     */
    public void execute(String sql, Object[] params) throws IOException {
        if (debugMode) {
            Log.p("Executing SQL:" + sql);
        }
        db.execute(sql, params);
    }

    public void close() throws IOException {
        db.close();
    }

    private void seedDatabase() {
        Log.p("Seeding Database");
        try {
            // The bundled seed is the cypria.tar.gz entry in /theme.res; it is imported exactly
            // like a server download, but with initialSeed true and no callback.
            InputStream is = (Resources.open("/theme.res")).getData("cypria.tar.gz");
            if (is != null) {
                syncDatabase(is, true, null);
                return;
            }
        } catch (IOException ex) {
            Log.e(ex);
        }
        // Reached when the entry is missing or opening the resources failed; the database is then
        // left with empty tables.
        Log.p("Missing cypria.tar.gz, no seeding conducted");
    }

    /**
     * Linear search by simple name; throws DataObjectNotRegisteredError carrying the name when
     * nothing matches.
     */
    public Class<? extends DataObject> getClassFromName(String name) throws DataObjectNotRegisteredError {


        for (Class<? extends DataObject> cls : dataClasses) {
            if (getClassName(cls).equals(name)) {
                return cls;
            }
        }
        throw new DataObjectNotRegisteredError(name);

    }

    private static String getClassName(Class cls) {
        String name = cls.getSimpleName();
        // Keeps only the text after the last dot, so a name such as a.b.Dog becomes Dog; a name
        // without a dot is returned unchanged.
        if (name.indexOf('.') != -1) {
            name = name.substring(name.lastIndexOf('.') + 1);
        }
        return name;
    }

    public void runDatabaseSync(final CypriaUpdateCallback callback) {
        runDatabaseSync(false, callback);
    }
 public void runDatabaseSync() {
        runDatabaseSync(false, null);
    }

    /**
     * Needs a database name, so it can open lazily, and a sync URL; when either is missing, the
     * callback gets a failure and no request is queued.
     */
    public void runDatabaseSync(final boolean firstRun, final CypriaUpdateCallback callback) {
        if (db == null) {
            if (databaseName == null) {
                updateCallbackFailure(callback, "Database Name is null");
                return;
            }
            try {
                openDatabase();
            } catch (DatabaseNotSupportedException ex) {
                Log.e(ex);
                updateCallbackFailure(callback, "Database could not be opened");
                return;
            }
        }
        if (syncURL == null) {
            updateCallbackFailure(callback, "Sync URL not set");
            return;
        }
        // Registered globally with the NetworkManager just for this request; it removes itself on
        // the first error, and the success and failure paths remove it too.
        final ActionListener onError = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                Log.p("Connection error");
                updateCallbackFailure(callback, "Could not connect to server");
                NetworkManager.getInstance().removeErrorListener(this);
            }
        };
        ConnectionRequest syncRequest = new SyncConnectionRequest(new SyncConnectionRequest.SyncConnectionCallback() {

            // Once Failure has run, a later Success only logs the response body instead of
            // importing it.
            boolean failed = false;

            @Override
            public void Success(ByteArrayInputStream input) {

                if (!failed) {
                    syncDatabase(input, firstRun, callback);
                } else {
                    try {
                        String result = Util.readToString(input);
                        Log.p(result);
                    } catch (IOException ex) {
                        Log.e(ex);
                    }
                }
                NetworkManager.getInstance().removeErrorListener(onError);
            }

            @Override
            public void Failure(String messge) {
                failed = true;
                updateCallbackFailure(callback, "Could not sync with server");

                NetworkManager.getInstance().removeErrorListener(onError);
            }
        }, firstRun, syncURL, appVersion);
        // The listener is added before the request is queued so that it is already in place for
        // errors on this request.
        NetworkManager.getInstance().addErrorListener(onError);
        NetworkManager.getInstance().addToQueue(syncRequest);

    }

    public void updateRemoteDatabase(boolean forceUpdate) {
        updateRemoteDatabase(forceUpdate, null);
    }

    public void updateRemoteDatabase(boolean forceUpdate, CypriaUpdateCallback callback) {
        updateRemoteDatabase(forceUpdate, false, callback);
    }

    /**
     * Uploading needs a non-zero local timestamp. Without one it first downloads, and on success
     * it calls itself again on the EDT, by which time a clean import has stored the current time.
     * A failed download reports "Couldn't update remote".
     */
    public void updateRemoteDatabase(final boolean forceUpdate, final boolean raw, final CypriaUpdateCallback callback) {
        Long timeStamp = 0L;
        if (Storage.getInstance().exists(CYPRIA_LOCALTIME_KEY)) {
            timeStamp = (Long) Storage.getInstance().readObject(CYPRIA_LOCALTIME_KEY);
        }
        if (timeStamp.longValue() == 0) {
            Log.p("Don't have up to date remote data, can't send update");
            runDatabaseSync(new CypriaUpdateCallback() {
                @Override
                public void onSuccess(final DatabaseUpdate.UpdateStatus status) {
                    Display.getInstance().callSerially(new Runnable() {
                        @Override
                        public void run() {
                            updateRemoteDatabase(forceUpdate, raw, callback);
                        }
                    });
                }

                @Override
                public void onFailure(String message) {
                    updateCallbackFailure(callback, "Couldn't update remote");
                }
            });
            return;
        } else if (getSyncURL() == null) {
            updateCallbackFailure(callback, "Don't have sync url, can't send update");
            return;
        }
        boolean updatesFound = false;
        // Always the same path, so each upload overwrites the previous archive.
        String filepath = FileSystemStorage.getInstance().getAppHomePath() + "/update.tar.gz";
        try {
            updatesFound = checkAndPackageUpdates(filepath, timeStamp, raw);
        } catch (IOException ex) {
            Log.e(ex);
            updateCallbackFailure(callback, "Failed updating remote database");
            return;
        }


        // With updates, the archive is posted and the server response leads to a download. Without
        // updates, forceUpdate still downloads; otherwise NO_UPDATE is reported, and nothing at
        // all happens for a null callback.
        if (updatesFound) {
            syncBackUpdates(filepath, callback, forceUpdate);
        } else {
            if (forceUpdate) {
                Display.getInstance().callSerially(new Runnable() {
                    @Override
                    public void run() {
                        runDatabaseSync(callback);
                    }
                });
            } else if (callback != null) {
                updateCallbackSucess(callback, DatabaseUpdate.UpdateStatus.NO_UPDATE);
            }
        }

    }

    private boolean checkAndPackageUpdates(String filepath, Long timeStamp, boolean raw) throws IllegalArgumentException, IOException {
        // Writes through the chain file, then gzip, then tar; the tar stream is closed in finally
        // even when packaging throws.
        OutputStream dest = FileSystemStorage.getInstance().openOutputStream(filepath);
        GZIPOutputStream gzDest = new GZIPOutputStream(dest);
        TarOutputStream out = new TarOutputStream(gzDest);
        try {
            boolean classHasUpdates;
            lastEdit = timeStamp;
            Map<String, Map> manyManys = new HashMap<String, Map>();
            boolean updatesFound = false;
            for (Class<? extends DataObject> dataClass : syncClasses) {
                classHasUpdates = checkAndPackageClass(dataClass, raw, manyManys, out);
                // Works as a running OR over the classes: once any class had updates, updatesFound
                // stays true.
                if (classHasUpdates || updatesFound) {
                    updatesFound = true;
                } else {
                    updatesFound = false;
                }
            }

            // data.json is added only when something was packaged, so the archive holds no
            // metadata entry when no updates were found.
            if (updatesFound) {
                packageUpdateInfo(timeStamp, lastEdit, manyManys, out);
            }
            return updatesFound;
        } finally {
            out.close();
        }
    }

    private boolean checkAndPackageClass(Class<? extends DataObject> dataClass, boolean raw, Map<String, Map> manyManys, TarOutputStream out) throws IOException, IllegalArgumentException {
        // Selects rows whose Synced flag is false or null; of these, only objects whose
        // remoteUpdate() returns true are packaged.
        List<? extends DataObject> updatedItems = new DataManager(dataClass).WHERE("Synced").EQUAL_TO(false).OR("Synced").IS_NULL().get();
        boolean updatesFound = false;
        if (updatedItems != null && !updatedItems.isEmpty()) {

            int itemCount = 0;
            List items = new ArrayList();

            for (DataObject dataObject : updatedItems) {
                if (dataObject.remoteUpdate()) {
                    updatesFound = true;
                    itemCount++;
                    Map item = new HashMap();
                    lastEdit = populateObjectMap(dataObject, lastEdit, item, raw);
                    items.add(item);
                    addAllManyManys(dataObject, manyManys);
                }
            }
            // A table gets a JSON entry only when at least one of its objects was packaged.
            if (itemCount > 0) {
                writeItemsToPackage(items, itemCount, dataClass, out);
            }

        }
        return updatesFound;
    }

    /**
     * Non-raw mode copies the fixed system fields and the inherited DB fields. For each non-null
     * has-one it adds two keys, so a field Owner yields OwnerID and OwnerHash. Raw mode copies
     * asMap() instead and leaves lastEdit unchanged. Returns the possibly raised lastEdit.
     */
    private Long populateObjectMap(DataObject dataObject, Long lastEdit, Map item, boolean raw) {
        if (!raw) {
            item.put("ID", dataObject.getField("ID"));
            item.put("Created", dataObject.getField("Created"));
            item.put("LastEdited", dataObject.getField("LastEdited"));
            item.put("ClassName", dataObject.getField("ClassName"));
            item.put("Hash", dataObject.getField("Hash"));
            item.put("Synced", dataObject.getField("Synced"));
            Long editTime = (Long) dataObject.getField("LastEdited");
            if (editTime > lastEdit) {
                lastEdit = editTime;
            }
            List<Field> dbs = dataObject.inheritedDB();
            for (Field field : dbs) {
                item.put(field.getName(), dataObject.getField(field.getName()));
            }


            List<Field> hasones = dataObject.inheritedHasOne();
            for (Field field : hasones) {
                DataObject other = (DataObject) dataObject.getField(field.getName());
                if (other != null) {
                    item.put(field.getName() + "ID", other.getField("ID"));
                    item.put(field.getName() + "Hash", other.getField("Hash"));
                }
            }
        }else{
            item.putAll(dataObject.asMap());
        }
        return lastEdit;
    }

    /**
     * Builds manyManys as table name, then field name, then a list of {ID, RelatedIDs}. Example:
     * an object with ID 3 whose many-many field holds objects 5 and 8 adds {ID: 3, RelatedIDs: [5,
     * 8]}; a null list gives an empty RelatedIDs.
     */
    private void addAllManyManys(DataObject dataObject, Map<String, Map> manyManys) {
        Class dataClass = dataObject.getClass();

        List<Field> manymany = dataObject.inheritedManyMany();
        for (Field field : manymany) {

            List<? extends DataObject> manyItems = (List<? extends DataObject>) (dataObject.getField(field.getName()));
            Map dataList = manyManys.get(DataObject.getTableName(dataClass));
            if (dataList == null) {
                dataList = new HashMap<String, List<Map>>();
            }
            List list = (List) dataList.get(field.getName());
            if (list == null) {
                list = new ArrayList<Map>();
                dataList.put(field.getName(), list);
            }
            Map entry = new HashMap();
            entry.put("ID", dataObject.getField("ID"));
            List ids = new ArrayList();
            if (manyItems != null) {
                for (DataObject object : manyItems) {
                    ids.add(object.getField("ID"));
                }
            }
            entry.put("RelatedIDs", ids);
            list.add(entry);
            // Stored back every time because the map may have been created fresh in this
            // iteration.
            manyManys.put(DataObject.getTableName(dataClass), dataList);
        }
    }

    private void writeItemsToPackage(List items, int itemCount, Class<? extends DataObject> dataClass, TarOutputStream out) throws IOException, IllegalArgumentException {
        //packager
        Map content = new HashMap();
        content.put("items", items);
        content.put("totalSize", itemCount);
        String jsonString = Result.fromContent(content).toString();

        String filename = DataObject.getTableName(dataClass) + ".json";
        TarEntry e = new TarEntry(FileSystemStorage.getInstance().getAppHomePath() + filename, filename);
        byte[] data = jsonString.getBytes("UTF-8");
        // A tar header records the entry length before the bytes, so the size is set from the
        // encoded UTF-8 bytes before putNextEntry.
        e.setSize(data.length);
        out.putNextEntry(e);
        out.write(data, 0, data.length);
        out.flush();
    }

    private void packageUpdateInfo(Long timeStamp, Long lastEdit, Map<String, Map> manyManys, TarOutputStream out) throws IOException, IllegalArgumentException {
        // From is the stored local timestamp, To is the highest LastEdited packaged, and Delete
        // holds the tombstones; AdditionalData is the free-form static string.
        Map dataContent = new HashMap();
        dataContent.put("From", timeStamp);
        dataContent.put("To", lastEdit);
        dataContent.put("ManyMany", manyManys);
        List<Map> deleted = getDeletedObjects();
        dataContent.put("Delete", deleted);
        dataContent.put("AdditionalData", additionalData);
        TarEntry e = new TarEntry(FileSystemStorage.getInstance().getAppHomePath() + DATA_FILE, DATA_FILE);
        byte[] data = Result.fromContent(dataContent).toString().getBytes("UTF-8");
        e.setSize(data.length);
        out.putNextEntry(e);
        out.write(data, 0, data.length);
        out.flush();
    }

    /**
     * Reads SELECT * columns by position: ClassName, Hash and ObjectID, in the order
     * createDeletedTable declares them, with ObjectID sent under the key "ID". On an IOException
     * it logs and returns the rows read so far.
     */
    private List<Map> getDeletedObjects() {
        List<Map> result = new ArrayList<Map>();
        SQL sql = new SQL().SELECT_ALL().FROM("Deleted");
        Cursor c = null;
        try {
            c = executeQuery(sql);
            while (c.next()) {
                Row r = c.getRow();
                Map<String, Object> rowRes = new HashMap<String, Object>();
                rowRes.put("ClassName", r.getString(0));
                rowRes.put("Hash", r.getString(1));
                rowRes.put("ID", r.getInteger(2));
                result.add(rowRes);
            }
        } catch (IOException ex) {
            Log.e(ex);
        } finally {
            if (c != null) {
                try {
                    c.close();
                } catch (IOException ex) {
                    Log.e(ex);
                }
            }
        }
        return result;
    }

    private void syncBackUpdates(String filepath, CypriaUpdateCallback callback,boolean forceUpdate) {
        // Posts the archive as application/gzip to the sync URL plus /cypria/update. On a reply it
        // remaps IDs, empties the tombstones, stamps the local time and then downloads.
        Communication.sendFile(filepath, syncURL + "/cypria/update", "application/gzip",
                new Communication.CommunicationResult() {
                    boolean resultRecived = false;

                    @Override
                    protected void getResult(InputStream result) {
                        if (!resultRecived) {
                            try {
                                updateLocalIDs(result);
                            } catch (IOException ex) {
                                updateCallbackFailure(callback, "Failed updating remote database");
                                return;
                            }
                            clearDeletedTable();
                            Storage.getInstance().writeObject(CYPRIA_LOCALTIME_KEY, new Date().getTime());
                            runDatabaseSync(callback);
                        }
                    }

                    @Override
                    protected void onFailure(int code, String message
                    ) {
                        Log.p("Cypria sending updates failed: " + code + "  " + message);
                        // After a failure, resultRecived blocks any later result from being
                        // processed.
                        resultRecived = true;
                        updateCallbackFailure(callback, "Failed updating remote database");
                    }
                });
    }

    /**
     * The response is JSON mapping table names to {oldID: newID}. For a positive, different newID,
     * the row is written with the new ID, the row still under the old ID is raw-deleted and the
     * change is recorded. A negative newID deletes the local row; zero or an equal ID changes
     * nothing. Example: {"Dogs": {"12": 340}} moves row 12 to 340. The return value is never set
     * to true.
     */
    private boolean updateLocalIDs(InputStream is) throws IOException {

        boolean needToReSync = false;


        JSONParser parser = new JSONParser();
        Map<String, Object> response = parser.parseJSON(new InputStreamReader(new ByteArrayInputStream(Util.readInputStream(is))));
        for (Class<? extends DataObject> dataClass : dataClasses) {

            Map<Object, Object> mapping = null;
            Object tempObject = response.get(DataObject.getTableName(dataClass));
            if (tempObject instanceof Map) {
                mapping = (Map<Object, Object>) tempObject;
            }
            if (mapping != null) {
                for (Object key : mapping.keySet()) {

                    int originalID = Integer.parseInt(key.toString());
                    // The JSON parser yields numbers as Double, hence the cast before taking
                    // intValue.
                    int newID = ((Double) mapping.get(key)).intValue();
                    DataObject d = new DataManager(dataClass).WHERE("ID").EQUAL_TO(originalID).getOne();
                    if (d != null) {
                        if (newID > 0 && newID != originalID) {
                            d.setValue("ID", newID);
                            d.write();

                            // The row under the original ID is looked up again after the write so
                            // that it can be removed.
                            DataObject oldRow = new DataManager(dataClass).WHERE("ID").EQUAL_TO(originalID).getOne();
                            addUpdatedID(dataClass, originalID, newID);
                            oldRow.rawDelete();
                        } else if (newID < 0) {
                            d.rawDelete();
                        }
                    }
                }
            }
        }
        return needToReSync;
    }

    /**
     * Creates the per-class map on first use; a repeated originalID overwrites its earlier
     * mapping.
     */
    private void addUpdatedID(Class<? extends DataObject> dataClass, int originalID, int newID) {
        Map<Integer, Integer> mapping;
        if (!idUpdates.containsKey(dataClass)) {
            mapping = new HashMap<Integer, Integer>();
            idUpdates.put(dataClass, mapping);
        } else {
            mapping = idUpdates.get(dataClass);
        }
        mapping.put(originalID, newID);
    }

    public int getUpdatedID(DataObject obj) {
        return getUpdatedID(obj.getClass(), (Integer) obj.getField("ID"));
    }

    /**
     * Returns the ID unchanged when no mapping exists; after 12 was mapped to 340, it returns 340
     * for 12 and 7 for 7.
     */
    public int getUpdatedID(Class<? extends DataObject> dataClass, int originalID) {
        if (idUpdates.containsKey(dataClass)) {
            Map<Integer, Integer> mapping = idUpdates.get(dataClass);
            if (mapping.containsKey(originalID)) {
                originalID = mapping.get(originalID);
            }
        }
        return originalID;
    }

    private void clearDeletedTable() {
        try {
            SQL sql = new SQL().DELETE().FROM("Deleted");
            execute(sql);
        } catch (IOException ex) {
            Log.e(ex);
        }
    }

    /**
     * Unpacks a gzipped tar into folderPath and returns each written file path with its byte
     * count, which later serves as the progress total. Directories are created if missing and are
     * not listed; names with a ".." segment are skipped.
     */
    private Map<String, Integer> exportToFileSystem(InputStream is, String folderPath) throws IOException {
        Map<String, Integer> files = new HashMap<String, Integer>();
        GZIPInputStream gis = new GZIPInputStream(is);
        TarInputStream tis = new TarInputStream(gis);
        try {
            FileSystemStorage fss = FileSystemStorage.getInstance();
            byte buffer[] = new byte[8192];

            for (TarEntry e = tis.getNextEntry(); e != null; e = tis.getNextEntry()) {
                String name = e.getName();
                if (!staysInsideFolder(name)) {
                    Log.p("Skipping archive entry outside the target folder: " + name);
                    continue;
                }
                String filePath = folderPath;
                // On iOS the app home path is joined directly to the entry name; elsewhere the
                // platform separator is put between them.
                if ("ios".equals(Display.getInstance().getPlatformName())) {
                    filePath += name;
                } else {
                    filePath += fss.getFileSystemSeparator() + name;
                }
                if (e.isDirectory()) {
                    if (!fss.exists(filePath)) {
                        fss.mkdir(filePath);
                    }

                } else {

                    OutputStream os = fss.openOutputStream(filePath);
                    try {
                        // The tar stream returns only the current entry's bytes, so reading until
                        // -1 stops at the end of this entry.
                        int size = tis.read(buffer);
                        int totalSize = 0;
                        while (size > -1) {
                            totalSize += size;
                            os.write(buffer, 0, size);
                            size = tis.read(buffer);
                        }
                        files.put(filePath, totalSize);
                    } finally {
                        os.close();
                    }
                }
            }
            return files;
        } finally {
            Util.cleanup(tis);
            Util.cleanup(gis);
        }
    }

    /**
     * Backslashes are mapped to slashes before splitting, and any segment equal to ".." rejects
     * the name; "a\..\b" fails while "x..y/Dogs.csv" passes, and null fails.
     */
    private static boolean staysInsideFolder(String name) {
        if (name == null) {
            return false;
        }
        List<String> parts = StringUtil.tokenize(name.replace('\\', '/'), "/");
        for (String part : parts) {
            if ("..".equals(part)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Setting the local time to 0 forces a download before the next upload; the data key stays
     * present with 0, so isSynced still returns true.
     */
    public void resetDataDate() {

        Storage.getInstance().writeObject(CYPRIA_LOCALTIME_KEY, 0L);
        Storage.getInstance().writeObject(CYPRIA_DATA_KEY, 0);
    }

    /**
     * Imports a downloaded or bundled archive. The first pass finds data.json and takes its "To"
     * value as the sync date, falling back to the stored value or 0. The second pass processes
     * every extracted file. An IOException is logged, any open transaction is rolled back and the
     * callback gets the message.
     */
    private void syncDatabase(final InputStream input, boolean initialSeed, final CypriaUpdateCallback callback) {
        DatabaseUpdate.UpdateStatus update;
        if (initialSeed) {
            update = DatabaseUpdate.UpdateStatus.SEEDED;
        } else {
            update = DatabaseUpdate.UpdateStatus.SYNCED;
        }

        try {
            final Map<String, Integer> files = exportToFileSystem(input, FileSystemStorage.getInstance().getAppHomePath());
            Util.cleanup(input);
            ProgressListener.ProgressEvent progress = new ProgressListener.ProgressEvent();

            Integer syncDate;
            if (Storage.getInstance().exists(CYPRIA_DATA_KEY)) {
                // Read through string concatenation, so the stored number parses to an int
                // whatever boxed type was saved.
                syncDate = Integer.parseInt("" + Storage.getInstance().readObject(CYPRIA_DATA_KEY));
            } else {
                syncDate = 0;
            }

            // HashMap order is undefined, so this separate pass makes sure the sync date is known
            // before any table file is imported.
            for (Map.Entry<String, Integer> pairs : files.entrySet()) {
                String filename = pairs.getKey();                
                if (filename.endsWith(DATA_FILE)) {
                    InputStream dataIn = FileSystemStorage.getInstance().openInputStream(filename);
                    try {
                        syncDate = Result.fromContent(dataIn, "json").getAsInteger("To");
                    } finally {
                        Util.cleanup(dataIn);
                    }
                }
            }

            for (Map.Entry<String, Integer> pairs : files.entrySet()) {
                processClassFile(pairs, progress,syncDate);
            }

            progress.setStatus(ProgressListener.Status.FINISHED);
            updateCallbackSucess(callback, update);
        } catch (IOException ex) {
            Log.p("Cypria sync failed");
            Log.e(ex);
            rollbackTransaction();
            updateCallbackFailure(callback, ex.getMessage());
        }

    }

    /**
     * Files ending in DeletedObject.csv delete rows; every other file goes to processObjects. IO
     * and number errors are logged per file, and the extracted file is deleted afterwards either
     * way.
     */
    private void processClassFile(Map.Entry<String, Integer> pairs, ProgressListener.ProgressEvent progress, Integer syncDate) throws DataObjectNotRegisteredError {
        // full path of the extracted file
        String filename = pairs.getKey();

        if (!FileSystemStorage.getInstance().exists(filename)) {
            return;
        }
        InputStream ins = null;
        try {
            ins = FileSystemStorage.getInstance().openInputStream(filename);

            if (filename.endsWith("DeletedObject.csv")) {
                processDeletes(progress, ins, pairs);

            } else {
                processObjects(filename, progress, ins, pairs,syncDate);

            }
        } catch (IOException e) {
            Log.p(e.getMessage());
        } catch (NumberFormatException e) {
            Log.p(e.getMessage());
        } finally {
            Util.cleanup(ins);
        }
        if (FileSystemStorage.getInstance().exists(filename)) {
            FileSystemStorage.getInstance().delete(filename);
        }
    }

    /**
     * After the header line, each row gives a class name in column 0 and an ID in column 1. An
     * unknown class throws DataObjectNotRegisteredError out of this method. Progress runs against
     * the file's byte size.
     */
    private void processDeletes(ProgressListener.ProgressEvent progress, InputStream ins, Map.Entry<String, Integer> pairs) throws NumberFormatException, DataObjectNotRegisteredError {
        progress.setName("Deleting Items");
        CSVParser parser = new CSVParser(ins);
        parser.readLine();
        progress.setTotalItems(pairs.getValue());
        progress.setCurrentItem(0);
        progress.setStatus(ProgressListener.Status.STARTED);

        while (true) {
            String[] row = parser.readLine();
            // An empty row from the parser marks the end of the file.
            if (!(row.length > 0)) {
                break;
            }
            Integer id = Integer.parseInt(row[1]);
            DataObject.rawDelete(getClassFromName(row[0]), id);
            progress.setStatus(ProgressListener.Status.IN_PROGRESS);
            progress.setCurrentItem(parser.fileProgress());
        }

        progress.setStatus(ProgressListener.Status.COMPLETE);
    }

    private void processObjects(String filename, ProgressListener.ProgressEvent progress, InputStream ins, Map.Entry<String, Integer> pairs, Integer syncDate) {
        // The object name is the second-to-last dot token of the path, cut after the last
        // separator; ".../home/Dogs.csv" gives Dogs.
        List<String> items = StringUtil.tokenize(filename, ".");
        String objectName = items.get(items.size() - 2);

        // This strips the path from the object name
        if (objectName.indexOf(FileSystemStorage.getInstance().getFileSystemSeparator()) != -1) {
            objectName = objectName.substring(objectName.lastIndexOf(FileSystemStorage.getInstance().getFileSystemSeparator()) + 1);
        }
        int records = 0;
        long time = System.currentTimeMillis();
        boolean errors = false;
        // For a registered class, each row is keyed by the header columns and turned into a
        // rawWrite statement; unregistered names are taken as many-many table names.
        if (isRegistered(objectName)) {



            try {
                Log.p("Updating " + objectName);
                Class<? extends DataObject> cls = getClassFromName(objectName);


                DataObject d = cls.newInstance();
                progress.setName("Updating " + d.pluralName());


                CSVParser parser = new CSVParser(ins);
                progress.setTotalItems(pairs.getValue());
                progress.setCurrentItem(0);
                progress.setStatus(ProgressListener.Status.STARTED);
                errors = false;

                String[] columns = parser.readLine();
                List<SQL> batch = new ArrayList<SQL>(1024);
                int line = 2;
                if (columns != null && columns.length != 0) {
                    while (true) {
                        String[] row = parser.readLine();
                        if (!(row.length > 0)) {
                            break;
                        }
                        Map item = new HashMap(row.length);
                        int index = 0;
                        for (String value : row) {
                            // Values beyond the header count are logged and dropped; a short row
                            // leaves the missing columns out of the map.
                            if (index >= columns.length) {
                                Log.p("Cypria error on csv line:" + line + " on file: " + filename);
                            } else {
                                item.put(columns[index], value);
                                index++;
                            }
                        }

                        batch.add(d.rawWrite(item));

                        // Flushed once the batch passes 1024, i.e. at 1025 statements, and each
                        // flush is its own transaction.
                        if (batch.size() > 1024) {
                            Cypria.getInstance().execute(batch);
                            batch.clear();
                        }
                        records++;
                        progress.setStatus(ProgressListener.Status.IN_PROGRESS);
                        progress.setCurrentItem(parser.fileProgress());
                        line++;
                    }
                }

                if (!batch.isEmpty()) {
                    Cypria.getInstance().execute(batch);
                }

            } catch (InstantiationException ex) {
                Log.e(ex);
                progress.setStatus(ProgressListener.Status.ERROR);
                errors = true;
            } catch (IllegalAccessException ex) {
                Log.e(ex);
                progress.setStatus(ProgressListener.Status.ERROR);
                errors = true;
            } catch (DataObjectNotRegisteredError ex) {
                Log.e(ex);
                progress.setStatus(ProgressListener.Status.ERROR);
                errors = true;
            }
            progress.setStatus(ProgressListener.Status.COMPLETE);

        } else {
            // not a registered class, so it is treated as a many many table
            if (!filename.endsWith(DATA_FILE)) {
                records = processManyMany(ins, objectName, records, progress);
            }
        }
        // A clean file stores the sync date and, if no local timestamp exists yet, stamps the
        // current time. The data.json file also lands here as an unregistered, skipped name, so it
        // alone is enough to set both keys.
        if (errors) {
            Log.p("Database errors");
        } else {

            //write sync date
            Storage.getInstance().writeObject(CYPRIA_DATA_KEY, syncDate);
            Long timeStamp = 0L;
            if (Storage.getInstance().exists(CYPRIA_LOCALTIME_KEY)) {
                timeStamp = (Long) Storage.getInstance().readObject(CYPRIA_LOCALTIME_KEY);
            }
            if (timeStamp.longValue() == 0) {
                Storage.getInstance().writeObject(CYPRIA_LOCALTIME_KEY, (new Date()).getTime());
            }

            Storage.getInstance().flushStorageCache();
        }
        // Elapsed time in milliseconds, despite the variable name.
        long seconds = System.currentTimeMillis() - time;
        Log.p("Database updated " + objectName + ": " + records
                + " records in " + seconds + " ms");
    }

    /**
     * Rebuilds a many-many table: the first data row puts a DELETE of the whole table at the head
     * of the batch, and rows follow as REPLACE INTO. A header-only file leaves the table
     * untouched. Returns the passed-in count plus the rows read.
     */
    private int processManyMany(InputStream ins, String objectName, int records, ProgressListener.ProgressEvent progress) {
        CSVParser parser = new CSVParser(ins);


        String[] columns = parser.readLine();
        List<SQL> batch = new ArrayList<SQL>(1024);
        boolean firstBatch = true;

        while (true) {
            String[] row = parser.readLine();
            if (!(row.length > 0)) {
                break;
            }
            Map item = new HashMap(row.length);
            int index = 0;
            for (String value : row) {
                if (index < columns.length) {
                    item.put(columns[index], value);
                    index++;
                }
            }

            if (firstBatch) {
                batch.add(new SQL().DELETE().FROM(objectName));
                firstBatch = false;
            }
            batch.add(sqlInsert(objectName, item));

            if (batch.size() > 1024) {
                Cypria.getInstance().execute(batch);
                batch.clear();
            }

            records++;
            progress.setStatus(ProgressListener.Status.IN_PROGRESS);
            progress.setCurrentItem(parser.fileProgress());
        }

        if (!batch.isEmpty()) {
            Cypria.getInstance().execute(batch);
        }
        return records;

    }

    /**
     * Deletes the database file and resets both sync keys; the static db handle is not cleared.
     */
    public void clearDatabase(String dbName) {

        try {
            Log.p("clearing database:" + dbName);
            Database.delete(dbName);
            resetDataDate();
        } catch (IOException ex) {
            Log.e(ex);
        }
    }

    public boolean databaseExists(String dbName) {
        return Database.exists(dbName);
    }

    /**
     * Alias of databaseExists.
     */
    public boolean databaseExsists(String dbName) {
        return databaseExists(dbName);
    }

    /**
     * Reads up to a newline or end of stream; a carriage return is kept, and an empty line returns
     * null just as end of stream does.
     */
    public String readLine(Reader reader) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = reader.read(); ((c != -1) && (c != '\n')); c = reader.read()) {
            line.append((char) c);
        }
        return line.length() == 0 ? null : line.toString();
    }

    public Date getSyncDate() {
        // The stored value is seconds, so it is multiplied by 1000; a value of 60 gives 60000 ms.
        return isSynced() ? new Date(((Integer) Storage.getInstance().readObject(CYPRIA_DATA_KEY)).longValue() * 1000) : null;
    }

    public boolean isSynced() {
        return Storage.getInstance().exists(CYPRIA_DATA_KEY);
    }

    public String databaseReport() {
        // One tab-separated line per registered class: simple name, then row count.
        StringBuilder b = new StringBuilder();
        for (Class<? extends DataObject> dataClass : dataClasses) {
            b.append(dataClass.getSimpleName()).append("\t").append(new DataManager(dataClass).count()).append("\n");
        }
        return b.toString();

    }

    private SQL sqlInsert(String table, Map data) {
        // Fields and values are added pairwise in the map's iteration order, so each value stays
        // matched with its column.
        SQL sql = new SQL().REPLACE().INTO(table);
        Iterator<Map.Entry<String, Object>> it = data.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Object> entry = it.next();
            sql.FIELD(entry.getKey());
            sql.VALUE(entry.getValue());
        }

        return sql;
    }

    public static abstract class CypriaUpdateCallback {

        /**
         * Optional hook that does nothing unless overridden.
         */
        public void progress(float amount) {
        }

        public abstract void onFailure(String message);

        public abstract void onSuccess(DatabaseUpdate.UpdateStatus status);
    }

    private void updateCallbackSucess(CypriaUpdateCallback callback, DatabaseUpdate.UpdateStatus update) {
        if (callback != null) {
            // CANT_SYNC and ERROR are passed to onFailure with the enum name; any other status is
            // a success, and a null callback is ignored.
            if (update == DatabaseUpdate.UpdateStatus.CANT_SYNC || update == DatabaseUpdate.UpdateStatus.ERROR) {
                callback.onFailure(update.name());
            } else {
                callback.onSuccess(update);
            }
        }

    }

    private void updateCallbackFailure(CypriaUpdateCallback callback, String message) {
        if (callback != null) {
            callback.onFailure(message);
        }
    }

    private void outputVersionString() {
        String versionString = "Cypria Version " + CYPRIA_VERSION;
        // Builds a line of '=' exactly as long as the version text to frame the banner.
        StringBuilder sb = new StringBuilder();
        while (sb.length() < versionString.length()) {
            sb.append("=");
        }
        Log.p(sb.toString());
        Log.p(versionString);
        Log.p(sb.toString());
    }

    /**
     * Sends both outcomes to one listener; the event source is the status on success and the
     * message string on failure.
     */
    public static CypriaUpdateCallback simpleCallback(final ActionListener onComplete) {
        return new CypriaUpdateCallback() {
            @Override
            public void onSuccess(DatabaseUpdate.UpdateStatus status) {
                onComplete.actionPerformed(new ActionEvent(status));
            }

            @Override
            public void onFailure(String message) {
                onComplete.actionPerformed(new ActionEvent(message));
            }
        };
    }

    public void startDebugging() {
        if (!debugMode) {
            debugMode = true;
        }
    }

    /**
     * Runs only in debug mode: it deletes every row of each registered class through
     * DataObject.delete and removes both sync keys, so isSynced returns false afterwards.
     */
    public void clearData() {
        if (debugMode) {
            for (Class<? extends DataObject> dc : dataClasses) {
                clearTable(dc);
            }

            Storage.getInstance().deleteStorageFile(CYPRIA_DATA_KEY);
            Storage.getInstance().deleteStorageFile(CYPRIA_LOCALTIME_KEY);
        }
    }

    private void clearTable(Class<? extends DataObject> dc) {
        List<DataObject> objects = new DataManager(dc).get();
        for (DataObject d : objects) {
            d.delete();
        }

    }

    public void endDebugging() {
        if (debugMode) {
            // Called before the flag is cleared, because clearData does nothing outside debug
            // mode.
            clearData();
            debugMode = false;
        }
    }
}
