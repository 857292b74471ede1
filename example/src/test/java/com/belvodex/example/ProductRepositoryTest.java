/*
 * Writes five ProductDefinition rows straight through JDBC and checks that the repository lists
 * only activated products in effect today, ordered by name, with each line of business turned into
 * a display name.
 */
package com.belvodex.example;

import static org.junit.Assert.assertEquals;

import com.belvodex.ipb.base.datatypes.DateUtils;
import com.belvodex.ipb.product.services.BaseProductRepository;
import com.belvodex.ipb.product.services.BaseProductSearchInfo;

import java.util.Date;
import java.util.List;

import javax.annotation.Resource;
import javax.sql.DataSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

/**
 * Active products over the ProductDefinition table, through the example context.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:" + ExampleServer.CONTEXT)
@SuppressWarnings("deprecation")
public class ProductRepositoryTest {

    private static final long DAY = 86400000L;

    @Resource
    private BaseProductRepository baseProductRepository;
    @Resource
    private DataSource dataSource;

    @Test
    public void listsActivatedProductsInEffectByName() {
        JdbcTemplate jdbc = new JdbcTemplate(dataSource);
        Date today = DateUtils.getCurrentDate();
        String insert = "insert into ProductDefinition (id, productCd, productVersion, productName, LOBCd, productStatus, effective, expiration)"
                + " values (?, ?, ?, ?, ?, ?, ?, ?)";
        // Row 1 began yesterday with no end; row 2 starts and ends today; row 3 ended yesterday;
        // row 4 starts tomorrow; row 5 is a draft. Only rows 1 and 2 are expected, so an
        // expiration equal to today still counts.
        jdbc.update(insert, 1, "HO3", 2, "homeowners", "HOME", "activated", new Date(today.getTime() - DAY), null);
        jdbc.update(insert, 2, "PA", 1, "Auto policy", "AUTO", "activated", today, today);
        jdbc.update(insert, 3, "OLD", 1, "Old", "AUTO", "activated", new Date(today.getTime() - 9 * DAY), new Date(today.getTime() - DAY));
        jdbc.update(insert, 4, "NEW", 1, "Next", "AUTO", "activated", new Date(today.getTime() + DAY), null);
        jdbc.update(insert, 5, "DRAFT", 1, "Draft", "AUTO", "draft", today, null);

        List<BaseProductSearchInfo> products = baseProductRepository.findActivePolicyProductsDTO();
        assertEquals(2, products.size());
        // "Auto policy" sorts before "homeowners", so PA comes first; its LOBCd AUTO is shown as
        // Automobile and its display value is the product name.
        BaseProductSearchInfo auto = products.get(0);
        assertEquals(Long.valueOf(2), auto.getId());
        assertEquals("PA", auto.getProductCd());
        assertEquals("Automobile", auto.getLOBName());
        assertEquals("Auto policy", auto.getDisplayValue());
        // The second entry is HO3, version 2, with HOME shown as Homeowners.
        assertEquals(Integer.valueOf(2), products.get(1).getProductVersion());
        assertEquals("Homeowners", products.get(1).getLOBName());
    }
}
