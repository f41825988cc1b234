/*
 * Builds an editing form for a DataObject and, through the static popup helpers, shows it in a
 * dialog and writes the edits back. The constructor lays out one DataEntryField per editable
 * field: a checkbox, date picker or text area for plain fields, then a combo box for each
 * requested has-one relation, then any caller-supplied controllers. refreshFields copies the
 * object's current values into every control, and updateObject copies them back, with each entry
 * writing the object itself. The static updateCanceled flag decides whether the edits are applied.
 */
package org.cynodex.datamanagement.ui;

import com.codename1.ui.CheckBox;
import com.codename1.ui.ComboBox;
import com.codename1.ui.Component;
import com.codename1.ui.Container;
import com.codename1.ui.Display;
import com.codename1.ui.Label;
import com.codename1.ui.TextArea;
import com.codename1.ui.layouts.BorderLayout;
import com.codename1.ui.layouts.BoxLayout;
import com.codename1.ui.spinner.Picker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.cynodex.datamanagement.cypria.DataManager;
import org.cynodex.datamanagement.cypria.DataObject;
import org.cynodex.datamanagement.cypria.Field;

public class UpdateFields extends Container {
  /**
   * Bookkeeping fields never shown in the form; the constructor copies this list into a new
   * ArrayList because the list from Arrays.asList is fixed-size and addAll on it would throw.
   */
  public static final List<String> STANDARD_IGNORED_FIELDS =
      Arrays.asList("ID", "Created", "LastEdited", "ClassName", "Hash", "Synced");
  /**
   * Static, so one flag serves every popup; the dialog's cancel Runnable sets it and
   * processUpdatePopup clears it before each show.
   */
  static boolean updateCanceled = false;
  /**
   * Read when each date picker is built, so changing it affects only forms created afterwards.
   */
  public static boolean includeTime = true;
  /**
   * Every entry in display order; refreshFields and updateObject walk this list in that same
   * order.
   */
  List<DataEntryField> updateFields;
  private final DataObject target;

  /**
   * Each shorter overload passes null for the lists it omits, and all of them end in
   * processUpdatePopup.
   */
  public static boolean updateFieldsFromPopup(DataObject object, String title) {
    return updateFieldsFromPopup(object, null, title);
  }

  public static boolean updateFieldsFromPopup(DataObject object, List<ClassToSelect> hasOnes,
      String title) {
    return updateFieldsFromPopup(object, hasOnes, null, title);
  }

  public static boolean updateFieldsFromPopup(DataObject object, List<ClassToSelect> hasOnes,
      List<String> ignoreFields, String title) {
    return updateFieldsFromPopup(object, hasOnes, ignoreFields, null, title);
  }

  public static boolean updateFieldsFromPopup(DataObject object, List<ClassToSelect> hasOnes,
        List<String> ignoreFields, List<DataEntryField> specialControllers, String title) {
    return processUpdatePopup(object, hasOnes, ignoreFields, specialControllers, title);
  }

  /**
   * Returns false without showing anything when object is null; otherwise returns true unless the
   * cancel callback ran, since canUpdate stays true.
   */
  private static boolean processUpdatePopup(DataObject object, List<ClassToSelect> hasOnes,
        List<String> ignoreFields, List<DataEntryField> specialControllers, String title) {
    boolean canUpdate = true;
    boolean result = false;
    if (object != null) {
      Container main = new Container(new BorderLayout());
      if (title != null) {
        Label titleLab = new Label(title);
        titleLab.setUIID("DialogTitle");
        main.addComponent(BorderLayout.NORTH, titleLab);
      }

      UpdateFields update = new UpdateFields(object, hasOnes, ignoreFields, specialControllers);
      main.addComponent(BorderLayout.CENTER, update);

      // Cleared before showing so a cancel from an earlier popup does not carry over; the flag is
      // read as soon as showDialogWithComponent returns.
      updateCanceled = false;
      DataUI.showDialogWithComponent(main, true, new Runnable() {
        public void run() {
          updateCanceled = true;
        }
      });

      // Edits are copied into the object and written only when the dialog was not cancelled; a
      // cancelled dialog leaves the object as it was.
      if (!updateCanceled) {
        update.updateObject();
      }

      result = updateCanceled ? false : canUpdate;
    }

    return result;
  }

  /**
   * The caller's ignoreFields are added on top of STANDARD_IGNORED_FIELDS, so ID, Created and the
   * other standard fields can never be made editable.
   */
  public UpdateFields(DataObject target, List<ClassToSelect> hasOnes, List<String> ignoreFields,
          List<DataEntryField> specialControllers) {
    this.target = target;
    List<String> fieldsToUse = new ArrayList<>();
    fieldsToUse.addAll(STANDARD_IGNORED_FIELDS);
    if (ignoreFields != null) {
      fieldsToUse.addAll(ignoreFields);
    }
    populateBody(hasOnes, fieldsToUse, specialControllers);
  }

  /**
   * Rebuilds the form from scratch as a vertical scrolling list: plain fields in getFields order,
   * then one combo per hasOnes entry, then specialControllers, and finally loads the current
   * values.
   */
  private void populateBody(List<ClassToSelect> hasOnes, List<String> ignoreFields,
        List<DataEntryField> specialControllers) {
    if (hasOnes == null) {
      hasOnes = new ArrayList<>();
    }

    if (ignoreFields == null) {
      ignoreFields = new ArrayList<>();
    }
    removeAll();
    setLayout(new BoxLayout(BoxLayout.Y_AXIS));
    setScrollableY(true);
    setTensileDragEnabled(false);
    updateFields = new ArrayList<DataEntryField>();
    for (Field field : target.getFields()) {
      // Fields whose type is a DataObject subclass are skipped here; they appear only if listed in
      // hasOnes.
      if (!ignoreFields.contains(field.getName()) &&
          !DataObject.class.isAssignableFrom(field.getType())) {
        DbDataEntryField update = new DbDataEntryField(field);
        updateFields.add(update);
        addComponent(update);
      }
    }

    for (ClassToSelect cts : hasOnes) {
      // fieldName is looked up on the target to get the relation's field and its type.
      Field field = target.getFieldByName(cts.fieldName);
      HasOneDataEntryField update =
          new HasOneDataEntryField(field, cts.otherFieldName, cts.defaultItem);
      updateFields.add(update);
      addComponent(update);
    }

    if (specialControllers != null) {
      for (DataEntryField sc : specialControllers) {
        updateFields.add(sc);
        addComponent(sc);
      }
    }
    refreshFields();
  }

  public void refreshFields() {
    for (DataEntryField field : updateFields) {
      field.refreshField(target);
    }
  }

  public void updateObject() {
    for (DataEntryField field : updateFields) {
      field.updateObject(target);
    }
  }

  /**
   * Edits one non-relation field with a control picked by its exact class: Boolean gets a
   * checkbox, Date a picker, and anything else a text area.
   */
  public static class DbDataEntryField extends DataEntryField {
    /**
     * The control read by refreshField and updateObject; its concrete type follows from
     * field.getType().
     */
    Component updateField;
    Component updateField2;
    Field field;

    public DbDataEntryField(Field field) {
      this.field = field;
      populateEntryField();
    }

    private void populateEntryField() {
      setLayout(new BoxLayout(BoxLayout.Y_AXIS));
      // Compared with == on the Class, so a primitive boolean type or a Date subclass falls
      // through to the text area.
      Class type = field.getType();
      if (type == Boolean.class) {
        setupCheckBox();
      } else if (type == Date.class) {
        setupDatePicker();
      } else {
        setupTextField(type);
      }
    }

    private void setupCheckBox() {
      CheckBox checkBox = new CheckBox();
      checkBox.setText(field.getName());
      addComponent(checkBox);
      updateField = checkBox;
    }

    private void setupDatePicker() {
      Picker picker = new Picker();
      if (includeTime) {
        // date and time picker
        picker.setType(Display.PICKER_TYPE_DATE_AND_TIME);
      } else {
        // date only picker
        picker.setType(Display.PICKER_TYPE_DATE);
      }
      addComponent(new Label(field.getName()));
      addComponent(picker);
      updateField = picker;
    }

    private void setupTextField(Class type) {
      TextArea textArea = new TextArea();
      // Only Integer and Float get input constraints; other types, such as String, accept free
      // text.
      if (type == Integer.class) {
        textArea.setConstraint(TextArea.NUMERIC);
      } else if (type == Float.class) {
        textArea.setConstraint(TextArea.DECIMAL);
      }
      textArea.setGrowByContent(true);
      // Starts at 3 rows by 30 columns and grows with its content.
      textArea.setRows(3);
      textArea.setColumns(30);
      addComponent(new Label(field.getName()));
      addComponent(textArea);
      updateField = textArea;
    }

    /**
     * A null stored value leaves the control as it was. Dates are read as a Long millisecond
     * count, so 0L shows 1 January 1970 UTC; other values show via string concatenation, so a
     * Float 2.5 appears as "2.5".
     */
    public void refreshField(DataObject object) {
      Object value = object.getField(field.getName());
      if (value != null) {
        Class type = field.getType();
        if (type == Boolean.class) {
          ((CheckBox)updateField).setSelected((Boolean)value);
        } else if (type == Date.class) {
          ((Picker)updateField).setDate(new Date((Long)value));
        } else {
          ((TextArea)updateField).setText("" + value);
        }
      }
    }

    /**
     * write() runs after every field entry, so a form with four plain fields writes the object
     * four times.
     */
    public void updateObject(DataObject object) {
      Class type = field.getType();
      if (type == Boolean.class) {
        updateBooleanField(object);
      } else if (type == Date.class) {
        updateDateField(object);
      } else {
        updateTextField(type, object);
      }
      object.write();
    }

    private void updateBooleanField(DataObject object) {
      CheckBox checkBox = (CheckBox)updateField;
      object.setValue(field.getName(), checkBox.isSelected());
    }

    private void updateDateField(DataObject object) {
      Picker input = (Picker)updateField;
      // Stores the picker's Date object itself as the value.
      object.setValue(field.getName(), input.getDate());
    }

    /**
     * Only String, Float and Integer are written back; a field of another type, say Double, is
     * shown but its edits are not stored.
     */
    private void updateTextField(Class type, DataObject object) {
      TextArea input = (TextArea)updateField;
      if (type == String.class) {
        object.setValue(field.getName(), input.getText());
      }
      if (type == Float.class) {
        object.setValue(field.getName(), getFloatFrom(input.getText()));
      }
      if (type == Integer.class) {
        object.setValue(field.getName(), getIntFrom(input.getText()));
      }
    }

    /**
     * Never throws: null, empty or unparsable text gives 0, so "abc" becomes 0.0 and "3.5" becomes
     * 3.5.
     */
    private static float getFloatFrom(String text) {
      float result;
      if (text == null || "".equals(text)) {
        result = 0;
      } else {
        result = 0;
        try {
          result = Float.parseFloat(text);
        } catch (Exception e) {}
      }

      return result;
    }

    /**
     * Same fallback to 0 as getFloatFrom: "12" gives 12, while "1.5" and the out-of-range
     * "3000000000" both give 0 because parseInt rejects them.
     */
    private static int getIntFrom(String text) {
      int result;
      if (text == null || "".equals(text)) {
        result = 0;
      } else {
        result = 0;
        try {
          result = Integer.parseInt(text);
        } catch (Exception e) {}
      }

      return result;
    }
  }

  /**
   * Picks the related DataObject for a has-one field from a combo box whose entries are filled
   * from that related class, using its otherFieldName.
   */
  public static class HasOneDataEntryField extends DataEntryField {
    List<DataObject> options;
    private ComboBox selectionCB;
    Field field;
    String otherFieldName;
    String defaultSelection;

    public HasOneDataEntryField(Field field, String otherFieldName, String defaultSelection) {
      this.field = field;
      this.otherFieldName = otherFieldName;
      this.defaultSelection = defaultSelection;
      populateEntryField();
    }

    private void populateEntryField() {
      // options and the combo are filled separately; updateObject maps the combo's selected index
      // into options, so both must list the objects in the same order.
      options = new DataManager(field.getType()).get();
      setLayout(new BoxLayout(BoxLayout.Y_AXIS));
      selectionCB = new ComboBox<>();
      DataUI.populateComboBox(selectionCB, field.getType(), otherFieldName, null);
      // Applied before refreshFields runs, which replaces it whenever the target already has a
      // related object.
      if (defaultSelection != null) {
        selectionCB.setSelectedItem(defaultSelection);
      }
      addComponent(new Label(field.getName()));
      addComponent(selectionCB);
    }

    public void refreshField(DataObject object) {
      // Selects the combo item equal to the related object's otherFieldName value; a null relation
      // keeps the default selection.
      DataObject value = (DataObject)object.getField(field.getName());
      if (value != null) {
        selectionCB.setSelectedItem(value.getField(otherFieldName));
      }
    }

    public void updateObject(DataObject object) {
      // A negative index (nothing selected) or one past the end of options leaves the relation
      // unchanged and skips the write.
      int index = selectionCB.getSelectedIndex();
      if (index >= 0 && index < options.size()) {
        DataObject selection = options.get(selectionCB.getSelectedIndex());
        if (selection != null) {
          object.setValue(field.getName(), selection);
          object.write();
        }
      }
    }
  }

  /**
   * Contract for every form entry: refreshField copies from object to control, while updateObject
   * copies back and does its own writing.
   */
  public static abstract class DataEntryField extends Container {
    public abstract void refreshField(DataObject object);
    public abstract void updateObject(DataObject object);
  }

  /**
   * Describes one has-one relation to edit: fieldName on the target, otherFieldName on the related
   * class for combo labels, and defaultItem as the initial selection, which may be null.
   */
  public static class ClassToSelect {
    public String fieldName;
    public String otherFieldName;
    public String defaultItem;
    public ClassToSelect(String fieldName, String otherFieldName, String defaultItem) {
      this.fieldName = fieldName;
      this.otherFieldName = otherFieldName;
      this.defaultItem = defaultItem;
    }
  }
}
