package uk.ac.draviren.squirrel.api.io.vulcan;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Constant names must equal the upper-cased extension, because createFilePreviewList finds the
 * type by valueOf.
 */
public enum SupportedFileTypes {
    CSV("csv", "CSV File (*.csv)", CsvTxtFilePreview.class),
    TXT("txt", "Text File (*.txt)", CsvTxtFilePreview.class),
    XLSX("xlsx", "Excel File (*.xlsx)", ExcelFilePreview.class);
    private String extention;
    private String description;
    /**
     * Must have a public constructor taking a File, since getFileData creates it by reflection.
     */
    private Class<? extends FilePreviewList> previewClass;
    private List<FilePreview> files;

    SupportedFileTypes(String extention, String description, Class<? extends FilePreviewList> previewClass) {
        this.extention = extention;
        this.description = description;
        this.previewClass = previewClass;
    }

    public String getExtention() {
        return extention;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Opens a preview of the selected file depending on type.
     *
     * @param file The file to be opened.
     * @return A list of ExcelFilePreview in case of multiple sheets in excel file or
     * CsvTxtFilePreview in case of csv or txt files.
     */
    public List<FilePreview> getFileData(File file) {
        // Any reflection failure, including an exception thrown by the preview constructor, is
        // printed and gives an empty list instead of an error.
        List<FilePreview> list = null;
        try {
            FilePreviewList r = previewClass.getConstructor(File.class).newInstance(file);
            list = r.getFilePreviewList();
        } catch (NoSuchMethodException | SecurityException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return list == null ? new ArrayList<FilePreview>() : list;
    }

    /**
     * Adds supported file extension filters to the file (open) chooser.
     *
     * @param chooser The JFileChooser to add extension filters to.
     */
    public static void addSupportedFileFilters(JFileChooser chooser) {
        StringBuilder allSupported = new StringBuilder("All supported(*.");
        // Empty for the first type so the label reads "*.csv, *.txt, *.xlsx" without a leading
        // separator.
        String prefix = "";
        String[] allExtentions = new String[values().length];
        for (int i = 0; i < values().length; i++) {
            SupportedFileTypes s = values()[i];
            allExtentions[i] = s.getExtention();
            allSupported.append(prefix).append(s.getExtention());
            prefix = ", *.";
            FileNameExtensionFilter filter = new FileNameExtensionFilter(s.getDescription(), s.getExtention());
            chooser.addChoosableFileFilter(filter);
        }
        allSupported.append(")");
        // Combined filter accepting every supported extension, added after the single-type
        // filters.
        chooser.addChoosableFileFilter(new FileNameExtensionFilter(allSupported.toString(), allExtentions));
    }

    /**
     * Gets the correct FilePreviewList for the specific file type.
     *
     * @param file The file to be previewed.
     * @return The list of FilePreview, this being ExcelFilePreview or CsvTxtFilePreview object/s.
     * @throws IOException Throws if the file type is not supported.
     */
    public static List<FilePreview> createFilePreviewList(File file) throws IOException {
        try {
            // Text after the last dot, matched case-insensitively, so "data.CSV" works. With no
            // dot the whole path is used and valueOf fails. Non-files give an empty list without
            // that check.
            String end = file.getAbsolutePath().substring(file.getAbsolutePath().lastIndexOf('.') + 1);
            return file.isFile() ? SupportedFileTypes.valueOf(end.toUpperCase()).getFileData(file) : new ArrayList<FilePreview>();
        } catch (IllegalArgumentException e) {
            // valueOf throws IllegalArgumentException for unknown extensions, reported here as
            // IOException with the path.
            throw new IOException(file.getAbsolutePath() + " file type not supported");
        }
    }

}
