/*
 * Static helpers that copy DataObject field values into Codename One components and back, build
 * list and combo box models from stored objects, and show modal popups that return what the user
 * picked. Reads go through unPackFieldData, which follows colon-separated field paths and turns
 * strings, integers and dates into text. Writes turn text back into values through FieldType. Each
 * popup goes through showDialogWithComponent and blocks until Done or Cancel; callers then read
 * results that listeners wrote into final one-element arrays or static fields. The class also has
 * insertion sorts and in-place filters over DataObject lists, plus a cache check that deletes
 * unusable stored images before URLImage reuses them.
 */
package org.cynodex.datamanagement.ui;

import com.codename1.capture.Capture;
import com.codename1.compat.java.util.Objects;
import com.codename1.components.ImageViewer;
import com.codename1.components.InfiniteProgress;
import com.codename1.io.FileSystemStorage;
import com.codename1.io.Storage;
import com.codename1.io.Util;
import com.codename1.io.services.ImageDownloadService;
import com.codename1.l10n.SimpleDateFormat;
import com.codename1.ui.Button;
import com.codename1.ui.CheckBox;
import com.codename1.ui.ComboBox;
import com.codename1.ui.Component;
import com.codename1.ui.Container;
import com.codename1.ui.Dialog;
import com.codename1.ui.Display;
import com.codename1.ui.EncodedImage;
import com.codename1.ui.Image;
import com.codename1.ui.Label;
import com.codename1.ui.TextArea;
import com.codename1.ui.TextField;
import com.codename1.ui.URLImage;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.layouts.BorderLayout;
import com.codename1.ui.layouts.BoxLayout;
import com.codename1.ui.layouts.GridLayout;
import com.codename1.ui.layouts.LayeredLayout;
import com.codename1.ui.list.DefaultListModel;
import com.codename1.ui.list.ListModel;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.cynodex.datamanagement.cypria.DataManager;
import org.cynodex.datamanagement.cypria.DataObject;
import org.cynodex.datamanagement.cypria.Field;

public class DataUI {
    private static final boolean IOS_ADS_ACTIVE = false;
    /**
     * Display-sized blank image, created on first use by getPlaceHolder and then reused.
     */
    static EncodedImage popupPlaceholder;
    /**
     * One shared formatter, used by getFieldString for fields whose declared type is Date.
     */
    private static final SimpleDateFormat SDF = new SimpleDateFormat("dd-MM-yy");

    private DataUI() {
    }

    /**
     * A null component is ignored, so callers can pass optional components without checking them
     * first.
     */
    public static void setTAtoField(TextArea textAera, DataObject source, String fieldName) {
        if (textAera != null) {
            String value = unPackFieldData(source, fieldName);
            textAera.setText(value);
        }
    }

    public static void setTFtoField(TextField textField, DataObject source, String fieldName) {
        if (textField != null) {
            String value = unPackFieldData(source, fieldName);
            textField.setText(value);
        }
    }

    /**
     * Same as the four-argument form with an empty prefix.
     */
    public static void setLabeltoField(Label label, DataObject source, String fieldName) {
        setLabeltoField(label, source, fieldName, "");
    }

    /**
     * The prefix goes in front of the resolved value, so prefix "Name: " and value "Rex" show
     * "Name: Rex".
     */
    public static void setLabeltoField(Label label, DataObject source, String fieldName, String prefix) {
        if (label != null) {
            String value = unPackFieldData(source, fieldName);
            label.setText(prefix + value);
        }
    }

    /**
     * A null prefix counts as empty. The URL also serves as the storage key, so the same URL
     * reuses the stored copy. The placeholder is a blank image at the viewer's current width and
     * height, and the download is scaled into it.
     */
    public static void setImageViewerFromField(ImageViewer imageViewer, DataObject source, String fieldName, String urlprefix) {
        if (imageViewer != null) {
            String url = (urlprefix == null ? "" : urlprefix) + unPackFieldData(source, fieldName);
            imageViewer.setImage(URLImage.createToStorage(EncodedImage.createFromImage(Image.createImage(imageViewer.getWidth(), imageViewer.getHeight()), true), url, url, URLImage.RESIZE_SCALE));
        }
    }

    /**
     * Converts a raw field value to display text. A String is returned as is and an Integer
     * through concatenation, so 42 becomes "42". A field declared as Date is expected to hold
     * epoch milliseconds as a Long, formatted dd-MM-yy. A null value, or any other type, gives "".
     */
    public static String getFieldString(DataObject source, String fieldName) {
        String value = "";
        Object fieldValue = source.getField(fieldName);
        Field field = source.getFieldByName(fieldName);
        if (fieldValue != null) {
            if (fieldValue.getClass() == String.class) {
                value = (String) fieldValue;
            }
            if (fieldValue.getClass() == Integer.class) {
                value = "" + fieldValue;
            }
            // This tests the field's declared type, not the runtime class of the value, which is
            // why the value is cast to Long here.
            if (field.getType() == Date.class) {
                value = SDF.format(new Date((Long) fieldValue));
            }
        }
        return value;
    }

    /**
     * Stores the text converted by getStringAsType, so with INT the text "12" is stored as Integer
     * 12.
     */
    public static void setDataFromTA(TextArea textArea, DataObject object, String fieldName, FieldType type) {
        object.setValue(fieldName, getStringAsType(textArea.getText(), type));
    }

    public static void setDataFromTF(TextField textField, DataObject object, String fieldName, FieldType type) {
        object.setValue(fieldName, getStringAsType(textField.getText(), type));
    }

    /**
     * The selected item is cast to String, so the combo box model must hold strings, as
     * populateComboBox builds it.
     */
    public static void setDataFromCB(ComboBox cb, DataObject object, String fieldName, FieldType type) {
        object.setValue(fieldName, getStringAsType((String) cb.getSelectedItem(), type));
    }

    /**
     * TEXT returns the text unchanged. INT and FLOAT parse it, and text that does not parse
     * becomes a zero of the matching type, so "abc" with INT gives 0 and "1.5" with FLOAT gives
     * 1.5f.
     */
    private static Object getStringAsType(String text, FieldType type) {
        Object o = text;
        try {
            switch (type) {
                case INT:
                    o = Integer.parseInt(text);
                    break;
                case FLOAT:
                    o = Float.parseFloat(text);
                    break;
            }
        } catch (NumberFormatException nfe) {
            if (type == FieldType.INT) {
                o = 0;
            }
            if (type == FieldType.FLOAT) {
                o = new Float(0);
            }
        }
        return o;
    }

    /**
     * Loads every stored instance of the class through DataManager.get() and then fills the combo
     * box as the list overload does.
     */
    public static void populateComboBox(ComboBox cb, Class<? extends DataObject> aClass, String fieldName, String firstItem) {
        List<DataObject> objects = new DataManager(aClass).get();
        populateComboBox(cb, objects, fieldName, firstItem);
    }

    /**
     * A non-null firstItem goes in at index 0, which moves every object's index up by one compared
     * with the objects list.
     */
    public static void populateComboBox(ComboBox cb, List<? extends DataObject> objects, String fieldName, String firstItem) {
        List<String> items = getListOfFeilds(objects, fieldName);
        if (firstItem != null) {
            items.add(0, firstItem);
        }
        cb.setModel(new DefaultListModel<>(items));
    }

    /**
     * Loads every stored instance of the class and returns the resolved field text for each one,
     * in load order.
     */
    public static List<String> getListOfClassFields(Class<? extends DataObject> aClass, String fieldName) {
        List<DataObject> itemList = new DataManager(aClass).get();
        return getListOfFeilds(itemList, fieldName);
    }

    /**
     * Uses "No items found" as the placeholder shown when the related field holds no list.
     */
    public static void populateList(final com.codename1.ui.List list, DataObject source, String otherField, String field, final DataObjectListCallback callback) {
        populateList(list, source, otherField, field, callback, "No items found");

    }

    /**
     * otherField must hold a List of DataObjects. Each row shows the field value read from the
     * objects in that list.
     */
    public static void populateList(final com.codename1.ui.List list, DataObject source, String otherField, String field, final DataObjectListCallback callback, String emptyText) {
        final List<DataObject> items = (List) source.getField(otherField);
        populateList(list, items, field, callback, emptyText);
    }

    /**
     * The placeholder row appears only when items is null. An empty list gives an empty model and
     * no listener. Rows are built in the same order as items, so the selected row index picks the
     * matching object in the listener.
     */
    public static void populateList(final com.codename1.ui.List list, final List<? extends DataObject> items, String field, final DataObjectListCallback callback, String emptyText) {
        if (items == null) {
            String[] listItems = new String[]{emptyText};
            list.setModel(new DefaultListModel<>(listItems));
        } else {
            String[] listItems = new String[items.size()];
            int index = 0;
            for (DataObject object : items) {
                listItems[index++] = unPackFieldData(object, field);
            }
            list.setModel(new DefaultListModel<>(listItems));
            if (callback != null) {
                // Removing the old listeners first keeps repeated calls on the same list from
                // firing several callbacks, including callbacks tied to an earlier items list.
                removeAllActionListeners(list);
                list.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent evt) {
                        int index = list.getSelectedIndex();
                        DataObject item = items.get(index);
                        callback.objectSelected(item);
                    }
                });
            }
        }
    }

    /**
     * Each row is a Map from renderer key to value, one entry per key in fields. A null or empty
     * items list gives a single row in which only the first key, in the map's iteration order,
     * receives emptyText, and only if that key is of type TEXT. That placeholder row gets no
     * callback.
     */
    public static void populateComplexList(final com.codename1.ui.List list, final List<? extends DataObject> items, Map<String, ListDataDefinition> fields, final DataObjectListCallback callback, String emptyText) {
        if (items == null || items.isEmpty()) {
            DefaultListModel model = new DefaultListModel<>();
            Map dataItem = new HashMap<>();
            boolean first = true;
            for (String rendererItem : fields.keySet()) {
                ListDataDefinition dataDefinition = fields.get(rendererItem);
                String fieldData = "";
                if (first && dataDefinition.type == ListDataType.TEXT) {
                    fieldData = emptyText;
                }
                dataItem.put(rendererItem, fieldData);
                first = false;
            }
            model.addItem(dataItem);
            list.setModel(model);
        } else {
            list.setModel(getComplexListModel(items, fields));
            if (callback != null) {
                removeAllActionListeners(list);
                list.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent evt) {
                        int index = list.getSelectedIndex();
                        DataObject item = items.get(index);
                        callback.objectSelected(item);
                    }
                });
            }
        }
    }

    /**
     * Builds one Map per object in item order, with null values replaced by "" so that every
     * renderer key is present in each row.
     */
    private static ListModel getComplexListModel(List<? extends DataObject> items, Map<String, ListDataDefinition> fields) {
        DefaultListModel model = new DefaultListModel();
        for (DataObject object : items) {
            Map dataItem = new HashMap<>();
            for (String rendererItem : fields.keySet()) {
                ListDataDefinition dataDefinition = fields.get(rendererItem);
                Object fieldData = getFieldData(dataDefinition, object);
                if (fieldData == null) {
                    fieldData = "";
                }
                dataItem.put(rendererItem, fieldData);
            }
            model.addItem(dataItem);
        }
        return model;
    }

    /**
     * TEXT uses the custom filter when one is set and otherwise the field path. IMAGE returns the
     * same fixed image for every row. URLIMAGE loads by URL and falls back to the placeholder.
     */
    private static Object getFieldData(ListDataDefinition definition, DataObject object) {
        Object o;
        switch (definition.type) {
            case TEXT:
                o = definition.filter != null ? definition.filter.getResult(object) : unPackFieldData(object, definition.fieldPath);
                break;
            case IMAGE:
                o = definition.image;
                break;
            case URLIMAGE:
                o = getURLImage(definition, object);
                break;
            default:
                o = "";
        }
        return o;
    }

    /**
     * An empty or missing path returns the placeholder image directly. Otherwise the full URL is
     * urlPrefix plus the path; it is used as both storage key and download address, and the stored
     * entry is checked first so that a bad cached copy gets downloaded again.
     */
    private static Object getURLImage(ListDataDefinition definition, DataObject object) {
        Image image;
        String thisImagePath = unPackFieldData(object, definition.fieldPath);
        if (thisImagePath != null && !"".equals(thisImagePath)) {
            String url = definition.urlPrefix + thisImagePath;
            checkCachedImage(url);
            image = URLImage.createToStorage(EncodedImage.createFromImage(definition.image, false), url, url, URLImage.RESIZE_SCALE);
        } else {
            image = definition.image;
        }
        return image;
    }

    // Drops the cached storage entry for the given key when the stored image is unreadable or degenerate.
    public static void checkCachedImage(String path) {
        // The key is resolved under the app home path with the platform's separator before the
        // file is opened.
        String fullPath = FileSystemStorage.getInstance().getAppHomePath() + FileSystemStorage.getInstance().getFileSystemSeparator() + path;
        if (!cachedImageValid(fullPath)) {
            Storage.getInstance().deleteStorageFile(path);
        }
    }

    /**
     * Returns false for a missing or undecodable file, because any exception leaves valid false.
     * An image counts as degenerate only when both sides are under 5 pixels, so 3x3 is rejected
     * and 3x10 is kept.
     */
    private static boolean cachedImageValid(String path) {
        boolean valid = false;
        InputStream in = null;
        try {
            in = FileSystemStorage.getInstance().openInputStream(path);
            Image image = Image.createImage(in);
            if (!(image.getHeight() < 5 && image.getWidth() < 5)) {
                valid = true;
            }
        } catch (Exception e) {

        } finally {
            // Closes the stream on every path, including when opening or decoding failed.
            Util.cleanup(in);
        }
        return valid;
    }

    /**
     * A path without ':' reads the field directly. "owner:city" reads owner as a DataObject and
     * then city from it. If any step along the path is null the result is "", not an exception.
     */
    public static String unPackFieldData(DataObject object, String fieldPath) {
        String fieldString;
        if (fieldPath.indexOf(":") == -1) {
            fieldString = getFieldString(object, fieldPath);
        } else {
            String[] path = Util.split(fieldPath, ":");
            DataObject current = object;
            // Every segment except the last names a nested DataObject. Once current becomes null,
            // the remaining steps are skipped.
            for (int index = 0; index < path.length - 1; index++) {
                if (current != null) {
                    current = (DataObject) current.getField(path[index]);
                }
            }
            if (current != null) {
                fieldString = getFieldString(current, path[path.length - 1]);
            } else {
                fieldString = "";
            }
        }
        return fieldString;
    }

    /**
     * Strips every listener from the list through the iterator of the collection it returns.
     * Nothing happens when getListeners() is null.
     */
    public static void removeAllActionListeners(com.codename1.ui.List list) {
        if (list.getListeners() != null) {
            Iterator itr = list.getListeners().iterator();
            while (itr.hasNext()) {
                itr.next();
                itr.remove();
            }
        }
    }

    /**
     * The same removal, for a button.
     */
    public static void removeAllActionListeners(Button butt) {
        if (butt.getListeners() != null) {
            Iterator itr = butt.getListeners().iterator();
            while (itr.hasNext()) {
                itr.next();
                itr.remove();
            }
        }
    }

    /**
     * Returns a new mutable ArrayList in input order, which populateComboBox relies on when it
     * inserts at index 0.
     */
    public static List<String> getListOfFeilds(List<? extends DataObject> objects, String fieldName) {
        List<String> result = new ArrayList<>();
        for (DataObject obj : objects) {
            result.add(unPackFieldData(obj, fieldName));
        }
        return result;
    }
    
    /**
     * Runs one query per entry, matching fieldName exactly. Entries with no match are skipped, so
     * the result can be shorter than entries but keeps their order.
     */
    public static List<DataObject> getObjectsFromFieldList(Class<? extends DataObject> type, List<String> entries, String fieldName){
        List<DataObject> result = new ArrayList<>();
        for(String entry : entries){
            DataObject object = new DataManager(type).WHERE(fieldName).EQUAL_TO(entry).getOne();
            if(object != null){
                result.add(object);
            }
        }
        return result;
    }

    /**
     * Offers every stored instance of the type, with no preselection, under the title "Select "
     * plus the simple class name.
     */
    public static DataObject selectInstanceFromPopup(Class<? extends DataObject> type, String fieldName) {
        List<DataObject> objects = new DataManager(type).get();
        return selectInstanceFromPopup(objects, fieldName, null, "Select " + type.getSimpleName());
    }

    public static DataObject selectInstanceFromPopup(List<? extends DataObject> objects, String fieldName, DataObject selected, String title) {
        // shouldRenderSelection returns true so the highlighted row stays visible even when the
        // list does not have focus.
        com.codename1.ui.List items = new com.codename1.ui.List() {
            @Override
            protected boolean shouldRenderSelection() {
                return true;
            }
        };
        items.setTensileDragEnabled(false);
        // One-element array so the anonymous callback can write the current choice. It starts as
        // the preselected object, so pressing Done without tapping anything returns that object.
        final DataObject[] currentSelection = new DataObject[]{selected};
        DataUI.populateList(items, objects, fieldName, new DataObjectListCallback() {
            @Override
            public void objectSelected(DataObject object) {
                currentSelection[0] = object;
            }
        }, "No Items found");
        // Preselects the row whose "ID" field equals the given object's ID. Only the first match
        // is used.
        if (selected != null) {
            for (DataObject candidate : objects) {
                // IDs are compared by value, so equal but separate boxed IDs match.
                if (Objects.equals(candidate.getField("ID"), selected.getField("ID"))) {
                    items.setSelectedIndex(objects.indexOf(candidate));
                    break;
                }
            }
        }
        // Not packed, with Done and a Cancel that clears the choice. The dialog is modal, so the
        // return below runs only after it closes and returns null on cancel.
        showDialogWithComponent(items, false, new Runnable() {
            @Override
            public void run() {
                currentSelection[0] = null;
            }
        }, true, title);
        return currentSelection[0];
    }

    /**
     * A spinner sits in a layer over the viewer and is hidden once the download listener receives
     * the image. The id is the storage key for the downloaded file. The dialog has only a Done
     * button.
     */
    public static void showURLImagePopup(String url, String id) {
        Container body = new Container(new LayeredLayout());
        final ImageViewer image = new ImageViewer();
        body.addComponent(image);
        final InfiniteProgress ip = new InfiniteProgress();
        BorderLayout ipLayout = new BorderLayout();
        ipLayout.setCenterBehavior(BorderLayout.CENTER_BEHAVIOR_CENTER_ABSOLUTE);
        Container ipCont = new Container(ipLayout);
        ipCont.addComponent(BorderLayout.CENTER, ip);
        body.addComponent(ipCont);
        ImageDownloadService.createImageToStorage(url, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                ImageDownloadService ids = (ImageDownloadService) evt.getSource();
                EncodedImage img = ids.getResult();
                ip.setVisible(false);
                image.setImage(img);
            }
        }, id);
        showDialogWithComponent(body, false, null);
    }

    /**
     * Created once, at the display size and filled with color value 0, then kept in
     * popupPlaceholder for later calls.
     */
    private static EncodedImage getPlaceHolder() {
        if (popupPlaceholder == null) {
            Display dis = Display.getInstance();
            popupPlaceholder
                    = EncodedImage.createFromImage(Image.createImage(dis.getDisplayWidth(), dis.getDisplayHeight(),
                                    0), false);
        }
        return popupPlaceholder;
    }

    /**
     * The dialog is packed and has only a Done button, so the text as it stands when Done is
     * pressed is always returned; empty input returns "".
     */
    public static String getStringFromPopup() {
        TextField dataEntry = new TextField();
        // Gives the field the TextArea style.
        dataEntry.setUIID("TextArea");
        DataUI.showDialogWithComponent(dataEntry, null);
        return dataEntry.getText();
    }

    /**
     * Shows a list rather than a combo box and preselects nothing.
     */
    public static int getListSelectionFromPopup(List<String> list) {
        return getListSelectionFromPopup(list, true);
    }

    public static int getListSelectionFromPopup(List<String> list, boolean showAsList) {
        return getListSelectionFromPopup(list, showAsList, null);
    }

    /**
     * Returns -1 on cancel. In list mode an untouched list returns its selected index. In combo
     * mode the index is clamped with Math.max so -1 becomes 0, which means the first item is
     * returned when nothing was chosen.
     */
    public static int getListSelectionFromPopup(List<String> list, boolean showAsList, String selection) {
        int selectedIndex = -1;
        // Array form so the Cancel callback can set the flag that is read after the modal dialog
        // returns.
        final Boolean[] canceled = new Boolean[]{false};
        if (showAsList) {
            final com.codename1.ui.List dataSelection = new com.codename1.ui.List(new DefaultListModel(list)) {
                @Override
                protected boolean shouldRenderSelection() {
                    return true;
                }
            };
            dataSelection.setTensileDragEnabled(false);
            // Preselects by item value, so selection must equal one of the strings.
            if (selection != null) {
                dataSelection.setSelectedItem(selection);
            }
            DataUI.showDialogWithComponent(dataSelection, true, new Runnable() {
                @Override
                public void run() {
                    canceled[0] = true;
                }
            });
            if (!canceled[0]) {
                selectedIndex = dataSelection.getSelectedIndex();
            }
        } else {
            final ComboBox dataSelection = new ComboBox(new DefaultListModel(list));
            if (selection != null) {
                dataSelection.setSelectedItem(selection);
            }
            DataUI.showDialogWithComponent(dataSelection, true, new Runnable() {
                @Override
                public void run() {
                    canceled[0] = true;
                }
            });
            if (!canceled[0]) {
                selectedIndex = Math.max(0, dataSelection.getSelectedIndex());
            }
        }
        return selectedIndex;
    }

    /**
     * Offers every stored instance of the type, labelled by the field value, as checkboxes.
     */
    public static List<DataObject> getASetFromPopup(Class<? extends DataObject> type, List<DataObject> allreadySelected, String fieldName, Runnable cancelCallback, boolean includeShortcuts) {
        List<DataObject> allItems = new DataManager(type).get();
        return getASetFromPopup(allItems, allreadySelected, fieldName, cancelCallback, includeShortcuts);
    }

    public static List<DataObject> getASetFromPopup(List<? extends DataObject> source, List<? extends DataObject> allreadySelected, String fieldName, Runnable cancelCallback, boolean includeShortcuts) {
        List<String> itemNames = DataUI.getListOfFeilds(source, fieldName);
        // Copies both lists into raw ArrayLists to fit the Object overload. The cast through
        // Object below reinterprets the returned list, which holds only objects taken from source.
        List<Object> selection = getASetFromPopup(new ArrayList(source), itemNames, new ArrayList(allreadySelected), cancelCallback, includeShortcuts);
        return (List<DataObject>) (Object) selection;
    }

    /**
     * titles.get(i) labels list.get(i), so titles must have at least as many entries as list.
     * Boxes start checked when alreadyChecked contains the item by equals. The result holds the
     * checked items in list order.
     */
    public static List<Object> getASetFromPopup(List<Object> list, List<String> titles, List<Object> alreadyChecked, Runnable cancelCallback, boolean includeShortcuts) {
        final Container main = new Container(new BorderLayout());
        final List<CheckBox> items = new ArrayList<>();
        // Select All and Select None change every checkbox and then revalidate so the new state is
        // redrawn.
        if (includeShortcuts) {
            Container topButtons = new Container(new BorderLayout());
            Button selectAll = new Button("Select All");
            selectAll.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent evt) {
                    for (CheckBox box : items) {
                        box.setSelected(true);
                    }
                    main.revalidate();
                }
            });
            topButtons.addComponent(BorderLayout.NORTH, selectAll);
            Button selectNone = new Button("Select None");
            selectNone.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent evt) {
                    for (CheckBox box : items) {
                        box.setSelected(false);
                    }
                    main.revalidate();
                }
            });
            topButtons.addComponent(BorderLayout.SOUTH, selectNone);
            main.addComponent(BorderLayout.NORTH, topButtons);
        }
        Container body = new Container(new BoxLayout(BoxLayout.Y_AXIS));
        for (int i = 0; i < list.size(); i++) {
            Object item = list.get(i);
            String title = titles.get(i);
            CheckBox current = new CheckBox();
            current.setText(title);
            if (alreadyChecked != null) {
                if (alreadyChecked.contains(item)) {
                    current.setSelected(true);
                }
            }
            body.addComponent(current);
            items.add(current);
        }
        // Only the checkbox column scrolls, so the shortcut buttons stay at the top.
        body.setScrollableY(true);
        main.addComponent(BorderLayout.CENTER, body);
        // Blocks until the dialog closes. Cancel only runs cancelCallback; the list below is still
        // built from the checkbox state, so callers learn about a cancel through that callback.
        showDialogWithComponent(main, false, cancelCallback);
        List<Object> result = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            CheckBox current = items.get(i);
            if (current.isSelected()) {
                result.add(list.get(i));
            }
        }
        return result;
    }

    /**
     * Display only: a non-packed dialog with just Done, whose selection is not read.
     */
    public static void showListInPopup(List<String> items) {
        DataUI.showDialogWithComponent(new com.codename1.ui.List(new DefaultListModel(items)), false, null);
    }

    /**
     * Static so the gallery and camera listeners can update it while the dialog is open.
     * getImageFromPopup resets it on every call.
     */
    static String imagePath = null;

    /**
     * Returns the path picked by the most recent gallery or camera action, or exsistingPath when
     * neither was used. The dialog has only Done, so it always returns this value.
     */
    public static String getImageFromPopup(String exsistingPath) {
        imagePath = exsistingPath;
        Container body = new Container(new BorderLayout());
        final Label pathLabel = new Label(" ");
        setPathLabel(pathLabel, imagePath);
        body.addComponent(BorderLayout.NORTH, pathLabel);
        Button gallery = new Button("Gallery");
        gallery.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ev) {
                Display.getInstance().openGallery(new ActionListener() {
                    public void actionPerformed(ActionEvent ev) {
                        // A null event or source leaves the previous path in place, so backing out
                        // of the gallery keeps the earlier choice.
                        if (ev != null && ev.getSource() != null) {
                            imagePath = (String) ev.getSource();
                            setPathLabel(pathLabel, imagePath);
                        }
                    }
                }, Display.GALLERY_IMAGE);
            }
        });
        body.addComponent(BorderLayout.WEST, gallery);
        Button camera = new Button("Camera");
        camera.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                // Capture.capturePhoto returns null when the capture is cancelled, and that null
                // replaces the earlier path.
                imagePath = Capture.capturePhoto();
                setPathLabel(pathLabel, imagePath);
            }

        });
        body.addComponent(BorderLayout.EAST, camera);
        DataUI.showDialogWithComponent(body, null);
        return imagePath;
    }

    /**
     * A null path shows a single space, so the label is never empty.
     */
    private static void setPathLabel(Label pathLabel, String imagePath) {
        pathLabel.setText(imagePath == null ? " " : imagePath);
    }

    /**
     * Packed dialog with Done, plus Cancel when a callback is given.
     */
    public static void showDialogWithComponent(Component component, Runnable cancelCallback) {
        showDialogWithComponent(component, true, cancelCallback);
    }

    /**
     * Always includes the Done button.
     */
    public static void showDialogWithComponent(Component component, boolean packed, Runnable cancelCallback) {
        showDialogWithComponent(component, packed, cancelCallback, true);
    }

    /**
     * No title row.
     */
    public static void showDialogWithComponent(Component component, boolean packed, Runnable cancelCallback, boolean includeDone) {
        showDialogWithComponent(component, packed, cancelCallback, includeDone, null);
    }

    /**
     * The title goes NORTH as a read-only, non-focusable TextArea so long titles wrap, the
     * component goes CENTER, and the buttons go SOUTH. Both display paths are modal and return
     * only after the dialog is disposed.
     */
    public static void showDialogWithComponent(Component component, boolean packed, final Runnable cancelCallback, boolean includeDone, String title) {
        final Dialog popup = new Dialog();
        popup.setLayout(new BorderLayout());
        if (title != null) {
            TextArea titleLab = new TextArea(title);
            titleLab.setEditable(false);
            titleLab.setFocusable(false);
            titleLab.setUIID("DialogTitle");
            popup.addComponent(BorderLayout.NORTH, titleLab);
        }
        popup.addComponent(BorderLayout.CENTER, component);
        Button close = null;
        if (includeDone) {
            close = new Button("Done");
            close.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent evt) {
                    // Disposal is queued with callSerially, so it runs after the current event has
                    // been handled.
                    Display.getInstance().callSerially(new Runnable() {
                        @Override
                        public void run() {
                            popup.dispose();
                        }
                    });

                }
            });
        }
        if (cancelCallback != null) {
            Button cancel = new Button("Cancel");
            cancel.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent evt) {
                    // The callback runs before disposal is queued, so any flag it sets is already
                    // set when the modal show call returns.
                    cancelCallback.run();
                    Display.getInstance().callSerially(new Runnable() {
                        @Override
                        public void run() {
                            popup.dispose();
                        }
                    });
                }
            });
            Container buttons;
            // With both buttons, Done is on the left and Cancel on the right in a single row. With
            // Cancel alone it fills a single cell.
            if (includeDone) {
                buttons = new Container(new GridLayout(1, 2));
                buttons.addComponent(close);
            } else {
                buttons = new Container(new GridLayout(1, 1));
            }
            buttons.addComponent(cancel);
            popup.addComponent(BorderLayout.SOUTH, buttons);
        } else if (includeDone) {
            popup.addComponent(BorderLayout.SOUTH, close);
        }

        // Packed shows the dialog at the component's preferred size, centered. Otherwise it fills
        // the screen except for a top margin of about 4 millimetres.
        if (packed) {
            popup.showPacked(BorderLayout.CENTER, true);
        } else {
            int bottomPadding = 0;
            int topPadding = Display.getInstance().convertToPixels(4, false);
            popup.show(topPadding, bottomPadding, 0, 0);
        }
    }

    /**
     * Each press reloads all stored instances of the type, so the choices reflect current data.
     * onChange receives the chosen name and is not called on cancel, because -1 fails the range
     * check.
     */
    public static void setupSelectFromClassButton(final Class<? extends DataObject> type, final String field, Button button, final StringSelected onChange) {
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                List<? extends DataObject> objects = new DataManager(type).get();
                List<String> names = DataUI.getListOfFeilds(objects, field);
                int selected = DataUI.getListSelectionFromPopup(names);
                if (selected >= 0 && selected < names.size()) {
                    String itemName = names.get(selected);
                    onChange.onSelection(itemName);
                }
            }
        });
    }

    /**
     * Add picks from all stored names of the type, or asks for free text when type is null; empty
     * text is ignored. onUpdate runs on a new thread after every add press, even when nothing was
     * added, and therefore runs outside the UI event thread.
     */
    public static void setupListButtons(Button addButton, Button removeButton, final com.codename1.ui.List list, final List<String> names, final Class<? extends DataObject> type, final String fieldName, final Runnable onUpdate) {
        addButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                if (type != null) {
                    List<? extends DataObject> objects = new DataManager(type).get();
                    List<String> nameStrs = DataUI.getListOfFeilds(objects, fieldName);
                    int index = DataUI.getListSelectionFromPopup(nameStrs);
                    if (index >= 0 && index < nameStrs.size()) {
                        names.add(nameStrs.get(index));
                    }
                } else {
                    String newItem = DataUI.getStringFromPopup();
                    if (!"".equals(newItem)) {
                        names.add(newItem);
                    }
                }
                new Thread(onUpdate).start();
            }
        });
        removeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // The list's selected index is applied to names, so the list must show names in
                // the same order. onUpdate runs only when an entry was really removed.
                int index = list.getSelectedIndex();
                if (index >= 0 && index < names.size()) {
                    names.remove(index);
                    new Thread(onUpdate).start();
                }
            }
        });
    }

    /**
     * Makes the collection field match items. For example, with {A,B} stored and items "B","C": B
     * and C are added through object.add and then the leftover A is removed. Items whose idField
     * matches nothing are skipped. Membership is decided by equals.
     */
    public static void setObjectFieldFromList(DataObject object, String fieldName, List<String> items, Class<? extends DataObject> itemType, String idField) {
        // A copy of the starting collection, so removing matched entries from it does not change
        // the object's own list while it is being walked.
        List<DataObject> currentSet = new ArrayList<>();
        List<DataObject> startingSet = (List) object.getField(fieldName);
        if (startingSet != null) {
            currentSet.addAll(startingSet);
        }
        for (String item : items) {
            DataObject current = new DataManager(itemType).WHERE(idField).EQUAL_TO(item).getOne();
            if (current != null) {
                object.add(fieldName, current);
                if (currentSet.contains(current)) {
                    currentSet.remove(current);
                }
            }
        }
        for (DataObject current : currentSet) {
            object.remove(fieldName, current);
        }
    }

    /**
     * The field must hold a Boolean. A null value leaves the box unchecked.
     */
    public static void setCheckBasedOnField(CheckBox checkBox, DataObject object, String field) {
        Boolean result = (Boolean) object.getField(field);
        if (result == null) {
            result = false;
        }
        checkBox.setSelected(result);
    }

    /**
     * Sorts in descending order, so with epoch milliseconds the newest comes first.
     */
    public static List<? extends DataObject> sortDate(List<? extends DataObject> input, String field) {
        return sortDate(input, field, false);
    }

    /**
     * A stable insertion sort into a new list. The field must hold a Long. For descending order
     * with values 5, 9, 7: [5], then 9 goes before 5, then 7 goes before 5, giving [9,7,5]. Equal
     * values keep their input order because insertion happens only at a strictly smaller or larger
     * value.
     */
    public static List<? extends DataObject> sortDate(List<? extends DataObject> input, String field, boolean ascending) {
        ArrayList<DataObject> result = new ArrayList<>();
        HashMap<DataObject, Long> fieldMappings = new HashMap<>();
        for (DataObject object : input) {
            Long orderField = (Long) object.getField(field);
            // Keeps the first value seen for each object, so an object that appears twice is
            // compared using one value.
            if (!fieldMappings.containsKey(object)) {
                fieldMappings.put(object, orderField);
            }
            boolean needToAdd = true;
            for (int i = 0; i < result.size(); i++) {
                Long testValue = fieldMappings.get(result.get(i));
                if (ascending) {
                    if (testValue > orderField) {
                        result.add(i, object);
                        needToAdd = false;
                        break;
                    }
                } else if (testValue < orderField) {
                    result.add(i, object);
                    needToAdd = false;
                    break;
                }
            }
            if (needToAdd) {
                result.add(object);
            }
        }
        return result;
    }

    /**
     * Sorts by the resolved field text, ignoring case. Ties keep input order because insertion
     * happens only before a strictly greater entry.
     */
    public static List<? extends DataObject> sortAlphabetically(List<? extends DataObject> input, String field) {
        ArrayList<DataObject> result = new ArrayList<>();
        HashMap<DataObject, String> fieldMappings = new HashMap<>();
        for (DataObject object : input) {
            String orderField = unPackFieldData(object, field);
            if (!fieldMappings.containsKey(object)) {
                fieldMappings.put(object, orderField);
            }
            boolean needToAdd = true;
            for (int i = 0; i < result.size(); i++) {
                String testValue = fieldMappings.get(result.get(i));
                if (testValue.toLowerCase().compareTo(orderField.toLowerCase()) > 0) {
                    result.add(i, object);
                    needToAdd = false;
                    break;
                }
            }
            if (needToAdd) {
                result.add(object);
            }
        }
        return result;
    }

    /**
     * For "b", "A", "a": [b], then A goes before b, then a goes after A (they are equal ignoring
     * case) and before b, giving [A,a,b].
     */
    public static List<String> sortAlphabetically(List<String> input) {
        ArrayList<String> result = new ArrayList<>();
        for (String object : input) {
            boolean needToAdd = true;
            for (int i = 0; i < result.size(); i++) {
                String testValue = result.get(i);
                if (testValue.toLowerCase().compareTo(object.toLowerCase()) > 0) {
                    result.add(i, object);
                    needToAdd = false;
                    break;
                }
            }
            if (needToAdd) {
                result.add(object);
            }
        }
        return result;
    }

    /**
     * Changes the given list in place and returns it. The list's iterator must support remove.
     * Objects whose Integer field satisfies the comparison are removed; with LESS_THAN and value
     * 10, a field of 3 is removed and 12 is kept.
     */
    public static List<? extends DataObject> filterList(List<? extends DataObject> list, String fieldName, Integer value, Filter filterType) {
        Iterator<? extends DataObject> iterator = list.iterator();
        while (iterator.hasNext()) {
            DataObject obj = iterator.next();
            Object objValue = obj.getField(fieldName);
            if (filter((Integer) objValue, value, filterType)) {
                iterator.remove();
            }
        }
        return list;

    }

    /**
     * Returns true when objValue matches the comparison against value, which is the removal case
     * for filterList. keep is cleared on a match and then inverted on return.
     */
    private static boolean filter(int objValue, int value, Filter filterType) {
        boolean keep = true;
        switch (filterType) {
            case EQUAL:
                if (objValue == value) {
                    keep = false;
                }
                break;
            case GREATER_THAN:
                if (objValue > value) {
                    keep = false;
                }
                break;
            case GREATER_THAN_OR_EQUAL:
                if (objValue >= value) {
                    keep = false;
                }
                break;
            case LESS_THAN:
                if (objValue < value) {
                    keep = false;
                }
                break;
            case LESS_THAN_OR_EQUAL:
                if (objValue <= value) {
                    keep = false;
                }
                break;
            default:
                keep = false;
                break;
        }
        return !keep;
    }

    /**
     * Changes the given list in place and removes every object for which action.keep returns
     * false.
     */
    public static List<? extends DataObject> filterList(List<? extends DataObject> list, FilterAction action) {
        Iterator<? extends DataObject> iterator = list.iterator();
        while (iterator.hasNext()) {
            DataObject obj = iterator.next();
            if (!action.keep(obj)) {
                iterator.remove();
            }
        }
        return list;

    }

    /**
     * Predicate used by filterList. Returning false drops the object.
     */
    public static interface FilterAction {

        public boolean keep(DataObject object);
    }

    /**
     * Comparison applied as the field value against the given value, for example GREATER_THAN
     * removes objects whose field is greater.
     */
    public enum Filter {

        EQUAL, GREATER_THAN, LESS_THAN, GREATER_THAN_OR_EQUAL, LESS_THAN_OR_EQUAL

    }

    /**
     * Computes a TEXT cell's value directly from the object. When set, it is used instead of the
     * field path.
     */
    public static abstract class ListDataFilter {

        public abstract Object getResult(DataObject object);
    }

    /**
     * Describes one renderer key in a complex list row. type decides which of the other fields is
     * used: fieldPath for TEXT and URLIMAGE, image as the fixed image or placeholder, and
     * urlPrefix placed in front of the resolved path.
     */
    public static class ListDataDefinition {

        private ListDataType type;
        private String fieldPath;
        private final Image image;
        private String urlPrefix;
        protected ListDataFilter filter;

        public ListDataDefinition(ListDataType type, String fieldPath, Image image, String urlPrefix, ListDataFilter filter) {
            this.type = type;
            this.fieldPath = fieldPath;
            this.image = image;
            this.urlPrefix = urlPrefix;
            this.filter = filter;
        }

        /**
         * A TEXT cell whose value comes only from the filter. The field path is left null.
         */
        public static ListDataDefinition filteredDefinition(ListDataFilter filter) {
            return new ListDataDefinition(ListDataType.TEXT, null, null, null, filter);
        }

        public static ListDataDefinition textDefinition(String fieldPath) {
            return new ListDataDefinition(ListDataType.TEXT, fieldPath, null, null, null);
        }

        public static ListDataDefinition imageDefinition(Image image) {
            return new ListDataDefinition(ListDataType.IMAGE, null, image, null, null);
        }

        /**
         * placeHolder appears while the download runs and whenever the object's path is empty.
         */
        public static ListDataDefinition urlImageDefinition(Image placeHolder, String fieldPath, String urlPrefix) {

            return new ListDataDefinition(ListDataType.URLIMAGE, fieldPath, placeHolder, urlPrefix, null);
        }

        public ListDataType getType() {
            return type;
        }

        public void setType(ListDataType type) {
            this.type = type;
        }

        public String getFieldPath() {
            return fieldPath;
        }

        public void setFieldPath(String fieldPath) {
            this.fieldPath = fieldPath;
        }

        public String getUrlPrefix() {
            return urlPrefix;
        }

        public void setUrlPrefix(String urlPrefix) {
            this.urlPrefix = urlPrefix;
        }

    }

    public static enum ListDataType {

        TEXT, IMAGE, URLIMAGE
    }

    /**
     * Receives the name chosen in setupSelectFromClassButton.
     */
    public static abstract class StringSelected {

        public abstract void onSelection(String value);
    }

    /**
     * Called with the object behind the tapped row. The object is found by matching the row index
     * to the list index.
     */
    public static interface DataObjectListCallback {

        public void objectSelected(DataObject object);
    }

    /**
     * Target type for text taken from input components. TEXT leaves the text unchanged.
     */
    public static enum FieldType {

        TEXT, INT, FLOAT
    }
}
