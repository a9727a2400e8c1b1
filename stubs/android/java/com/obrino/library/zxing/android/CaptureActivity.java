// Stand-in for com.obrino.library.zxing.android.CaptureActivity, the camera barcode scanner
// module, which is not in the checkout and no registry here serves. A plain screen without a
// camera: the code is typed into a field and OK returns it to the caller as the extra "result"
// with RESULT_OK; Back returns RESULT_CANCELED.
package com.obrino.library.zxing.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity {

    private EditText et_code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        et_code = new EditText(this);
        et_code.setSingleLine(true);
        Button btn_ok = new Button(this);
        btn_ok.setText(android.R.string.ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("result", et_code.getText().toString());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        layout.addView(et_code, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.addView(btn_ok, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
    }
}
