/*
 * Builds HeaderEntity table headers for six screens. Each header has a type code, a list of
 * display labels (name) and a parallel list of column keys (index). Every method queries
 * LoginOpenHelper through serarchJBZLTitle on each call. A non-empty result supplies labels; an
 * empty one falls back to string resources. getJBZL uses the titles as its whole label list. The
 * other five put screen-specific labels first, replace the first of them with the first title, and
 * append the remaining titles. The label at position i names the key at position i, so both lists
 * must grow in step when a column is added.
 */
package com.example.jxc.utils;

import android.content.Context;

import com.example.jxc.R;
import com.example.jxc.constant.Constants;
import com.example.jxc.db.LoginOpenHelper;
import com.example.jxc.entity.HeaderEntity;

import java.util.ArrayList;

/**
 * 获取各个功能界面的表头
 */
public class HeaderUtil {
    /**
     * Header of type JBZL with eleven keys, INF1 to INF11. When the title lookup returns entries,
     * that very list becomes the label list, with no copy and no count check, so its length
     * decides how many labels there are. When it is empty, the eleven zl_INF strings are used, one
     * per key.
     */
    public static HeaderEntity getJBZL(Context context){
        HeaderEntity header = new HeaderEntity();
        header.setType("JBZL");
        ArrayList<String> headername = new ArrayList<>();
        ArrayList<String> taitlename=LoginOpenHelper.getInstance(context,Constants.DB_NAME).serarchJBZLTitle() ;
        if(taitlename.size()>0){
            headername = taitlename;
        }else{
            headername.add(context.getString(R.string.zl_INF1));
            headername.add(context.getString(R.string.zl_INF2));
            headername.add(context.getString(R.string.zl_INF3));
            headername.add(context.getString(R.string.zl_INF4));
            headername.add(context.getString(R.string.zl_INF5));
            headername.add(context.getString(R.string.zl_INF6));
            headername.add(context.getString(R.string.zl_INF7));
            headername.add(context.getString(R.string.zl_INF8));
            headername.add(context.getString(R.string.zl_INF9));
            headername.add(context.getString(R.string.zl_INF10));
            headername.add(context.getString(R.string.zl_INF11));
        }
        header.setName(headername);
        // The keys do not depend on which label source was used, so label i always pairs with key
        // INF(i+1). The titles must therefore come in INF1..INF11 order to land on the right
        // columns.
        ArrayList<String> headerindex = new ArrayList<>();
        headerindex.add("INF1");
        headerindex.add("INF2");
        headerindex.add("INF3");
        headerindex.add("INF4");
        headerindex.add("INF5");
        headerindex.add("INF6");
        headerindex.add("INF7");
        headerindex.add("INF8");
        headerindex.add("INF9");
        headerindex.add("INF10");
        headerindex.add("INF11");
        header.setIndex(headerindex);
        return header;
    }
    /**
     * Header of type KC: five screen-specific columns (BAR, KCNUM, RKNUM, CKNUM, CK) followed by
     * INF2 to INF11, fifteen keys in all.
     */
    public static HeaderEntity getKC(Context context){
        HeaderEntity header = new HeaderEntity();
        header.setType("KC");
        ArrayList<String> headername = new ArrayList<>();
        headername.add(context.getString(R.string.kc_BAR));
        headername.add(context.getString(R.string.kc_KCNUM));
        headername.add(context.getString(R.string.kc_RKUNM));
        headername.add(context.getString(R.string.kc_CKNUM));
        headername.add(context.getString(R.string.kc_CK));
        // The lookup runs after the five fixed labels are in place, because the merge below edits
        // position 0 and appends after position 4.
        ArrayList<String> taitlename=LoginOpenHelper.getInstance(context,Constants.DB_NAME).serarchJBZLTitle() ;
        if(taitlename.size()>0){
            // This list has no INF1 key, so the first title relabels column 0 (key BAR) instead of
            // getting a column of its own.
            headername.set(0,taitlename.get(0));
            // Example: eleven titles t0..t10 give labels t0, the four remaining kc labels, then
            // t1..t10. That is fifteen entries, matching the fifteen keys.
            for(int i=1;i<taitlename.size();i++){
                headername.add(taitlename.get(i));
            }
            header.setName(headername);
        }else{
            // Fallback keeps the kc_BAR label in column 0 and appends the ten zl_INF2..zl_INF11
            // strings, again fifteen labels.
            headername.add(context.getString(R.string.zl_INF2));
            headername.add(context.getString(R.string.zl_INF3));
            headername.add(context.getString(R.string.zl_INF4));
            headername.add(context.getString(R.string.zl_INF5));
            headername.add(context.getString(R.string.zl_INF6));
            headername.add(context.getString(R.string.zl_INF7));
            headername.add(context.getString(R.string.zl_INF8));
            headername.add(context.getString(R.string.zl_INF9));
            headername.add(context.getString(R.string.zl_INF10));
            headername.add(context.getString(R.string.zl_INF11));
            header.setName(headername);
        }
        ArrayList<String> headerindex = new ArrayList<>();
        headerindex.add("BAR");
        headerindex.add("KCNUM");
        headerindex.add("RKNUM");
        headerindex.add("CKNUM");
        headerindex.add("CK");
        headerindex.add("INF2");
        headerindex.add("INF3");
        headerindex.add("INF4");
        headerindex.add("INF5");
        headerindex.add("INF6");
        headerindex.add("INF7");
        headerindex.add("INF8");
        headerindex.add("INF9");
        headerindex.add("INF10");
        headerindex.add("INF11");
        header.setIndex(headerindex);
        return header;
    }
    /**
     * Header of type RK: eight fixed columns then INF2 to INF11, eighteen keys. The seventh label
     * comes from the zl_INF6 resource while its key is BZ2, so that column's label and key are set
     * in different places and must be changed together.
     */
    public static HeaderEntity getRK(Context context){
        HeaderEntity header = new HeaderEntity();
        header.setType("RK");
        ArrayList<String> headername = new ArrayList<>();
        headername.add(context.getString(R.string.rk_BAR));
        headername.add(context.getString(R.string.rk_NUM));
        headername.add(context.getString(R.string.rk_DH));
        headername.add(context.getString(R.string.rk_CK));
        headername.add(context.getString(R.string.rk_YGBH));
        headername.add(context.getString(R.string.rk_TIME));
        headername.add(context.getString(R.string.zl_INF6));
        headername.add(context.getString(R.string.rk_BZ1));
        // Same merge as getKC. Title 0 replaces the rk_BAR label, and titles 1 onward follow the
        // eight fixed labels. With eleven titles that gives 8 + 10 = 18 labels for 18 keys.
        ArrayList<String> taitlename=LoginOpenHelper.getInstance(context,Constants.DB_NAME).serarchJBZLTitle() ;
        if(taitlename.size()>0){
            headername.set(0,taitlename.get(0));
            for(int i=1;i<taitlename.size();i++){
                headername.add(taitlename.get(i));
            }
            header.setName(headername);
        }else{
            headername.add(context.getString(R.string.zl_INF2));
            headername.add(context.getString(R.string.zl_INF3));
            headername.add(context.getString(R.string.zl_INF4));
            headername.add(context.getString(R.string.zl_INF5));
            headername.add(context.getString(R.string.zl_INF6));
            headername.add(context.getString(R.string.zl_INF7));
            headername.add(context.getString(R.string.zl_INF8));
            headername.add(context.getString(R.string.zl_INF9));
            headername.add(context.getString(R.string.zl_INF10));
            headername.add(context.getString(R.string.zl_INF11));
            header.setName(headername);
        }
        // Keys are fixed; only the labels vary with the title lookup.
        ArrayList<String> headerindex = new ArrayList<>();
        headerindex.add("BAR");
        headerindex.add("NUM");
        headerindex.add("DH");
        headerindex.add("CK");
        headerindex.add("YGBH");
        headerindex.add("TIME");
        headerindex.add("BZ2");
        headerindex.add("BZ1");
        headerindex.add("INF2");
        headerindex.add("INF3");
        headerindex.add("INF4");
        headerindex.add("INF5");
        headerindex.add("INF6");
        headerindex.add("INF7");
        headerindex.add("INF8");
        headerindex.add("INF9");
        headerindex.add("INF10");
        headerindex.add("INF11");
        header.setIndex(headerindex);
        return header;
    }
    /**
     * Header of type CK, built like getRK: eight fixed columns then INF2 to INF11. Here the
     * seventh label is the zl_INF7 string and its key is SJ.
     */
    public static HeaderEntity getCK(Context context){
        HeaderEntity header = new HeaderEntity();
        header.setType("CK");
        ArrayList<String> headername = new ArrayList<>();
        headername.add(context.getString(R.string.ck_BAR));
        headername.add(context.getString(R.string.ck_NUM));
        headername.add(context.getString(R.string.ck_DH));
        headername.add(context.getString(R.string.ck_CK));
        headername.add(context.getString(R.string.ck_YGBH));
        headername.add(context.getString(R.string.ck_TIME));
        headername.add(context.getString(R.string.zl_INF7));
        headername.add(context.getString(R.string.ck_BZ1));
        // Title 0 relabels BAR, and titles 1 onward follow the eight fixed labels. With eleven
        // titles that gives eighteen labels, matching the eighteen keys below.
        ArrayList<String> taitlename=LoginOpenHelper.getInstance(context,Constants.DB_NAME).serarchJBZLTitle() ;
        if(taitlename.size()>0){
            headername.set(0,taitlename.get(0));
            for(int i=1;i<taitlename.size();i++){
                headername.add(taitlename.get(i));
            }
            header.setName(headername);
        }else{
            headername.add(context.getString(R.string.zl_INF2));
            headername.add(context.getString(R.string.zl_INF3));
            headername.add(context.getString(R.string.zl_INF4));
            headername.add(context.getString(R.string.zl_INF5));
            headername.add(context.getString(R.string.zl_INF6));
            headername.add(context.getString(R.string.zl_INF7));
            headername.add(context.getString(R.string.zl_INF8));
            headername.add(context.getString(R.string.zl_INF9));
            headername.add(context.getString(R.string.zl_INF10));
            headername.add(context.getString(R.string.zl_INF11));
            header.setName(headername);
        }
        ArrayList<String> headerindex = new ArrayList<>();
        headerindex.add("BAR");
        headerindex.add("NUM");
        headerindex.add("DH");
        headerindex.add("CK");
        headerindex.add("YGBH");
        headerindex.add("TIME");
        headerindex.add("SJ");
        headerindex.add("BZ1");
        headerindex.add("INF2");
        headerindex.add("INF3");
        headerindex.add("INF4");
        headerindex.add("INF5");
        headerindex.add("INF6");
        headerindex.add("INF7");
        headerindex.add("INF8");
        headerindex.add("INF9");
        headerindex.add("INF10");
        headerindex.add("INF11");
        header.setIndex(headerindex);
        return header;
    }
    /**
     * Header of type PD: six fixed columns (BAR, NUM, DH, CK, YGBH, TIME) then INF2 to INF11,
     * sixteen keys. With eleven titles the labels are t0, the five remaining pd labels, then
     * t1..t10, also sixteen.
     */
    public static HeaderEntity getPD(Context context){
        HeaderEntity header = new HeaderEntity();
        header.setType("PD");
        ArrayList<String> headername = new ArrayList<>();
        headername.add(context.getString(R.string.pd_BAR));
        headername.add(context.getString(R.string.pd_NUM));
        headername.add(context.getString(R.string.pd_DH));
        headername.add(context.getString(R.string.pd_CK));
        headername.add(context.getString(R.string.pd_YGBH));
        headername.add(context.getString(R.string.pd_TIME));
        ArrayList<String> taitlename=LoginOpenHelper.getInstance(context,Constants.DB_NAME).serarchJBZLTitle() ;
        if(taitlename.size()>0){
            headername.set(0,taitlename.get(0));
            for(int i=1;i<taitlename.size();i++){
                headername.add(taitlename.get(i));
            }
            header.setName(headername);
        }else{
            headername.add(context.getString(R.string.zl_INF2));
            headername.add(context.getString(R.string.zl_INF3));
            headername.add(context.getString(R.string.zl_INF4));
            headername.add(context.getString(R.string.zl_INF5));
            headername.add(context.getString(R.string.zl_INF6));
            headername.add(context.getString(R.string.zl_INF7));
            headername.add(context.getString(R.string.zl_INF8));
            headername.add(context.getString(R.string.zl_INF9));
            headername.add(context.getString(R.string.zl_INF10));
            headername.add(context.getString(R.string.zl_INF11));
            header.setName(headername);
        }
        ArrayList<String> headerindex = new ArrayList<>();
        headerindex.add("BAR");
        headerindex.add("NUM");
        headerindex.add("DH");
        headerindex.add("CK");
        headerindex.add("YGBH");
        headerindex.add("TIME");
        headerindex.add("INF2");
        headerindex.add("INF3");
        headerindex.add("INF4");
        headerindex.add("INF5");
        headerindex.add("INF6");
        headerindex.add("INF7");
        headerindex.add("INF8");
        headerindex.add("INF9");
        headerindex.add("INF10");
        headerindex.add("INF11");
        header.setIndex(headerindex);
        return header;
    }

    /**
     * Header of type DB: seven fixed columns, where the two between DH and YGBH take their labels
     * from db_FROM and db_TO, then INF2 to INF11, seventeen keys.
     */
    public static HeaderEntity getDB(Context context){
        HeaderEntity header = new HeaderEntity();
        header.setType("DB");
        ArrayList<String> headername = new ArrayList<>();
        headername.add(context.getString(R.string.db_BAR));
        headername.add(context.getString(R.string.db_NUM));
        headername.add(context.getString(R.string.db_DH));
        headername.add(context.getString(R.string.db_FROM));
        headername.add(context.getString(R.string.db_TO));
        headername.add(context.getString(R.string.db_YGBH));
        headername.add(context.getString(R.string.db_TIME));
        // With eleven titles the labels are t0, the six remaining db labels, then t1..t10:
        // seventeen, matching the key count.
        ArrayList<String> taitlename=LoginOpenHelper.getInstance(context,Constants.DB_NAME).serarchJBZLTitle() ;
        if(taitlename.size()>0){
            headername.set(0,taitlename.get(0));
            for(int i=1;i<taitlename.size();i++){
                headername.add(taitlename.get(i));
            }
            header.setName(headername);
        }else{
            headername.add(context.getString(R.string.zl_INF2));
            headername.add(context.getString(R.string.zl_INF3));
            headername.add(context.getString(R.string.zl_INF4));
            headername.add(context.getString(R.string.zl_INF5));
            headername.add(context.getString(R.string.zl_INF6));
            headername.add(context.getString(R.string.zl_INF7));
            headername.add(context.getString(R.string.zl_INF8));
            headername.add(context.getString(R.string.zl_INF9));
            headername.add(context.getString(R.string.zl_INF10));
            headername.add(context.getString(R.string.zl_INF11));
            header.setName(headername);
        }
        ArrayList<String> headerindex = new ArrayList<>();
        headerindex.add("BAR");
        headerindex.add("NUM");
        headerindex.add("DH");
        // These two keys are Chinese text, unlike the ASCII codes used for every other key, so any
        // lookup by key must use exactly this text.
        headerindex.add("原仓库");
        headerindex.add("目的仓库");
        headerindex.add("YGBH");
        headerindex.add("TIME");
        headerindex.add("INF2");
        headerindex.add("INF3");
        headerindex.add("INF4");
        headerindex.add("INF5");
        headerindex.add("INF6");
        headerindex.add("INF7");
        headerindex.add("INF8");
        headerindex.add("INF9");
        headerindex.add("INF10");
        headerindex.add("INF11");
        header.setIndex(headerindex);
        return header;
    }
}
