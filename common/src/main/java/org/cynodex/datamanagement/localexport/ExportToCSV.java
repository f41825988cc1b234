package org.cynodex.datamanagement.localexport;

import com.codename1.io.FileSystemStorage;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import org.cynodex.datamanagement.cypria.DataManager;
import org.cynodex.datamanagement.cypria.DataObject;
import org.cynodex.datamanagement.cypria.Field;
import org.cynodex.datamanagement.ui.DataUI;

/**
 * Utility class for exporting csv content
 */
public class ExportToCSV {

    private static final String SEPRATOR = ",";
    private static final String LINEEND = System.getProperty("line.separator");

    /**
     * Export a table to a file
     *
     * @param filePath
     * @param type
     * @throws IOException if the file cannot be opened or written
     */
    public static void writeCSVToFile(String filePath, Class<? extends DataObject> type) throws IOException {
        final List<DataObject> all = new DataManager(type).get();
        writeCSVToFile(filePath, all);
    }

    /**
     * Export objects to a file
     * @param filePath
     * @param objects
     * @throws IOException if the file cannot be opened or written
     */
    public static void writeCSVToFile(String filePath, List<DataObject> objects) throws IOException {
        final FileSystemStorage fss = FileSystemStorage.getInstance();
        final OutputStream out = fss.openOutputStream(filePath);
        try {
            out.write(getCSVForObjects(objects).getBytes());
        } finally {
            out.close();
        }
    }

    /**
     * Get the CSV content form a list of fields
     * @param objects
     */
    private static String getCSVForObjects(List<DataObject> objects) {
        final StringBuilder res = new StringBuilder();

        if (objects.size() == 0) {
            return "";
        }
        //use the first object to get the fields that need to be exported
        final DataObject inst = objects.get(0);
        final List<Field> fields = inst.getFields();
        // add the column header row first
        addHeaderRow(res, fields);
        // add a row for each data object with the field values
        for (DataObject obj : objects) {
            appendFieldValues(fields, obj, res);
        }
        return res.toString();
    }

    private static void addHeaderRow(StringBuilder res, List<Field> fields) {
        boolean first = true;
        for (Field f : fields) {
            if (!first) {
                res.append(SEPRATOR);
            }
            res.append(f.getName());
            first = false;
        }
        res.append(LINEEND);
    }

    private static void appendFieldValues(List<Field> fields, DataObject obj, StringBuilder res) {
        boolean first = true;
        for (Field f : fields) {
            if (!first) {
                res.append(SEPRATOR);
            }
            //enclose string fields in quotes in case they contain the SEPRATOR char, doubling any quote inside
            if (f.getType() == String.class) {
               res.append('\"');
               res.append(DataUI.unPackFieldData(obj, f.getName()).replace("\"", "\"\""));
               res.append('\"');
            } else {
               res.append(DataUI.unPackFieldData(obj, f.getName()));
            }
            first = false;
        }
        res.append(LINEEND);
    }
}
