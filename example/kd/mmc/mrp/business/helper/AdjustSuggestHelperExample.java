/*
 * Example host: does the part of the platform's adjustment-suggestion list form and runs each job
 * of AdjustSuggestHelper. It reads the database named by the system property kd.bos.jdbc.url, by
 * default the in-memory schema with the sample data of example/sample.sql. Arguments: field,
 * operator and value of the filter, then an optional page size.
 */
package kd.mmc.mrp.business.helper;

import java.util.Arrays;
import java.util.Date;
import java.util.StringJoiner;

import kd.bos.algo.Algo;
import kd.bos.algo.CachedDataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.orm.query.QFilter;

public class AdjustSuggestHelperExample {
    public static void main(String[] args) {
        // Only when no URL is given on the command line; DB_CLOSE_DELAY=-1 keeps the in-memory
        // data between the separate connections each query opens.
        if (System.getProperty("kd.bos.jdbc.url") == null) {
            System.setProperty("kd.bos.jdbc.url", "jdbc:h2:mem:example;DB_CLOSE_DELAY=-1;"
                    + "INIT=RUNSCRIPT FROM 'classpath:schema.sql'\\;RUNSCRIPT FROM 'example/sample.sql'");
        }
        // loadDealInfo below stamps this user as dealer, so row 0 prints dealer=1001.
        RequestContext.get().setCurrUserId(1001L);
        QFilter filter = args.length >= 3 ? new QFilter(args[0], args[1], args[2]) : new QFilter("id", ">", 0L);
        // A fourth argument that is not a number throws NumberFormatException before any query
        // runs.
        int pageSize = args.length >= 4 ? Integer.parseInt(args[3]) : 2;

        String cacheId = AdjustSuggestHelper.bulidDataSetCache(filter);
        System.out.println("cache id: " + cacheId);
        TableValueSetter vs = new TableValueSetter();
        int pageNum = 1;
        int total;
        // Each call writes one page into vs from table row (pageNum - 1) * pageSize and returns
        // the cache's total. The loop test runs before the post-increment, so with pageSize 2 and
        // total 3 it loads rows 0-1, checks 2 < 3, loads row 2, checks 4 < 3 and stops.
        do {
            total = AdjustSuggestHelper.loadDataByCache(cacheId, vs, (pageNum - 1) * pageSize, pageNum, pageSize);
            System.out.println("page " + pageNum + ": total " + total);
        } while (pageNum++ * pageSize < total);
        // Stops at the first row without an id, which works because the pages fill rows 0 to total
        // - 1 without gaps; an empty result prints nothing.
        for (int row = 0; vs.get("id", row) != null; row++) {
            System.out.println("row " + row + ": id=" + vs.get("id", row) + " billno=" + vs.get("billno", row)
                    + " billtype=" + vs.get("billtype", row) + " releasestatus=" + vs.get("releasestatus", row)
                    + " releases=" + vs.get("releases", row) + " qty=" + vs.get("qty", row)
                    + " lineno=" + vs.get("lineno", row)
                    + " suggestdate=" + AdjustSuggestHelper.getShortDateStr((Date) vs.get("suggestdate", row))
                    + " createtime=" + AdjustSuggestHelper.getLongDateStr((Date) vs.get("createtime", row)));
        }

        // With no matching rows, row 0 has no id to load a record by.
        if (vs.get("id", 0) != null) {
            IDataModel model = model(vs);
            DynamicObject adjust = AdjustSuggestHelper.loadSingelBillData(model, 0, "id, billno, dealer, dealdate");
            // Sets dealer and dealdate on the record and, through the model, on row 0 of vs, which
            // the two prints below show.
            AdjustSuggestHelper.loadDealInfo(model, 0, adjust);
            System.out.println("record " + adjust.get("billno") + ": dealer=" + adjust.get("dealer")
                    + " dealdate=" + adjust.get("dealdate"));
            System.out.println("row 0: dealer=" + model.getValue("dealer", 0)
                    + " dealdate=" + model.getValue("dealdate", 0));
        }

        // A second, separate query whose rows keep dotted field names such as materiel.number.
        String exportId = AdjustSuggestHelper.bulidExportDataSetCache(filter);
        CachedDataSet export = Algo.getCacheDataSet(exportId);
        for (Row row : export.getList(0, export.getRowCount())) {
            StringJoiner line = new StringJoiner(" ", "export:", "");
            for (String field : new String[]{"materiel.number", "billtype.name", "qty", "lineno", "createtime"}) {
                line.add(field + "=" + AdjustSuggestHelper.getFieldString(row, field));
            }
            System.out.println(line);
        }
        AdjustSuggestHelper.colseDataSetCache(cacheId);
        AdjustSuggestHelper.colseDataSetCache(exportId);

        // Gives 0 when no log matches; getlastCaculateLogNum gives null for an id with no log,
        // hence the null check below.
        long lastId = AdjustSuggestHelper.getLastCaculateLog();
        System.out.println("last log: " + lastId);
        System.out.println("last log of its plan program: " + AdjustSuggestHelper.getLastCaculateLog(lastId));
        DynamicObject lastLog = AdjustSuggestHelper.getlastCaculateLogNum(lastId);
        System.out.println("last log number: " + (lastLog == null ? null : lastLog.get("number")
                + " createorg=" + lastLog.get("createorg") + " creator=" + lastLog.get("creator")));
        System.out.println("last log per plan program: " + Arrays.toString(AdjustSuggestHelper.getLastCaculateLogs()));

        // With a Date, getFormDate drops the time of day; with text it parses it, and text that
        // does not fit the pattern gives null instead of throwing.
        System.out.println("today: " + AdjustSuggestHelper.getFormDate(new Date(), "yyyy-MM-dd"));
        System.out.println("2026-12-01: " + AdjustSuggestHelper.getFormDate("2026-12-01", "yyyy-MM-dd"));
        System.out.println("not a date: " + AdjustSuggestHelper.getFormDate("not a date", "yyyy-MM-dd"));
    }

    /** The form's data model over the table rows, as the host hands it to the helper. */
    static IDataModel model(TableValueSetter vs) {
        // Reads and writes go straight to vs, so what the helper sets through the model can be
        // read back from vs.
        return new IDataModel() {
            public Object getValue(String field, int row) {
                return vs.get(field, row);
            }

            public void setValue(String field, Object value, int row) {
                vs.set(field, value, row);
            }
        };
    }
}
