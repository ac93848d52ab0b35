package com.dorrira.tests.tbcukesupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cucumber.api.PendingException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.junit.BeforeClass;
import org.junit.Test;

public class TestDataHelperTest {

    // Writes cucumber_constants.xls on the test classpath before the first lookup
    @BeforeClass
    public static void writeConstantsSheet() throws Exception {
        System.setProperty("TEST_ENVIRONMENT", "dev");
        Workbook workbook = new HSSFWorkbook();
        Sheet keys = workbook.createSheet("keys");
        addRow(keys, 0, "Key", "uat", "dev");
        addRow(keys, 1, "greeting", "hi", "hello-{NUMBER}");
        addRow(keys, 2, "code", "x", "{TS_STRING}");
        addRow(keys, 3, "customer", "REF:customers bob", "REF:customers alice");
        addRow(keys, 4, "skipped", "x", "SKIP_TEST");
        Sheet customers = workbook.createSheet("customers_dev");
        addRow(customers, 0, "Reference", "name");
        addRow(customers, 1, "bob", "Bob");
        addRow(customers, 2, "alice", "Alice");
        customers.getRow(0).createCell(2).setCellValue("age");
        customers.getRow(2).createCell(2).setCellValue(30);
        File file = new File(TestDataHelperTest.class.getResource("/").toURI().getPath(), "cucumber_constants.xls");
        try (OutputStream out = new FileOutputStream(file)) {
            workbook.write(out);
        }
    }

    private static void addRow(Sheet sheet, int index, String... values) {
        Row row = sheet.createRow(index);
        for (int i = 0; i < values.length; i++) {
            row.createCell(i).setCellValue(values[i]);
        }
    }

    @Test
    public void readsTheEnvironmentColumnWithSubstitutions() throws Exception {
        assertTrue(TestDataHelper.data("greeting").matches("hello-\\d{13}"));
        assertTrue(TestDataHelper.get("code").matches("[A-J]{14}"));
    }

    @Test
    public void readsAReferenceFromTheEnvironmentSheetAsSubkeys() throws Exception {
        assertEquals("Alice", TestDataHelper.get("customer.name"));
        assertEquals("30", TestDataHelper.get("customer.age"));
    }

    @Test
    public void skippedAndUnknownKeysArePending() throws Exception {
        for (String key : new String[] {"skipped", "unknown"}) {
            try {
                TestDataHelper.get(key);
                fail("no PendingException for " + key);
            } catch (PendingException expected) {
                assertTrue(expected.getMessage().contains(key));
            }
        }
    }

    @Test
    public void aFailedLoadFailsEachLookupUntilTheSheetReads() throws Exception {
        Field keyMap = TestDataHelper.class.getDeclaredField("keyMap");
        keyMap.setAccessible(true);
        keyMap.set(null, null);
        System.setProperty("TEST_ENVIRONMENT", "prod");
        try {
            for (int i = 0; i < 2; i++) {
                try {
                    TestDataHelper.get("greeting");
                    fail("no failure without a column for the environment");
                } catch (Exception expected) {
                    assertFalse(expected instanceof PendingException);
                }
            }
        } finally {
            System.setProperty("TEST_ENVIRONMENT", "dev");
        }
        assertEquals("Alice", TestDataHelper.get("customer.name"));
    }
}
