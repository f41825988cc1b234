/*
 * Shows a list of objects of one DataObject class, optionally narrowed by a text search and by
 * combo-box filters on related objects, and returns the one selected. All state lives in static
 * fields that searchForObject resets at the start of each call, so overlapping calls would share
 * one set of state. The text field and each combo box rerun updateSearch, which queries off the
 * EDT through processUpdate and then refills the list and preselection on the EDT. The result is
 * whatever currentSelection holds once the dialog call returns.
 */
package org.cynodex.datamanagement.ui;

import com.codename1.components.InfiniteProgress;
import com.codename1.ui.ComboBox;
import com.codename1.ui.Component;
import com.codename1.ui.Container;
import com.codename1.ui.Dialog;
import com.codename1.ui.Display;
import com.codename1.ui.Label;
import com.codename1.ui.List;
import com.codename1.ui.TextField;
import com.codename1.ui.events.DataChangedListener;
import com.codename1.ui.events.SelectionListener;
import com.codename1.ui.layouts.BorderLayout;
import com.codename1.ui.layouts.BoxLayout;
import com.codename1.ui.layouts.LayeredLayout;

import java.util.ArrayList;
import java.util.Iterator;

import org.cynodex.datamanagement.cypria.DataManager;
import org.cynodex.datamanagement.cypria.DataObject;

/**
 * Display a search dialog with a textbox and filters
 */
public class SearchDialog {
    /**
     * Parallel lists: filterFields.get(i) is the combo box built for currentFilters.get(i), both
     * in the order of the filters argument.
     */
    static ArrayList<FilterParamater> currentFilters;
    static ArrayList<ComboBox> filterFields;
    private static InfiniteProgress progress;
    static TextField search;
    /**
     * ID of the object to preselect; cleared when the user picks a row, after which a refresh
     * preselects the first row instead.
     */
    private static Integer selectID;

    public static String SEARCH_HINT = "enter search";
    public static String SELECTION_TEXT = "Select ";

    private static DataObject currentSelection = null;
    public static int searchSelectedIndex = -1;

    public static DataObject searchForObject(Class<? extends DataObject> type, Integer selectedID, String fieldName, boolean includeTextSearch, ArrayList<FilterParamater> filters){
        return SearchDialog.searchForObject(type, selectedID, fieldName, includeTextSearch, filters,null);
    }

    /**
     * Search for an object of the provided type using to fields provided
     * @param type
     * @param selectedID
     * @param fieldName
     * @param includeTextSearch
     * @param filters
     * @param title
     * @return the selected object
     */
    public static DataObject searchForObject(Class<? extends DataObject> type, Integer selectedID, String fieldName, boolean includeTextSearch, ArrayList<FilterParamater> filters, String title){
        selectID = null;
        searchSelectedIndex = -1;
        currentSelection = null;
        Container body = new Container(new BorderLayout());

        // Keeps the selected row drawn as selected even when the list lacks focus.
        List items = new List(){
            @Override
            protected boolean shouldRenderSelection() {
                return true;
            }
        };
        items.setTensileDragEnabled(false);

	    // A null filter list is replaced by an empty one so processUpdate can loop over it.
	    if (filters == null){
		    filters = new ArrayList<>();
	    }

        selectID = selectedID;
        currentFilters = filters;
        body.addComponent("Center",items);

        body.addComponent("North", getFilterControlls(includeTextSearch, filters, title, new Runnable() {
            @Override
            public void run() {
                updateSearch(items,type,fieldName);
            }
        }));
        // The progress indicator is layered over the body so it shows above the list while a query
        // runs.
        Container main = new Container(new LayeredLayout());
        main.addComponent(body);
        progress = new InfiniteProgress();
        Container prog = new Container(new BorderLayout(BorderLayout.CENTER_BEHAVIOR_CENTER_ABSOLUTE));
        prog.addComponent("Center",progress);
        main.addComponent(prog);
        // A blocking progress dialog stays up during the first query and is disposed before the
        // search dialog opens.
        Dialog dlg = new InfiniteProgress().showInifiniteBlocking();
		// Off the EDT the query runs directly; on the EDT invokeAndBlock runs it off the EDT while
		// events keep being handled.
		if (!Display.getInstance().isEdt()) {
			updateSearch(items,type,fieldName);
		}else{
			Display.getInstance().invokeAndBlock(new Runnable() {

				@Override
				public void run() {
					updateSearch(items,type,fieldName);

				}
			});
		}
        dlg.dispose();

        // currentSelection is read after this call returns, so it holds the last row chosen or
        // preselected.
        DataUI.showDialogWithComponent(main,false,null);

        return currentSelection;
    }

    private static Component getFilterControlls(boolean includeTextSearch,final ArrayList<FilterParamater> filters, String title, final Runnable onUpdate){
		Container result = new Container(new BoxLayout(BoxLayout.Y_AXIS));
		// A blank or whitespace-only title adds no label.
		if (title != null && !"".equals(title.trim())){
			result.addComponent(new Label(title));
		}
		// Reset so processUpdate skips the text search when it is not included.
		search = null;
		if (includeTextSearch){
			search = new TextField();
			search.setHint(SEARCH_HINT);
			result.addComponent(search);
			search.addDataChangeListener(new DataChangedListener() {
				
				@Override
				public void dataChanged(int type, int index) {
					onUpdate.run();
				}
			});
		}
		if (filters != null){
			filterFields = new ArrayList<>();
			for (FilterParamater filter : filters){
				ComboBox filterSelection = new ComboBox<>();
				DataUI.populateComboBox(filterSelection, filter.type, filter.typeField,SELECTION_TEXT + filter.targetField);
				filterSelection.addSelectionListener(new SelectionListener() {
					
					@Override
					public void selectionChanged(int oldSelected, int newSelected) {
						// Only a real change of selection reruns the search.
						if (oldSelected != newSelected){
							onUpdate.run();
						}
						
					}
				});
				result.addComponent(filterSelection);
				filterFields.add(filterSelection);
			}
		}
		return result;
	}
    
    private static void updateSearch(List list, Class<? extends DataObject> type, String fieldName){
		progress.setVisible(true);
    	Display.getInstance().invokeAndBlock(new Runnable() {
			
			@Override
			public void run() {
				processUpdate(type, fieldName, list);
			}
		});
    	progress.setVisible(false);
	}
    
    private static void processUpdate(Class<? extends DataObject> type,String fieldName,List list){
		DataManager dm = new DataManager(type);
		String searchTerm = "";
		if (search != null){
			searchTerm = search.getText();
		}
		// A blank term adds no condition; otherwise the term is matched anywhere in fieldName,
		// e.g. "ab" becomes LIKE %ab%.
		if (!"".equals(searchTerm.trim())){
			dm = dm.WHERE(fieldName).LIKE("%" + searchTerm + "%");
		}
		java.util.List<DataObject> toUse = dm.get();
		for (int f = 0 ; f < currentFilters.size(); f++){
				FilterParamater fp = currentFilters.get(f);
				ComboBox selection = filterFields.get(f);
				// The selected item is cast to String and the filter-type object whose typeField
				// equals it is looked up; if none is found, this filter is not applied.
				String selectionName = (String) selection.getSelectedItem();
				DataObject filterObj = new DataManager(fp.type).WHERE(fp.typeField).EQUAL_TO(selectionName).getOne();
				if (filterObj != null){
					// Narrows toUse by that object's ID; filters apply one after another, so an
					// item must match all applied filters to stay.
					filterList(toUse,fp.targetField,(Integer) filterObj.getField("ID"));
				}
		}
		// This runs off the EDT, so the list and the selection are changed back on it.
		Display.getInstance().callSeriallyAndWait(new Runnable() {
			@Override
			public void run() {
				DataUI.populateList(list,toUse,fieldName,new DataUI.DataObjectListCallback() {
					@Override
					public void objectSelected(DataObject object) {
						currentSelection = object;
						selectID = null;
					}
				},"No Items found");

				int index = 0;
				// Index defaults to 0, so with no selectID or no matching ID the first row is
				// preselected.
				if (selectID != null && selectID >= 0){
					for (int i = 0; i < toUse.size(); i++){
						DataObject o = toUse.get(i);
						if (selectID.equals(o.getField("ID"))){
							index = i;
							break;
						}
					}
				}
				// An empty result fails this check, leaving no selection.
				if (index >= 0 && index < toUse.size()){
					currentSelection = toUse.get(index);
				} else {
					currentSelection = null;
				}
				list.setSelectedIndex(index);
			}
		});
	}

    /**
     * Remove data objects whos target field is not equal to the id
     * @param toUse
     * @param targetField
     * @param id
     */
    private static void filterList(java.util.List<DataObject> toUse, String targetField, Integer id){
		for (Iterator<? extends DataObject> itr = toUse.iterator(); itr.hasNext();){
			// The link is read from targetField plus "ID", e.g. targetField Owner reads OwnerID;
			// items whose value differs or is null are removed in place.
			final Integer nextID = (Integer) itr.next().getField(targetField+"ID");
			if (!id.equals(nextID)){
				itr.remove();
			}
		}
	}

    /**
     * Utility class to store the details of an filter for
     * some related field
     */
    public static class FilterParamater{
		/**
		 * Field name prefix on the searched type; filterList compares targetField + "ID", and the
		 * combo hint uses SELECTION_TEXT + targetField.
		 */
		public String targetField;
		/**
		 * Related class whose typeField values fill the combo box and identify the chosen object.
		 */
		public Class<? extends DataObject> type;
		public String typeField;

        /**
         * Create a filter by from the related <code>type</code>'s <code>typeField</code>
         * to the <code>targetField</code> of the type we're searching on.
         * @param targetField
         * @param type
         * @param typeField
         */
        public FilterParamater(String targetField, Class<? extends DataObject> type,String typeField){
			this.targetField = targetField;
			this.type = type;
			this.typeField = typeField;
		}
	}
}
