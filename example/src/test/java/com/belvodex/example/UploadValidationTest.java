/*
 * Checks that uploads built from a PrimeFaces UploadedFile or a CXF Attachment become
 * FileUploadDto values with the right name, size and content type. It also checks that the
 * validator reports each problem as an error code mapped to a message, and how entity keys are
 * resolved. A fixture registers a policy and a claim in the in-memory stubs, with a forms folder,
 * an archive folder and one existing document. An empty validation map means the upload is
 * accepted.
 */
package com.belvodex.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belvodex.epb.ipb.efolder.EntityKey;
import com.belvodex.epb.ipb.efolder.dto.FileUploadDto;
import com.belvodex.epb.ipb.efolder.dto.FileUploadDtoBuilder;
import com.belvodex.epb.ipb.efolder.services.EntityKeyResolver;
import com.belvodex.epb.ipb.efolder.validation.BaseEfolderValidator;
import com.belvodex.stubs.InMemoryDocumentServices;
import com.belvodex.stubs.InMemoryEntityResolverService;
import com.belvodex.stubs.SimpleDocumentType;
import com.belvodex.stubs.SimpleFolder;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Map;

import javax.activation.DataHandler;
import javax.annotation.Resource;

import org.apache.cxf.jaxrs.ext.multipart.Attachment;
import org.apache.cxf.jaxrs.ext.multipart.InputStreamDataSource;
import org.apache.cxf.jaxrs.impl.MetadataMap;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.primefaces.model.UploadedFile;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

/**
 * Upload validation and entity keys through the example context.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:" + ExampleServer.CONTEXT)
public class UploadValidationTest {

    @Resource
    private BaseEfolderValidator efolderValidator;
    @Resource
    private InMemoryDocumentServices documentServices;
    @Resource
    private InMemoryEntityResolverService entityResolverService;
    @Resource
    private EntityKeyResolver entityKeyResolver;

    /**
     * Static so the folders made for the first test are still known to later tests; JUnit builds a
     * new test instance per method while the Spring test context is cached between them.
     */
    private static SimpleFolder folder;
    private static SimpleFolder readOnly;

    @Before
    public void fileTree() {
        // Runs before every test but builds the tree only on the first, so later tests reuse the
        // same registrations, folders and document instead of adding them again.
        if (folder != null) {
            return;
        }
        entityResolverService.register("POLICY", "P100");
        entityResolverService.register("CLAIM", "C200");
        EntityKey policy = new EntityKey("P100", "POLICY");
        // The forms folder is passed true and allows type FORM; the archive folder is passed false
        // with no types, and the error test expects both a document type error and a 403 there.
        folder = documentServices.addFolder(policy, "/policy/forms", true, new SimpleDocumentType("FORM"));
        readOnly = documentServices.addFolder(policy, "/policy/archive", false);
        // taken.pdf supplies the name clash reported as EFOLDER007 below.
        documentServices.addDocument(folder.getId(), "taken.pdf");
        // The claim gets its own folder, so the policy folder is not among its folders.
        documentServices.addFolder(new EntityKey("C200", "CLAIM"), "/claim", true);
    }

    private static Attachment attachment(String name, String contentType, byte[] content) {
        MetadataMap<String, String> headers = new MetadataMap<>();
        headers.add("Content-Type", contentType);
        // The file name and content type go to the data source, and the content type also into the
        // part's header; the content is read from the byte array.
        return new Attachment("fileUpload", new DataHandler(new InputStreamDataSource(new ByteArrayInputStream(content), contentType, name)), headers);
    }

    /**
     * Builds an upload that validates with no errors; each error case overrides one or a few of
     * these fields.
     */
    private FileUploadDtoBuilder upload(Attachment file) {
        return new FileUploadDtoBuilder().withFile(file).withEntityType("POLICY").withEntityRefNo("P100")
                .withFolderId(folder.getId()).withDocumentType("FORM").withComment("signed");
    }

    @Test
    public void acceptsAGoodUploadFromPrimeFacesOrCxf() throws Exception {
        // Eight bytes, so the DTO's size is 8.
        final byte[] pdf = "%PDF-1.4".getBytes("UTF-8");
        UploadedFile uploaded = new UploadedFile() {
            public String getFileName() {
                return "terms.pdf";
            }

            public InputStream getInputstream() {
                return new ByteArrayInputStream(pdf);
            }

            public long getSize() {
                return pdf.length;
            }

            public byte[] getContents() {
                return pdf;
            }

            // Reports text/plain, yet the DTO is expected to carry application/pdf, taken from the
            // .pdf extension.
            public String getContentType() {
                return "text/plain";
            }

            public void write(String filePath) {
                throw new UnsupportedOperationException();
            }
        };
        // An empty comment passes validation here, while a null one draws EFOLDER009 below.
        FileUploadDto fromPrimeFaces = new FileUploadDtoBuilder().withFile(uploaded).withEntityType("POLICY")
                .withEntityRefNo("P100").withFolderId(folder.getId()).withDocumentType("FORM").withComment("").build();
        assertEquals("the type of the extension wins", "application/pdf", fromPrimeFaces.getContentType());
        assertEquals(8, fromPrimeFaces.getFileSize());
        assertEquals("terms.pdf", fromPrimeFaces.getFileName());
        assertEquals(0, efolderValidator.validate(fromPrimeFaces).size());

        // The explicit file name replaces photo.JPG and is trimmed; the size 3 comes from the
        // attachment's bytes.
        FileUploadDto fromCxf = upload(attachment("photo.JPG", "image/jpeg", new byte[]{1, 2, 3})).withFileName(" holiday.jpg ").build();
        assertEquals("holiday.jpg", fromCxf.getFileName());
        assertEquals(3, fromCxf.getFileSize());
        assertEquals(0, efolderValidator.validate(fromCxf).size());
    }

    @Test
    public void reportsEachErrorWithItsMessage() {
        // One upload with many faults (an exe, no bytes, the name a/b, no comment, type MEMO, the
        // archive folder) gets all its errors back in one map; the size limit 10,485,760 is 10 ×
        // 1024 × 1024 bytes.
        Map<String, String> fileErrors = efolderValidator.validate(upload(attachment("notes.exe", "application/x-msdownload", new byte[0]))
                .withFileName("a/b").withComment(null).withDocumentType("MEMO").withFolderId(readOnly.getId()).build());
        assertEquals("The file type exe is not supported.", fileErrors.get("EFOLDER012"));
        assertEquals("The file size 0 bytes is zero or over the limit of 10,485,760 bytes.", fileErrors.get("EFOLDER011"));
        // Only the presence of EFOLDER008 is checked, not its message.
        assertTrue(fileErrors.containsKey("EFOLDER008"));
        assertEquals("The comment is missing or longer than 255 characters.", fileErrors.get("EFOLDER009"));
        assertEquals("Document type MEMO is not allowed in folder " + readOnly.getId() + ".", fileErrors.get("EFOLDER006"));
        assertEquals("You may not add a/b to folder " + readOnly.getId() + ".", fileErrors.get("403"));

        assertEquals("No file was uploaded.", efolderValidator.validate(upload(null).build()).get("EFOLDER010"));
        assertEquals("A document named taken.pdf already exists in folder " + folder.getId() + ".",
                efolderValidator.validate(upload(attachment("taken.pdf", "application/pdf", new byte[]{1})).build()).get("EFOLDER007"));
        assertEquals("There is no POLICY with reference number P999.",
                efolderValidator.validate(upload(attachment("a.pdf", "application/pdf", new byte[]{1})).withEntityRefNo("P999").build()).get("EFOLDER002"));
        assertEquals("Folder nowhere does not exist for this entity.",
                efolderValidator.validate(upload(attachment("a.pdf", "application/pdf", new byte[]{1})).withFolderId("nowhere").build()).get("EFOLDER004"));

        // The policy folder does not belong to the claim, so EFOLDER004 is the only error although
        // the rest of the upload is valid.
        Map<String, String> claim = efolderValidator.validate(upload(attachment("a.pdf", "application/pdf", new byte[]{1}))
                .withEntityType("CLAIM").withEntityRefNo("C200").build());
        assertEquals("a claim resolves through its entity, but the policy folder is not its own",
                "Folder " + folder.getId() + " does not exist for this entity.", claim.get("EFOLDER004"));
        assertEquals(1, claim.size());

        Map<String, String> unsupported = efolderValidator.validate(upload(attachment("a.pdf", "application/pdf", new byte[]{1}))
                .withEntityType("QUOTE").build());
        assertEquals("Documents can't be filed for entity type QUOTE.", unsupported.get("EFOLDER001"));
        assertEquals("the check stops at an unsupported type", 1, unsupported.size());
    }

    @Test
    public void resolvesEntityKeysThroughTheRegisteredProvider() {
        // The POLICY key drops the product code while the CLAIM key keeps AUTO, and its
        // type-with-product form joins the two with a hyphen.
        assertEquals(new EntityKey("P100", "POLICY"), entityKeyResolver.resolveEntityKey("P100", "POLICY", "AUTO"));
        assertEquals(new EntityKey("C200", "CLAIM", "AUTO"), entityKeyResolver.resolveEntityKey("C200", "CLAIM", "AUTO"));
        assertEquals("CLAIM-AUTO", entityKeyResolver.resolveEntityKey("C200", "CLAIM", "AUTO").getEntityTypeWithProduct());
    }
}
