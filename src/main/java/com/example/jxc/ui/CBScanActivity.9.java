package com.example.jxc.ui;

import android.os.Handler;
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
import com.example.jxc.utils.SystemTTS;

/***
 *  出入库扫码
 ***/
public class CBScanActivity extends BasePhotoActivity implements View.OnClickListener,
        ServerStateFragment.ServerOnCallback, PrintStateFragment.PrintOnCallback,
        EditMxDialog.EditMxCallback, EditDHImageDialog.EditDHImageCallback {

    private TabMXFragment tabMXFragment;

    private String dhString = "";

    Handler myHandler;

    private EditText et_dh, et_num;

    private void speak(final String speakStr) {
        Log.d("CBScanActivity", "语音播报:" + speakStr);
        // myHandler must be set before the first call. Speech starts 200 ms after the request, on
        // the thread that handler is bound to.
        myHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SystemTTS.getInstance(getApplicationContext()).speak(speakStr);
            }
        }, 200);
    }

    //抛出任意异常而无需声明
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as an unchecked type at the call site, so a checked exception escapes
        // without a throws clause. The method never returns normally. Its return type lets a
        // caller write "throw rethrow(e)" so the compiler sees the branch end.
        throw (T) thrown;
    }

    private class InputProcess implements TextWatcher, TextView.OnEditorActionListener, View.OnKeyListener {
        String NowBarstr = "";
        int index = 0;
        private TextView view;


        public InputProcess(View view) {
            // Each watcher holds its own TextView, and passing any other view type fails at
            // construction.
            if (!(view instanceof TextView))
                throw new ClassCastException("view must be an instance Of TextView");
            this.view = (TextView) view;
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
            Log.i("输入框", "" + NowBarstr + "  len:" + NowBarstr.length());
            //只要输入字符  就检测是否有回车
            if (!NowBarstr.trim().isEmpty()) {
                index = NowBarstr.indexOf("\n");
                // A scanner ends the code with LF or CR. The first LF is removed, or the first CR
                // if there is no LF, and the field then moves on. The delete changes the Editable
                // and so runs this watcher again.
                if (index > -1 || (index = NowBarstr.indexOf("\r")) > -1) {
                    NowBarstr = s.delete(index, index + 1).toString().trim();
                    forward(view.getId());
                }
            } else {//有空格输入时，进行清空   多点一个空格  能清空
                if (view.getText().toString().length() > 0)
                    view.setText("");
            }
        }

        //监听回车键  使用pda上的回车键
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {

            // The Enter key-up is consumed so no other handler acts on it a second time. Only
            // key-down forwards. Other keys return false so normal typing still works.
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    return true;
                }

                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    Log.i("CBScanActivity", "onKey:ACTION_DOWN");
                    forward(view.getId());
                    return true;
                }
            }
            return false;
        }


        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            Log.i("CBScanActivity", "onEditorAction：actionId:" + actionId + "event:" + event);
            // Both DONE and NEXT from the soft keyboard are treated the same as a scanner Enter.
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                Log.i("CBScanActivity", "onEditorAction：in");
                forward(view.getId());

                return true;
            }
            return false;
        }
    }

    /***
     * 单号界面扫描的单号监听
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
            Log.i("入库 条码框", "" + NowBarstr + "  len:" + NowBarstr.length());
            //只要输入字符  就检测是否有回车
            if (!NowBarstr.trim().isEmpty()) {
                index = NowBarstr.indexOf("\n");
                if (index > -1 || (index = NowBarstr.indexOf("\r")) > -1) {
                    NowBarstr = s.delete(index, index + 1).toString().trim();
                    // The order number is stored trimmed, and the detail tab is refreshed before
                    // forward runs. This always uses R.id.et_dh rather than the watched view's id.
                    dhString = et_dh.getText().toString().trim();
                    //刷新明细
                    tabMXFragment.refreshData(dhString);

                    forward(R.id.et_dh);
                }
            } else {//有空格输入时，进行清空   多点一个空格  能清空
                if (et_dh.getText().toString().length() > 0)
                    et_dh.setText("");
            }
        }

        //监听回车键  使用pda上的回车键
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {

            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    return true;
                }

                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    Log.i("CBScanActivity", "onKey:ACTION_DOWN");
                    dhString = et_dh.getText().toString().trim();
                    //刷新明细
                    tabMXFragment.refreshData(dhString);
                    forward(R.id.et_dh);
                    return true;
                }
            }
            return false;
        }


        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            Log.i("CBScanActivity", "onEditorAction：actionId:" + actionId + "event:" + event);
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                Log.i("CBScanActivity", "onEditorAction：in");
                dhString = et_dh.getText().toString().trim();
                //刷新明细
                tabMXFragment.refreshData(dhString);
                forward(R.id.et_dh);
                return true;
            }
            return false;
        }
    }

    private class NumInputProcess implements TextWatcher, TextView.OnEditorActionListener, View.OnKeyListener {
        String OldNum = "";
        String NoChange = "";
        int DeleteFlag = 1;
        String NowNum = "";
        int len = 0;
        int charnum = 0;
        int PointIndex = 0;
        String EnterFlag;
        String isNumERR;
        String input;

        private TextView view;


        public NumInputProcess(View view) {
            // Each watcher holds its own TextView, and passing any other view type fails at
            // construction.
            if (!(view instanceof TextView))
                throw new ClassCastException("view must be an instance Of TextView");
            this.view = (TextView) view;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            input = "";
            // Only a single inserted character is recorded. A paste or a multi-character scan
            // leaves input empty, so its CR or LF is found only by the loop, and only when it is
            // the last character.
            if (before == 0 && count == 1) {
                input = et_num.getText().toString().substring(start, start + count);
            }
            Log.e("出库数量输入的内容", input);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            DeleteFlag = 1;
            if (count > 0 && after == 0) DeleteFlag = 0;//删除字符
            NoChange = s.toString().substring(0, start);//修改前输入框内容
            OldNum = s.toString();

            Log.e("出库数量修改前", OldNum);
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Deletions skip validation, so backspace can always shorten the field, even to a
            // value that would fail the checks.
            if (DeleteFlag == 0) return;
            NowNum = et_num.getText().toString();
            len = NowNum.length();
            // Keeps the cursor at the end after every accepted insertion, so the next typed or
            // scanned character is appended.
            et_num.setSelection(len);
            //判断是否为 数字 并且只能是一个小数点
            isNumERR = "N";
            PointIndex = NowNum.indexOf(".");
            EnterFlag = "N";
            if (input.equals("\r") || input.equals("\n")) EnterFlag = "Y";//判断是否是回车
            if(PointIndex == 0){//判断是否以小数点开头
                isNumERR = "Y";
            }else {
                int i = 0;
                while (i < len) {
                    charnum = NowNum.charAt(i);
                    Log.e("出库数量处理中", "** " + charnum);
                    // Accepts only the digits 0-9, '.', '-', CR and LF, and rejects any other
                    // character. The decimal-places check sits at the end of the else-if chain, so
                    // it is reached only for digits and for a CR or LF that is not the last
                    // character. For example, "12.345" has len 6 and PointIndex 2, so 6 - 2 - 1 =
                    // 3 is more than 2 and the input is rejected.
                    if ((charnum >= 48 && charnum <= 57) || charnum == 46 || charnum == 45
                            || charnum == 13 || charnum == 10) {
                        if (charnum == 46) {
                            //小数点只能有一个，且不能紧跟负号
                            if (i != PointIndex || NowNum.charAt(i - 1) == '-') {
                                isNumERR = "Y";
                                break;
                            }
                        } else if (charnum == 45 && i != 0) {
                            isNumERR = "Y"; //负号不能其它地方，只能在首位
                            break; //跳出循环
                        } else if ((charnum == 13 || charnum == 10) && i == (len - 1)) { //回车
                            EnterFlag = "Y";
                        } else if (PointIndex != -1 && (len - PointIndex - 1) > 2) {  //小数点后两位
                            isNumERR = "Y";
                            break; //跳出循环
                        }
                    } else {
                        isNumERR = "Y"; //非法字符
                        break; //跳出循环
                    }
                    i++;
                }
            }

            Log.e("出库数量处理中", "len:" + len + "  NumFlag:" + isNumERR + "  EnterFlag:" + EnterFlag);

            if (isNumERR.equals("Y")) {
                // Rejected input is rolled back to NoChange, which holds only the text before the
                // edit position. Any text after the cursor is dropped as well. This setText runs
                // the watcher again.
                et_num.setText(NoChange.trim());
                return;
            }

            //回车，确定
            if (EnterFlag.equals("Y")) {
                // If Enter leaves nothing but blanks and the field held text before the edit, that
                // earlier text is restored trimmed. If the field was empty before, it is cleared
                // and nothing is forwarded.
                if (OldNum.length() > 0 && NowNum.trim().length() == 0) {
                    et_num.setText(OldNum.trim());
                } else if (NowNum.trim().length() == 0) {
                    et_num.setText("");
                    return;
                }

                // An empty quantity is never forwarded.
                if (!view.getText().toString().trim().isEmpty()) {
                    forward(view.getId());
                }
            }

        }

        //监听回车键  使用pda上的回车键
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    return true;
                }
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    Log.i("CBScanActivity", "onKey:ACTION_DOWN");
                    if (!view.getText().toString().trim().isEmpty()) {
                        forward(view.getId());
                    }
                    return true;
                }
            }
            return false;
        }


        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            Log.i("CBScanActivity", "onEditorAction：actionId:" + actionId + "event:" + event);
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                Log.i("CBScanActivity", "onEditorAction：in");
                if (!view.getText().toString().trim().isEmpty()) {
                    forward(view.getId());
                }
                return true;
            }
            return false;
        }
    }


    private class CKInputProcess implements TextWatcher, TextView.OnEditorActionListener, View.OnKeyListener {
        String NowBarstr = "";
        int index = 0;
        private TextView view;


        public CKInputProcess(View view) {
            // Each watcher holds its own TextView, and passing any other view type fails at
            // construction.
            if (!(view instanceof TextView))
                throw new ClassCastException("view must be an instance Of TextView");
            this.view = (TextView) view;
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
            Log.i("入库 条码框", "" + NowBarstr + "  len:" + NowBarstr.length());
            //只要输入字符  就检测是否有回车
            if (!NowBarstr.trim().isEmpty()) {
                index = NowBarstr.indexOf("\n");
                if (index > -1 || (index = NowBarstr.indexOf("\r")) > -1) {
                    NowBarstr = s.delete(index, index + 1).toString().trim();
                    forward(view.getId());
                }
            } else {//有空格输入时，进行清空   多点一个空格  能清空
                if (view.getText().toString().length() > 0)
                    view.setText("");
            }
        }

        //监听回车键  使用pda上的回车键
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {

            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    return true;
                }

                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    Log.i("CBScanActivity", "onKey:ACTION_DOWN");
                    forward(view.getId());
                    return true;
                }
            }
            return false;
        }


        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            Log.i("CBScanActivity", "onEditorAction：actionId:" + actionId + "event:" + event);
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                Log.i("CBScanActivity", "onEditorAction：in");
                forward(view.getId());

                return true;
            }
            return false;
        }
    }
}
