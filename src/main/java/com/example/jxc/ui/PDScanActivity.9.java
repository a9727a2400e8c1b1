package com.example.jxc.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.example.jxc.R;
import com.example.jxc.base.BasePhotoActivity;

/**
 * 盘点 PDScanActivity
 */
public class PDScanActivity extends BasePhotoActivity implements View.OnClickListener, ServerStateFragment.ServerOnCallback, PrintStateFragment.PrintOnCallback, EditMxDialog.EditMxCallback, EditDHImageDialog.EditDHImageCallback {

    private EditText et_barcode, et_dh, et_ck, et_num;
    private String dhString = "";
    private boolean ignoreReScan = false;
    private String ignoreDH = "", ignoreCK = "", ignoreBAR = "";//跳过重复扫码验证的 dh ck bar 存储

    private TabMXFragment tabMXFragment;

    //跳过重复扫码验证,扫码后设置忽略标识和字段值
    private void initIgnoreReScan() {
        // Snapshot trimmed field values so a later check can tell whether the document was edited
        // after this scan.
        ignoreReScan = true;
        ignoreDH = et_dh.getText().toString().trim();
        ignoreCK = et_ck.getText().toString().trim();
        ignoreBAR = et_barcode.getText().toString().trim();
        Log.i("PDScanActivity", "ignoreReScan:" + ignoreReScan);
    }

    //判断是否忽略重复扫码验证(即单据没做修改)
    private boolean checkIgnoreReScan() {
        // Every trimmed value must still equal the snapshot taken in initIgnoreReScan. Changing
        // any of the three fields re-enables the repeat-scan check.
        return ignoreReScan && ignoreDH.equals(et_dh.getText().toString().trim()) && ignoreCK.equals(et_ck.getText().toString().trim())
                && ignoreBAR.equals(et_barcode.getText().toString().trim());
    }

    /**
     * 执行盘点
     */
    private void beforeSave() {
        PD();
    }

    /**
     * 盘点时 showDialog()提示
     */
    private void showDialog(Context context) {
        final Dialog dialog = new Dialog(context, R.style.DialogBottom);
        View view = View.inflate(context, R.layout.dialog_pop_bottom, null);
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // PD() runs before the dialog is dismissed, so it executes while the sheet is
                // still showing.
                PD();
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        // Full width, content height, anchored at the bottom: shown as a bottom sheet.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.AnimBottom);
        dialog.show();
    }

    /**
     * CK输入框处理代码块
     */
    private class CKInputProcess implements TextWatcher, TextView.OnEditorActionListener, View.OnKeyListener {

        String NowBarstr = "";//储存输入框内容

        int i = 0;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            NowBarstr = s.toString();
            Log.i("入库 条码框", NowBarstr + "  len:" + NowBarstr.length());

            // Text that is only whitespace is cleared below, so a stray space or line break never
            // stays in the field.
            if (!NowBarstr.trim().isEmpty()) {
                i = NowBarstr.indexOf("\n");// 判断字符串中是否存在回车换行
                if (i > -1) {
                    // Only the first line break is removed and the rest is trimmed. The delete
                    // edits the Editable in place and re-enters this watcher before forward runs.
                    NowBarstr = s.delete(i, i + 1).toString().trim();
                    forward(R.id.et_ck);
                } else {
                    // A bare CR is handled only when no LF is present, covering scanners that end
                    // with CR alone.
                    i = NowBarstr.indexOf("\r");// 判断字符串中是否存在回车
                    if (i > -1) {
                        NowBarstr = s.delete(i, i + 1).toString().trim();
                        forward(R.id.et_ck);
                    }
                }
            } else {
                // Reached when the text trims to empty. For example, a single " " is replaced by
                // "", which re-enters the watcher with empty text and stops.
                if (et_ck.getText().toString().length() > 0) {
                    et_ck.setText("");
                }
            }
        }

        //处理回车按键事件
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // ENTER is consumed on both DOWN and UP. Focus moves only on DOWN, so one key press
            // advances exactly once.
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                Log.i("PDScanActivity", "onKey:ACTION_DOWN");
                forward(R.id.et_ck);
                return true;
            }
            return false;
        }

        //接收软键盘动作事件
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            Log.i("PDScanActivity", "onEditorAction：actionId:" + actionId + "event:" + event);
            // Both NEXT and DONE from the soft keyboard advance focus. Other actions are left to
            // the default handling.
            if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
                Log.i("PDScanActivity", "onEditorAction：in");
                forward(R.id.et_ck);
                return true;
            }
            return false;
        }
    }

    /**
     * 全通用输入框处理代码块
     */
    private class InputProcess implements TextWatcher, TextView.OnEditorActionListener, View.OnKeyListener {

        String NowBarstr = "";//储存输入框内容
        private TextView view;
        int i = 0;

        public InputProcess(View view) {
            // Listeners read and clear text through this field, so only TextView subclasses are
            // accepted. Any other view fails at construction.
            if (view instanceof TextView) {
                this.view = (TextView) view;
            } else {
                throw new ClassCastException("view must be an instance Of TextView");
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            NowBarstr = s.toString();

            Log.i("输入框", NowBarstr + "  len:" + NowBarstr.length());

            if (!NowBarstr.trim().isEmpty()) {
                i = NowBarstr.indexOf("\n");// 判断字符串中是否存在回车换行
                if (i > -1) {
                    //检测到回车换行,删除该字符并转移焦点
                    NowBarstr = s.delete(i, i + 1).toString().trim();
                    forward(view.getId());
                } else {
                    i = NowBarstr.indexOf("\r");// 判断字符串中是否存在回车
                    if (i > -1) {
                        NowBarstr = s.delete(i, i + 1).toString().trim();
                        forward(view.getId());
                    }
                }
            } else {
                //输入框为空
                if (view.getText().toString().length() > 0) {
                    view.setText("");
                }
            }
        }

        //处理回车按键事件
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                Log.i("PDScanActivity", "onKey:ACTION_DOWN");
                forward(view.getId());
                return true;
            }
            return false;
        }

        //接收软键盘动作事件
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            Log.i("PDScanActivity", "onEditorAction：actionId:" + actionId + "event:" + event);
            if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
                Log.i("PDScanActivity", "onEditorAction：in");
                forward(view.getId());
                return true;
            }
            return false;
        }
    }

    /**
     * 单号输入框处理代码块
     */
    private class DHInputProcess implements TextWatcher, TextView.OnEditorActionListener, View.OnKeyListener {

        String NowBarstr = "";//储存输入框内容

        int i = 0;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            NowBarstr = s.toString();
            Log.i("入库 条码框", NowBarstr + "  len:" + NowBarstr.length());

            if (!NowBarstr.trim().isEmpty()) {
                i = NowBarstr.indexOf("\n");// 判断字符串中是否存在回车换行
                if (i > -1) {
                    NowBarstr = s.delete(i, i + 1).toString().trim();
                    // The document number is read after the line break is removed and trimmed, and
                    // the detail list is refreshed before focus leaves the field.
                    dhString = et_dh.getText().toString().trim();
                    tabMXFragment.refreshData(dhString);
                    forward(R.id.et_dh);
                } else {
                    i = NowBarstr.indexOf("\r");// 判断字符串中是否存在回车
                    if (i > -1) {
                        NowBarstr = s.delete(i, i + 1).toString().trim();
                        dhString = et_dh.getText().toString().trim();
                        tabMXFragment.refreshData(dhString);
                        forward(R.id.et_dh);
                    }
                }
            } else {
                if (et_dh.getText().toString().length() > 0) {
                    et_dh.setText("");
                }
            }
        }

        //处理回车按键事件
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                Log.i("PDScanActivity", "onKey:ACTION_DOWN");
                // Enter on a hardware key refreshes with the current trimmed text, the same as a
                // scanned line break.
                dhString = et_dh.getText().toString().trim();
                tabMXFragment.refreshData(dhString);
                forward(R.id.et_dh);
                return true;
            }
            return false;
        }

        //接收软键盘动作事件
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            Log.i("PDScanActivity", "onEditorAction：actionId:" + actionId + "event:" + event);
            if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
                Log.i("PDScanActivity", "onEditorAction：in");
                dhString = et_dh.getText().toString().trim();
                tabMXFragment.refreshData(dhString);
                forward(R.id.et_dh);
                return true;
            }
            return false;
        }
    }

    /**
     * 数量栏处理代码块
     */
    private class NumInputProcess implements TextWatcher, TextView.OnEditorActionListener, View.OnKeyListener {

        /**
         * Per-watcher state carried from beforeTextChanged and onTextChanged to afterTextChanged.
         * One instance must serve only one field.
         */
        String input, OldNum = "", NowNum = "", NoChange = "", isNumERR, EnterFlag;
        int DeleteFlag = 1;
        int len = 0, charnum = 0, PointIndex = 0;
        private TextView view;

        public NumInputProcess(View view) {
            if (view instanceof TextView) {
                this.view = (TextView) view;
            } else {
                throw new ClassCastException("view must be an instance Of TextView");
            }

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // s原始字符串  start起始位置 before被替换的字符数 count新进来的字符数
            input = "";
            // Only a single-character insertion is recorded. A paste or replacement leaves input
            // empty, so the Enter check in afterTextChanged falls back to scanning the text.
            if (before == 0 && count == 1) {
                //新输入内容
                input = et_num.getText().toString().substring(start, start + count);
            }
            Log.e("出库数量输入的内容", input);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            //s原始字符串  start起始位置 count被替换字符数 after新进来的字符数
            DeleteFlag = 1;
            // Marks a deletion: characters removed and none inserted.
            if (count > 0 && after == 0) {
                DeleteFlag = 0;
            }
            // The unchanged prefix before the edit point. afterTextChanged restores it when the
            // new text is invalid.
            NoChange = s.toString().substring(0, start);//数字保持不变的部分
            OldNum = s.toString();//最初数字
            Log.e("出库数量修改前", OldNum);
        }

        //接收编辑框文字变化事件
        @Override
        public void afterTextChanged(Editable s) {
            // A pure deletion (beforeTextChanged saw count > 0 and after == 0) skips all checks,
            // so backspace can never trigger a reset or a focus move.
            if (DeleteFlag == 0) return;
            NowNum = et_num.getText().toString();
            len = NowNum.length();
            // The cursor is forced to the end after every insertion, so the prefix/suffix logic
            // below assumes typing happens at the tail.
            et_num.setSelection(len);
            isNumERR = "N";
            PointIndex = NowNum.indexOf(".");
            EnterFlag = "N";
            if (input.equals("\r") || input.equals("\n")) {
                EnterFlag = "Y";
            }
            // A leading point such as ".5" is rejected outright. This also guarantees PointIndex >
            // 0 in the loop, so charAt(i - 1) below never reads index -1.
            if (PointIndex == 0) {
                isNumERR = "Y";
            } else {
                // Accepted characters are the ASCII codes 48-57 (digits), 46 '.', 45 '-', 13 CR
                // and 10 LF. Anything else resets the field.
                for (int i = 0; i < len; i++) {
                    charnum = NowNum.charAt(i);
                    Log.e("出库数量处理中", "** " + charnum);
                    if ((charnum < 48 || charnum > 57) &&
                            charnum != 46 && charnum != 45 && charnum != 13 && charnum != 10) {
                        isNumERR = "Y";
                        break;
                    }
                    if (charnum == 46) {
                        // Only the first '.' is accepted, since PointIndex comes from indexOf. A
                        // point directly after '-' is rejected, so "-.5" fails while "-0.5"
                        // passes.
                        if (i != PointIndex || NowNum.charAt(i - 1) == 45) {
                            isNumERR = "Y";
                            break;
                        }
                    } else if (charnum == 45 && i != 0) {
                        isNumERR = "Y";
                        break;
                    } else if ((charnum == 13 || charnum == 10) && i == len - 1) {
                        EnterFlag = "Y";
                    } else if (PointIndex != -1 && len - PointIndex - 1 > 2) {
                        //小数位数超过两位
                        isNumERR = "Y";
                        break;
                    }
                }
            }
            Log.e("出库数量处理中", "len:" + len + "  NumFlag:" + isNumERR + "  EnterFlag:" + EnterFlag);
            if (isNumERR.equals("Y")) {
                // On error the text falls back to the part before the edit. Typing "a" after "12"
                // gives NoChange "12". setText re-enters this watcher, so the restored text is
                // validated again.
                et_num.setText(NoChange.trim());
                return;
            }
            if (EnterFlag.equals("Y")) {
                // If the Enter left nothing but whitespace, the previous value is put back rather
                // than losing it.
                if (OldNum.length() > 0 && NowNum.trim().length() == 0) {
                    et_num.setText(OldNum.trim());
                } else {
                    if (NowNum.trim().length() == 0) {
                        et_num.setText("");
                        return;
                    }
                }
                if (!view.getText().toString().trim().isEmpty()) {
                    forward(view.getId());//转移焦点的代码
                }
            }
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                Log.i("PDScanActivity", "onKey:ACTION_DOWN");
                if (!view.getText().toString().trim().isEmpty()) {
                    forward(view.getId());//转移焦点的代码
                }
                return true;
            }
            return false;
        }

        //接收软键盘动作事件
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            Log.i("PDScanActivity", "onEditorAction：actionId:" + actionId + "event:" + event);
            if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
                Log.i("PDScanActivity", "onEditorAction：in");
                if (!view.getText().toString().trim().isEmpty()) {
                    forward(view.getId());//转移焦点的代码
                }
                return true;
            }
            return false;
        }
    }
}
