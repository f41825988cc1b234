/*
 * Tests the Cypria UI helpers (CSV export, DataDisplay, the edit popup, the pickers, filterList
 * and the search dialog) against a database named UiHelpersTest. openDatabase registers Outlet,
 * Member and CoffeeType, then clears and initializes that database once for the class. The two
 * outlets written there are shared by every test. Nothing is deleted between tests, so rows one
 * test writes stay for the others, and the export test's count of two members holds only while no
 * other test writes a Member. Modal helpers go through inDialog, which queues the helper on the
 * EDT, waits on the test thread for its dialog, drives that dialog on the EDT and returns the
 * helper's result.
 */
package org.cynodex.datamanagement.ui;

import com.codename1.io.FileSystemStorage;
import com.codename1.ui.*;
import com.codename1.ui.events.*;
import com.melleren.coffee.data.*;

import java.io.InputStream;
import java.util.*;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.*;
import java.util.function.Consumer;

import org.cynodex.datamanagement.cypria.*;
import org.cynodex.datamanagement.localexport.ExportToCSV;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The Cypria UI helpers no app screen reaches, on the app's data classes in a database of their
 * own. Modal helpers run on the EDT and are driven from the test thread.
 */
public class UiHelpersTest {
    /**
     * Outlets written once in openDatabase and shared by all tests: one is Cafe One with Loyalty
     * true, two is Cafe Two with Loyalty false; tests compare helper results with them by equals.
     */
    private static Outlet one, two;
    /**
     * The dialog that inDialog drove last; its wait loop skips it, so a dialog still current from
     * the previous call is not taken for the next helper's.
     */
    private static Dialog last;

    @BeforeClass
    public static void openDatabase() throws Exception {
        // The port's own window; each test class has a JVM of its own
        Display.init(null);
        Cypria c = Cypria.getInstance();
        c.register(Outlet.class, Member.class, CoffeeType.class);
        // The export test expects exactly two Member rows, which relies on this run starting on a
        // database with none.
        c.clearDatabase("UiHelpersTest");
        CompletableFuture<Object> done = new CompletableFuture<>();
        // The callback completes the future with the source of the event it receives; the test
        // thread blocks on that future below.
        c.initializeDatabase("UiHelpersTest", Cypria.simpleCallback(e -> done.complete(e.getSource())), false);
        // Waits at most 30 seconds, and a timeout fails the setup; if the source is not an
        // UpdateStatus, the message shows what it was.
        assertTrue("" + done.get(30, TimeUnit.SECONDS), done.get() instanceof DatabaseUpdate.UpdateStatus);
        one = make(new Outlet(), "Name", "Cafe One", "Phone", "09 111", "Loyalty", true);
        two = make(new Outlet(), "Name", "Cafe Two", "Phone", "09 222", "Loyalty", false);
        // Shown on the EDT so that a form is current before any dialog opens; inDialog's loop
        // treats anything that is not a Dialog as not opened yet.
        Display.getInstance().callSeriallyAndWait(() -> new Form("UiHelpersTest").show());
    }

    @Test
    public void exportWritesTheTableAsCsvWithAHeaderAndARowPerObject() throws Exception {
        Calendar cal = Calendar.getInstance();
        // Calendar.set leaves seconds and milliseconds at the current time; only the day matters,
        // since the export shows Birthday as dd-MM-yy, here 15-03-90.
        cal.set(1990, Calendar.MARCH, 15, 12, 0);
        // The surname holds a comma and quotes to exercise CSV quoting; Phone and DeviceID are
        // left unset and export as empty cells.
        Member jane = make(new Member(), "FirstName", "Jane", "Surname", "Doe, \"Jr\"", "Email", "jane@example.com", "Birthday", cal.getTimeInMillis());
        // Hour and minute stay at 12:00 from the set above, so Tom's birthday exports as 01-07-85.
        cal.set(1985, Calendar.JULY, 1);
        make(new Member(), "FirstName", "Tom", "Surname", "Lee", "Birthday", cal.getTimeInMillis());
        String path = FileSystemStorage.getInstance().getAppHomePath() + "members.csv";
        ExportToCSV.writeCSVToFile(path, Member.class);

        Map<String, List<String>> rows = new HashMap<>();
        try (InputStream in = FileSystemStorage.getInstance().openInputStream(path)) {
            CSVParser csv = new CSVParser(in);
            // The header is the five standard columns, then Synced, then Member's own fields; this
            // first readLine consumes it.
            assertEquals(Arrays.asList("ID", "Created", "LastEdited", "ClassName", "Hash", "Synced", "FirstName", "Surname",
                    "Email", "Phone", "DeviceID", "Birthday"), Arrays.asList(csv.readLine()));
            // The loop stops on the empty array that readLine gives once the file is exhausted.
            for (String[] row = csv.readLine(); row.length > 0; row = csv.readLine()) {
                // Rows are keyed by FirstName (column 6); a duplicate name would overwrite an
                // entry and fail the size check below.
                rows.put(row[6], Arrays.asList(row));
            }
        }
        assertEquals(2, rows.size());
        List<String> j = rows.get("Jane");
        // Columns 0, 3 and 4 are ID, ClassName and Hash; the ID is compared as text, hence the
        // concatenation with an empty string.
        assertEquals(Arrays.asList("" + jane.getField("ID"), "Member", jane.getField("Hash")), Arrays.asList(j.get(0), j.get(3), j.get(4)));
        // Columns 6 to 11: the quoted surname reads back with its comma and quotes intact, the
        // unset Phone and DeviceID are empty, and the birthday is dd-MM-yy; Synced and the two
        // dates are not checked.
        assertEquals(Arrays.asList("Jane", "Doe, \"Jr\"", "jane@example.com", "", "", "15-03-90"), j.subList(6, 12));
        assertEquals(Arrays.asList("Tom", "Lee", "", "", "", "01-07-85"), rows.get("Tom").subList(6, 12));
    }

    @Test
    public void dataDisplayShowsTheFieldsOfAnObjectOfItsType() {
        DataDisplay display = new DataDisplay(Outlet.class);
        // A DataDisplay stays hidden until updateValues gets an object of the class it was built
        // for.
        assertFalse(display.isVisible());
        display.updateValues(one);
        assertTrue(display.isVisible());
        String shown = shown(display);
        assertTrue(shown, shown.contains("|Name:|Cafe One|") && shown.contains("|Phone:|09 111|") && shown.contains("|Loyalty=true|"));
        // The Hash column is not among the fields shown.
        assertFalse(shown, shown.contains("Hash"));
        // A new, unwritten Member is enough here: the type alone decides that the display hides.
        display.updateValues(new Member());
        assertFalse("another type hides it", display.isVisible());

        CoffeeType latte = make(new CoffeeType(), "Name", "Latte", "Outlet", one);
        // The map names, for each has-one field, the field of the related object to show, so
        // Outlet shows as the outlet's Name.
        DataDisplay withOutlet = new DataDisplay(CoffeeType.class, Collections.singletonMap("Outlet", "Name"));
        withOutlet.updateValues(latte);
        assertTrue(shown(withOutlet), shown(withOutlet).contains("|Outlet:|Cafe One|"));
        withOutlet.updateValues(make(new CoffeeType(), "Name", "Tea"));
        // A coffee type with no outlet still gets the Outlet row, with an empty value.
        assertTrue(shown(withOutlet), shown(withOutlet).contains("|Outlet:||"));
    }

    @Test
    public void updatePopupWritesTheEditedFieldsBackOnlyOnDone() throws Exception {
        CoffeeType ct = make(new CoffeeType(), "Name", "Flat White", "IncludesMilk", true, "Outlet", one);
        // Makes the Outlet field a combo box of outlet Names; the null third argument is passed
        // through as it is.
        List<UpdateFields.ClassToSelect> outlet = Arrays.asList(new UpdateFields.ClassToSelect("Outlet", "Name", null));
        // The popup's result is true after Done and false after Cancel, as the two asserts on
        // saved show.
        Object saved = inDialog(() -> UpdateFields.updateFieldsFromPopup(ct, outlet, "Edit"), d -> {
            Map<String, Component> rows = new HashMap<>();
            // Maps each field name to its edit component: a TextArea for the text field Name and a
            // CheckBox for the boolean IncludesMilk.
            for (UpdateFields.DbDataEntryField row : find(d, UpdateFields.DbDataEntryField.class)) {
                rows.put(row.field.getName(), row.updateField);
            }
            assertEquals("Flat White", ((TextArea) rows.get("Name")).getText());
            ((TextArea) rows.get("Name")).setText("Long Black");
            ((CheckBox) rows.get("IncludesMilk")).setSelected(false);
            // The only combo box in this dialog is the Outlet one, and it starts on the coffee
            // type's current outlet.
            ComboBox cb = find(d, ComboBox.class).get(0);
            assertEquals("Cafe One", cb.getSelectedItem());
            cb.setSelectedItem("Cafe Two");
            press(d, "Done");
        });
        assertEquals(true, saved);
        // Reading the row back by ID proves that Done wrote to the database, not only to ct.
        CoffeeType read = (CoffeeType) new DataManager(CoffeeType.class).WHERE("ID").EQUAL_TO(ct.getField("ID")).getOne();
        assertEquals("Long Black", read.getField("Name"));
        assertEquals(false, read.getField("IncludesMilk"));
        assertEquals(two, read.getField("Outlet"));
        // Done also sets the field on the object that was passed in.
        assertEquals(two, ct.getField("Outlet"));

        // This is the overload without a ClassToSelect list; after Cancel the edit is discarded,
        // the result is false and ct keeps its Name.
        saved = inDialog(() -> UpdateFields.updateFieldsFromPopup(ct, "Edit"), d -> {
            ((TextArea) find(d, UpdateFields.DbDataEntryField.class).get(0).updateField).setText("Mocha");
            press(d, "Cancel");
        });
        assertEquals(false, saved);
        assertEquals("Long Black", ct.getField("Name"));
    }

    @Test
    public void pickersReturnTheChosenObjects() throws Exception {
        // Lists every outlet by Name; the result is the DataObject picked, so it compares equal to
        // two.
        Object chosen = inDialog(() -> DataUI.selectInstanceFromPopup(Outlet.class, "Name"), d -> {
            com.codename1.ui.List list = find(d, com.codename1.ui.List.class).get(0);
            // setSelectedItem only moves the selection, so the action listeners are called by hand
            // below.
            list.setSelectedItem("Cafe Two");
            // as a tap on the item
            for (Object l : list.getListeners()) {
                ((ActionListener) l).actionPerformed(new ActionEvent(list));
            }
            press(d, "Done");
        });
        assertEquals(two, chosen);

        // Offers one check box per outlet, labelled by Name, with the objects in the given list
        // (here one) checked at the start; the empty Runnable and true are passed through as they
        // are.
        Object set = inDialog(() -> DataUI.getASetFromPopup(Outlet.class, Arrays.<DataObject>asList(one), "Name", () -> { }, true), d -> {
            assertTrue(button(d, CheckBox.class, "Cafe One").isSelected());
            // Select None clears every box, so only Cafe Two is checked when Done is pressed and
            // the result is the list [two].
            press(d, "Select None");
            button(d, CheckBox.class, "Cafe Two").setSelected(true);
            press(d, "Done");
        });
        assertEquals(Arrays.asList(two), set);
    }

    @Test
    public void filterListDropsTheObjectsTheFilterMatches() {
        CoffeeType five = new CoffeeType(), six = new CoffeeType();
        five.setValue("OutletID", 5);
        six.setValue("OutletID", 6);
        // GREATER_THAN 5 matches six (6 > 5), which is dropped, and keeps five (5 is not greater
        // than 5); neither object is written.
        assertEquals(Arrays.asList(five), DataUI.filterList(new ArrayList<>(Arrays.asList(five, six)), "OutletID", 5, DataUI.Filter.GREATER_THAN));
    }

    @Test
    public void searchDialogFollowsTheTextAndTheFilterOnTheEdt() throws Exception {
        // Three names share the prefix Search, with A at Cafe One and B and C at Cafe Two, so the
        // text and the outlet filter can be checked separately.
        make(new CoffeeType(), "Name", "Search A", "Outlet", one);
        make(new CoffeeType(), "Name", "Search B", "Outlet", two);
        make(new CoffeeType(), "Name", "Search C", "Outlet", two);
        // One filter on the Outlet field, its choices shown by Name; this is the ComboBox the
        // drive picks.
        ArrayList<SearchDialog.FilterParamater> filters = new ArrayList<>(Arrays.asList(new SearchDialog.FilterParamater("Outlet", Outlet.class, "Name")));
        List<Boolean> onEdt = new ArrayList<>();
        // The search is over CoffeeType by Name; what the null and true arguments control is not
        // checked here.
        Object chosen = inDialog(() -> SearchDialog.searchForObject(CoffeeType.class, null, "Name", true, filters), d -> {
            com.codename1.ui.List list = find(d, com.codename1.ui.List.class).get(0);
            // a search replaces the list's model, on the thread it runs on
            list.setModel(new com.codename1.ui.list.DefaultListModel<Object>() {
                @Override
                public void removeDataChangedListener(DataChangedListener l) {
                    // Each model swap removes the list's listener from this model, and the thread
                    // doing it is recorded; the final assert needs at least one record, with all
                    // of them on the EDT.
                    onEdt.add(Display.getInstance().isEdt());
                    super.removeDataChangedListener(l);
                }
            });
            TextField text = find(d, TextField.class).get(0);
            // setText runs on the EDT inside drive, and the list is checked straight after, so the
            // test expects the search to have updated the list by the time setText returns.
            text.setText("Search");
            // None of the coffee type names that other tests write contains Search, so just these
            // three match.
            assertEquals(Arrays.asList("Search A", "Search B", "Search C"), items(list));
            find(d, ComboBox.class).get(0).setSelectedItem("Cafe Two");
            // Choosing Cafe Two narrows the match to the two coffee types at that outlet.
            assertEquals(Arrays.asList("Search B", "Search C"), items(list));
            text.setText("Search A");
            // Search A is at Cafe One, so with Cafe Two still chosen nothing is left.
            assertEquals(Arrays.asList(), items(list));
            // Done is pressed with no row to select, and the helper then returns null.
            press(d, "Done");
        });
        assertNull("nothing matches", chosen);
        assertTrue("" + onEdt, !onEdt.isEmpty() && !onEdt.contains(false));
    }

    /** The list's rows, sorted. */
    private static List<Object> items(com.codename1.ui.List list) {
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < list.getModel().getSize(); i++) {
            items.add(list.getModel().getItemAt(i));
        }
        // Sorting by string form keeps the asserts independent of the order in which the search
        // fills the model.
        Collections.sort(items, (x, y) -> ("" + x).compareTo("" + y));
        return items;
    }

    /**
     * Sets the name/value pairs in order and writes the object; an odd count of arguments fails
     * with an ArrayIndexOutOfBoundsException before the write.
     */
    private static <T extends DataObject> T make(T o, Object... nameValues) {
        for (int i = 0; i < nameValues.length; i += 2) {
            o.setValue((String) nameValues[i], nameValues[i + 1]);
        }
        o.write();
        return o;
    }

    /** Runs a modal helper on the EDT, drives its dialog from here and returns the helper's result. */
    private static Object inDialog(Callable<Object> helper, Consumer<Dialog> drive) throws Exception {
        CompletableFuture<Object> result = new CompletableFuture<>();
        // The helper is queued, not awaited: its modal dialog blocks it until closed, while
        // Codename One keeps the EDT serving other calls, which lets callSeriallyAndWait below run
        // drive.
        Display.getInstance().callSerially(() -> {
            try {
                result.complete(helper.call());
            } catch (Throwable t) {
                // A failing helper completes the future exceptionally, so result.get below throws
                // that failure wrapped in an ExecutionException.
                result.completeExceptionally(t);
            }
        });
        // Ten seconds for the helper's dialog to appear; past that, the assert in the loop fails
        // the test.
        long end = System.currentTimeMillis() + 10000;
        // a progress dialog (no buttons) may come first
        while (!(Display.getInstance().getCurrent() instanceof Dialog) || Display.getInstance().getCurrent() == last
                || find((Dialog) Display.getInstance().getCurrent(), Button.class).isEmpty()) {
            assertTrue("the dialog opens", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
        last = (Dialog) Display.getInstance().getCurrent();
        Throwable[] failed = new Throwable[1];
        // drive runs on the EDT; a failure is kept and the dialog disposed, so the helper can
        // return rather than leave the modal open.
        Display.getInstance().callSeriallyAndWait(() -> {
            try {
                drive.accept(last);
            } catch (Throwable t) {
                failed[0] = t;
                last.dispose();
            }
        });
        // The assert message carries the failure thrown by drive.
        assertNull("" + failed[0], failed[0]);
        // After drive closes the dialog, the helper returns; the wait is capped at ten seconds,
        // after which a TimeoutException is thrown.
        return result.get(10, TimeUnit.SECONDS);
    }

    /**
     * Searches depth-first, adding each component before its children, so get(0) is the first
     * match in tree order.
     */
    private static <T> List<T> find(Container c, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (int i = 0; i < c.getComponentCount(); i++) {
            Component cmp = c.getComponentAt(i);
            if (type.isInstance(cmp)) {
                found.add(type.cast(cmp));
            }
            if (cmp instanceof Container) {
                found.addAll(find((Container) cmp, type));
            }
        }
        return found;
    }

    private static void press(Container c, String text) {
        Button b = button(c, Button.class, text);
        // pressed and then released, as a tap does; the button's action listeners fire on the
        // release.
        b.pressed();
        b.released();
    }

    private static <T extends Button> T button(Container c, Class<T> type, String text) {
        // Returns the first button of the given type whose text matches exactly; when none
        // matches, the test fails with "no " followed by the text.
        for (T b : find(c, type)) {
            if (text.equals(b.getText())) {
                return b;
            }
        }
        throw new AssertionError("no " + text);
    }

    /** The labels, texts and check boxes shown, in order: "|Name:|Cafe One|Loyalty=true|". */
    private static String shown(Container c) {
        StringBuilder sb = new StringBuilder("|");
        for (Component cmp : find(c, Component.class)) {
            // CheckBox is tested first because it is a Button and therefore a Label; the Label
            // branch would otherwise print it without its state.
            if (cmp instanceof CheckBox) {
                sb.append(((CheckBox) cmp).getText() + "=" + ((CheckBox) cmp).isSelected() + "|");
            } else if (cmp instanceof Label || cmp instanceof TextArea) {
                // Buttons and other Label subclasses contribute their text too, and a TextField is
                // covered as a TextArea.
                sb.append(cmp instanceof Label ? ((Label) cmp).getText() : ((TextArea) cmp).getText()).append('|');
            }
        }
        return sb.toString();
    }
}
