/*
 * Saves efolder product files for product PFT with chosen effective and expiry dates, then checks
 * which files the service reports as current on a date and in what order. It also covers lookup by
 * repository id or id, clearing an expiry and updating a file. names() turns a result list into
 * "name@day" pairs so a whole list can be compared as one string.
 */
package com.belvodex.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.belvodex.epb.ipb.efolder.DocumentInfo;
import com.belvodex.epb.ipb.efolder.EfolderProductService;
import com.belvodex.epb.ipb.efolder.dao.EfolderProductFileEntityDao;
import com.belvodex.epb.ipb.efolder.domain.EfolderProductFileEntity;
import com.belvodex.epb.ipb.efolder.product.ProductDocumentInfo;

import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

/**
 * Product files through the example context.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:" + ExampleServer.CONTEXT)
public class ProductFilesTest {

    private static final long DAY = 86400000L;

    @Resource
    private EfolderProductService efolderProductService;
    @Resource
    private EfolderProductFileEntityDao efolderProductFileEntityDao;

    /**
     * Every file gets subsystem policy and product PFT; only name, repository id, type and dates
     * vary.
     */
    private EfolderProductFileEntity saveFile(String name, String repositoryId, String docType, Date effectiveAt, Date expiresAt) {
        EfolderProductFileEntity file = new EfolderProductFileEntity();
        file.setDocumentName(name);
        file.setFileRepositoryId(repositoryId);
        file.setFilePath("/products/" + name);
        file.setDocType(docType);
        file.setSubsystem("policy");
        file.setProductCd("PFT");
        file.setEffectiveAt(effectiveAt);
        file.setExpiresAt(expiresAt);
        efolderProductFileEntityDao.save(file);
        return file;
    }

    private static String names(List<DocumentInfo> files) {
        StringBuilder names = new StringBuilder();
        for (DocumentInfo file : files) {
            // The day number is the effective time in ms divided by DAY, so a file effective at
            // today - 5 days shows as d - 5; the trailing space is trimmed and an empty list gives
            // "".
            names.append(file.getDocumentName()).append('@').append(file.getEffectiveAt().getTime() / DAY).append(' ');
        }
        return names.toString().trim();
    }

    @Test
    public void findsTheFilesInEffectOnADateNewestFirst() {
        // Rounds now down to a whole multiple of DAY, the start of the UTC day, so every date
        // below divides exactly into a day number.
        long today = System.currentTimeMillis() / DAY * DAY;
        saveFile("terms.pdf", "r1", "form", new Date(today - 10 * DAY), null);
        saveFile("terms.pdf", "r2", "form", new Date(today - 5 * DAY), null);
        EfolderProductFileEntity expiring = saveFile("rates.pdf", "r3", "rates", new Date(today - 10 * DAY), new Date(today - 2 * DAY));
        saveFile("future.pdf", "r4", "form", new Date(today + 5 * DAY), null);

        long d = today / DAY;
        // On today, for type form, both terms.pdf versions are current, newest effective first;
        // future.pdf has not started yet.
        assertEquals("terms.pdf@" + (d - 5) + " terms.pdf@" + (d - 10), names(efolderProductService.getCurrentProductFiles("PFT", "form")));
        // Seven days ago, with no type filter, the two files effective at -10 qualify;
        // terms.pdf@-5 and future.pdf have not started, and rates.pdf is still before its expiry
        // at -2.
        assertEquals("rates.pdf@" + (d - 10) + " terms.pdf@" + (d - 10),
                names(efolderProductService.getCurrentProductFiles("PFT", null, new Date(today - 7 * DAY))));
        // One ms before the expiry the rates file is still current; at the expiry instant itself
        // it is not, so the expiry bound is exclusive.
        assertEquals(1, efolderProductService.getCurrentProductFiles("PFT", "rates", new Date(today - 2 * DAY - 1)).size());
        assertEquals("the expiry moment is out", "", names(efolderProductService.getCurrentProductFiles("PFT", "rates", new Date(today - 2 * DAY))));
        assertEquals(4, efolderProductService.getAllProductFiles("PFT", null).size());

        DocumentInfo byRepository = efolderProductService.getDocumentInfo("r3");
        assertEquals(expiring.getId().longValue(), byRepository.getId());
        assertEquals("rates.pdf", efolderProductService.getDocumentInfoById(expiring.getId()).getDocumentName());
        // An empty repository id and the unknown id -1 both give null.
        assertNull(efolderProductService.getDocumentInfo(""));
        assertNull(efolderProductService.getDocumentInfoById(-1L));

        // Clearing the expiry puts rates.pdf back among the current files.
        efolderProductService.setExpirationDate(expiring.getId(), null);
        assertEquals(1, efolderProductService.getCurrentProductFiles("PFT", "rates").size());

        // The r4 result is cast to ProductDocumentInfo, edited and saved through the entity DAO;
        // moving its start to yesterday and its type to archived makes future.pdf current under
        // that type.
        ProductDocumentInfo changed = (ProductDocumentInfo) efolderProductService.getDocumentInfo("r4");
        changed.setDocType("archived");
        changed.setEffectiveAt(new Date(today - DAY));
        efolderProductFileEntityDao.update(changed);
        assertEquals("future.pdf", efolderProductService.getCurrentProductFiles("PFT", "archived").get(0).getDocumentName());
    }
}
