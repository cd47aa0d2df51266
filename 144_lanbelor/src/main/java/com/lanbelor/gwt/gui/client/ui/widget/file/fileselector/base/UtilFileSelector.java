package com.lanbelor.gwt.gui.client.ui.widget.file.fileselector.base;

import com.google.gwt.regexp.shared.RegExp;
import com.lanbelor.gwt.javascript.client.api.File;
import com.lanbelor.gwt.javascript.client.api.FileSystemFilePickerOptions;
import com.lanbelor.gwt.javascript.client.api.FileSystemFileType;
import com.lanbelor.gwt.javascript.client.api.FileSystemFileTypeAccept;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UtilFileSelector {

    /**
     * Unanchored, so it matches any string with at least one character, a '/', and one more
     * character, such as "text/plain". Blank input is rejected earlier by testRegExp.
     */
    public static RegExp regExpMimeType = RegExp.compile(".+/.+");
    /**
     * Requires a leading dot and at least one more character: ".txt" is valid, but "txt" and "."
     * are not.
     */
    public static RegExp regExpExtension = RegExp.compile("^\\..+");

    /**
     * Returns true if the selected file type is part of the list of accepted
     * file types.<br/>
     * <br/>
     * If the file's mime type matches an accepted mime type exactly, the file's
     * extension must also be part of the extensions of one of the accepted file
     * types. If the file's mime type is only matched through a '*' sub type
     * (e.g. 'text/*'), the extension is not checked.<br/>
     *
     * @param selectedFile      the selected file to test
     * @param acceptedFileTypes the accepted file types
     * @return <code>true</code> if the selected file is accepted,
     * <code>false</code> otherwise
     */
    public static boolean isAcceptedFileType(File selectedFile, List<FileSystemFileType> acceptedFileTypes) {
        // A file is accepted only if its mime type matches. The extension alone never makes the
        // file acceptable here, unlike the String overload.
        boolean isAccepted = false;
        if(selectedFile != null) {
            // Check if the selected file mime type is part of the list of accepted files.
            AcceptedMimeType acceptedMimeType = isAcceptedMimeType(selectedFile.type, acceptedFileTypes);
            if(acceptedMimeType.isAccepted()) {
                // With an exact match, the extension is checked against the extensions of every
                // accepted file type, not only the one whose mime type matched.
                if (!acceptedMimeType.isWildcard()) {
                    // Exact mime type match: the extension must be accepted as well.
                    String selectedExtension = getFileExtension(selectedFile.name);
                    if(isAcceptedExtension(selectedExtension, acceptedFileTypes)) {
                        isAccepted = true;
                    }
                } else {
                    // Wildcard sub type match: any extension is accepted.
                    isAccepted = true;
                }
            }
        }
        return isAccepted;
    }

    public static AcceptedMimeType isAcceptedMimeType(String selectedFileMimeType, List<FileSystemFileType> acceptedFileTypes) {
        // The first matching entry wins. An exact match stops the scan before a later wildcard
        // entry could set the wildcard flag.
        AcceptedMimeType isAccepted = new AcceptedMimeType(false);
        for(FileSystemFileType currentFileType : acceptedFileTypes) {
            final FileSystemFileTypeAccept fileTypeAccept = currentFileType.accept;
            if(fileTypeAccept == null) {
                continue;
            }
            // Handle mime type
            String currentAcceptedMimeType = fileTypeAccept.getMimeType();
            if(currentAcceptedMimeType == null) {
                continue;
            }
            // The comparison is exact and case sensitive. A null selected mime type never equals a
            // non-null accepted one, so it falls through to the wildcard check.
            if(currentAcceptedMimeType.equals(selectedFileMimeType)) {
                // Mime type is accepted.
                isAccepted = new AcceptedMimeType(true);
                break;
            } else {
                // Check for wildcard
                MimeType mimeTypeFromFile = new MimeType(selectedFileMimeType);
                MimeType mimeTypeAccepted = new MimeType(currentAcceptedMimeType);
                if("*".equals(mimeTypeAccepted.getSubType())
                        && (mimeTypeFromFile.getType() != null && mimeTypeFromFile.getType().equals(mimeTypeAccepted.getType()))) {
                    // e.g. type is 'text' for both 'text/*' (accepted) and 'text/plain' (selected)
                    // Main type accepted with no sub type specificity (e.g. '*'), means all 'sub types' are accepted!
                    isAccepted = new AcceptedMimeType(true, true);
                    break;
                }
            }
        }
        return isAccepted;
    }

    /**
     * Returns the first accepting result. When nothing matches, it returns a default instance with
     * both accepted and wildcard set to false.
     */
    public static AcceptedMimeType isAcceptedMimeTypeSimple(String fileMimeType, List<MimeType> acceptedMimeTypes) {
        for(MimeType currentAcceptedMimeType : acceptedMimeTypes) {
            AcceptedMimeType currentAccepted = isAcceptedMimeType(fileMimeType, currentAcceptedMimeType);
            if(currentAccepted.isAccepted()) {
                return currentAccepted;
            }
        }
        return new AcceptedMimeType();
    }

    public static AcceptedMimeType isAcceptedMimeType(String fileMimeType, MimeType acceptedMimeType) {
        AcceptedMimeType isAccepted = new AcceptedMimeType();
        // A blank file mime type is never accepted. Such a file can only pass through an Extension
        // entry in the callers.
        if(fileMimeType == null || fileMimeType.trim().isEmpty() || acceptedMimeType == null) {
            return isAccepted;
        }
        // Check if current accepted mime type equals the mime type of the selected file.
        if(acceptedMimeType.getValue() != null && acceptedMimeType.getValue().equals(fileMimeType)) {
            // Mime type equals. This is accepted.
            isAccepted.setAccepted(true);
        } else {
            // Check for wildcard
            MimeType mimeTypeFromFile = new MimeType(fileMimeType);
            if("*".equals(acceptedMimeType.getSubType())
                    && (mimeTypeFromFile.getType() != null && acceptedMimeType.getType() != null
                    && mimeTypeFromFile.getType().equals(acceptedMimeType.getType()))) {
                // e.g. type is 'text' for both 'text/*' (accepted) and 'text/plain' (selected)
                // => then main type accepted with no sub type specificity (e.g. '*'),
                // NOTE: means all 'sub types' are accepted!
                isAccepted.setAccepted(true);
                isAccepted.setWildcard(true);
            }
        }
        return isAccepted;
    }

    /**
     * Returns true if the selected file's mime type or extension is part of the
     * list of accepted file types.<br/>
     * <br/>
     * The accepted file types are given as an '<code>input</code>' 'accept'
     * attribute value: a comma separated list (spaces ignored) of mime types
     * (e.g. "text/plain, text/csv") and/or extensions (e.g. ".txt, .csv"). A
     * '*' sub type (e.g. 'text/*') accepts every sub type of the main type.<br/>
     * <br/>
     * When no valid file type is found (e.g. null or an empty string), every
     * file is accepted.
     *
     * @param selectedFile      the selected file to test
     * @param acceptedFileTypes an '<code>input</code>' 'accept' attribute value
     * @return <code>true</code> if the selected file is accepted,
     * <code>false</code> otherwise
     */
    public static boolean isAcceptedFileType(File selectedFile, String acceptedFileTypes) {
        boolean isAccepted = false;
        if(selectedFile != null) {
            final List<UtilFileSelector.FileType> allowedFileTypes = UtilFileSelector.getAcceptedFileTypes(acceptedFileTypes);
            // An accept string with no valid token, such as null, "" or "foo", produces an empty
            // list and lets every file through. It is never treated as "accept nothing".
            if (allowedFileTypes == null || allowedFileTypes.isEmpty()) {
                // Accept all files
                isAccepted = true;
            } else {
                // Check if selected file's mime type and/or extension is part of the list of accepted file types.
                for (UtilFileSelector.FileType currentFileType : allowedFileTypes) {
                    if (currentFileType instanceof UtilFileSelector.MimeType) {
                        // The entries are tried in list order, and any single mime or extension
                        // match accepts the file.
                        AcceptedMimeType acceptedMimeType = isAcceptedMimeType(selectedFile.type, (UtilFileSelector.MimeType) currentFileType);
                        if (acceptedMimeType.isAccepted()) {
                            // Mime type accepted.
                            isAccepted = true;
                            break;
                        }
                    } else if (currentFileType instanceof UtilFileSelector.Extension) {
                        if (isAcceptedExtension(selectedFile, (UtilFileSelector.Extension) currentFileType)) {
                            // Accepted extension
                            isAccepted = true;
                            break;
                        }
                    }
                }
            }
        }
        return isAccepted;
    }

    public static boolean isAcceptedFileTypeSimple(File selectedFile, List<FileType> acceptedFileTypes) {
        boolean isAccepted = false;
        if(selectedFile != null) {
            // A null or empty list accepts every file. The List<FileSystemFileType> overload
            // behaves differently: an empty list there returns false, because its loop never runs.
            if (acceptedFileTypes == null || acceptedFileTypes.isEmpty()) {
                // Accept all files
                isAccepted = true;
            } else {
                // Check if selected file's mime type and/or extension is part of the list of accepted file types.
                for (UtilFileSelector.FileType currentFileType : acceptedFileTypes) {
                    if (currentFileType instanceof UtilFileSelector.MimeType) {
                        if (isAcceptedMimeType(selectedFile.type, (UtilFileSelector.MimeType) currentFileType).isAccepted()) {
                            // Mime type accepted.
                            isAccepted = true;
                            break;
                        }
                    } else if (currentFileType instanceof UtilFileSelector.Extension) {
                        if (isAcceptedExtension(selectedFile, (UtilFileSelector.Extension) currentFileType)) {
                            // Accepted extension
                            isAccepted = true;
                            break;
                        }
                    }
                }
            }
        }
        return isAccepted;
    }

    /**
     * Will check if the specified extension is part of the extensions of one of
     * the accepted file types.<br/>
     * <br/>
     * For example, if the selected file is 'archive.cbz', returns true when one of
     * the accepted file types lists '.cbz' among its extensions.
     *
     * @param selectedFileExtension the file extension to check
     * @param acceptedFileTypes     the accepted file types
     * @return <code>true</code> if the extension is accepted, <code>false</code>
     * otherwise
     */
    public static boolean isAcceptedExtension(String selectedFileExtension, List<FileSystemFileType> acceptedFileTypes) {
        boolean isAccepted = false;
        for(FileSystemFileType currentFileType : acceptedFileTypes) {
            FileSystemFileTypeAccept accept = currentFileType.accept;
            // A type whose extensions are null is skipped. The extension is matched exactly
            // against the listed strings, dot included.
            if(accept != null && accept.getExtensions() != null && Arrays.asList(accept.getExtensions()).contains(selectedFileExtension)) {
                isAccepted = true;
                break;
            }
        }
        return isAccepted;
    }


    /**
     * Will test if the extension of the selected file's name equals the accepted
     * extension.<br/>
     * <br/>
     * For example, if the selected file is 'archive.cbz' and the accepted
     * extension is '.cbz', will return 'true'.<br/>
     *
     * @param file              the selected file
     * @param acceptedExtension the accepted extension
     * @return <code>true</code> if the extension is accepted, <code>false</code>
     * otherwise
     */
    public static boolean isAcceptedExtension(File file, Extension acceptedExtension) {
        if (file != null) {
            final String selectedExtension = getFileExtension(file.name);
            // A name without a dot has no extension and is rejected.
            if (selectedExtension != null) {
                return isAcceptedExtension(selectedExtension, acceptedExtension);
            }
        }
        return false;
    }

    public static boolean isAcceptedExtension(String fileExtension, Extension acceptedExtension) {
        // A blank extension is rejected before comparing, so an Extension whose value is blank
        // never matches.
        if(fileExtension != null && !fileExtension.trim().isEmpty()) {
            // The comparison is exact and case sensitive, so ".TXT" does not match ".txt".
            if(fileExtension.equals(acceptedExtension.getValue())) {
                return true;
            }
        }
        return false;
    }

    public static String getFileExtension(String tmpFileName) {
        String extension = null;
        if (tmpFileName != null && !tmpFileName.trim().isEmpty()) {
            int indexOfDot = tmpFileName.lastIndexOf(".");
            if (indexOfDot > -1) {
                // Keeps the dot and takes only the last segment, to match the ".ext" form of
                // accepted extensions: "archive.tar.gz" gives ".gz", "name." gives ".", and
                // ".bashrc" gives ".bashrc". A name without a dot returns null.
                extension = tmpFileName.substring(indexOfDot);
            }
        }
        return extension;
    }

    /**
     * Only tokens that look like mime types are kept. Extension tokens are dropped, and duplicates
     * are not removed.
     */
    public static List<MimeType> getAcceptedMimeTypes(String acceptedMimeTypes) {
        ArrayList<MimeType> acceptedMimeTypesToReturn = new ArrayList<>();
        if(acceptedMimeTypes != null && !acceptedMimeTypes.trim().isEmpty()) {
            // The value is split on commas, and each token is trimmed, so "text/plain , text/csv"
            // gives two entries.
            String[] split = acceptedMimeTypes.split(",");
            if (split.length > 0) {
                for (int i = 0; i < split.length; i++) {
                    String currentFileType = split[i].trim();
                    if (isValidMimeType(currentFileType)) {
                        acceptedMimeTypesToReturn.add(new MimeType(currentFileType));
                    }
                }
            }
        }
        return acceptedMimeTypesToReturn;
    }

    /**
     * Converts an input 'accept' attribute value into MimeType and Extension entries, keeping the
     * order in which they first appear.
     */
    public static List<FileType> getAcceptedFileTypes(String acceptedFileTypes) {

        ArrayList<FileType> fileTypesToReturn = new ArrayList<>();
        if(acceptedFileTypes != null && !acceptedFileTypes.trim().isEmpty()) {
            String[] split = acceptedFileTypes.split(",");
            if (split.length > 0) {
                for (int i = 0; i < split.length; i++) {
                    String currentFileType = split[i].trim();
                    // The mime type test comes before the extension test, so a token that matches
                    // both patterns (e.g. ".a/b") is stored only as a MimeType. Tokens that are
                    // already present are skipped, so "text/plain, text/plain" yields one entry.
                    if (isValidMimeType(currentFileType) && !containsFileType(fileTypesToReturn, currentFileType)) {
                        fileTypesToReturn.add(new MimeType(currentFileType));
                    } else if (isValidExtension(currentFileType) && !containsFileType(fileTypesToReturn, currentFileType)) {
                        fileTypesToReturn.add(new Extension(currentFileType));
                    }
                }
            }
        }
        return fileTypesToReturn;
    }

    /**
     * Will convert a {@link FileSystemFilePickerOptions#types} value to a list of {@link FileType} instances.<br/>
     *
     * @param fileSystemFileTypes the file system file types to convert
     * @return the deduplicated mime types and extensions found
     */
    public static List<FileType> getAcceptedFileTypes(FileSystemFileType[] fileSystemFileTypes) {

        // Mime types and extensions from all types are merged into one flat list, so the grouping
        // per FileSystemFileType is lost.
        ArrayList<FileType> fileTypesToReturn = new ArrayList<>(0);
        if(fileSystemFileTypes != null && fileSystemFileTypes.length > 0) {
            for (FileSystemFileType currentFileSystemFileType : fileSystemFileTypes) {
                if(currentFileSystemFileType.getAccept() != null) {
                    // Accept mime type
                    String mimeType = currentFileSystemFileType.getAccept().getMimeType();
                    // Deduplication uses the raw string across both kinds, so a value added
                    // earlier blocks a later identical one.
                    if(isValidMimeType(mimeType) && !containsFileType(fileTypesToReturn, mimeType)) {
                        fileTypesToReturn.add(new MimeType(mimeType));
                    }
                    // Handle extension
                    String[] extensions = currentFileSystemFileType.getAccept().getExtensions();

                    if(extensions != null && extensions.length > 0) {
                        for (int i = 0; i < extensions.length; i++) {
                            String extension = extensions[i];
                            if(isValidExtension(extension) && !containsFileType(fileTypesToReturn, extension)) {
                                fileTypesToReturn.add(new Extension(extension));
                            }
                        }
                    }
                }
            }
        }
        return fileTypesToReturn;
    }

    /**
     * Produces an 'accept' attribute value from the mime types only. Extensions are ignored, and
     * blank mime types are skipped.
     */
    public static String createAcceptedMimeTypes(FileSystemFilePickerOptions options) {

        StringBuilder stringBuilder = new StringBuilder();
        if(options != null) {
            FileSystemFileType[] fileTypes = options.types;
            if(fileTypes != null && fileTypes.length > 0) {
                for (int i = 0; i < fileTypes.length; i++) {
                    FileSystemFileTypeAccept fileType = fileTypes[i].accept;
                    if(fileType != null) {
                        if(fileType.getMimeType() != null && !fileType.getMimeType().trim().isEmpty()) {
                            // The comma is added only between entries, e.g. "text/plain,text/csv".
                            // When no types exist, the result is an empty string.
                            if(stringBuilder.length() > 0) {
                                stringBuilder.append(",");
                            }
                            stringBuilder.append(fileType.getMimeType());
                        }
                    }
                }
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Only mime type tokens are converted, each into its own FileSystemFileType with an empty
     * extension array. Extension tokens in the string are dropped.
     */
    public static List<FileSystemFileType> createFileSystemFileTypes(String acceptedFileTypes) {

        List<FileSystemFileType> fileTypesToReturn = new ArrayList<>(0);
        if(acceptedFileTypes != null && !acceptedFileTypes.trim().isEmpty()) {
            List<UtilFileSelector.MimeType> mimeTypes = getAcceptedMimeTypes(acceptedFileTypes);
            if(mimeTypes != null && !mimeTypes.isEmpty()) {
                for (UtilFileSelector.MimeType currentMimeType : mimeTypes) {
                    String subType = "*".equals(currentMimeType.getSubType()) ? "any" : currentMimeType.getSubType();
                    String description = currentMimeType.getType()+" - "+subType;
                    fileTypesToReturn.add(FileSystemFileType.create(description, FileSystemFileTypeAccept.create(currentMimeType.getValue(), new String[]{})));
                }
            }
        }
        return fileTypesToReturn;
    }

    public static boolean isValidMimeType(String mimeTypeToCheck) {
        return testRegExp(mimeTypeToCheck, regExpMimeType);
    }

    public static boolean isValidExtension(String extensionCheck) {
        return testRegExp(extensionCheck, regExpExtension);
    }

    public static boolean testRegExp(String stringToTest, RegExp regExp) {
        // A null pattern or a blank string is always invalid, so callers can pass unchecked
        // values.
        if(regExp == null || stringToTest == null || stringToTest.trim().isEmpty()) {
            return false;
        }
        return regExp.test(stringToTest);
    }

    /**
     * The search compares against getValue() only, so a MimeType and an Extension with the same
     * string count as duplicates. A blank search string is never reported as found.
     */
    protected static boolean containsFileType(List<FileType> toCheck, String mimeTypeToSearchFor) {
        if(toCheck == null || toCheck.isEmpty() || mimeTypeToSearchFor == null || mimeTypeToSearchFor.trim().isEmpty()) {
            return false;
        }
        for (UtilFileSelector.FileType currentFileType : toCheck) {
            if(mimeTypeToSearchFor.equals(currentFileType.getValue())) {
                return true;
            }
        }
        return false;
    }

    //
    // Classes
    //

    public static class FileType {
        protected String value;

        public FileType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

    }

    /**
     * Holds the raw value together with its parts split around '/'. The type and sub type stay
     * null when the value is null or blank.
     */
    public static class MimeType extends FileType {
        protected String type;
        protected String subType;

        public MimeType(String mimeType) {
            super(mimeType);
            if(mimeType != null && !mimeType.trim().isEmpty()) {
                // Split into main type and sub type, e.g. 'application/x-cbz'
                String[] splitMimeType = mimeType.split("/");
                // The parts are trimmed but the stored value is not, so equality checks on
                // getValue() see any surrounding spaces.
                type = splitMimeType[0].trim();
                subType = splitMimeType[1].trim();
            }
        }

        public String getType() {
            return type;
        }

        public String getSubType() {
            return subType;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("value: '");
            sb.append(this.getValue());
            sb.append("' ; ");
            sb.append("type: '");
            sb.append(getType());
            sb.append("' ; ");
            sb.append("subType: '");
            sb.append(getSubType());
            sb.append("'");
            return sb.toString();
        }
    }

    public static class Extension extends FileType {
        public Extension(String extension) {
            super(extension);
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("extension: '");
            sb.append(this.getValue());
            sb.append("' ; ");
            return sb.toString();
        }
    }

    /**
     * Result of a mime type check. The wildcard flag is set only together with accepted, when the
     * match came from a '*' sub type.
     */
    public static class AcceptedMimeType {
        protected boolean accepted, wildcard;

        /**
         * The default state is not accepted and not a wildcard.
         */
        public AcceptedMimeType() { }

        public AcceptedMimeType(boolean accepted) {
            this(accepted, false);
        }

        public AcceptedMimeType(boolean accepted, boolean wildcard) {
            this.accepted = accepted;
            this.wildcard = wildcard;
        }

        public boolean isAccepted() {
            return accepted;
        }

        public void setAccepted(boolean accepted) {
            this.accepted = accepted;
        }

        public boolean isWildcard() {
            return wildcard;
        }

        public void setWildcard(boolean wildcard) {
            this.wildcard = wildcard;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("accepted: '");
            sb.append(this.isAccepted());
            sb.append("' ; ");
            sb.append("wildcard: '");
            sb.append(this.isWildcard());
            sb.append("'");
            return sb.toString();
        }
    }

}
