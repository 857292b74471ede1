/*
 * Holds a single, lazily built registry of file-extension to MIME-type mappings, loaded from
 * classpath XML when the class first initializes. The static block forces the holder to create the
 * instance, and readDataFromXml fills its three maps from either the override file or the default
 * one, never both. Parsing enforces that every extension is declared once and every MIME type has
 * exactly one default extension. Otherwise loading fails and the class cannot be used. The public
 * static methods only read the maps afterwards, and each lookup lowercases its key to match the
 * lowercased keys stored at load time.
 */
package com.belvodex.epb.ipb.efolder;

import com.belvodex.ipb.base.annotations.CanInvoke;
import com.belvodex.ipb.base.util.StreamUtil;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@CanInvoke
public class MimeTypeHelper {

    /**
     * Declared above the static block so it is already set when readData logs during class
     * initialization; placed below it, it would still be null there.
     */
    private static final Logger log = LoggerFactory.getLogger(MimeTypeHelper.class);

    /**
     * Maps each lowercased MIME type to its one default extension; only entries whose defaultExt
     * is absent or true are stored.
     */
    private Map<String, String> defaultTypeExtensions = new HashMap<>();

    /**
     * Maps each extension to the first MIME type listed under it in document order, whatever its
     * defaultExt value.
     */
    private Map<String, String> defaultExtensionMTypes = new HashMap<>();

    /**
     * Maps each extension to all MIME types listed under it; key presence also detects a second
     * fileType with the same extension.
     */
    private Map<String, Set<String>> extToTypes = new HashMap<>();

    private static final String RESOURCE_PATH = "META-INF/fileTypes.xml";

    private static final String RESOURCE_OVERRIDE_PATH = "META-INF/fileTypes-override.xml";

    static{
        // Runs during class initialization; touching the holder constructs the instance, so its
        // maps exist before parsing. A thrown IllegalStateException surfaces as
        // ExceptionInInitializerError, and later uses of the class then fail too.
        readData();
    }

    private static class MimeTypeHelperHolder {
        private static final MimeTypeHelper INSTANCE = new MimeTypeHelper();
    }

    public static MimeTypeHelper getInstance() {
        return MimeTypeHelperHolder.INSTANCE;
    }

    private static MimeTypeHelper readData() {
        readDataFromXml(MimeTypeHelperHolder.INSTANCE, RESOURCE_PATH, RESOURCE_OVERRIDE_PATH);
        return MimeTypeHelperHolder.INSTANCE;
    }

    private static void readDataFromXml(MimeTypeHelper instance, String resourcePath, String overrideResourcePath) {
        InputStream is = null;
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // external entities and DTDs are not resolved
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            dbf.setExpandEntityReferences(false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            is = getResourceInClasspath(instance, overrideResourcePath);
            if (is == null) {
                log.info("{} not found in classpath for supported file types overrides.", resourcePath);
                is = getResourceInClasspath(instance, resourcePath);
            } else {
                log.debug("Override file found and will be used for supported fileTypes parsing.");
            }

            // When neither resource is found, is stays null and parsing fails; the catch below
            // rewraps that failure.
            org.w3c.dom.Document doc = db.parse(is);
            // Matches fileType elements at any depth in document order, and that order decides
            // which MIME type becomes an extension's default.
            NodeList fileTypeNodes = doc.getElementsByTagName("fileType");
            parseFileTypeNodes(instance, resourcePath, fileTypeNodes);
        } catch (Exception e) {
            // This also wraps the EFolderExceptions from the parse methods, so any configuration
            // error becomes an unchecked exception during class initialization.
            throw new IllegalStateException(e.getMessage(), e);
        } finally {
            StreamUtil.safeClose(is);
        }
    }

    private static void parseFileTypeNodes(MimeTypeHelper instance, String resourcePath, NodeList fileTypeNodes)
            throws EFolderException {
        Set<String> unMappedMTypes = new HashSet<>();

        for (int i = 0; i < fileTypeNodes.getLength(); i++) {
            Node fileTypeNode = fileTypeNodes.item(i);
            String extension = extractValue(fileTypeNode, "extension");
            if(extension == null){
                throw new EFolderException("Bad fileType definition in " + resourcePath +  " file: " +
                        "extension attribute is mandatory.");
            }
            // Lowercasing happens before the duplicate check, so fileTypes for PDF and pdf count
            // as duplicates.
            extension = extension.toLowerCase();

            if(instance.extToTypes.containsKey(extension))
                throw new EFolderException("Duplicate fileType definition with " + extension + " extension.");

            NodeList mimeTypeNodes = fileTypeNode.getChildNodes();
            // This counts every child node, whitespace text included; text nodes are then skipped
            // because they have no attributes, and a fileType left with no MIME type is refused
            // below.
            if (mimeTypeNodes.getLength() == 0)
                throw new EFolderException("No MIME types configured for " + extension + " extension.");

            parseMimeTypeNodes(instance, extension, mimeTypeNodes, unMappedMTypes);
        }
        // Checked only after all fileTypes, so a default declared in a later fileType still clears
        // an earlier non-default mention of the same MIME type.
        if (!unMappedMTypes.isEmpty()){
            throw new EFolderException("Default extension not registered for following mimeTypes: " +
                    unMappedMTypes.toString());
        }
    }

    private static void parseMimeTypeNodes(MimeTypeHelper instance, String extension, NodeList mimeTypeNodes,
                                           Set<String> unMappedMTypes) throws EFolderException {
        Set<String> mTypes = new HashSet<>();
        for(int j = 0; j < mimeTypeNodes.getLength(); j++){
            Node mimeTypeNode = mimeTypeNodes.item(j);
            String mimeType = extractValue(mimeTypeNode, "name");
            String defaultExtensionValue = extractValue(mimeTypeNode, "defaultExt");
            // A missing defaultExt counts as true; Boolean.valueOf is true only for true in any
            // letter case, so a value such as yes means false.
            boolean defaultExtension = (null == defaultExtensionValue)? true : Boolean.valueOf(defaultExtensionValue);

            log.debug("Reading supported file type, where extension={}, mimeType={} and defaultExt={}.",
                    extension, mimeType, defaultExtension);

            // Text and comment children have no attributes, so their name is null and they are
            // skipped; any child element without a name attribute is skipped too, whatever its
            // tag.
            if(mimeType != null) {
                mimeType = mimeType.toLowerCase();

                // Example: image/pjpeg marked non-default under jpg goes into the unmapped set,
                // and a later default entry for it under pjpg registers pjpg and removes it. A
                // second default entry for the same type throws at the branch below.
                if(!defaultExtension && !instance.defaultTypeExtensions.containsKey(mimeType)) unMappedMTypes.add(mimeType);

                if(!instance.defaultTypeExtensions.containsKey(mimeType) && defaultExtension){
                    instance.defaultTypeExtensions.put(mimeType, extension);
                    unMappedMTypes.remove(mimeType);
                }else if(defaultExtension && instance.defaultTypeExtensions.containsKey(mimeType)) {
                    throw new EFolderException("Default extension " + extension +
                            " already registered for " + mimeType + " mimeType.");
                }

                mTypes.add(mimeType);
                // The first MIME type under an extension wins here, so reordering entries in the
                // XML changes what findMimeType returns.
                if(!instance.defaultExtensionMTypes.containsKey(extension)) {
                    log.debug("Registering {} MIME type as default for {} extension.", mimeType, extension);
                    instance.defaultExtensionMTypes.put(extension, mimeType);
                }
            }
        }

        if (mTypes.isEmpty())
            throw new EFolderException("No MIME types configured for " + extension + " extension.");
        instance.extToTypes.put(extension, mTypes);
    }

    /**
     * Returns the trimmed attribute value, or null when the node is not an element or lacks the
     * attribute.
     */
    private static String extractValue(Node node, String name){
        if(node.getAttributes() != null) {
            Node namedItem = node.getAttributes().getNamedItem(name);
            if(namedItem != null) {
                return namedItem.getNodeValue().trim();
            }
        }
        return null;
    }

    public static String findExtension(String mimeType) throws EFolderException {
        // A null argument throws NullPointerException here; findExtensionSafe is the variant that
        // tolerates null.
        String result = getInstance().defaultTypeExtensions.get(mimeType.toLowerCase().trim());
        if (result == null){
            throw new EFolderException("File extension for mime type " + mimeType + " is not registered");
        }
        return result;
    }

    public static String findExtensionSafe(String mimeType) {
        if(mimeType != null) {
            String extension = getInstance().defaultTypeExtensions.get(mimeType.toLowerCase().trim());
            return (extension != null)? extension : "";
        } else {
            return "";
        }
    }

    /**
     * Takes the text after the last dot, case kept: archive.tar.gz gives gz, README gives nothing,
     * and name. gives an empty string. A null name throws NullPointerException.
     */
    public static String extractExtension(String fileName) {
        int pos = fileName.lastIndexOf('.');
        if (pos == -1)
            return "";

        return fileName.substring(pos + 1);
    }

    public static boolean isValidMimeType(String mimeType) {
        // Loading fails unless every listed MIME type has a default extension, so this is true
        // exactly for types that appear anywhere in the loaded file.
        return getInstance().defaultTypeExtensions.get(mimeType.toLowerCase().trim()) != null;
    }

    public static boolean isValidMimeTypeForExtension(String mimeType, String extension) {
        if(extension == null)
            return false;

        // The extension is lowercased but, unlike the other lookups, not trimmed, so a padded
        // value finds nothing.
        Set<String> supportedTypes = getInstance().extToTypes.get(extension.toLowerCase());

        if(supportedTypes == null)
            return false;

        for (String type : supportedTypes){
            // A null mimeType never matches, because equalsIgnoreCase returns false for null.
            if(type.equalsIgnoreCase(mimeType))
                return true;
        }
        return false;
    }

    public static String findMimeType(String fileExtension) throws EFolderException {
        // Returns the first MIME type listed for the extension, not necessarily one marked as
        // default.
        String result = getInstance().defaultExtensionMTypes.get(fileExtension.toLowerCase().trim());
        if (result == null) {
            throw new EFolderException("Mime type for file extension " + fileExtension + " is not registered");
        }
        return result;
    }

    public static String findMimeTypeSafe(String fileExtension) {
        if(fileExtension != null) {
            String extension = getInstance().defaultExtensionMTypes.get(fileExtension.toLowerCase().trim());
            return (extension != null)? extension : "";
        } else {
            return "";
        }
    }

    private static InputStream getResourceInClasspath(Object owner, String fileName){
        if(owner != null){
            //will find resource configured by module developer
            InputStream stream = Thread.currentThread().getContextClassLoader().getResourceAsStream(fileName);
            if(stream != null) return stream;
            stream = owner.getClass().getResourceAsStream(fileName);
            if(stream != null) return stream;
        }
        //trying locate resource by its classpath location through system loader
        URL resourceUrl = ClassLoader.getSystemClassLoader().getResource(fileName);
        if (resourceUrl == null) return null;
        try {
            return resourceUrl.openStream();
        } catch (Exception e) {
            return null;
        }
    }

}
