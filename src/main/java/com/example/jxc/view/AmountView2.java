/*
 * Builds a quantity editor from an inflated layout: a text field between a decrease button and an
 * increase button, with bounds, start value, integer-only mode and sizes read from styled
 * attributes. Each edit runs the TextWatcher callbacks in order: beforeTextChanged saves the
 * previous text and the prefix before the edit position, onTextChanged captures a single typed
 * character, and afterTextChanged validates, trims excess decimals, parses, range-checks and
 * reports through OnAmountChangeListener. Deletions skip the character checks but are still parsed
 * and bounded. Button clicks step the value by one and write it back as text, which re-enters the
 * same watcher pass.
 */
package com.example.jxc.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.example.jxc.R;
import com.example.jxc.utils.DecimalFormatUtil;

import org.apache.commons.lang.StringUtils;

/**
 * The view itself is the click listener of both buttons and the text watcher of the field, so the
 * fields below are state shared by those callbacks.
 */
public class AmountView2 extends LinearLayout implements View.OnClickListener, TextWatcher {
    private Button btnDecrease;
    private Button btnIncrease;
    @SuppressWarnings("FieldCanBeLocal")
    private double amount = 1; //购买数量
    private double goods_storage = 1; //库存数量
    /**
     * init always overwrites both bounds with the maxNum and minNum attributes, which default to
     * 50 and 0.
     */
    private double maxNum = 9.22337203685477e14;
    private double minNum = -(1 * 10e13);

    /**
     * When true, values are shown through getDecimal0 instead of getDecimal02, the field takes
     * number-class input, and an emptied field yields minNum rather than 0.
     */
    private boolean onlyInt = false;
    private static final String TAG = "AmountView";
    private OnAmountChangeListener mListener;
    private EditText etAmount;
    public void setOnAmountChangeListener(OnAmountChangeListener listener) {
        mListener = listener;
    }


    public AmountView2(Context context) {
        this(context, null);
    }

    public AmountView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Inflating with this view as root attaches the layout's children here, so the
        // findViewById calls below can resolve them.
        LayoutInflater.from(context).inflate(R.layout.view_amount2, this);

        etAmount = (EditText) findViewById(R.id.etAmount);
        btnDecrease = (Button) findViewById(R.id.btnDecrease);
        btnIncrease = (Button) findViewById(R.id.btnIncrease);

        btnDecrease.setOnClickListener(this);
        btnIncrease.setOnClickListener(this);
        etAmount.addTextChangedListener(this);

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.AmountView);
        int btnWidth = a.getDimensionPixelSize(R.styleable.AmountView_btnWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        int tvWidth = a.getDimensionPixelSize(R.styleable.AmountView_tvWidth, 80);
        int tvTextSize = a.getDimensionPixelSize(R.styleable.AmountView_tvTextSize, 0);
        int btnTextSize = a.getDimensionPixelSize(R.styleable.AmountView_btnTextSize, 0);

        onlyInt = a.getBoolean(R.styleable.AmountView_onlyInt, false);

        maxNum = a.getInt(R.styleable.AmountView_maxNum, 50);
        minNum = a.getInt(R.styleable.AmountView_minNum, 0);
        // The start value is read as an integer attribute even when decimals are allowed.
        amount = a.getInt(R.styleable.AmountView_amount, 1);

        // Recycle only after every attribute has been read; the TypedArray must not be used
        // afterwards.
        a.recycle();

         /*
         利用自定义属性获取到的尺寸单位为px
         */
        LayoutParams btnParams = new LayoutParams(btnWidth, LayoutParams.MATCH_PARENT);
        btnDecrease.setLayoutParams(btnParams);
        btnIncrease.setLayoutParams(btnParams);

        // Zero is the default for a missing size attribute, so in that case the layout's own text
        // size is kept.
        if (btnTextSize != 0) {
            btnDecrease.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnTextSize);
            btnIncrease.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnTextSize);
        }

        new LayoutParams(tvWidth, LayoutParams.MATCH_PARENT);
        if (tvTextSize != 0) {
            etAmount.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvTextSize);
        }

        // In integer mode only the input type changes here, because the bounds were already set
        // above.
        if (onlyInt) {
            etAmount.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
    }

    public void setGoods_storage(double goods_storage) {
        this.goods_storage = goods_storage;
    }

    /**
     * A null or empty string clears the field; the resulting watcher pass sets amount to minNum in
     * integer mode or 0 otherwise and notifies the listener.
     */
    public void setNum(String num) {
        if(StringUtils.isEmpty(num)){
            etAmount.setText("");
            return;
        }
        // If parsing fails, amount keeps its previous value and that value is shown again.
        try {
            amount = Double.valueOf(num.toString());
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, e.getMessage().toString());
        }
        if (this.onlyInt) {
            etAmount.setText("" + DecimalFormatUtil.getDecimal0(amount));
        } else {
            etAmount.setText("" + DecimalFormatUtil.getDecimal02(amount));
        }
    }

    public double getNum() {
        return amount;
    }

    /**
     * Returns the raw trimmed text, which can differ from getNum, e.g. a lone "-" fails to parse,
     * so amount becomes 0.
     */
    public String getNumString() {
        String a = etAmount.getText().toString().trim();
        return a;
    }

    /**
     * Maximum number of digits kept after the decimal point; longer input is truncated in
     * afterTextChanged.
     */
    int xs = 2;

    /**
     * Snapshot written by beforeTextChanged; NoChange is restored on a character error, and
     * DeleteFlag 0 marks an edit that only removes characters.
     */
    String OldNum = "";
    String NoChange = "";
    int DeleteFlag = 1;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        DeleteFlag = 1;
        if (count > 0 && after == 0) {
            DeleteFlag = 0;
        }
        // start is the edit position, so this keeps the untouched prefix, e.g. inserting at index
        // 2 of "123" keeps "12".
        NoChange = s.toString().substring(0, start);
		/*  DeleteFlag:0=删除1=增加或修改 */
        OldNum = s.toString();
        Log.e("数量修改前", OldNum);
    }

    /**
     * Character inserted by the latest edit, or empty for any other edit; afterTextChanged reads
     * it to detect Enter.
     */
    String input;

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        input = "";
        // Only a one-character insertion is captured; pastes, replacements and deletions leave
        // input empty.
        if (before == 0 && count == 1) {
            input = etAmount.getText().toString().substring(start, start + count);
        }
        Log.e("数量输入的内容", input);

    }

    /**
     * Working values of afterTextChanged; each checked pass resets them before use.
     */
    String NowNum = "", EnterFlag;
    int len = 0;
    int charnum = 0;
    int PointIndex = 0;
    String isNumERR;
    String isXsERR;
    /**
     * Set when excess decimals are cut off, so the nested pass caused by that setText moves the
     * cursor to the end of the shortened text.
     */
    boolean xsErrFlag= false;
    @Override
    public void afterTextChanged(Editable s) {
        Log.e("afterTextChanged",s.toString());

        // 删除时不做格式校验
        if (DeleteFlag != 0) {
            NowNum = etAmount.getText().toString();
            len = NowNum.length();
            if(xsErrFlag){
                xsErrFlag = false;
                etAmount.setSelection(len);
            }
            isNumERR = "N";
            isXsERR = "N";
            // Index of the first point, or -1; the loop compares against it to reject any later
            // point.
            PointIndex = NowNum.indexOf(".");
            EnterFlag = "N";
            if (input.equals("\r") || input.equals("\n")) {
                EnterFlag = "Y";
            }

            //如果第一位是.
            if (PointIndex == 0) {
                isNumERR = "Y";
            } else {
                // Stops at the first violation; digits, a single point not directly after '-', a
                // '-' only at index 0, and CR or LF are accepted.
                for (int i = 0; i < len; i++) {
                    charnum = NowNum.charAt(i);

                    if (charnum < 48 || charnum > 57) //数字0-9的十进制值为48-57
                    {
                        if (charnum != 46 && charnum != 45 && charnum != 13 && charnum != 10) //(.)（-）回车
                        {
                            isNumERR = "Y";
                            break;
                        }
                    }
                    //含有。时
                    if (charnum == 46) {
                        //第一个。或前面有-
                        if (i != PointIndex || NowNum.charAt(i - 1) == '-') {
                            isNumERR = "Y";
                            break;
                        }
                    } else {
                        //-时
                        if (charnum == 45 && i != 0) {
                            isNumERR = "Y";
                            break;
                        }
                        if ((charnum == 13 || charnum == 10) && i == len - 1)  //回车前面不校验
                        {
                            EnterFlag = "Y";
                        } else {
                            //小数位
                            if (PointIndex != -1) {
                                // Counts every character after the point, e.g. "3.456" gives len 5
                                // and PointIndex 1, so 5 - 1 - 1 = 3 > 2 and the text is
                                // truncated.
                                if ((len - PointIndex - 1) > xs) {
                                    isXsERR = "Y";
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            Log.e("数量处理中", "len:" + len + "  NumFlag:" + isNumERR+ "  isXsERR:" + isXsERR + "  EnterFlag:" + EnterFlag);
            if (isNumERR.equals("Y")) {
                // Resets the field to the prefix before the edit position, e.g. typing "a" after
                // "12" gives "12"; that setText re-enters this watcher.
                etAmount.setText(NoChange.trim());
                return;
            }else if(isXsERR.equals("Y")){
                xsErrFlag = true;
                // Keeps the point plus xs digits, e.g. "3.456" becomes "3.45"; returning leaves
                // parsing to the nested pass on the shortened text.
                etAmount.setText(NowNum.substring(0,PointIndex+xs+1));
                Toast toast = Toast.makeText(getContext(),"小数位不能超过 "+xs+" 位",Toast.LENGTH_SHORT);
                toast.show();
                return;
            }else if (EnterFlag.equals("Y")) {
                // After Enter, a blank field is refilled with the previous text; if the previous
                // text was also blank, the field is cleared and processing stops.
                if (OldNum.length() > 0 && (NowNum.trim().length() == 0)) {
                    etAmount.setText(OldNum.trim());
                } else if (NowNum.trim().length() == 0) {
                    etAmount.setText("");
                    return;
                }
                etAmount.getText().toString().trim().isEmpty();
            }
        }
        // An empty field is reported as minNum in integer mode and 0 otherwise, with no range
        // check.
        if (s.toString().isEmpty()) {
            if (onlyInt) {
                amount = minNum;
            } else {
                amount = 0;
            }
            if (mListener != null) {
                mListener.onAmountChange(this, amount);
            }
            return;
        }
        // A parse failure, e.g. a lone "-", sets amount to 0, which then goes through the range
        // check.
        try {
            amount = Double.valueOf(s.toString());
        } catch (Exception e) {
            e.printStackTrace();
            amount = 0;
        }

        // An out-of-range value clears the field instead of clamping it; the nested pass on the
        // empty text counts as a deletion, sets amount to minNum or 0, and notifies the listener.
        if (amount > maxNum) {
            etAmount.setText("");
            Toast.makeText(getContext(), "数值过大", Toast.LENGTH_SHORT).show();
        } else if (amount < minNum) {
            etAmount.setText("");
            Toast.makeText(getContext(), "数值过小", Toast.LENGTH_SHORT).show();
        } else {
            if (mListener != null) {
                mListener.onAmountChange(this, amount);
            }
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnDecrease) {
            // The bound is compared before stepping; if the shown step crosses a bound, the
            // watcher pass clears the field and resets amount before the notification below.
            if (amount >= minNum) {
                amount -= 1;
                if (onlyInt) {
                    etAmount.setText("" + DecimalFormatUtil.getDecimal0(amount));
                } else {
                    etAmount.setText("" + DecimalFormatUtil.getDecimal02(amount));
                }
            }
        } else if (id == R.id.btnIncrease) {
            if (amount <= maxNum) {
                amount += 1;
                if (onlyInt) {
                    etAmount.setText("" + DecimalFormatUtil.getDecimal0(amount));
                } else {
                    etAmount.setText("" + DecimalFormatUtil.getDecimal02(amount));
                }
            }
        }
        // 清除焦点
        etAmount.clearFocus();
        // 回调监听
        if (mListener != null) {
            // This call comes in addition to any notification made by the nested watcher pass that
            // setText triggered above.
            mListener.onAmountChange(this, amount);
        }
    }

    /**
     * Receives this view and the new value after each accepted edit, emptied field or button
     * click.
     */
    public interface OnAmountChangeListener {
        void onAmountChange(View view, double amount);
    }

    /**
     * Only the text field and the two buttons are toggled, and all three take the same state.
     */
    public void setEnabled(boolean b) {
        if (b) {
            this.etAmount.setEnabled(true);
            this.btnDecrease.setEnabled(true);
            this.btnIncrease.setEnabled(true);
        } else {
            this.etAmount.setEnabled(false);
            this.btnDecrease.setEnabled(false);
            this.btnIncrease.setEnabled(false);
        }
    }

}
