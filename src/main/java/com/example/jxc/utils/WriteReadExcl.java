package com.example.jxc.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jxl.Sheet;
import jxl.Workbook;
import jxl.write.Label;
import jxl.write.NumberFormat;
import jxl.write.WritableCellFormat;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/**
 * Excel(.xls) 读写，用于导入模板、导入文件和数据导出。
 */
public class WriteReadExcl {

    private static final String SHEET_NAME = "Sheet1";

    /**
     * Reads the first sheet: one map per row, header row included, keyed by column index from 0
     * to the sheet's column count - 1 with no gaps (an empty cell gives ""). Cells are read as the
     * text Excel shows. A file that cannot be opened as a workbook gives one row {0:"lhhError"},
     * a failure while reading its cells one row {0:"lhhError2"}; an empty sheet gives no row.
     */
    public static List<HashMap<Integer, String>> readExcel(String path) {
        List<HashMap<Integer, String>> list = new ArrayList<>();
        Workbook workbook;
        try {
            workbook = Workbook.getWorkbook(new File(path));
        } catch (Exception e) {
            e.printStackTrace();
            list.add(errorRow("lhhError"));
            return list;
        }
        try {
            Sheet sheet = workbook.getSheet(0);
            int rows = sheet.getRows();
            int columns = sheet.getColumns();
            for (int r = 0; r < rows; r++) {
                HashMap<Integer, String> map = new HashMap<>();
                for (int c = 0; c < columns; c++) {
                    map.put(c, sheet.getCell(c, r).getContents());
                }
                list.add(map);
            }
        } catch (Exception e) {
            e.printStackTrace();
            list.clear();
            list.add(errorRow("lhhError2"));
        } finally {
            workbook.close();
        }
        return list;
    }

    /**
     * Template: the titles in row 0, then the rows, all as text.
     */
    public static void writeXLS(String path, List<ArrayList<String>> rows, List<String> titles) {
        write(path, rows, titles, null, true);
    }

    /**
     * The titles in row 0 only when isHead, then the rows, all as text.
     */
    public static void writeXLS(String path, List<ArrayList<String>> rows, List<String> titles, boolean isHead) {
        write(path, rows, titles, null, isHead);
    }

    /**
     * Like the 4-argument form, with a format per column: "num2" and "num4" write the value as a
     * number shown with 2 or 4 decimals (text that is not a number stays text), "str" and
     * anything else write text.
     */
    public static void writeXLS(String path, List<ArrayList<String>> rows, List<String> titles, List<String> formats, boolean isHead) {
        write(path, rows, titles, formats, isHead);
    }

    private static void write(String path, List<ArrayList<String>> rows, List<String> titles, List<String> formats, boolean isHead) {
        WritableWorkbook workbook = null;
        try {
            workbook = Workbook.createWorkbook(new File(path));
            WritableSheet sheet = workbook.createSheet(SHEET_NAME, 0);
            // One format object per kind for the whole file; jxl limits the number of formats.
            WritableCellFormat num2 = new WritableCellFormat(new NumberFormat("0.00"));
            WritableCellFormat num4 = new WritableCellFormat(new NumberFormat("0.0000"));
            int r = 0;
            if (isHead) {
                for (int c = 0; c < titles.size(); c++) {
                    sheet.addCell(new Label(c, r, titles.get(c)));
                }
                r++;
            }
            for (ArrayList<String> row : rows) {
                for (int c = 0; c < row.size(); c++) {
                    String value = row.get(c);
                    String format = formats != null ? formats.get(c) : "str";
                    WritableCellFormat cellFormat = null;
                    if ("num2".equals(format)) {
                        cellFormat = num2;
                    } else if ("num4".equals(format)) {
                        cellFormat = num4;
                    }
                    if (cellFormat != null) {
                        try {
                            sheet.addCell(new jxl.write.Number(c, r, Double.parseDouble(value.trim()), cellFormat));
                            continue;
                        } catch (NumberFormatException e) {
                            // not a number: written as text below
                        }
                    }
                    sheet.addCell(new Label(c, r, value));
                }
                r++;
            }
            workbook.write();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (workbook != null) {
                try {
                    workbook.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static HashMap<Integer, String> errorRow(String marker) {
        HashMap<Integer, String> map = new HashMap<>();
        map.put(0, marker);
        return map;
    }
}
