package com.example.jxc.ui;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.example.jxc.R;
import com.example.jxc.base.BasePhotoActivity;

public class RKScanActivity extends BasePhotoActivity implements View.OnClickListener, ServerStateFragment.ServerOnCallback, PrintStateFragment.PrintOnCallback, ScaleStateFragment.ScaleOnCallback, EditMxDialog.EditMxCallback, EditDHImageDialog.EditDHImageCallback {

    private EditText et_dh;
    private EditText et_ck;

    private TabMXFragment tabMXFragment;
    private String dhString = "";

    // 仓库条码输入框处理
    private class CKInputProcess implements TextWatcher, TextView.OnEditorActionListener, View.OnKeyListener {
        String NowBarstr = "";
        int index = 0;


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
                // Scanners end a barcode with LF or CR. One line break is removed per pass, and
                // the delete runs this watcher again on the shortened text.
                if ((index = NowBarstr.indexOf("\n")) > -1 || (index = NowBarstr.indexOf("\r")) > -1) {
                    NowBarstr = s.delete(index, index + 1).toString().trim();
                    forward(R.id.et_ck);
                }
            } else {
                // Text made only of whitespace is cleared.
                if (et_ck.getText().toString().length() > 0) {
                    et_ck.setText("");
                }
            }
        }

        @Override
        public boolean onKey(View v, int i, KeyEvent keyEvent) {
            // Both halves of the Enter key are consumed so the field never handles them itself.
            // Only ACTION_DOWN calls forward, so a key press advances once.
            if (i == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                return true;
            } else if (i == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                Log.i("RKScanActivity", "onKey:ACTION_DOWN");
                forward(R.id.et_ck);
                return true;
            }
            return false;
        }

        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
            Log.i("RKScanActivity", "onEditorAction：actionId:" + actionId + "event:" + keyEvent);
            // Returning true for NEXT or DONE keeps the TextView's own focus handling from running
            // as well as forward.
            if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
                Log.i("RKScanActivity", "onEditorAction：in");
                forward(R.id.et_ck);
                return true;
            }
            return false;
        }
    }

    /**
     * This is the same barcode handling as CKInputProcess, but it forwards from the attached
     * view's id.
     */
    private class InputProcess implements android.text.TextWatcher, TextView.OnEditorActionListener, View.OnKeyListener {
        String NowBarstr = "";
        int index = 0;
        private TextView view;

        /**
         * A non-TextView view is rejected here, because view.getId() and getText() are used later.
         */
        public InputProcess(View v) {
            if (!(v instanceof TextView)) {
                throw new ClassCastException("view must be an instance Of TextView");
            }
            this.view = (TextView) v;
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
                if ((index = NowBarstr.indexOf("\n")) > -1 || (index = NowBarstr.indexOf("\r")) > -1) {
                    NowBarstr = s.delete(index, index + 1).toString().trim();
                    forward(view.getId());
                }
            } else {
                if (view.getText().toString().length() > 0) {
                    view.setText("");
                }
            }
        }

        @Override
        public boolean onKey(View v, int i, KeyEvent keyEvent) {
            if (i == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                return true;
            } else if (i == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                Log.i("RKScanActivity", "onKey:ACTION_DOWN");
                forward(view.getId());
                return true;
            }
            return false;
        }

        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
            Log.i("RKScanActivity", "onEditorAction：actionId:" + actionId + "event:" + keyEvent);
            if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
                Log.i("RKScanActivity", "onEditorAction：in");
                forward(view.getId());
                return true;
            }
            return false;
        }
    }

    /**
     * This is the same barcode handling as InputProcess, with its own log tag.
     */
    private class GYSInputProcess implements TextWatcher, TextView.OnEditorActionListener, View.OnKeyListener {
        String NowBarstr = "";
        int index = 0;
        private TextView view;

        public GYSInputProcess(View v) {
            if (!(v instanceof TextView)) {
                throw new ClassCastException("view must be an instance Of TextView");
            }
            this.view = (TextView) v;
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
            Log.i("供应商条码框", NowBarstr + "  len:" + NowBarstr.length());
            if (!NowBarstr.trim().isEmpty()) {
                if ((index = NowBarstr.indexOf("\n")) > -1 || (index = NowBarstr.indexOf("\r")) > -1) {
                    NowBarstr = s.delete(index, index + 1).toString().trim();
                    forward(view.getId());
                }
            } else {
                if (view.getText().toString().length() > 0) {
                    view.setText("");
                }
            }
        }

        @Override
        public boolean onKey(View v, int i, KeyEvent keyEvent) {
            if (i == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                return true;
            } else if (i == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                Log.i("RKScanActivity", "onKey:ACTION_DOWN");
                forward(view.getId());
                return true;
            }
            return false;
        }

        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
            Log.i("RKScanActivity", "onEditorAction：actionId:" + actionId + "event:" + keyEvent);
            if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
                Log.i("RKScanActivity", "onEditorAction：in");
                forward(view.getId());
                return true;
            }
            return false;
        }
    }

    /**
     * This watches the et_dh field. On Enter, a scanner line break, NEXT or DONE, it stores the
     * trimmed text in dhString, refreshes tabMXFragment with it and calls initDJ before forward.
     */
    private class DHInputProcess implements TextWatcher, TextView.OnEditorActionListener, View.OnKeyListener {
        String NowBarstr = "";
        int index = 0;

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
                if ((index = NowBarstr.indexOf("\n")) > -1 || (index = NowBarstr.indexOf("\r")) > -1) {
                    NowBarstr = s.delete(index, index + 1).toString().trim();
                    // dhString must be set before refreshData and initDJ run, so that both see the
                    // new value.
                    dhString = et_dh.getText().toString().trim();
                    tabMXFragment.refreshData(dhString);
                    //下面的界面也需要刷新。
                    initDJ();
                    forward(R.id.et_dh);
                }
            } else {
                if (et_dh.getText().toString().length() > 0) {
                    et_dh.setText("");
                }
            }
        }

        @Override
        public boolean onKey(View v, int i, KeyEvent keyEvent) {
            if (i == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                return true;
            } else if (i == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                Log.i("RKScanActivity", "onKey:ACTION_DOWN");
                dhString = et_dh.getText().toString().trim();
                tabMXFragment.refreshData(dhString);
                //下面的界面也需要刷新。
                initDJ();
                forward(R.id.et_dh);
                return true;
            }
            return false;
        }

        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
            Log.i("RKScanActivity", "onEditorAction：actionId:" + actionId + "event:" + keyEvent);
            if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
                Log.i("RKScanActivity", "onEditorAction：in");
                dhString = et_dh.getText().toString().trim();
                tabMXFragment.refreshData(dhString);
                //下面的界面也需要刷新。
                initDJ();
                forward(R.id.et_dh);
                return true;
            }
            return false;
        }
    }

    //数量输入框处理
    private class NumInputProcess implements TextWatcher, TextView.OnEditorActionListener, View.OnKeyListener {
        String EnterFlag;
        private int zs;
        private int xs = 2;
        String OldNum = "";// 修改前的数量
        String NoChange = "";//  无修改的部分
        int DeleteFlag = 1;     // 是否删除操作
        String NowNum = "";    //  修改后的数量
        String isNumERR;    //  是否数字及格式错误
        int len = 0;
        int charnum = 0;
        int PointIndex = 0;
        String input; // 输入的内容
        private EditText view;

        /**
         * The check accepts any TextView, but the cast needs an EditText, so only an EditText gets
         * through both.
         */
        public NumInputProcess(View v) {
            if (!(v instanceof TextView)) {
                throw new ClassCastException("view must be an instance Of EditText");
            }
            this.view = (EditText) v;
        }

        public NumInputProcess(View v, int xs) {
            if (!(v instanceof TextView)) {
                throw new ClassCastException("view must be an instance Of EditText");
            }
            this.view = (EditText) v;
            this.xs = xs;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            input = "";
            // Only a single inserted character is recorded, so a typed CR or LF can be detected as
            // Enter. Pastes and deletions leave input empty.
            if (before == 0 && count == 1) {
                input = view.getText().toString().substring(start, start + count);
            }
            Log.e("出库数量输入的内容", input);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // 此时不知是删除还是输入
            DeleteFlag = 1;
            // Text removed with nothing inserted counts as a deletion. afterTextChanged then skips
            // all checks, so deleting never triggers validation or forward.
            if (count > 0 && after == 0) {
                DeleteFlag = 0;
            }
            // This is the prefix untouched by the edit, restored if the new text is invalid.
            NoChange = s.toString().substring(0, start);
            OldNum = s.toString();   // 记录修改前的内容
            Log.e("出库数量修改前", OldNum);
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (DeleteFlag == 0) {
                return;
            }
            // 校验数据是否有修改，回车启到更新数据
            NowNum = view.getText().toString();
            len = NowNum.length();
            // This keeps the cursor at the end so the next typed character is appended.
            view.setSelection(len);
            isNumERR = "N";
            PointIndex = NowNum.indexOf(".");
            EnterFlag = "N";
            if (input.equals("\r") || input.equals("\n"))
                EnterFlag = "Y";
            // A leading point, as in "." or ".12", is rejected before the loop.
            if (PointIndex == 0)
                isNumERR = "Y";     //输入.或则.12
            else {
                for (int i = 0; i < len; i++) {
                    charnum = NowNum.charAt(i);
                    Log.e("出库数量处理中", "** " + charnum);
                    // Allowed characters by code: 48-57 are the digits '0'-'9', 46 is '.', 45 is
                    // '-', 13 is CR and 10 is LF. Any other character rejects the edit.
                    if ((charnum < 48 || charnum > 57) && charnum != 46 && charnum != 45 && charnum != 13 && charnum != 10) { //非数字也非小数点也非-也非回车及换行
                        isNumERR = "Y";
                        break;
                    } else if (charnum == 46)  //. 判断是不是只有一个小数点且在第1位及-.
                    {
                        // A '.' at any index other than the first '.' means a second point.
                        // Reading charAt(i - 1) cannot go below zero because a point at index 0
                        // was rejected above.
                        if (i != PointIndex || NowNum.charAt(i - 1) == '-') {
                            isNumERR = "Y";
                            break;
                        }
                    } else if (charnum == 45 && i != 0) { //- 判断是不是只有一个-
                        isNumERR = "Y";
                        break;
                    } else if ((charnum == 13 || charnum == 10) && i == len - 1) //回车及换行
                    {
                        EnterFlag = "Y";
                    } else if (PointIndex != -1 && len - PointIndex - 1 > xs) {       //判断小数位不超过指定位数
                        isNumERR = "Y";
                        break;
                    }
                }
            }
            Log.e("出库数量处理中", "len:" + len + "  NumFlag:" + isNumERR + "  EnterFlag:" + EnterFlag);
            if (isNumERR.equals("Y")) {
                // On a bad edit this keeps only the text before the edit position, so the inserted
                // character and anything after it are dropped. setText runs this watcher again.
                view.setText(NoChange.trim());
            } else {
                if (EnterFlag.equals("Y")) {
                    // If Enter left only whitespace, the value before the edit is restored, minus
                    // its line break and spaces.
                    if (OldNum.length() > 0 && NowNum.trim().length() == 0) {     // 回车
                        view.setText(OldNum.trim());   // 对OldNum去除回车及空格
                    } else if (NowNum.trim().length() == 0) {
                        view.setText("");
                        return;
                    }
                    // forward is called only when the field is non-empty, so Enter on an empty
                    // quantity stays in place.
                    if(!view.getText().toString().trim().isEmpty()){
                        forward(view.getId());
                    }
                }
            }
        }

        @Override
        public boolean onKey(View v, int i, KeyEvent keyEvent) {
            if (i == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                return true;
            } else if (i == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                Log.i("RKScanActivity", "onKey:ACTION_DOWN");
                if(!view.getText().toString().trim().isEmpty()){
                    forward(view.getId());
                }
                return true;
            }
            return false;
        }

        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
            Log.i("RKScanActivity", "onEditorAction：actionId:" + actionId + "event:" + keyEvent);
            if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
                Log.i("RKScanActivity", "onEditorAction：in");
                if(!view.getText().toString().trim().isEmpty()){
                    forward(view.getId());
                }
                return true;
            }
            return false;
        }
    }
}
