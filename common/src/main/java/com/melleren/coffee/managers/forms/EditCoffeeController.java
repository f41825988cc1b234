/*
 * Drives the form for creating or editing one coffee in the current order, binding the coffee's
 * fields to a name and note text area, a count stepper, type, milk, size and sweetener combo
 * boxes, and a list of extras. postShow creates and writes a blank Coffee when sm.currentCoffee is
 * null, then fills the page. The selected coffee type decides which milk, size, sweetener and
 * extra options are offered, through comma-separated filters on its CoffeeType record, and it
 * hides or restores the milk container. Extras are written as soon as they change, while the
 * coffee's own fields are copied from the widgets only on Save, which then pushes a remote
 * database update and goes back on success.
 */
package com.melleren.coffee.managers.forms;

import com.codename1.io.Log;
import com.codename1.ui.Button;
import com.codename1.ui.ComboBox;
import com.codename1.ui.Component;
import com.codename1.ui.Container;
import com.codename1.ui.Display;
import com.codename1.ui.Label;
import com.codename1.ui.TextArea;
import com.codename1.ui.Toolbar;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.list.DefaultListModel;
import com.codename1.util.StringUtil;
import com.melleren.coffee.data.Coffee;
import com.melleren.coffee.data.CoffeeExtra;
import com.melleren.coffee.data.CoffeeType;
import com.melleren.coffee.data.ExtraType;
import com.melleren.coffee.data.Member;
import com.melleren.coffee.data.MilkType;
import com.melleren.coffee.data.Outlet;
import com.melleren.coffee.data.SizeOption;
import com.melleren.coffee.data.SweetnerType;
import com.melleren.coffee.managers.network.OrderManager;

import java.util.ArrayList;
import java.util.List;

import org.cynodex.datamanagement.cypria.Cypria;
import org.cynodex.datamanagement.cypria.DataManager;
import org.cynodex.datamanagement.cypria.DataObject;
import org.cynodex.datamanagement.cypria.DatabaseUpdate;
import org.cynodex.datamanagement.ui.DataUI;
import org.cynodex.uimanager.FormController;

import userclasses.StateMachine;

public class EditCoffeeController extends FormController {

    /**
     * True when postShow created the coffee on this visit; Cancel then deletes it and the save
     * button reads "Add" instead of "Update".
     */
    private boolean newCoffee;
    /**
     * Quantity shown in the count label, kept between 1 and 9 by the stepper buttons and copied to
     * the coffee's "Count" field only in updateCoffee.
     */
    private int currentCount = 1;
    /**
     * Blocks repeated Save taps while a remote update is pending; it is set before the update
     * starts and cleared again only in the failure callback.
     */
    boolean adding = false;
    /**
     * Tracks whether the milk container is currently inside the options container, so
     * updateCoffeeType removes or restores it only when the state actually changes.
     */
    private boolean milkDisplayed = true;
    /**
     * CoffeeType record for the selected type, or null when the name lookup finds nothing; the
     * option filters and the extra filter read it.
     */
    private CoffeeType currentType;
    /**
     * Holds the milk container while it is detached from the layout so returnMilkSelection can put
     * it back; null while it is displayed.
     */
    private Container milkContainer;
    /**
     * Static, so it persists across visits; when set, the name field is prefilled with the user's
     * first name, and a blank name on save prompts for one.
     */
    static boolean firstItem;


    @Override
    public void beforeShow() {
		Log.p("STAR:edit coffee page");
    }

    @Override
    public void postShow() {
        // Resets the stepper before the coffee is loaded; setupCountControlls replaces this with
        // the stored Count when there is one.
        currentCount = 1;
        updateCoffeeCount();

        newCoffee = false;
        adding = false;
        // A missing coffee is created and written straight away, so it exists in storage even if
        // the user cancels, which is why Cancel has to delete it.
        if (sm.currentCoffee == null) {
            newCoffee = true;
            sm.currentCoffee = new Coffee();
            sm.currentCoffee.setValue("Member", StateMachine.user);
            sm.currentCoffee.write();
            sm.currentCoffee.clearExtras();
        }
        milkContainer = null;
        milkDisplayed = true;
        // Order matters: the page is filled first, then the save label is chosen from newCoffee,
        // and the first-name prefill runs last so it overwrites the name bound from the coffee.
        populateEditCoffeePage();
        setupMainButtonActions();
        populateFirstCoffeeName();
    }

    private void populateFirstCoffeeName() {
        if (firstItem) {
            Member m = StateMachine.user;
            if (m != null) {
                // Runs whenever firstItem is set and a user exists, so it replaces the name even
                // on an existing coffee.
                sm.findCoffeeName(f).setText((String) m.getField("FirstName"));
            }
        }
    }

    @Override
    public void exit() {

    }

    @Override
    public void onResume() {
    }

    @Override
    public boolean allowBack() {
        return true;
    }

    @Override
    public void setupTitlebar(Toolbar tb) {
        // Leaves the toolbar without commands; navigation happens only through this form's Cancel
        // and Save buttons.
        f.removeAllCommands();
    }



    private void populateEditCoffeePage() {
        if (sm.currentCoffee != null) {
            DataUI.setTAtoField(sm.findNotes(f), sm.currentCoffee, "Note");
            DataUI.setTAtoField(sm.findCoffeeName(f), sm.currentCoffee, "Name");
            // The type is set up before milk, size and sweetener because it sets currentType,
            // which their filters read.
            setupCountControlls();
            setupTypeSelection();
            updateMilkSelection();
            updateSizeSelection();
            updateSweetnerSelection();
            updateExtrasList();
            setupCoffeeButtonActions();
        }

    }

    private void setupCountControlls() {
        Integer count = (Integer) sm.currentCoffee.getField("Count");
        if (count != null) {
            // A stored count of 0 is shown as 1; a null count keeps the 1 that postShow set.
            if (count == 0) {
                count = 1;
            }
            currentCount = count;
        }
        sm.findAddButton(f).addActionListener(e -> addCoffee());
        sm.findMinusButton(f).addActionListener(e -> removeCoffee());
        updateCoffeeCount();
    }

    private void addCoffee() {
        // Caps the quantity at 9; tapping plus at 9 leaves 9 and only refreshes the label.
        if (currentCount < 9) {
            currentCount++;
        }
        updateCoffeeCount();
    }

    private void removeCoffee() {
        if (currentCount > 1) {
            currentCount--;
        }
        updateCoffeeCount();
    }

    private void updateCoffeeCount() {
        sm.findCount(f).setText("" + currentCount);
        // Revalidates the label's parent so the layout picks up the new text.
        if (sm.findCount(f).getParent() != null) {
            sm.findCount(f).getParent().revalidate();
        }
    }

    private void setupTypeSelection() {

        ComboBox typeSelection = sm.findTypeSelection(f);
        List<DataObject> orderableProducts = getForOutlet(CoffeeType.class);
        // The model holds the names of the outlet's CoffeeType records in list order.
        typeSelection.setModel(new DefaultListModel(DataUI.getListOfFeilds(orderableProducts, "Name")));

        String selectedType = (String) sm.currentCoffee.getField("Type");
        // A stored type is reselected and applied; otherwise the first item is selected, and the
        // unconditional call further down applies it in both cases.
        if (selectedType != null) {
            typeSelection.setSelectedItem(selectedType);
            updateCoffeeType(selectedType);
        } else {
            typeSelection.setSelectedIndex(0);
        }
        typeSelection.addSelectionListener((oldSelected, newSelected) -> {
            // Ignores a cleared selection (-1) and reselection of the same index, so the option
            // lists are rebuilt only on a real change.
            if (newSelected >= 0) {
                if (oldSelected != newSelected) {
                    String coffeeType=(String)typeSelection.getSelectedItem();
                    updateCoffeeType(coffeeType);
                }
            }
        });
        String coffeeType=(String)typeSelection.getSelectedItem();
        updateCoffeeType(coffeeType);
    }

    private void updateCoffeeType(String coffeeType) {
        // Looks the type up by name; an empty type list gives a null name, no match, and so the
        // milk controls are restored below.
        currentType = (CoffeeType) new DataManager(CoffeeType.class).WHERE("Name").EQUAL_TO(coffeeType).getOne();
        if (currentType != null) {
            Boolean hasMilk = (Boolean) currentType.getField("IncludesMilk");
            // Toggles only on a state change, so the container is never removed twice or
            // reinserted while already present.
            if (hasMilk && !milkDisplayed) {
                returnMilkSelection();
                milkDisplayed = true;
            } else if (!hasMilk && milkDisplayed) {
                removeMilkSelection();
                milkDisplayed = false;
            }
        } else {
            returnMilkSelection();
            milkDisplayed = true;
        }
        // The three option lists are rebuilt because each filter depends on the newly selected
        // type.
        updateMilkSelection();

        updateSizeSelection();

        updateSweetnerSelection();
    }

    private void removeMilkSelection() {
        final Container p = sm.findOptionsContainer(f);
        if (sm.findMilkContainer(p) != null) {
            // Keeps a reference to the detached container so it can be reinserted later; the
            // change is animated over 500 ms.
            milkContainer = sm.findMilkContainer(p);
            p.removeComponent(milkContainer);
            p.growShrink(500);
        }
    }

    private void returnMilkSelection() {
        final Container p = sm.findOptionsContainer(f);
        if (milkContainer != null) {
            // Always reinserts at child index 2 of the options container, whatever position the
            // container was removed from.
            p.addComponent(2, milkContainer);
            p.growShrink(500);
            milkContainer = null;
        }
    }

    private void updateMilkSelection() {
        ComboBox milkTypeSelection = sm.findMilkType(f);
        List<DataObject> milkTypes = getForOutlet(MilkType.class);
        if (currentType != null) {
            // Comma-separated list of IDs or names; a missing or blank value offers every milk
            // type related to the outlet.
            String filter = (String) currentType.getField("OnlyAllowTheseMilkTypes");
            if (filter != null && !"".equals(filter.trim())) {
                milkTypes = filterOptions(milkTypes, filter, "Name");
            }
        }
        milkTypeSelection.setModel(new DefaultListModel(DataUI.getListOfFeilds(milkTypes, "Name")));
        String selectedMilkType = (String) sm.currentCoffee.getField("MilkType");
        if (selectedMilkType != null) {
            milkTypeSelection.setSelectedItem(selectedMilkType);
        } else {
            milkTypeSelection.setSelectedIndex(0);
        }
    }

    private List<DataObject> filterOptions(List<DataObject> source, String filter, String fieldName) {
        List<DataObject> result = new ArrayList<>();
        // Keeps source order and keeps an object if any entry matches; for example, the filter "3,
        // Soy" keeps the record with ID 3 and the one named "Soy".
        List<String> filters = StringUtil.tokenize(filter, ",");
        for (DataObject d : source) {
            if (filterObject(d, filters, fieldName)) {
                continue;
            }
            result.add(d);
        }
        return result;

    }

    // Returns true when the object matches none of the filter entries (by ID or field value) and should be dropped
    private boolean filterObject(DataObject d, List<String> filters, String fieldName) {
        for (String entry : filters) {
            try {
                // A numeric entry is compared with the ID first; a non-numeric entry skips to the
                // name check, and a numeric one that misses is still compared by name.
                Integer id = Integer.parseInt(entry.trim());
                Integer objectID = (Integer) d.getField("ID");
                if (id != null && objectID != null && id.equals(objectID)) {
                    return false;
                }

            } catch (NumberFormatException e) {
            }
            String fieldValue = (String) d.getField(fieldName);
            if (fieldValue != null) {
                // Only the entry is trimmed; the field value must match exactly, including case.
                if (entry.trim().equals(fieldValue)) {
                    return false;
                }
            }
        }
        // No entry matched by ID or name, so filterOptions drops the object.
        return true;
    }

    private void updateSizeSelection() {
        ComboBox sizeSelection = sm.findSizeSelection(f);
        List<DataObject> sizeOptions = getForOutlet(SizeOption.class);
        if (currentType != null) {
            String filter = (String) currentType.getField("OnlyAllowTheseSizes");
            if (filter != null && !"".equals(filter.trim())) {
                sizeOptions = filterOptions(sizeOptions, filter, "Name");
            }
        }
        sizeSelection.setModel(new DefaultListModel(DataUI.getListOfFeilds(sizeOptions, "Name")));
        String selectedSize = (String) sm.currentCoffee.getField("Size");
        if (selectedSize != null) {
            sizeSelection.setSelectedItem(selectedSize);
        } else {
            sizeSelection.setSelectedIndex(0);
        }
    }

    private void updateSweetnerSelection() {
        ComboBox sweetnerTypeSelection = sm.findSweetnerType(f);
        List<DataObject> sweetnerTypes = getForOutlet(SweetnerType.class);

        if (currentType != null) {
            String filter = (String) currentType.getField("OnlyAllowTheseSweetners");
            if (filter != null && !"".equals(filter.trim())) {
                sweetnerTypes = filterOptions(sweetnerTypes, filter, "Name");
            }
        }

        sweetnerTypeSelection.setModel(new DefaultListModel(DataUI.getListOfFeilds(sweetnerTypes, "Name")));
        String selectedSweetnerType = (String) sm.currentCoffee.getField("SweetnerType");
        if (selectedSweetnerType != null) {
            sweetnerTypeSelection.setSelectedItem(selectedSweetnerType);
        } else {
            sweetnerTypeSelection.setSelectedIndex(0);
        }
        // The count combo holds strings, so the stored integer is turned into text before
        // selecting; a null count leaves the current selection.
        ComboBox sweetnerCount = sm.findSweetnerCount(f);
        Integer count = (Integer) sm.currentCoffee.getField("SweetnerCount");
        if (count != null) {
            sweetnerCount.setSelectedItem("" + count);
        }
    }

    private <T extends DataObject> List<DataObject> getForOutlet(Class<T> aClass) {
        // All option lists on this form come from the records related to the outlet through this
        // call.
        return Outlet.getRelated(aClass);
    }

    private void setupCoffeeButtonActions() {
        Button addExtra = sm.findAddExtraButton(f);
        addExtra.addActionListener(e -> addNewExtra());

    }

    private void addNewExtra() {
        List<DataObject> extraTypes = getForOutlet(ExtraType.class);
        if (currentType != null) {
            String filter = (String) currentType.getField("OnlyAllowTheseExtras");
            if (filter != null && !"".equals(filter.trim())) {
                extraTypes = filterOptions(extraTypes, filter, "Name");
            }
        }
        List<String> extraOptions = DataUI.getListOfFeilds(extraTypes, "Name");
        // The popup index is used for both the names list and extraTypes, which assumes
        // getListOfFeilds yields exactly one name per object in the same order.
        int index = DataUI.getListSelectionFromPopup(extraOptions);
        // A negative index means the popup was dismissed, and nothing changes.
        if (index >= 0) {
            String selectedName = extraOptions.get(index);
            ExtraType selectedType = (ExtraType) extraTypes.get(index);
            CoffeeExtra newExtra = null;
            List<CoffeeExtra> exsiting = (List<CoffeeExtra>) sm.currentCoffee.getField("Extras");
            // A non-zero OnlyOneGroup makes extras sharing that number mutually exclusive: if
            // types A and B both have group 2, adding B deletes an existing A.
            Integer onlyOneGroup=(Integer)selectedType.getField("OnlyOneGroup");
            if (exsiting != null) {
                for (CoffeeExtra ce : exsiting) {
                    String name = (String) ce.getField("Type");
                    // An extra whose type is already present is reused, so its count rises instead
                    // of a duplicate row being added.
                    if (selectedName.equals(name)) {
                        newExtra = ce;
                    }else if(onlyOneGroup != null && onlyOneGroup != 0){
                        // only one extra per group is allowed, so drop others from the same group
                        ExtraType otherType = (ExtraType) new DataManager(ExtraType.class).WHERE("Name").EQUAL_TO(name).getOne();
                        if(otherType != null){
                            Integer otherGroup = (Integer) otherType.getField("OnlyOneGroup");
                            if(onlyOneGroup.equals(otherGroup)){
                                // Removed through OrderManager and then locally.
                                OrderManager.deleteCoffeeExtra(ce);
                                ce.delete();
                            }
                        }
                    }
                }
            }
            // A new extra starts at count 1, linked to the user and the current coffee.
            if (newExtra == null) {
                newExtra = new CoffeeExtra();
                newExtra.setValue("Member", StateMachine.user);
                newExtra.setValue("Type", selectedName);
                newExtra.setValue("Count", 1);
                newExtra.setValue("Coffee", sm.currentCoffee);
            } else {
                Boolean singular = (Boolean) selectedType.getField("Singular");
                // Non-singular extras gain one, for example count 2 becomes 3; a singular extra
                // keeps its count.
                if (singular == null || !singular) {
                    newExtra.setValue("Count", (Integer) newExtra.getField("Count") + 1);
                }
            }

            // Written immediately, then the list is rebuilt from the coffee's Extras so the new or
            // updated row shows.
            newExtra.write();
            updateExtrasList();

        }
    }

    private void updateExtrasList() {
        List<CoffeeExtra> extras = (List<CoffeeExtra>) sm.currentCoffee.getField("Extras");
        Container extrasList = sm.findExtrasList(f);
        // The whole list is rebuilt on each call; the grow animation runs only when the coffee has
        // extras.
        extrasList.removeAll();
        if (extras != null) {
            for (CoffeeExtra ce : extras) {
                extrasList.addComponent(getExtraDisplay(ce));
            }
            extrasList.growShrink(500);
        }
    }

    private Component getExtraDisplay(CoffeeExtra ce) {
        Container extraDisplay = sm.createContainer("CoffeeExtra");
        DataUI.setTAtoField((TextArea) sm.findType(extraDisplay), ce, "Type");
        // The type is looked up by name to read Singular; a singular extra loses its number and
        // plus button, leaving minus as its remove control.
        ExtraType extraType = new DataManager(ExtraType.class).WHERE("Name").EQUAL_TO(ce.getField("Type")).getOne();
        Label count = sm.findCount(extraDisplay);
        if (extraType != null && (Boolean) extraType.getField("Singular")) {
            Container numericControls = sm.findNumericControls(extraDisplay);
            numericControls.removeComponent(sm.findNumericDisplay(extraDisplay));
            numericControls.removeComponent(sm.findAddButton(extraDisplay));
        } else {
            DataUI.setLabeltoField(count, ce, "Count");
        }

        setupCountButtons(extraDisplay, ce, count);

        return extraDisplay;
    }

    private void setupCountButtons(Container extraDisplay, CoffeeExtra ce, Label countLabel) {
        Button plus = sm.findAddButton(extraDisplay);
        plus.addActionListener(e -> {
            // Each plus tap adds one with no upper bound, updates the label and writes the extra
            // straight away.
            Integer count = (Integer) ce.getField("Count");
            count++;
            ce.setValue("Count", count);
            countLabel.setText("" + count);
            extraDisplay.revalidate();
            ce.write();
        });
        Button minus = sm.findMinusButton(extraDisplay);
        minus.addActionListener(e -> {
            Integer count = (Integer) ce.getField("Count");
            if (count > 1) {
                count--;
                ce.setValue("Count", count);
                countLabel.setText("" + count);
                extraDisplay.revalidate();
                ce.write();
            } else if (count == 1) {
                OrderManager.deleteCoffeeExtra(ce);
                ce.delete();
                updateExtrasList();
            }
        });
    }

    private void setupMainButtonActions() {
        Button cancelButton = sm.findCancelButton(f);
        cancelButton.addActionListener(e -> {
            // Only a coffee created on this visit is deleted; extras already written for an
            // existing coffee stay as they are.
            if (newCoffee) {
                sm.currentCoffee.clearExtras();
                sm.currentCoffee.delete();
                sm.currentCoffee = null;
            }
            // callSerially defers going back until the current event has finished processing.
            Display.getInstance().callSerially(() -> {
                sm.back();
            });
        });

        Button saveButton = sm.findSaveButton(f);
        saveButton.addActionListener(e -> {
            // adding stays true after success because the form is left; on failure it is reset so
            // the user can retry.
            if (!adding) {
                adding = true;
                updateCoffee();
                // updateCoffee writes locally first; if the remote push fails, the local write
                // remains and a toast shows the message.
                Cypria.getInstance().updateRemoteDatabase(true, new Cypria.CypriaUpdateCallback() {
                    @Override
                    public void onSuccess(DatabaseUpdate.UpdateStatus status) {
                        StateMachine.runOnEDT(() -> {
                            sm.back();
                        });
                    }

                    @Override
                    public void onFailure(String message) {
                        adding = false;
                        StateMachine.showToast("Couldn't save coffee:\n" + message);
                    }
                });
            }
        });
        // The label reflects whether postShow created the coffee on this visit.
        saveButton.setText(newCoffee ? "Add" : "Update");

    }

    private void updateCoffee() {
        String name=sm.findCoffeeName(f).getText();
        // A blank name is refused only when firstItem is set; the popup's result is then used as
        // the name.
        if("".equals(name.trim()) && firstItem){
            StateMachine.showToast("Please enter the Persons Name for this Coffee");
            name=DataUI.getStringFromPopup();
        }
        sm.currentCoffee.setValue("Name",name );
        // Order and Member are taken from the state machine again on every save.
        sm.currentCoffee.setValue("Order", sm.currentOrder);
        sm.currentCoffee.setValue("Member", StateMachine.user);
        ComboBox typeSelection = sm.findTypeSelection(f);
        String coffeeType = (String) typeSelection.getSelectedItem();
        sm.currentCoffee.setValue("Type", coffeeType);
        sm.currentCoffee.setValue("Count", currentCount);
        // The type is looked up again from the current selection; a missing or milk-including type
        // stores the selected milk, and any other type stores "No".
        CoffeeType ct = (CoffeeType) new DataManager(CoffeeType.class).WHERE("Name").EQUAL_TO(coffeeType).getOne();
        if (ct == null || (Boolean) ct.getField("IncludesMilk")) {
            ComboBox milkTypeSelection = sm.findMilkType(f);
            sm.currentCoffee.setValue("MilkType", milkTypeSelection.getSelectedItem());
        } else {
            sm.currentCoffee.setValue("MilkType", "No");
        }
        ComboBox sweetnerTypeSelection = sm.findSweetnerType(f);
        sm.currentCoffee.setValue("SweetnerType", sweetnerTypeSelection.getSelectedItem());
        sm.currentCoffee.setValue("SweetnerCount", getSweetnerCount());
        ComboBox sizeSelection = sm.findSizeSelection(f);
        sm.currentCoffee.setValue("Size", sizeSelection.getSelectedItem());
        TextArea note = sm.findNotes(f);
        DataUI.setDataFromTA(note, sm.currentCoffee, "Note", DataUI.FieldType.TEXT);

        sm.currentCoffee.write();
    }

    private int getSweetnerCount() {
        int count = 0;
        // Any failure, such as a null or non-numeric selection, leaves the count at 0.
        try {
            ComboBox sc = sm.findSweetnerCount(f);
            count = Integer.parseInt((String) sc.getSelectedItem());
        } catch (Exception e) {

        }
        return count;

    }
}
