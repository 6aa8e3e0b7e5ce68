/*
 * Manages adjustment-suggestion records, looks up MRP calculation logs, and formats and parses
 * dates. The query-and-page methods work in a fixed order: bulidDataSetCache or
 * bulidExportDataSetCache queries "mrp_adjustsuggest" into a cached DataSet kept for up to 24
 * hours and returns its id. loadDataByCache then copies one page of that cache into table rows
 * through a TableValueSetter, and colseDataSetCache closes the cache when paging is done. The
 * remaining static methods stand alone: loading one record for a table row and stamping dealer and
 * deal time, converting row values or dates to text, and finding the newest calculation log with
 * status 'A', overall, per plan program or for the program of a given log.
 */
package kd.mmc.mrp.business.helper;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import kd.bos.algo.Algo;
import kd.bos.algo.CacheHint;
import kd.bos.algo.CachedDataSet;
import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 调整建议管理辅助类
 */
public class AdjustSuggestHelper {
    /**
     * java.util.logging logger; the date parsers only log their failures through it, at info
     * level.
     */
    private static final Logger logger = Logger.getLogger("kd.mmc.mrp.business.helper.AdjustSuggestHelper");
    /**
     * Entity name of the calculation log, queried by each getLastCaculateLog* method and by
     * getlastCaculateLogNum.
     */
    private static final String CACULATELOG = "mrp_caculate_log";
    /**
     * Primary key field name, shared by the select lists, the paged loader and the single-record
     * load.
     */
    private static final String ID = "id";

    /**
     * close 调整建议相关缓存数据
     *
     * @param dataSetCacheId
     */
    public static void colseDataSetCache(String dataSetCacheId) {
        // Looks up the cache by the id that one of the bulid* methods returned and closes it; call
        // this once no more pages are needed.
        CachedDataSet cacheDataSet = Algo.getCacheDataSet(dataSetCacheId);
        cacheDataSet.close();
    }

    /***
     * 构建中间数据缓存key
     *
     * @param filterInfo
     * @return
     */
    public static String bulidDataSetCache(QFilter filterInfo) {
        long startTime = System.currentTimeMillis();
        // The class name is passed as the algo key that tags this query.
        String algoKey = AdjustSuggestHelper.class.getName();
        // Reads at most 350000 matching rows, unsorted, with the single given filter. The try
        // block closes the source DataSet on exit, while the cache made from it stays reachable
        // through the returned id.
        try (DataSet dataSet = QueryServiceHelper.queryDataSet(algoKey,
                "mrp_adjustsuggest",
                AdjustSuggestHelper.getSelectFields(), new QFilter[]{filterInfo}, null, 350000)) {
            CacheHint hint = new CacheHint();
            // 24 hours converted to milliseconds is 86,400,000 ms.
            hint.setTimeout(TimeUnit.MILLISECONDS.convert(24, TimeUnit.HOURS));  //缓存有效时间24小时
            CachedDataSet cache = dataSet.cache(hint);
            long endTime = System.currentTimeMillis();
            logger.info("调整建议数据查询dataset耗时:" + (endTime - startTime) +"ms" );
            // This id is what loadDataByCache and colseDataSetCache take.
            return cache.getCacheId();
        }
    }

    /***
     * 构建中间数据缓存key(导出select)
     *
     * @param filterInfo
     * @return
     */
    public static String bulidExportDataSetCache(QFilter filterInfo) {
        long startTime = System.currentTimeMillis();
        String algoKey = AdjustSuggestHelper.class.getName();
        // Same flow as bulidDataSetCache but with getExportFields, so most references come back as
        // dotted name or number columns instead of raw ids, and the rows differ from the field set
        // getSelectFields defines.
        try (DataSet dataSet = QueryServiceHelper.queryDataSet(algoKey,
                "mrp_adjustsuggest",
                AdjustSuggestHelper.getExportFields(), new QFilter[]{filterInfo}, null, 350000)) {
            CacheHint hint = new CacheHint();
            hint.setTimeout(TimeUnit.MILLISECONDS.convert(24, TimeUnit.HOURS));  //缓存有效时间24小时
            CachedDataSet cache = dataSet.cache(hint);
            long endTime = System.currentTimeMillis();
            logger.info("调整建议数据查询dataset耗时:" + (endTime - startTime) +"ms" );
            return cache.getCacheId();
        }
    }

    /**
     * 调整建议数据查询时select字段。
     *
     * @return
     */
    public static String getSelectFields() {
        // Builds a comma-separated select list. loadDataByCache reads rows by these names, so a
        // field it reads must stay in this list.
        StringBuilder fields = new StringBuilder();
        fields.append(ID).append(',');
        fields.append("adjustcause").append(',');
        fields.append("adjustdate").append(',');
        fields.append("releasestatus").append(',');
        fields.append("adjustsuggest").append(',');
        fields.append("origindate").append(',');
        fields.append("materiel").append(',');
        fields.append("plannum").append(',');
        fields.append("entryseq").append(',');
        fields.append("purchaser").append(',');
        fields.append("schduler").append(',');
        fields.append("supplier").append(',');
        fields.append("baseunit").append(',');
        fields.append("billno").append(',');
        fields.append("billtype").append(',');
        fields.append("billtype.name").append(',');
        fields.append("createtime").append(',');
        fields.append("creator").append(',');
        fields.append("dealdate").append(',');
        fields.append("dealer").append(',');
        fields.append("lineno").append(',');
        fields.append("materialattr").append(',');
        fields.append("qty").append(',');
        fields.append("suggestdate").append(',');
        fields.append("supplyorg").append(',');
        fields.append("adjustdatetype").append(',');
        fields.append("tracknumber").append(',');
        fields.append("configuredcode").append(',');
        fields.append("adjuststrategy").append(',');
        fields.append("project").append(',');
        // The last field takes no trailing comma, so the list does not end in an empty entry.
        fields.append("auxprop");
        return fields.toString();
    }

    /**
     * 调整建议数据导出时select字段。
     *
     * @return
     */
    public static String getExportFields() {
        // Export list: dotted paths such as materiel.number or supplier.name pull readable numbers
        // and names of the referenced records for output.
        StringBuilder fields = new StringBuilder();
        fields.append(ID).append(',');
        fields.append("adjustcause").append(',');
        fields.append("adjustdate").append(',');
        fields.append("releasestatus").append(',');
        fields.append("adjustsuggest").append(',');
        fields.append("origindate").append(',');
        fields.append("materiel").append(',');
        // 物料编码、名称
        fields.append("materiel.number").append(',');
        fields.append("materiel.name").append(',');
        // 辅助属性
        fields.append("auxprop").append(',');
        fields.append("plannum.number").append(',');
        fields.append("entryseq").append(',');
        //采购员名称
        fields.append("purchaser.operatorname").append(',');
        // 计划员
        fields.append("schduler.number").append(',');
        fields.append("schduler.name").append(',');
        // 供应商
        fields.append("supplier.name").append(',');
        // 基本单位
        fields.append("baseunit.name").append(',');
        fields.append("billno").append(',');
        fields.append("billtype.name").append(',');
        fields.append("createtime").append(',');
        fields.append("creator.name").append(',');
        fields.append("adjustdatetype").append(',');
        fields.append("adjuststrategy").append(',');
        fields.append("dealdate").append(',');
        fields.append("dealer.name").append(',');
        fields.append("lineno").append(',');
        fields.append("materialattr").append(',');
        fields.append("qty").append(',');
        fields.append("suggestdate").append(',');
        fields.append("tracknumber.number").append(',');
        fields.append("configuredcode.number").append(',');
        // Last entry, again without a trailing comma.
        fields.append("supplyorg.name");
        return fields.toString();
    }

    /**
     * 通过缓存key分页查询
     *
     * @param cacheId
     * @param vs
     * @param rowNumber
     * @param pageNum
     * @param pageSize
     * @return
     */
    public static int loadDataByCache(String cacheId, TableValueSetter vs, int rowNumber, int pageNum, int pageSize) {
        //分页数据返回
        CachedDataSet cacheDataSet = Algo.getCacheDataSet(cacheId);
        // Total rows in the whole cache, returned at the end so the caller can size its paging; it
        // is not the number of rows written.
        int count = cacheDataSet.getRowCount();
        // An empty cache writes nothing.
        if (count == 0) {
            return 0;
        }
        // pageNum is 1-based; page 0 writes nothing and returns 0 instead of the count.
        if (pageNum == 0) {
            return 0;
        }
        // Start offset of the page, e.g. pageNum 3 with pageSize 50 gives (3 - 1) * 50 = 100, so
        // rows 100 to 149 are read.
        int fromIndex = (pageNum - 1) * pageSize;
        // Returns up to pageSize rows from fromIndex; the last page may hold fewer.
        List<Row> pageRows = cacheDataSet.getList(fromIndex, pageSize);
        // Each cached row fills table row rowNumber, then rowNumber advances, so the page lands in
        // consecutive rows from the caller's starting row.
        for (Row row : pageRows) {
            vs.set("adjustcause", row.getString("adjustcause"), rowNumber);
            vs.set(ID, row.getLong(ID), rowNumber);
            Boolean release = row.getBoolean("releasestatus");
            vs.set("releasestatus", release, rowNumber);
            // The releases column mirrors releasestatus as the char '1' or '0'.
            if (release) {
                vs.set("releases", '1', rowNumber);
            } else {
                vs.set("releases", '0', rowNumber);
            }
            vs.set("adjustsuggest", row.getString("adjustsuggest"), rowNumber);
            vs.set("origindate", row.getDate("origindate"), rowNumber);
            vs.set("materiel", row.getLong("materiel"), rowNumber);
            vs.set("auxprop", row.getLong("auxprop"), rowNumber);
            vs.set("plannum", row.getLong("plannum"), rowNumber);
            vs.set("purchaser", row.getLong("purchaser"), rowNumber);
            vs.set("schduler", row.getLong("schduler"), rowNumber);
            vs.set("supplier", row.getLong("supplier"), rowNumber);
            vs.set("baseunit", row.getLong("baseunit"), rowNumber);
            vs.set("billno", row.getString("billno"), rowNumber);
            vs.set("billtype", row.getString("billtype"), rowNumber);
            vs.set("createtime", row.getDate("createtime"), rowNumber);
            vs.set("creator", row.getLong("creator"), rowNumber);
            vs.set("dealdate", row.getDate("dealdate"), rowNumber);
            vs.set("dealer", row.getLong("dealer"), rowNumber);
            vs.set("lineno", row.getInteger("lineno"), rowNumber);
            vs.set("materialattr", row.getString("materialattr"), rowNumber);
            vs.set("qty", row.getBigDecimal("qty"), rowNumber);
            vs.set("suggestdate", row.getDate("suggestdate"), rowNumber);
            vs.set("adjustdate", row.getDate("adjustdate"), rowNumber);
            vs.set("supplyorg", row.getLong("supplyorg"), rowNumber);
            vs.set("entryseq", row.getString("entryseq"), rowNumber);
            vs.set("adjustdatetype", row.getString("adjustdatetype"), rowNumber);
            vs.set("adjuststrategy", row.getString("adjuststrategy"), rowNumber);
            vs.set("tracknumber", row.getLong("tracknumber"), rowNumber);
            vs.set("configuredcode", row.getLong("configuredcode"), rowNumber);
            vs.set("project", row.getLong("project"), rowNumber);
            vs.set("entryseq", row.getString("entryseq"), rowNumber);
            rowNumber++;
        }
        // Returns the cache's total row count, not the page size.
        return count;
    }

    /**
     * 按指定格式截取日期
     *
     * @param date
     * @param formStr
     * @return
     */
    public static Date getFormDate(final Date date, final String formStr) {
        // Formats the date with the pattern and parses it back, dropping whatever the pattern
        // omits; with "yyyy-MM-dd" the time of day becomes midnight in the default time zone.
        SimpleDateFormat sim = new SimpleDateFormat(formStr);
        Date formDate = null;
        try {
            String forms = sim.format(date);
            formDate = sim.parse(forms);
        } catch (Exception e) {
            logger.info(e.getMessage());
        }
        return formDate;
    }

    //字符串日期转date
    public static Date getFormDate(final String dateStr, final String formStr) {
        // Parses text with the given pattern; SimpleDateFormat reads from the start of the string
        // and may ignore trailing text.
        SimpleDateFormat sim = new SimpleDateFormat(formStr);
        Date formDate = null;
        try {
            formDate = sim.parse(dateStr);
        } catch (Exception e) {
            logger.info(e.getMessage());
        }
        return formDate;
    }

    //获取时间字符串(yyyy-MM-dd HH:mm:ss)
    public static String getLongDateStr(final Date date) {
        // A null date yields an empty string, not null.
        String format = "";
        if (date != null) {
            SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            format = sim.format(date);
        }
        return format;
    }

    //获取日期字符串(yyyy-MM-dd)
    public static String getShortDateStr(final Date date) {

        // Same as getLongDateStr but date only; null still gives "".
        String format = "";
        if (date != null) {
            SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd");
            format = sim.format(date);
        }
        return format;
    }

    /**
     * Reads the id in table row rowIndex and loads that adjustment-suggestion record with only the
     * listed fields; the row's id cell must hold a Long for the cast and unboxing.
     */
    public static DynamicObject loadSingelBillData(IDataModel model, final int rowIndex, String fields) {
        long billId = (Long) model.getValue(ID, rowIndex);
        // 调整建议
        return BusinessDataServiceHelper.loadSingle(billId, "mrp_adjustsuggest", fields);
    }

    /**
     * Stamps the current user and one shared Date on both the loaded record and the table row so
     * the two match; it only sets values, and saving adjust is left to the caller.
     */
    public static void loadDealInfo(IDataModel model, int rowIndex, DynamicObject adjust) {
        Date currentTime = new Date();
        adjust.set("dealer", RequestContext.get().getCurrUserId());
        adjust.set("dealdate", currentTime);
        model.setValue("dealer", RequestContext.get().getCurrUserId(), rowIndex);
        model.setValue("dealdate", currentTime, rowIndex);
    }

    /**
     * Converts a row value to text by its runtime type: a String as is; a BigDecimal without
     * trailing zeros in plain notation (12.500 gives "12.5", 1E+2 gives "100"); a Long or Integer
     * through String.valueOf. Null or any other type, such as a Date or Boolean, gives "".
     */
    public static String getFieldString(Row row, final String field) {
        String value = "";
        if (row.get(field) != null && row.get(field) instanceof String) {
            value = row.getString(field);
        } else if (row.get(field) != null && row.get(field) instanceof BigDecimal) {
            value = row.getBigDecimal(field).stripTrailingZeros().toPlainString();
        } else if (row.get(field) != null && row.get(field) instanceof Long) {
            value = String.valueOf(row.getLong(field));
        } else if (row.get(field) != null && row.get(field) instanceof Integer) {
            value = String.valueOf(row.getInteger(field));
        }
        return value;
    }

    /**
     * 获取最近一次计算日志
     *
     * @return
     */
    public static long getLastCaculateLog() {
        // 全局计划
        QFilter planTypeFilter = new QFilter("operatmode", "=",
                ResManager.loadKDString("全局计划", "AdjustSuggestHelper_0", "mmc-mrp-business", new Object[0]));
        //计算状态
        QFilter calculatestatusFilter = new QFilter("calculatestatus", "=", 'A');
        // Matches logs whose operatmode equals the resource text for 全局计划 as loaded by ResManager
        // and whose calculatestatus is 'A'. Sorting by startdate descending and taking one row
        // yields the newest such log.
        DynamicObjectCollection caculateLogColl = QueryServiceHelper.query(CACULATELOG, "id",
                new QFilter[]{planTypeFilter, calculatestatusFilter}, "startdate desc", 1);
        // With no match the method returns 0 instead of an id.
        if (caculateLogColl != null && !caculateLogColl.isEmpty()) {
            return caculateLogColl.get(0).getLong("id");
        } else {
            return 0;
        }
    }

    /**
     * 获取与指定计算日志同一计划方案的最近一次计算日志
     *
     * @return
     */
    public static long getLastCaculateLog(final long currentId) {
        // Stays 0 when no log has currentId or its plangram is null; the later filter then looks
        // for plangram = 0.
        long plangramId = 0;
        // First query: reads the plan program of the given log.
        try (DataSet dataSet = QueryServiceHelper.queryDataSet("AdjustSuggestHelper", AdjustSuggestHelper.CACULATELOG,
                "plangram", new QFilter[]{new QFilter("id", "=", currentId)}, null)) {
            if (dataSet != null && dataSet.hasNext()) {
                Row row = dataSet.next();
                if (row.get("plangram") != null) {
                    plangramId = row.getLong("plangram");
                }
            }
        }
        // 全局计划
        QFilter planTypeFilter = new QFilter("operatmode", "=",
                ResManager.loadKDString("全局计划", "AdjustSuggestHelper_0", "mmc-mrp-business", new Object[0]));
        //计算状态
        QFilter calculatestatusFilter = new QFilter("calculatestatus", "=", 'A');
        // Limits the search to the plan program read above, on top of the same operatmode and
        // status filters as the no-argument version.
        QFilter planprogramFilter = new QFilter("plangram", "=", plangramId);
        // Newest startdate first, one row, so the result is that program's latest matching log.
        DynamicObjectCollection caculateLogColl = QueryServiceHelper.query(CACULATELOG, "id",
                new QFilter[]{planTypeFilter, calculatestatusFilter, planprogramFilter}, "startdate desc", 1);
        if (caculateLogColl != null && !caculateLogColl.isEmpty()) {
            return caculateLogColl.get(0).getLong("id");
        } else {
            // No match gives 0.
            return 0;
        }
    }

    /**
     * 获取每个计划方案最近一次计算日志
     *
     * @return
     */
    public static Long[] getLastCaculateLogs() {
        // Collects ids in the order their plan programs are first met.
        List<Long> lastCaculateLogs = new ArrayList<>(16);
        Set<Long> plangrams = new HashSet<>(16);
        //计算状态
        QFilter calculatestatusFilter = new QFilter("calculatestatus", "=", 'A');
        //运算类型
        QFilter runTypeFilter = new QFilter("runtype", "=", "A");
        // Reads every log with runtype "A" and calculatestatus 'A', newest first and with no row
        // limit; unlike the other lookups there is no operatmode filter.
        try (DataSet dataSet = QueryServiceHelper.queryDataSet("AdjustSuggestHelper", AdjustSuggestHelper.CACULATELOG,
                "id, plangram, startdate",
                new QFilter[]{runTypeFilter, calculatestatusFilter}, "startdate desc")) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                long plangram = 0;
                // A null plangram is grouped under 0, so all such logs count as one program.
                if (row.get("plangram") != null) {
                    plangram = row.getLong("plangram");
                }
                // Because rows arrive newest first, only the first row seen per plan program is
                // kept. For example, rows (id 9, program 5), (id 7, program 5), (id 4, program 2)
                // give [9, 4].
                if (!plangrams.contains(plangram)) {
                    lastCaculateLogs.add(row.getLong("id"));
                }
                plangrams.add(plangram);
            }
        }
        // One id per plan program, ordered by each program's newest startdate.
        return lastCaculateLogs.toArray(new Long[0]);
    }

    /**
     * 获取最近一次计算日志编号
     *
     * @return
     */
    public static DynamicObject getlastCaculateLogNum(final long currentId) {
        // Same program lookup as getLastCaculateLog(long); plangramId stays 0 when the given log
        // is absent or has no program.
        long plangramId = 0;
        try (DataSet dataSet = QueryServiceHelper.queryDataSet("AdjustSuggestHelper", AdjustSuggestHelper.CACULATELOG,
                "plangram", new QFilter[]{new QFilter("id", "=", currentId)}, null)) {
            if (dataSet != null && dataSet.hasNext()) {
                Row row = dataSet.next();
                if (row.get("plangram") != null) {
                    plangramId = row.getLong("plangram");
                }
            }
        }
        // 全局计划
        QFilter planTypeFilter = new QFilter("operatmode", "=",
                ResManager.loadKDString("全局计划", "AdjustSuggestHelper_0", "mmc-mrp-business", new Object[0]));
        //计算状态
        QFilter calculatestatusFilter = new QFilter("calculatestatus", "=", 'A');
        QFilter planprogramFilter = new QFilter("plangram", "=", plangramId);
        // Also returns number, createorg and creator, so the whole row comes back instead of only
        // the id.
        DynamicObjectCollection caculateLogColl = QueryServiceHelper.query(CACULATELOG,
                "id, number, createorg, creator",
                new QFilter[]{planTypeFilter, calculatestatusFilter, planprogramFilter}, "startdate desc", 1);
        if (caculateLogColl != null && !caculateLogColl.isEmpty()) {
            return caculateLogColl.get(0);
        } else {
            // No match gives null, not 0 as in the id-returning lookups.
            return null;
        }
    }



}
