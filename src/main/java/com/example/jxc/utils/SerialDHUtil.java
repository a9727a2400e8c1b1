/*
 * Issues running document and barcode numbers from per-type counters stored through SerialDHDao.
 * get loads a type's record, creating default settings on first use; create turns the current
 * counter into prefix plus zero-padded digits and stores the incremented counter; save checks
 * edited settings before storing them. Each result is a SerialDHResponse whose state tells
 * success, with a string-resource message on failure and the issued number in data.
 */
package com.example.jxc.utils;

import android.content.Context;
import android.util.Log;

import com.example.jxc.R;
import com.example.jxc.db.SerialDHDao;
import com.example.jxc.entity.SerialDH;
import com.example.jxc.entity.SerialDHResponse;

public class SerialDHUtil {
    private static final String TAG = "SerialDHUtil";
    /**
     * Allowed digit counts, both inclusive; 10 is also the count given to new document types.
     */
    final static int maxFigures=10;
    final static int miniFigures=4;

    public static SerialDHResponse save(Context context, String type, SerialDH serialDH) {
        SerialDHResponse response = new SerialDHResponse();
        // Digit counts below 4 or above 10 are refused with the limit appended to the message, and
        // nothing is stored.
        if (serialDH.getFigures() < miniFigures) {
            response.setState(false);
            response.setMsg(context.getString(R.string.ssf_serial_digits_cannot_less_than) + miniFigures);
            response.setData("");
            return response;
        } else if (serialDH.getFigures() > maxFigures) {
            response.setState(false);
            response.setMsg(context.getString(R.string.ssf_serial_digits_cannot_greater_than) + maxFigures);
            response.setData("");
            return response;
        }
        Log.i(TAG, "max:" + (long) Math.pow(10, serialDH.getFigures()));
        // 10^10 does not fit in int, so the limit is computed as a long. With 10 figures the
        // effective limit is therefore 10000000000.
        if (serialDH.getCurrent() >= (long) Math.pow(10, serialDH.getFigures())) {
            // A counter already at 10^figures could not be issued, for 5 digits that is 100000, so
            // such settings are refused.
            response.setState(false);
            // BAR counters get the barcode message; every other type gets the document number
            // message.
            if (type.equals("BAR")) {
                response.setMsg(context.getString(R.string.ssf_serial_barcode_max));
            } else {
                response.setMsg(context.getString(R.string.ssf_serial_invoice_max));
            }
            response.setData("");
            return response;
        } else {
            // Only settings that passed both checks reach the database.
            SerialDHDao dao=new SerialDHDao(context);
            dao.insertOrUpdate(serialDH);
            response.setState(true);
            response.setMsg("");
            response.setData("");
        }
        return response;
    }

    public static SerialDH get(Context context, String type) {
        SerialDHDao dao=new SerialDHDao(context);
        SerialDH serialDH = dao.query(type);
        // Seeds a missing record: RK, CK, PD, DB and CB use their type as prefix with 10 digits,
        // BAR has no prefix and 5 digits, and all start at 1; other types insert nothing.
        if (serialDH == null) {
            SerialDH temp = new SerialDH();
            switch (type) {
                case "RK":
                    temp.setType("RK");
                    temp.setPrefix("RK");
                    temp.setFigures(10);
                    temp.setCurrent(1L);
                    dao.insertOrUpdate(temp);
                    break;
                case "CK":
                    temp.setType("CK");
                    temp.setPrefix("CK");
                    temp.setFigures(10);
                    temp.setCurrent(1L);
                    dao.insertOrUpdate(temp);
                    break;
                case "PD":
                    temp.setType("PD");
                    temp.setPrefix("PD");
                    temp.setFigures(10);
                    temp.setCurrent(1L);
                    dao.insertOrUpdate(temp);
                    break;
                case "DB":
                    temp.setType("DB");
                    temp.setPrefix("DB");
                    temp.setFigures(10);
                    temp.setCurrent(1L);
                    dao.insertOrUpdate(temp);
                    break;
                case "CB":
                    temp.setType("CB");
                    temp.setPrefix("CB");
                    temp.setFigures(10);
                    temp.setCurrent(1L);
                    dao.insertOrUpdate(temp);
                    break;
                case "BAR":
                    temp.setType("BAR");
                    temp.setPrefix("");
                    temp.setFigures(5);
                    temp.setCurrent(1L);
                    dao.insertOrUpdate(temp);
                    break;
            }
        }
        // Queries again so the caller gets the stored record; for a type outside the switch
        // nothing was inserted, so this repeats the first lookup.
        return dao.query(type);
    }

    public static SerialDHResponse create(Context context,String type){
        SerialDHResponse response = new SerialDHResponse();
        SerialDHDao dao = new SerialDHDao(context);
        SerialDH serialDH = get(context, type);
        Log.i(TAG, "max:" + (long) Math.pow(10, serialDH.getFigures()));
        // Once the counter reaches 10^figures, for BAR with 5 digits at 100000, the response fails
        // and the counter is left unchanged.
        if (serialDH.getCurrent() >= (long) Math.pow(10, serialDH.getFigures())) {
            response.setState(false);
            if (type.equals("BAR")) {
                response.setMsg(context.getString(R.string.ssf_serial_barcode_max));
            } else {
                response.setMsg(context.getString(R.string.ssf_serial_invoice_max));
            }
            response.setData("");
            return response;
        } else {
            // "%0" + 10 + "d" gives "%010d", so prefix RK with current 1 yields "RK0000000001";
            // BAR with 5 digits and current 42 yields "00042".
            String data=serialDH.getPrefix()+String.format("%0"+serialDH.getFigures()+"d",serialDH.getCurrent());
            // The number is formatted before the increment, so the next call issues 2; storing the
            // incremented record marks this number as used.
            serialDH.setCurrent(serialDH.getCurrent()+1);
            dao.insertOrUpdate(serialDH);
            response.setState(true);
            response.setMsg("");
            response.setData(data);
        }
        return response;
    }
}
