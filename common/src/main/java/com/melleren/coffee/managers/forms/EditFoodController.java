/*
 * Drives a form for adding or editing one food item of an order, working on the state machine's
 * current food record. Before each show it creates and writes a blank record if none is current,
 * wires the count, cancel and save buttons, and fills the type, name, notes and per-type option
 * buttons from the record. Choosing a type rebuilds the option rows, and each option button opens
 * a modal list picker. Save copies the widgets back into the record, writes it and pushes a remote
 * update before going back, while cancel deletes a record created during this show.
 */
package com.melleren.coffee.managers.forms;

import com.codename1.components.SpanButton;
import com.codename1.io.Log;
import com.codename1.ui.Button;
import com.codename1.ui.Container;
import com.codename1.ui.FontImage;
import com.codename1.ui.Image;
import com.codename1.ui.Label;
import com.codename1.ui.TextArea;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.SelectionListener;
import com.codename1.ui.layouts.BorderLayout;
import com.codename1.ui.layouts.BoxLayout;
import com.codename1.ui.list.DefaultListModel;
import com.melleren.coffee.data.Member;
import com.melleren.coffee.data.Outlet;
import com.melleren.coffee.data.foodordering.Food;
import com.melleren.coffee.data.foodordering.FoodOption;
import com.melleren.coffee.data.foodordering.FoodType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cynodex.datamanagement.cypria.Cypria;
import org.cynodex.datamanagement.cypria.DataManager;
import org.cynodex.datamanagement.cypria.DataObject;
import org.cynodex.datamanagement.cypria.DatabaseUpdate;
import org.cynodex.datamanagement.ui.DataUI;
import org.cynodex.uimanager.FormController;

import userclasses.StateMachine;

public class EditFoodController extends FormController {

    /**
     * Kept between 1 and 9 by addCount and removeCount, shown in the count label and written to
     * "Count" on save.
     */
    private int currentCount;
    /**
     * True only when beforeShow created the record itself; cancel then deletes it and the save
     * button reads "Add".
     */
    private boolean newFood;
    private FoodType selectedType = null;
    /**
     * Maps each option of the chosen type to the button showing its current choice; updateOptions
     * reads the button texts back, and the map is rebuilt on every type change.
     */
    private Map<FoodOption, SpanButton> selectedOptions = new HashMap();
    /**
     * Set while a save's remote update is pending so repeated taps do nothing; it is reset only on
     * failure, since success leaves the form.
     */
    boolean adding = false;

    /**
     * Order matters: the count is reset before setupCountControlls overrides it from the record,
     * the record must exist before its "Count" and "Type" are read, and the first-name fill runs
     * last so it replaces the name loaded from the record.
     */
    @Override
    public void beforeShow() {
        Log.p("STAR:edit food page");
        currentCount = 1;
        updateCount();
        newFood = false;
        adding = false;
        selectedOptions.clear();
        if (sm.currentFood == null) {
            newFood = true;
            sm.currentFood = new Food();
            sm.currentFood.setValue("Member", StateMachine.user);
            sm.currentFood.write();
        }
        setupButtonActions();
        setupOptionsAndUpdate();
        populateFirstCoffeeName();
    }

    /**
     * When EditCoffeeController.firstItem is set, overwrites the name field with the signed-in
     * member's first name; nothing changes when no member is signed in.
     */
    private void populateFirstCoffeeName() {
        if (EditCoffeeController.firstItem) {
            Member m = StateMachine.user;
            if (m != null) {
                sm.findCoffeeName(f).setText((String) m.getField("FirstName"));
            }
        }
    }

    @Override
    public void postShow() {

    }

    @Override
    public void exit() {
    }

    @Override
    public void onResume() {

    }

    @Override
    public boolean allowBack() {
        return false;
    }

    /**
     * Stops at 9 but still refreshes the label, so a tap at the limit is harmless.
     */
    private void addCount() {
        if (currentCount < 9) {
            currentCount++;
        }
        updateCount();
    }

    /**
     * Stops at 1, so the count never reaches zero.
     */
    private void removeCount() {
        if (currentCount > 1) {
            currentCount--;
        }
        updateCount();
    }

    private void updateCount() {
        sm.findCount(f).setText("" + currentCount);
        // Revalidates so the layout picks up the new text; skipped while the label is not yet
        // placed in a container.
        if (sm.findCount(f).getParent() != null) {
            sm.findCount(f).getParent().revalidate();
        }
    }

    private void setupButtonActions() {
        setupCountControlls();
        setupMainButtonActions();
    }

    /**
     * A stored count of 0 is shown as 1, and a missing count keeps the value set by beforeShow.
     */
    private void setupCountControlls() {
        Integer count = (Integer) sm.currentFood.getField("Count");
        if (count != null) {
            if (count == 0) {
                count = 1;
            }
            currentCount = count;
        }
        sm.findAddButton(f).addActionListener(e -> addCount());
        sm.findMinusButton(f).addActionListener(e -> removeCount());
        updateCount();
    }

    private void setupMainButtonActions() {
        Button cancelButton = sm.findCancelButton(f);
        // Only a record created during this show is deleted, and clearing currentFood makes the
        // next show start a fresh record.
        cancelButton.addActionListener(e -> {
            if (newFood) {
                sm.currentFood.delete();
                sm.currentFood = null;
            }
            StateMachine.runOnEDT(() -> {
                sm.back();
            });
        });
        final Button saveButton = sm.findSaveButton(f);
        // A validation message is shown as a toast and nothing is saved; otherwise the flag is set
        // before the local write and the remote push, so a second tap while the push is pending is
        // ignored.
        saveButton.addActionListener(e -> {
            String validation = validate();
            if (validation != null) {
                StateMachine.showToast(validation);
                return;
            } else if (!adding) {
                adding = true;
                updateFood();
                Cypria.getInstance().updateRemoteDatabase(true, new Cypria.CypriaUpdateCallback() {
                    @Override
                    public void onSuccess(DatabaseUpdate.UpdateStatus status) {
                        StateMachine.runOnEDT(() -> {
                            sm.back();
                        });
                    }

                    @Override
                    public void onFailure(String message) {
                        StateMachine.showToast("Couldn't save food item:\n" + message);
                        adding = false;
                    }
                });
            }
        });
        saveButton.setText(newFood ? "Add" : "Update");
    }

    /**
     * Returns the first failing rule's message, or null when valid: a type is always required,
     * while a name is required only when firstItem is set, and whitespace alone counts as empty.
     */
    private String validate() {
        return (selectedType == null) ? "You need to select a food type"
                : ((("".equals(sm.findCoffeeName(f).getText().trim())) && EditCoffeeController.firstItem) ? "Please enter the Persons Name for this item"
                : null);
    }

    /**
     * Copies order, member, type button text, name, count, options and note into the current
     * record and writes it locally; the caller does the remote push.
     */
    private void updateFood() {
        SpanButton type = sm.findFoodType(f);
        String name = sm.findCoffeeName(f).getText();
        sm.currentFood.setValue("Order", sm.currentOrder);
        sm.currentFood.setValue("Member", StateMachine.user);
        sm.currentFood.setValue("Type", type.getText());
        sm.currentFood.setValue("Name", name);
        sm.currentFood.setValue("Count", currentCount);
        updateOptions();
        TextArea note = sm.findNotes(f);
        DataUI.setDataFromTA(note, sm.currentFood, "Note", DataUI.FieldType.TEXT);
        sm.currentFood.write();
    }

    /**
     * Options left at "None" are omitted, so a Milk button showing "Oat" and a Sugar button
     * showing "None" store only {Milk: Oat}.
     */
    private void updateOptions() {
        Map<String, String> optionValues = new HashMap();
        for (Map.Entry<FoodOption, SpanButton> selection : selectedOptions.entrySet()) {
            String value = selection.getValue().getText();
            if (!"None".equals(value)) {
                String optionName = (String) selection.getKey().getField("Name");
                optionValues.put(optionName, value);
            }
        }
        sm.currentFood.setOptions(optionValues);
    }

    /**
     * Restores the record's saved type through setFoodSelection, which rebuilds its option rows
     * with the saved choices, then loads the name and note.
     */
    private void setupOptionsAndUpdate() {
        SpanButton type = sm.findFoodType(f);
        setupOptionButton(type);
        type.addActionListener(e -> showFoodSelection());
        setFoodSelection((String) sm.currentFood.getField("Type"));
        sm.findCoffeeName(f).setText((String) sm.currentFood.getField("Name"));
        TextArea note = sm.findNotes(f);
        DataUI.setTAtoField(note, sm.currentFood, "Note");
    }

    private void showFoodSelection() {
        List<DataObject> options = Outlet.getRelated(FoodType.class);
        String selected = selectFrom(options);
        // A cancelled picker returns null and leaves the chosen type and its options as they are.
        if (selected != null) {
            setFoodSelection(selected);
        }
    }

    private String selectFrom(List<DataObject> options) {
        return selectFrom(options, false);
    }

    /**
     * Builds a name-to-description map: entries without a name are skipped, a missing description
     * becomes empty, a repeated name keeps the last description, and includeNone adds a "None"
     * entry.
     */
    private String selectFrom(List<DataObject> options, boolean includeNone) {
        Map<String, String> optionMap = new HashMap();
        for (DataObject d : options) {
            String name = (String) d.getField("Name");
            String desc = (String) d.getField("Description");
            if (name != null) {
                if (desc == null) {
                    desc = "";
                }
                optionMap.put(name, desc);
            }
        }
        if (includeNone) {
            optionMap.put("None", "");
        }

        return pickFromMap(optionMap);
    }

    /**
     * Shows a dialog with the names sorted alphabetically above a read-only description that
     * follows the highlighted row; after showDialogWithComponent returns, gives the selected name,
     * or null when cancelled or nothing is selected.
     */
    private String pickFromMap(Map<String, String> optionMap) {
        final List<String> options = DataUI.sortAlphabetically(new ArrayList(optionMap.keySet()));
        // A one-element array lets the anonymous cancel Runnable set the flag read after the
        // dialog.
        final Boolean[] canceled = {false};
        com.codename1.ui.List dataSelection = new com.codename1.ui.List(new DefaultListModel(options)) {
            @Override
            protected boolean shouldRenderSelection() {
                return true;
            }
        };
        dataSelection.setTensileDragEnabled(false);
        Container main = new Container(BoxLayout.y());
        final TextArea description = new TextArea();
        description.setEditable(false);
        description.setFocusable(false);
        description.setRows(3);
        description.setUIID("Label");
        description.setGrowByContent(false);
        Container top = new Container(new BorderLayout());
        top.add(BorderLayout.CENTER, description);
        main.add(top);
        main.add(dataSelection);
        dataSelection.addSelectionListener(new SelectionListener() {
            @Override
            public void selectionChanged(int oldSelected, int newSelected) {
                // A negative index means no selection, so the description is cleared.
                if (newSelected >= 0) {
                    String option = options.get(newSelected);
                    description.setText(optionMap.get(option));
                } else {
                    description.setText("");
                }
                if (description.getParent() != null) {
                    description.getParent().revalidate();
                }
            }
        });
        DataUI.showDialogWithComponent(main, false, new Runnable() {
            @Override
            public void run() {
                canceled[0] = true;
            }
        });
        // Cancellation wins even if a row was highlighted.
        return (canceled[0]) || (dataSelection.getSelectedIndex() < 0) ? null : options.get(dataSelection.getSelectedIndex());
    }

    /**
     * Looks up the FoodType with this name (null when none matches) and rebuilds the option rows.
     * Saved choices are reused only when the name equals the record's saved type, so switching to
     * another type starts from defaults and switching back restores them. The type button shows
     * "Select" for a null or blank name.
     */
    private void setFoodSelection(String selected) {
        selectedType = (FoodType) new DataManager(FoodType.class).WHERE("Name").EQUAL_TO(selected).getOne();
        selectedOptions.clear();
        Container c = sm.findFoodOptions(f);
        c.removeAll();
        Map<String, String> currentSelectedOptions = new HashMap();
        if (selected != null && selected.equals(sm.currentFood.getField("Type"))) {
            currentSelectedOptions = sm.currentFood.getOptions();
        }
        if (selectedType != null) {
            List<FoodOption> options = (List<FoodOption>) selectedType.getField("Options");
            for (FoodOption o : options) {
                addFoodOption(c, o, currentSelectedOptions);
            }
        }
        // Animates the container to its new size over 500 milliseconds.
        c.growShrink(500);
        if (selected != null && !"".equals(selected.trim())) {
            sm.findFoodType(f).setText(selected);
        } else {
            sm.findFoodType(f).setText("Select");
        }
    }

    /**
     * Options with no choices get no row and no selectedOptions entry, so they are never saved.
     * The starting choice is the saved value, else the first choice for a non-optional option,
     * else "None"; a non-optional Size with choices [Small, Large] and nothing saved starts at
     * Small.
     */
    private void addFoodOption(Container c, FoodOption o, Map<String, String> currentSelectedOptions) {
        List<DataObject> selections = (List<DataObject>) o.getField("Choices");
        if (!selections.isEmpty()) {
            String optionName = (String) o.getField("Name");
            Container row = new Container(new BorderLayout());
            row.add(BorderLayout.NORTH, new Label(optionName + ":"));
            String choice = "None";
            if (currentSelectedOptions.containsKey(optionName)) {
                choice = currentSelectedOptions.get(optionName);
            } else if (!o.optional()) {
                choice = (String) selections.get(0).getField("Name");
            }
            final SpanButton optionButton = new SpanButton(choice);
            optionButton.addActionListener(e -> selectFromOption(o));
            row.add(BorderLayout.CENTER, optionButton);
            selectedOptions.put(o, optionButton);
            c.add(row);
            setupOptionButton(optionButton);
        }
    }

    private void selectFromOption(FoodOption o) {
        List<DataObject> selections = (List<DataObject>) o.getField("Choices");
        // "None" is offered only for optional options.
        String selected = selectFrom(selections, o.optional());
        setOptionSelection(o, selected);
    }

    private void setOptionSelection(FoodOption o, String selected) {
        Log.p(o.getField("Name") + " option selected: " + selected);
        // A cancelled picker returns null, which keeps the button's previous choice.
        if (selected != null) {
            SpanButton but = selectedOptions.get(o);
            if (but != null) {
                but.setText(selected);
            }
        }
    }

    private void setupOptionButton(SpanButton optionButton) {
        Image icon = FontImage.createMaterial(FontImage.MATERIAL_ARROW_DROP_DOWN, optionButton.getUnselectedStyle());
        optionButton.setIconPosition("East");
        optionButton.setIcon(icon);
    }
}
