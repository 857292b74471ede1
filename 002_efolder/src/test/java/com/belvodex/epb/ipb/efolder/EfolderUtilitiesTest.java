/*
 * Checks four efolder helpers. MimeTypeHelper maps extensions and MIME types both ways and can
 * read an override list instead of its base one. RangesInfo parses single HTTP byte ranges against
 * a content length. EntityKeyResolver picks keys through registered EntityKeyProvider beans.
 * EFolderUrlResolverImpl resolves links. Providers and links are JDK dynamic proxies that answer
 * by method name.
 */
package com.belvodex.epb.ipb.efolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belvodex.epb.ipb.efolder.services.EntityKeyResolver;
import com.belvodex.epb.ipb.efolder.spi.EntityKeyProvider;
import com.belvodex.epb.ipb.efolder.utils.RangesInfo;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

/**
 * File types, byte ranges, entity keys and link URLs.
 */
public class EfolderUtilitiesTest {

    @Test
    public void mapsFileTypesBothWays() throws Exception {
        // The MIME-type lookup ignores case, so IMAGE/JPEG finds jpg.
        assertEquals("jpg", MimeTypeHelper.findExtension("IMAGE/JPEG"));
        assertEquals("image/jpeg", MimeTypeHelper.findMimeType("jpeg"));
        // image/tiff has more than one extension, and the default entry, tif, wins over later
        // ones.
        assertEquals("a later non-default entry keeps its type's default", "tif", MimeTypeHelper.findExtension("image/tiff"));
        assertEquals("application/xml", MimeTypeHelper.findMimeType("xml"));
        assertTrue(MimeTypeHelper.isValidMimeType("text/xml"));
        assertTrue(MimeTypeHelper.isValidMimeTypeForExtension("text/xml", "xml"));
        assertFalse(MimeTypeHelper.isValidMimeTypeForExtension("application/pdf", "xml"));
        assertFalse(MimeTypeHelper.isValidMimeType("application/x-msdownload"));
        // findMimeTypeSafe returns an empty string where findMimeType throws EFolderException.
        // extractExtension keeps only the text after the last dot.
        assertEquals("", MimeTypeHelper.findMimeTypeSafe("exe"));
        assertEquals("gz", MimeTypeHelper.extractExtension("a.tar.gz"));
        try {
            MimeTypeHelper.findMimeType("exe");
            fail("an unknown extension is an error");
        } catch (EFolderException expected) {
        }
    }

    @Test
    public void readsTheOverrideFileInsteadOfTheBaseOne() throws Exception {
        // A child-first class loader, with the override directory added to its classpath, loads a
        // second copy of MimeTypeHelper, so its type list is read again with the override file
        // visible.
        URL classes = MimeTypeHelper.class.getProtectionDomain().getCodeSource().getLocation();
        URL override = getClass().getResource("/override/");
        final String helper = MimeTypeHelper.class.getName();
        ClassLoader loader = new URLClassLoader(new URL[]{classes, override}, getClass().getClassLoader()) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                synchronized (getClassLoadingLock(name)) {
                    // The prefix test also catches nested classes such as helper$Inner, which must
                    // come from the same loader as the helper. Every other class is delegated to
                    // the parent, under the per-name lock that ClassLoader requires.
                    if (name.startsWith(helper)) {
                        Class<?> loaded = findLoadedClass(name);
                        return loaded != null ? loaded : findClass(name);
                    }
                    return super.loadClass(name, resolve);
                }
            }
        };
        ClassLoader previous = Thread.currentThread().getContextClassLoader();
        // Set as the context loader so resource lookups that go through the thread's context
        // loader see the override directory.
        Thread.currentThread().setContextClassLoader(loader);
        try {
            // Reflection is needed because this copy is a different Class object from the
            // MimeTypeHelper the test was compiled against.
            Method isValid = loader.loadClass(helper).getMethod("isValidMimeType", String.class);
            assertTrue((Boolean) isValid.invoke(null, "image/vnd.dwg"));
            assertFalse("the base file is not read", (Boolean) isValid.invoke(null, "application/pdf"));
        } finally {
            // Restored in finally so later tests run with the original context loader.
            Thread.currentThread().setContextClassLoader(previous);
        }
    }

    @Test
    public void readsByteRanges() throws Exception {
        // A suffix range on 1000 bytes: bytes=-100 reads from 1000-100=900, a length of 100.
        RangesInfo last = new RangesInfo("bytes=-100", 1000);
        assertEquals(Long.valueOf(900), last.getReadFrom());
        assertEquals(Long.valueOf(100), last.length());
        RangesInfo from = new RangesInfo("bytes=200-", 1000);
        // An open-ended range reports its end as the content length, 1000.
        assertEquals(Long.valueOf(1000), from.getReadTo());
        RangesInfo between = new RangesInfo("bytes=0-99", 1000);
        // Both ends are inclusive, so bytes=0-99 covers 100 bytes.
        assertEquals(Long.valueOf(100), between.length());
        assertTrue(between.isSatisfiable());
        // A suffix longer than the content, or a start at offset 1000 or beyond, is unsatisfiable.
        // A list of several ranges throws instead.
        assertFalse(new RangesInfo("bytes=-2000", 1000).isSatisfiable());
        assertFalse(new RangesInfo("bytes=1000-1001", 1000).isSatisfiable());
        try {
            new RangesInfo("bytes=0-1,5-6", 1000);
            fail("several ranges are not read");
        } catch (IllegalArgumentException expected) {
        }
    }

    /**
     * The key keeps the id and type passed in but takes the product code of this provider. Any
     * other method, such as hashCode, gets the proxy's identity hash.
     */
    private static EntityKeyProvider provider(final String type, final String productCd) {
        return (EntityKeyProvider) Proxy.newProxyInstance(EntityKeyProvider.class.getClassLoader(), new Class<?>[]{EntityKeyProvider.class},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        switch (method.getName()) {
                            case "provideEntityKey":
                                return new EntityKey((String) args[0], (String) args[1], productCd);
                            case "isProviderForType":
                                return type.equals(args[0]);
                            case "getCompatibleEntityTypes":
                                return Collections.singleton(type);
                            default:
                                return System.identityHashCode(proxy);
                        }
                    }
                });
    }

    @Test
    public void resolvesEntityKeysThroughProviders() {
        EntityKeyResolver resolver = new EntityKeyResolver();
        Map<String, EntityKeyProvider> providers = new LinkedHashMap<>();
        providers.put("policy", provider("POLICY", "ALL"));
        resolver.registerBeans(providers);
        // The POLICY provider swaps the product AUTO for ALL, and getEntityTypeWithProduct joins
        // type and product with "-".
        assertEquals("POLICY-ALL", resolver.resolveEntityKey("P1", "POLICY", "AUTO").getEntityTypeWithProduct());
        assertEquals("without a provider the key keeps its product", new EntityKey("C1", "CLAIM", "AUTO"),
                resolver.resolveEntityKey("C1", "CLAIM", "AUTO"));
        // The LinkedHashMap keeps the first provider. Registering again with a second POLICY
        // provider must throw.
        providers.put("policyAgain", provider("POLICY", "OTHER"));
        try {
            resolver.registerBeans(providers);
            fail("two providers of one type are refused");
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void resolvesLinkUrlsToTheStoredUrl() {
        // The proxy returns the same URL for every call, and the resolver must hand that stored
        // URL back unchanged.
        DocumentUrl link = (DocumentUrl) Proxy.newProxyInstance(DocumentUrl.class.getClassLoader(), new Class<?>[]{DocumentUrl.class},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        return "https://docs.example/a.pdf";
                    }
                });
        assertEquals("https://docs.example/a.pdf", new EFolderUrlResolverImpl().resolveUrl(link));
        try {
            new EFolderUrlResolverImpl().resolveUrl(null);
            fail("a null link is refused");
        } catch (IllegalArgumentException expected) {
        }
    }
}
