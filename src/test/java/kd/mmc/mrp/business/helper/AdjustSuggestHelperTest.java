/*
 * Checks AdjustSuggestHelper against an in-memory H2 database built from schema.sql. Before each
 * test the database property is pointed at that database and both tables are emptied. Each test
 * then inserts its own suggestion or log rows with plain JDBC and calls the helper. It checks the
 * cache, the table rows written through the example's model adapter, the text made from fields and
 * dates, or which calculation log counts as newest.
 */
package kd.mmc.mrp.business.helper;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.algo.Algo;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.orm.query.QFilter;

class AdjustSuggestHelperTest {
    /**
     * DB_CLOSE_DELAY=-1 keeps the data after a connection closes, so the helper's own connections
     * see these inserts.
     */
    private static final String URL =
            "jdbc:h2:mem:helpertest;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:schema.sql'";
    private static final String GLOBAL = "全局计划";
    private static final QFilter ALL = new QFilter("id", ">", 0L);

    @BeforeEach
    void emptyTables() throws SQLException {
        // Set before each test so the helper queries this database; emptying both tables keeps one
        // test's rows from leaking into another.
        System.setProperty("kd.bos.jdbc.url", URL);
        sql("DELETE FROM mrp_adjustsuggest");
        sql("DELETE FROM mrp_caculate_log");
    }

    private static void sql(String sql, Object... values) throws SQLException {
        try (Connection connection = DriverManager.getConnection(URL);
             PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                statement.setObject(i + 1, values[i]);
            }
            statement.executeUpdate();
        }
    }

    /**
     * billno, material and lineno all follow from id; the dotted column name needs quotes in SQL.
     */
    private static void suggestion(long id, boolean released) throws SQLException {
        sql("INSERT INTO mrp_adjustsuggest (id, releasestatus, billno, billtype, \"materiel.number\", qty, lineno,"
                + " createtime) VALUES (?, ?, ?, 7, ?, 12.500, ?, ?)", id, released, "AS" + id, "M" + id, (int) id,
                Timestamp.valueOf("2026-12-01 08:00:00"));
    }

    /**
     * Values go in by column position. day is appended to "2026-12-1", so only 0 to 9 work, with
     * day 3 giving 2026-12-13, and that createtime decides which log is newest.
     */
    private static void log(long id, Long plangram, String operatmode, String status, String runtype, int day)
            throws SQLException {
        sql("INSERT INTO mrp_caculate_log VALUES (?, ?, 1, 2, ?, ?, ?, ?, ?)", id, "LOG" + id, plangram, operatmode,
                status, runtype, Timestamp.valueOf("2026-12-1" + day + " 00:00:00"));
    }

    @Test
    void bulidDataSetCacheKeepsTheMatchingSuggestions() throws SQLException {
        suggestion(1, true);
        suggestion(2, false);
        suggestion(3, true);
        // Only ids 1 and 3 are released, leaving 2 rows.
        String cacheId = AdjustSuggestHelper.bulidDataSetCache(new QFilter("releasestatus", "=", true));
        assertEquals(2, Algo.getCacheDataSet(cacheId).getRowCount());
    }

    @Test
    void bulidExportDataSetCacheGivesDottedFields() throws SQLException {
        suggestion(1, true);
        String cacheId = AdjustSuggestHelper.bulidExportDataSetCache(ALL);
        assertEquals("M1", Algo.getCacheDataSet(cacheId).getList(0, 1).get(0).getString("materiel.number"));
    }

    @Test
    void colseDataSetCacheDropsTheCache() throws SQLException {
        suggestion(1, true);
        String cacheId = AdjustSuggestHelper.bulidDataSetCache(ALL);
        AdjustSuggestHelper.colseDataSetCache(cacheId);
        assertNull(Algo.getCacheDataSet(cacheId));
    }

    @Test
    void loadDataByCacheFillsTableRowsFromThePage() throws SQLException {
        suggestion(1, true);
        suggestion(2, false);
        TableValueSetter vs = new TableValueSetter();
        // Both rows fit on page 1 of size 50; the return is the cache's row count.
        assertEquals(2, AdjustSuggestHelper.loadDataByCache(AdjustSuggestHelper.bulidDataSetCache(ALL), vs, 0, 1, 50));
        assertEquals(1L, vs.get("id", 0));
        assertEquals("AS1", vs.get("billno", 0));
        // billtype comes back as text though it was inserted as the number 7.
        assertEquals("7", vs.get("billtype", 0));
        // compareTo is used because the stored 12.500 and 12.5 differ in scale, which
        // BigDecimal.equals counts.
        assertEquals(0, new BigDecimal("12.5").compareTo((BigDecimal) vs.get("qty", 0)));
        assertEquals(1, vs.get("lineno", 0));
        // releases mirrors releasestatus as a character: true gives '1', false gives '0'.
        assertEquals('1', vs.get("releases", 0));
        assertEquals(false, vs.get("releasestatus", 1));
        assertEquals('0', vs.get("releases", 1));
    }

    @Test
    void loadDataByCacheWritesNothingForPageZeroOrAnEmptyCache() throws SQLException {
        suggestion(1, true);
        TableValueSetter vs = new TableValueSetter();
        // Page 0 gives 0 and writes nothing, though a row exists.
        assertEquals(0, AdjustSuggestHelper.loadDataByCache(AdjustSuggestHelper.bulidDataSetCache(ALL), vs, 0, 0, 50));
        String empty = AdjustSuggestHelper.bulidDataSetCache(new QFilter("id", "=", 9L));
        assertEquals(0, AdjustSuggestHelper.loadDataByCache(empty, vs, 0, 1, 50));
        assertNull(vs.get("id", 0));
    }

    @Test
    void loadDataByCacheLaterPageStartsAfterTheEarlierOnesAndReturnsTheCacheTotal() throws SQLException {
        suggestion(1, true);
        suggestion(2, true);
        suggestion(3, true);
        TableValueSetter vs = new TableValueSetter();
        // Page 2 of size 2 starts at cache index (2 - 1) * 2 = 2, which holds only id 3, and
        // writes it at start row 5. The return is the total 3, not the page size.
        assertEquals(3, AdjustSuggestHelper.loadDataByCache(AdjustSuggestHelper.bulidDataSetCache(ALL), vs, 5, 2, 2));
        assertEquals(3L, vs.get("id", 5));
        assertNull(vs.get("id", 6));
    }

    @Test
    void loadSingelBillDataLoadsTheRecordOfTheRow() throws SQLException {
        suggestion(2, true);
        TableValueSetter vs = new TableValueSetter();
        vs.set("id", 2L, 0);
        DynamicObject adjust = AdjustSuggestHelper.loadSingelBillData(AdjustSuggestHelperExample.model(vs), 0, "id, billno");
        assertEquals("AS2", adjust.get("billno"));
    }

    @Test
    void loadDealInfoStampsUserAndTimeOnRecordAndRow() {
        // The dealer comes from the current user; row 3 of the table need not exist beforehand.
        RequestContext.get().setCurrUserId(42L);
        TableValueSetter vs = new TableValueSetter();
        DynamicObject adjust = new DynamicObject(new HashMap<>());
        AdjustSuggestHelper.loadDealInfo(AdjustSuggestHelperExample.model(vs), 3, adjust);
        assertEquals(42L, adjust.get("dealer"));
        assertEquals(42L, vs.get("dealer", 3));
        // The record and the row share one Date object, not two readings of the clock.
        assertSame(adjust.get("dealdate"), vs.get("dealdate", 3));
    }

    @Test
    void getFieldStringGivesTextByValueType() throws SQLException {
        suggestion(1, true);
        String cacheId = AdjustSuggestHelper.bulidExportDataSetCache(ALL);
        Row row = Algo.getCacheDataSet(cacheId).getList(0, 1).get(0);
        assertEquals("M1", AdjustSuggestHelper.getFieldString(row, "materiel.number"));
        // qty is stored as 12.500.
        assertEquals("12.5", AdjustSuggestHelper.getFieldString(row, "qty"));
        assertEquals("1", AdjustSuggestHelper.getFieldString(row, "id"));
        assertEquals("1", AdjustSuggestHelper.getFieldString(row, "lineno"));
        // A date and a field with no value both give empty text, not null.
        assertEquals("", AdjustSuggestHelper.getFieldString(row, "createtime"));
        assertEquals("", AdjustSuggestHelper.getFieldString(row, "dealer.name"));
    }

    @Test
    void datesConvertToAndFromText() {
        Date date = Timestamp.valueOf("2026-12-01 13:45:10");
        assertEquals("2026-12-01 13:45:10", AdjustSuggestHelper.getLongDateStr(date));
        assertEquals("2026-12-01", AdjustSuggestHelper.getShortDateStr(date));
        // The time 13:45:10 is dropped, leaving midnight, the same Date as parsing the text
        // 2026-12-01.
        assertEquals(Timestamp.valueOf("2026-12-01 00:00:00").getTime(),
                AdjustSuggestHelper.getFormDate(date, "yyyy-MM-dd").getTime());
        assertEquals(AdjustSuggestHelper.getFormDate(date, "yyyy-MM-dd"),
                AdjustSuggestHelper.getFormDate("2026-12-01", "yyyy-MM-dd"));
    }

    @Test
    void badOrMissingDatesGiveNullOrEmptyText() {
        assertNull(AdjustSuggestHelper.getFormDate("not a date", "yyyy-MM-dd"));
        assertEquals("", AdjustSuggestHelper.getLongDateStr(null));
        assertEquals("", AdjustSuggestHelper.getShortDateStr(null));
    }

    @Test
    void getLastCaculateLogGivesTheNewestGlobalPlanLog() throws SQLException {
        log(1, 5L, GLOBAL, "A", "A", 1);
        log(2, 6L, GLOBAL, "A", "A", 3);
        // Log 2 on the 13th beats log 1 on the 11th, although they belong to different plan
        // programs.
        assertEquals(2, AdjustSuggestHelper.getLastCaculateLog());
    }

    @Test
    void getLastCaculateLogOfAnIdGivesTheNewestOfItsPlanProgram() throws SQLException {
        log(1, 5L, GLOBAL, "A", "A", 1);
        log(2, 5L, GLOBAL, "A", "A", 3);
        log(3, 6L, GLOBAL, "A", "A", 5);
        // Log 1 is in plan program 5, whose newest is log 2; log 3 is newer but belongs to program
        // 6.
        assertEquals(2, AdjustSuggestHelper.getLastCaculateLog(1));
        assertEquals("LOG2", AdjustSuggestHelper.getlastCaculateLogNum(1).get("number"));
    }

    @Test
    void getLastCaculateLogsGivesTheNewestPerPlanProgram() throws SQLException {
        log(1, 5L, GLOBAL, "A", "A", 1);
        log(2, 5L, GLOBAL, "A", "A", 3);
        log(3, 6L, GLOBAL, "A", "A", 2);
        log(4, null, GLOBAL, "A", "A", 4);
        log(5, null, GLOBAL, "A", "A", 5);
        // Gives the newest log per plan program, with logs without one forming their own group:
        // program 5 gives 2 (13th over 11th), program 6 gives 3, and no program gives 5 (15th over
        // 14th).
        assertArrayEquals(new Long[]{5L, 2L, 3L}, AdjustSuggestHelper.getLastCaculateLogs());
    }

    @Test
    void logLookupsLeaveOutOtherStatusModeAndRunTypeAndGiveZeroOrNullWithoutMatch() throws SQLException {
        assertEquals(0, AdjustSuggestHelper.getLastCaculateLog());
        log(1, 5L, GLOBAL, "A", "A", 1);
        log(2, 5L, GLOBAL, "B", "A", 3);
        log(3, 5L, "other", "A", "A", 2);
        log(4, 6L, GLOBAL, "A", "B", 0);
        // Only log 1 has the global mode, status A and runtype A together.
        assertEquals(1, AdjustSuggestHelper.getLastCaculateLog());
        // This lookup leaves out log 2 (status B) and log 4 (runtype B) but keeps log 3 despite
        // its mode, and log 3 is newer than log 1 in program 5.
        assertArrayEquals(new Long[]{3L}, AdjustSuggestHelper.getLastCaculateLogs());
        // No log has id 99.
        assertEquals(0, AdjustSuggestHelper.getLastCaculateLog(99));
        assertNull(AdjustSuggestHelper.getlastCaculateLogNum(99));
    }
}
