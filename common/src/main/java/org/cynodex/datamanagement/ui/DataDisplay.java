/*
 * Builds a read-only, vertically scrolling view of one DataObject class's fields and fills it from
 * objects of that class. The rows are created once, in the constructor, from the fields of a fresh
 * instance and stored by field name; updateValues then asks each row to read its value from the
 * given object. The container starts hidden and is shown only after a successful update, or hidden
 * again when an object of another class is passed. Linked-object fields appear only when named in
 * the map given to the second constructor.
 */
package org.cynodex.datamanagement.ui;

import com.codename1.io.Log;
import com.codename1.ui.CheckBox;
import com.codename1.ui.Component;
import com.codename1.ui.Container;
import com.codename1.ui.Label;
import com.codename1.ui.TextArea;
import com.codename1.ui.layouts.BorderLayout;
import com.codename1.ui.layouts.BoxLayout;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.cynodex.datamanagement.cypria.DataObject;
import org.cynodex.datamanagement.cypria.Field;

/**
 * Utility component to display the fields of an object
 * in a clean UI
 */
public class DataDisplay extends Container {
	Class<? extends DataObject> type;
	/**
	 * Rows keyed by field name; updateDisplayValues only touches fields that have an entry here.
	 */
	Map<String,FieldDisplay> fieldDisplays = new HashMap<>();
    /**
     * Maps a linked-object field name to the field of the linked object whose text is shown; null
     * means no linked fields are displayed.
     */
    private Map<String, String> hasOnesToDisplay;

    /**
     * Create the component
     * @param type the type of object to display
     */
	public DataDisplay(Class<? extends DataObject> type){
		try {
			this.type = type;
            this.hasOnesToDisplay = null;
			this.init();
		} catch (InstantiationException ex) {
			Log.e(ex);
		} catch (IllegalAccessException ex) {
			Log.e(ex);
		}
	}

    /**
     * Create the component (with the ability to show fields
     * of linked objects)
     * @param type
     * @param hasOnesToDisplay
     */
    public DataDisplay(Class<? extends DataObject> type,Map<String, String> hasOnesToDisplay){
		try {
			this.type = type;
            this.hasOnesToDisplay = hasOnesToDisplay;
			this.init();
		} catch (InstantiationException ex) {
			Log.e(ex);
		} catch (IllegalAccessException ex) {
			Log.e(ex);
		}
	}

	private void init() throws InstantiationException, IllegalAccessException{
		this.createDisplay();
		this.hideDisplay();
	}

	/**
	 * update the fields of this display
	 * @param object
	 */
	public void updateValues(DataObject object){
		// Exact class comparison, so an instance of a subclass of the type is rejected too.
		if (object.getClass() != type){
			Log.p("Error: wrong type for this display");
			this.hideDisplay();
		}else{
			this.updateDisplayValues(object);
			this.showDisplay();
		}
	}

	/**
	 * hide the display
	 */
	public void hideDisplay(){
		this.setVisible(false);
	}

	/**
	 * show the display
	 */
	public void showDisplay(){
		this.setVisible(true);
	}

	/**
	 * Create the display for the stored type
	 */
	private void createDisplay() throws InstantiationException, IllegalAccessException{
		// The type needs a no-argument constructor; the instance only supplies the field list.
		final DataObject inst = type.newInstance();
		this.removeAll();
		this.fieldDisplays.clear();
		this.setLayout(new BoxLayout(BoxLayout.Y_AXIS));
		this.setScrollableY(true);

		for (Field f : inst.getFields()){
			if (!UpdateFields.STANDARD_IGNORED_FIELDS.contains(f.getName())) {
                if (DataObject.class.isAssignableFrom(f.getType())) {
                    // A DataObject-typed field gets a row only if it has an entry in
                    // hasOnesToDisplay; otherwise it is skipped.
                    if (this.hasOnesToDisplay != null && this.hasOnesToDisplay.containsKey(f.getName())) {
                        String otherFieldName = this.hasOnesToDisplay.get(f.getName());
                        final HasOneDisplay disp = new HasOneDisplay(f, otherFieldName);
                        this.addComponent(disp);
                        fieldDisplays.put(f.getName(), disp);
                    }
                } else {
                    // Every other non-ignored field gets a row, though only some classes get
                    // components inside it.
                    final FieldDisplay disp = new FieldDisplay(f);
                    this.addComponent(disp);
                    fieldDisplays.put(f.getName(), disp);
                }
            }
		}
	}

	/**
	 * update the stored values of this display
	 * @param object
	 */
	private void updateDisplayValues(DataObject object) {
		for (Field f: object.getFields()){
			if (fieldDisplays.containsKey(f.getName())){
				fieldDisplays.get(f.getName()).updateValue(object);
			}
		}
	}

    /**
     * Shows one text field of a linked object. The superclass constructor runs
     * addComponentsForField before otherFieldName is assigned, so that override is left empty and
     * the label and text area are built afterwards in setupHODisplay.
     */
    static class HasOneDisplay extends FieldDisplay{
        private final String otherFieldName;
        public HasOneDisplay(Field f, String otherFieldName) {
            super(f);
            this.otherFieldName = otherFieldName;
            this.setupHODisplay();
        }

        @Override
        protected void addComponentsForField() {
            // removing the normal components so that we can add in a text area instead
        }

        private void setupHODisplay(){
            setLayout(new BorderLayout());
            addComponent(BorderLayout.WEST,new Label(f.getName() + ":"));
            final TextArea textAera = new TextArea();
            textAera.setFocusable(false);
            textAera.setGrowByContent(true);
            textAera.setUIID("Label");
            textAera.setEditable(false);
            dataField = textAera;
            addComponent(BorderLayout.CENTER,dataField);
        }

        @Override
        public void updateValue(DataObject source) {
            // The field value is cast to DataObject; a null link shows empty text.
            DataObject other = (DataObject) source.getField(f.getName());
            if (other != null){
                String string = DataUI.getFieldString(other, this.otherFieldName);
                ((TextArea)dataField).setText(string);
            } else {
                ((TextArea)dataField).setText("");
            }
        }
    }

	/**
	 * Utility class to hold the label and data fields for the property of a Data Object
	 */
	private static class FieldDisplay extends Container {
		Field f;
		Component dataField;

		public FieldDisplay(Field f) {
			this.f = f;
			this.init();
		}

		private void init(){
			this.removeAll();
			this.addComponentsForField();
		}

        /**
         * Add the label and data ui to this component
         */
        protected void addComponentsForField(){
			// String, Float, Integer and Date get a name label and a non-editable TextArea styled
			// as a Label; Boolean gets a disabled CheckBox labelled with the name; any other class
			// gets no components and dataField stays null.
			final Class t = f.getType();
			this.setLayout(new BorderLayout());
			if (t == String.class
					|| t == Float.class
					|| t == Integer.class
					|| t == Date.class) {
				this.addComponent(BorderLayout.WEST,new Label(f.getName() + ":"));
				final TextArea textAera = new TextArea();
				textAera.setFocusable(false);
				textAera.setGrowByContent(true);
				textAera.setUIID("Label");
				textAera.setEditable(false);
				dataField = textAera;
				this.addComponent(BorderLayout.CENTER,dataField);
			}
			if (t == Boolean.class){
				CheckBox cb = new CheckBox();
				cb.setText(f.getName());
				cb.setEnabled(false);
				dataField = cb;
				this.addComponent(BorderLayout.CENTER,dataField);
			}
		}

        /**
         * Update the displayed value
         * @param source
         */
        public void updateValue(DataObject source) {
			// Uses the same class checks as addComponentsForField, so dataField is only cast when
			// that method created it; rows of other classes are left untouched.
			final Class t = f.getType();
			if (t == String.class
					||t == Float.class
					||t == Integer.class
					||t == Date.class) {
				final String string = DataUI.getFieldString(source,f.getName());
				((TextArea)dataField).setText(string);
			}
			if (t == Boolean.class){
				Boolean value = (Boolean) source.getField(f.getName());
				// A missing Boolean value shows as unchecked.
				if (value == null){
					value = false;
				}
				((CheckBox)dataField).setSelected(value);
			}
		}
	}
}
