/*
 * Lays out several texts side by side as fixed-width columns on a line of dots cells, wrapping
 * each text inside its column. Texts are collected with add, then getResult takes column widths
 * from getScale, cuts each text into pieces whose measured width fits, pads them with spaces and
 * writes the pieces row by row. Width comes from lenght, where a Chinese character or full-width
 * punctuation mark counts as two cells and a tab as four.
 */
package com.example.jxc.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class STRPrintUtil {
    private static final String TAG = "STRPrintUtil";
    /**
     * Column texts in add order; getResult does not clear them, so later adds extend the same row.
     */
    private List<String> datas=new ArrayList<String>();
    public STRPrintUtil(){
        datas.clear();
    }
    public void add(String data){
        datas.add(data);
    }
    public String getResult(final int dots) {
        StringBuffer result = new StringBuffer();
        List<List<String>> bufs = new ArrayList<>();
        // The width table is indexed by column count minus one; no texts gives index -1, which
        // getScale turns into null.
        int[] scale= getScale(dots, datas.size() - 1);
        // Unsupported widths or counts, a single column included, fall back to the texts joined by
        // two spaces with no wrapping.
        if (scale == null || scale.length == 0) {
            for (int i = 0; i < datas.size(); i++) {
                if (i != 0) result.append("  ");
                result.append(datas.get(i));
            }
            return result.toString();
        }

        for (int i = 0; i < datas.size(); i++) {
            List<String> list = new ArrayList<>();
            String data = datas.get(i);
            int end = 0;
            // A do-while so an empty text still yields one all-space piece and keeps its column.
            do {
                int start = end;
                end = getposition(data, start, scale[i]);
                list.add(fill(data.substring(start, end),scale[i]));
            } while (end < data.length());
            bufs.add(list);
        }
        int max=0;
        for (int k=0; k < bufs.size(); k++) {
            if(bufs.get(k).size()>max){
                max = bufs.get(k).size();
            }
        }
        // Shorter columns run out of pieces first; get(n) then throws and the gap is filled with
        // scale[k] spaces, keeping later columns aligned. Each row ends with '\r'.
        for (int n=0; n < max; n++) {
            for (int k = 0; k < bufs.size(); k++) {
                if (k != 0) result.append(' ');
                try {
                    result.append(bufs.get(k).get(n));
                }catch(Exception e){
                    for(int m=0;m<scale[k];m++)result.append(' ');
                }
            }
            result.append('\r');
        }
        return result.toString();
    }

    /**
     * Pads by measured width: "苹果" in 7 cells measures 4, so it gets 3 spaces.
     */
    private String fill(String str, int size) {
        StringBuffer out = new StringBuffer();
        out.append(str);
        for (int i = 0; i < size - lenght(str); i++) {
            out.append(' ');
        }
        return out.toString();
    }

    /**
     * Grows the substring one character at a time until its width exceeds size, then steps back
     * one; for "苹果汁ab" from 0 with size 5, the widths 2, 4, 6 stop at end 2.
     */
    public static int getposition(String buffer, int start, int size) {
        int end = start;
        while (end < buffer.length()) {
            end++;
            String temp = buffer.substring(start, end);
            if (end == temp.length() - 1) {
                break;
            }
            if (lenght(temp) > size) {
                end--;
                break;
            }
        }
        return end;
    }

    /**
     * Character count plus getChineseNum: "a苹\t" is 3 characters plus 1 plus 3, so 7 cells.
     */
    private static int lenght(String str) {
        if (str.length() == 0) return 0;
        int chineseNum = getChineseNum(str);
        return str.length() + chineseNum;
    }

    public static int getChineseNum(String str) {
        int count = 0;
        // 1.汉字的正则表达式
        String regEx = "[\\u4e00-\\u9fa5]"  // 汉字
                + "|[。？！，、；：「」『』‘’“”（）〔〕【】—…–．《》〈〉￥]"//中文标点
                ;
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        while (m.find()) {
            count++;  // 每个匹配+1
        }
        // 2.制表符
        regEx = "\t";
        p = Pattern.compile(regEx);
        m = p.matcher(str);
        while (m.find()) {
            count+=3;  // 每个制表符+3
        }
        return count;
    }

    /**
     * In each table row the widths plus one separator per gap add up to dots: 16+7+7+2 = 32 and
     * 14+9+7+7+7+4 = 48. Rows with no widths give an empty array, and an index outside the list
     * gives null; either one selects the fallback.
     */
    private int[] getScale(int dots, int columns) {
        int[] em = new int[0];
        List<int[]> dots32 = new ArrayList<>();
        dots32.add(em);
        dots32.add(new int[]{16, 15});
        dots32.add(new int[]{16, 7, 7});
        dots32.add(new int[]{8, 7, 7, 7});
        dots32.add(em);
        dots32.add(em);
        dots32.add(em);
        dots32.add(em);
        dots32.add(em);
        dots32.add(em);
        dots32.add(em);
        dots32.add(em);
        dots32.add(em);
        List<int[]> dots48 = new ArrayList<>();
        dots48.add(em);
        dots48.add(new int[]{24, 23});
        dots48.add(new int[]{16, 15, 15});
        dots48.add(new int[]{16, 15, 7, 7});
        dots48.add(new int[]{14, 9, 7, 7, 7});
        dots48.add(em);
        dots48.add(em);
        dots48.add(em);
        dots48.add(em);
        dots48.add(em);
        dots48.add(em);
        dots48.add(em);
        dots48.add(em);
        dots48.add(em);
        dots48.add(em);
        try {
            if (dots == 32) return dots32.get(columns);
            if (dots == 48) return dots48.get(columns);
        } catch (Exception e) {
            return null;
        }
        return null;
    }
    /**
     * Reserves 3 cells because the ellipsis is in the punctuation set and counts 2; with dots 10,
     * "abcdefghijkl" becomes "abcdefg…", 9 cells.
     */
    public static String textCut(String res, int dots) {
        int lenght = lenght(res);
        if (lenght <= dots) return res;
        int end = getposition(res, 0, dots - 3);
        return res.substring(0, end) + "…";
    }
}
