package com.example.jxc.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.example.jxc.base.BasePhotoActivity;

public class CKScanActivity extends BasePhotoActivity implements View.OnClickListener,
        ServerStateFragment.ServerOnCallback, PrintStateFragment.PrintOnCallback, ScaleStateFragment.ScaleOnCallback, EditMxDialog.EditMxCallback,EditDHImageDialog.EditDHImageCallback, TabMXFragment.TabMxOnCallback {
    private EditText et_dh;
    private TabMXFragment tabMXFragment;

    /**
     * Last trimmed text of et_dh taken by DHInputProcess on Enter, Next or Done. It stays empty
     * until the first one.
     */
    private String dhString = "";

    /**
     * Numeric entry with an optional leading minus and at most xs decimal places (xs defaults to
     * 2). A rejected edit is rolled back. Enter, Next or Done calls forward with this field's id,
     * but only when the text is not blank.
     */
    private class NumInputProcess implements TextWatcher, TextView.OnEditorActionListener, View.OnKeyListener {
        String input;
        private EditText view;
        private int zs;
        private int xs = 2;

        public NumInputProcess(View view) {
            if (!(view instanceof TextView))
                throw new ClassCastException("view must be an instance Of EditText");
            this.view = (EditText) view;
        }

        public NumInputProcess(View view, int xs) {
            if (!(view instanceof TextView))
                throw new ClassCastException("view must be an instance Of EditText");
            this.view = (EditText) view;
            this.xs=xs;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            //监控是否有输入、有输入什么
            input = "";
            // Only a single-character insertion is recorded. A paste or replacement leaves input
            // empty, so it cannot set EnterFlag from here.
            if (before == 0 && count == 1)
                input = view.getText().toString().substring(start, start + count);
            Log.e("出库数量输入的内容", input);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            //监控是否有删除、如果有删除则不再处理DeleteFlag为0
            DeleteFlag = 1;
            // A pure deletion sets DeleteFlag to 0, and afterTextChanged then skips validation
            // entirely.
            if (count > 0 && after == 0)
                DeleteFlag = 0;
            // The rollback value is the text before the edit point, not the whole old text. Typing
            // "a" into "12|34" and rolling back leaves "12".
            NoChange = s.toString().substring(0, start);
            OldNum = s.toString();
            Log.e("出库数量修改前", OldNum);
        }

        String OldNum = "";
        String NoChange = "";
        int DeleteFlag = 1;
        String NowNum = "";
        int len = 0, charnum = 0,  PointIndex = 0;
        String isNumERR, EnterFlag;


        @Override
        public void afterTextChanged(Editable s) {
            //监控最后修改的结果、如果有删除，则不再处理
            if (DeleteFlag == 0)
                return;

            NowNum = view.getText().toString(); //获取最终结果
            len = NowNum.length();

            // Keeps the caret at the end, so the next character is always appended.
            view.setSelection(len);
            // 分析修改数据是否正确，如果错误则自动恢复为原来的输入值
            isNumERR = "N";
            PointIndex = NowNum.indexOf(".");
            EnterFlag = "N";
            if (input.equals("\r") || input.equals("\n"))
                EnterFlag = "Y";

            if (PointIndex == 0) {
                isNumERR = "Y";//小数点不能放在头首
            } else {
                for (int i = 0; i < len; i++) {
                    charnum = NowNum.charAt(i);
                    Log.e("出库数量处理中", "** " + charnum);
                    // These are ASCII codes: 48–57 are digits, 46 is '.', 45 is '-', 13 is CR and
                    // 10 is LF. Any other character rejects the whole text.
                    if ((charnum < 48 || charnum > 57) && charnum != 46 && charnum != 45 && charnum != 13 && charnum != 10) {
                        isNumERR = "Y";//含有不认识的字符
                        break;
                    }
                    if (charnum == 46) {
                        // PointIndex is the first '.', so any later '.' fails the i check, for
                        // example "1.2.3". A point straight after the minus is also rejected, for
                        // example "-.5". PointIndex is never 0 here, so i - 1 stays in range.
                        if (i != PointIndex || NowNum.charAt(i - 1) == 45) {
                            isNumERR = "Y";//小数点占位错误
                            break;
                        }
                    } else if (charnum == 45 && i != 0) {
                        // A minus sign is allowed only as the first character.
                        isNumERR = "Y";//负号占位错误
                        break;
                    }else if((charnum == 13||charnum == 10) && i==len-1){
                        EnterFlag="Y";
                    }else {
                        // Counts every character after the point. With xs = 2, "1.234" gives 5 - 1
                        // - 1 = 3 > 2 and is rejected.
                        if (PointIndex != -1 && len - PointIndex - 1 > xs) {
                            isNumERR = "Y";//小数位大于xs位
                            break;
                        }
                    }
                }
            }
            Log.e("出库数量处理中", "len:" + len + "  NumFlag:" + isNumERR + "  EnterFlag:" + EnterFlag);

            if (isNumERR.equals("Y")) {
                // 不能识别字符则保持上次结果
                view.setText(NoChange.trim());
                return;//非正常字符
            }

            if (EnterFlag.equals("Y")) {
                // Enter on a field that is now blank restores the previous value rather than
                // leaving it empty.
                if (OldNum.length() > 0 && NowNum.trim().length() == 0)
                    view.setText(OldNum.trim());
                else if (NowNum.trim().length() == 0) {
                    view.setText("");
                    return;
                }
                if (!view.getText().toString().trim().isEmpty()) {
                    forward(view.getId());
                }
            }
        }


        /**
         * 扫码枪输入完毕会出发扫码枪的按键KEYCODE_ENTER
         */
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {

            // ENTER ACTION_UP is consumed so the key is not handled a second time elsewhere.
            // forward runs only on ACTION_DOWN, once per press.
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                //返回true消耗事件
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                //在这里处理扫码后的逻辑
                Log.i("CKScanActivity", "onKey:ACTION_DOWN");
                if (!view.getText().toString().trim().isEmpty()) {
                    forward(view.getId());
                }
                return true;
            }
            return false;
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            Log.i("CKScanActivity", "onEditorAction：actionId:" + actionId + "event:" + event);
            // 5 and 6 are EditorInfo.IME_ACTION_NEXT and IME_ACTION_DONE.
            if ((actionId == 5) || (actionId == 6)) {
                Log.i("CKScanActivity", "onEditorAction：in");
                if (!view.getText().toString().trim().isEmpty()) {
                    forward(view.getId());
                }
                return true;
            }

            return false;
        }


    }

    /**
     * Scanner field. The scanner ends a code with a line break, so seeing one in the text means
     * the scan is complete.
     */
    private class CKInputProcess implements TextWatcher, TextView.OnEditorActionListener, View.OnKeyListener {
        String NowBarstr = "";
        int i = 0;
        private TextView view;

        public CKInputProcess(View view) {
            if (!(view instanceof TextView))
                throw new ClassCastException("view must be an instance Of TextView");
            this.view = (TextView) view;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void afterTextChanged(Editable s) {
            NowBarstr = s.toString();
            Log.i("仓库 条码框", NowBarstr + "  len:" + NowBarstr.length());
            if (!NowBarstr.trim().isEmpty()) {
                //检查第一次出现的位置，有时候扫码枪的回车可能排在下一次输入
                i = NowBarstr.indexOf("\n");
                if (i > -1 || (i = NowBarstr.indexOf("\r")) > -1) {//如果有会车，去除会车后前进
                    // Deleting from the Editable runs this watcher again with the shortened text
                    // before forward is called.
                    NowBarstr = s.delete(i, i + 1).toString().trim();
                    forward(view.getId());
                }
            }else if(view.getText().toString().length()>0){
                view.setText("");
            }
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            //扫码枪输入完毕会出发扫码枪的按键KEYCODE_ENTER
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                //返回true消耗事件
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                //在这里处理扫码后的逻辑
                Log.i("CKScanActivity", "onKey:ACTION_DOWN");
                // Unlike NumInputProcess, this forwards even when the field is empty.
                forward(view.getId());
                return true;
            }
            return false;
        }


        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            Log.i("CKScanActivity", "onEditorAction：actionId:" + actionId + "event:" + event);
            if ((actionId == 5) || (actionId == 6)) {
                Log.i("CKScanActivity", "onEditorAction：in");
                forward(view.getId());
                return true;
            }
            return false;
        }

    }

    /**
     * Same handling as CKInputProcess; only the log tag differs.
     */
    private class InputProcess implements TextWatcher, TextView.OnEditorActionListener, View.OnKeyListener {
        String NowBarstr = "";
        int i = 0;
        private TextView view;

        public InputProcess(View view) {
            if (!(view instanceof TextView))
                throw new ClassCastException("view must be an instance Of TextView");
            this.view = (TextView) view;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void afterTextChanged(Editable s) {
            NowBarstr = s.toString();
            Log.i("输入框", NowBarstr + "  len:" + NowBarstr.length());
            if (!NowBarstr.trim().isEmpty()) {
                //检查第一次出现的位置，有时候扫码枪的回车可能排在下一次输入
                i = NowBarstr.indexOf("\n");
                if (i > -1 || (i = NowBarstr.indexOf("\r")) > -1) {//如果有会车，去除会车后前进
                    NowBarstr = s.delete(i, i + 1).toString().trim();
                    forward(view.getId());
                }
            }else if(view.getText().toString().length()>0){
                view.setText("");
            }
        }




        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            //扫码枪输入完毕会出发扫码枪的按键KEYCODE_ENTER
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                //返回true消耗事件
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                //在这里处理扫码后的逻辑
                Log.i("CKScanActivity", "onKey:ACTION_DOWN");
                forward(view.getId());
                return true;
            }
            return false;
        }


        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            Log.i("CKScanActivity", "onEditorAction：actionId:" + actionId + "event:" + event);
            if ((actionId == 5) || (actionId == 6)) {
                Log.i("CKScanActivity", "onEditorAction：in");
                forward(view.getId());
                return true;
            }
            return false;
        }

    }


    /**
     * Same handling as CKInputProcess, used for the KH field.
     */
    private class KHInputProcess implements TextWatcher, TextView.OnEditorActionListener, View.OnKeyListener {
        String NowBarstr = "";
        int i = 0;
        private TextView view;

        public KHInputProcess(View view) {
            if (!(view instanceof TextView))
                throw new ClassCastException("view must be an instance Of TextView");
            this.view = (TextView) view;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void afterTextChanged(Editable s) {
            NowBarstr = s.toString();
            Log.i("客户条码框", NowBarstr + "  len:" + NowBarstr.length());
            if (!NowBarstr.trim().isEmpty()) {
                //检查第一次出现的位置，有时候扫码枪的回车可能排在下一次输入
                i = NowBarstr.indexOf("\n");
                if (i > -1 || (i = NowBarstr.indexOf("\r")) > -1) {//如果有会车，去除会车后前进
                    NowBarstr = s.delete(i, i + 1).toString().trim();
                    forward(view.getId());
                }
            }else if(view.getText().toString().length()>0){
                view.setText("");
            }
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            //扫码枪输入完毕会出发扫码枪的按键KEYCODE_ENTER
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                //返回true消耗事件
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                //在这里处理扫码后的逻辑
                Log.i("CKScanActivity", "onKey:ACTION_DOWN");
                forward(view.getId());
                return true;
            }
            return false;
        }


        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            Log.i("CKScanActivity", "onEditorAction：actionId:" + actionId + "event:" + event);
            if ((actionId == 5) || (actionId == 6)) {
                Log.i("CKScanActivity", "onEditorAction：in");
                forward(view.getId());
                return true;
            }
            return false;
        }


    }

    /**
     * Whatever view it is attached to, this reads and clears et_dh. On every trigger it stores the
     * trimmed text in dhString, refreshes tabMXFragment with it, calls initDJ, then forwards.
     * dhString is written first, so it already holds the new value when refreshData and initDJ
     * run.
     */
    private class DHInputProcess implements TextWatcher, TextView.OnEditorActionListener, View.OnKeyListener {
        String NowBarstr = "";
        int i = 0;
        private TextView view;

        public DHInputProcess(View view) {
            if (!(view instanceof TextView))
                throw new ClassCastException("view must be an instance Of TextView");
            this.view = (TextView) view;
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override
        public void afterTextChanged(Editable s) {
            NowBarstr = s.toString();
            Log.i("入库 条码框", NowBarstr + "  len:" + NowBarstr.length());
            if (!NowBarstr.trim().isEmpty()) {
                i = NowBarstr.indexOf("\n");//第一次出现的位置，扫码枪的回车可能排在下一次输入
                if (i > -1 || (i = NowBarstr.indexOf("\r")) > -1) {//如果有会车，去除会车后前进
                    NowBarstr = s.delete(i, i + 1).toString().trim();
                    // The delete above has already removed the break, so the trimmed text is the
                    // bare scanned value.
                    dhString = et_dh.getText().toString().trim();
                    tabMXFragment.refreshData(dhString);
                    initDJ();
                    forward(view.getId());
                }
            }else if(et_dh.getText().toString().length()>0){
                et_dh.setText("");
            }
        }
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            //扫码枪输入完毕会出发扫码枪的按键KEYCODE_ENTER
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                Log.i("CKScanActivity", "onKey:ACTION_DOWN");
                // Runs without a blank check, so an empty et_dh still refreshes the tab with "".
                dhString = et_dh.getText().toString().trim();
                tabMXFragment.refreshData(dhString);
                initDJ();
                forward(view.getId());
                return true;
            }
            return false;
        }



        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            Log.i("CKScanActivity", "onEditorAction：actionId:" + actionId + "event:" + event);
            if ((actionId == 5) || (actionId == 6)) {
                Log.i("CKScanActivity", "onEditorAction：in");
                dhString = et_dh.getText().toString().trim();
                tabMXFragment.refreshData(dhString);
                 initDJ();
                forward(view.getId());
                return true;
            }
            return false;
        }


    }
}
