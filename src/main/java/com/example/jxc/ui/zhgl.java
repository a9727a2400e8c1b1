/*
 * Lets the administrator, employee 01, list, add, edit and delete YGZL employees and assign each
 * of them menu permissions. loadList reads every row ordered by YGBH into ygList and the list view
 * in the same order, so a tapped position picks its row. A tap opens showEditDialog, a long press
 * opens delete, and both call loadList again after writing. Permissions are kept through MenuUtil
 * as a set of MenuUtil.ALL entries per employee number, and none are ever written for 01.
 */
package com.example.jxc.ui;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.example.jxc.R;
import com.example.jxc.SysApplication;
import com.example.jxc.base.BaseActivity;
import com.example.jxc.constant.Constants;
import com.example.jxc.db.LoginOpenHelper;
import com.example.jxc.utils.MenuUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 账号管理：员工（YGZL）的增删改和菜单权限，仅管理员 01 可用
 */
public class zhgl extends BaseActivity implements View.OnClickListener {

    /**
     * 与 MenuUtil.ALL 一一对应的权限名称
     */
    private static final int[] LABELS = {
            R.string.perm_menu_rk_scan, R.string.perm_menu_rk_mx,
            R.string.perm_menu_ck_scan, R.string.perm_menu_ck_mx,
            R.string.perm_menu_pd_scan, R.string.perm_menu_pd_mx,
            R.string.perm_menu_db_scan, R.string.perm_menu_db_mx,
            R.string.perm_menu_kc_browse, R.string.perm_menu_kc_offline, R.string.perm_menu_kc_online,
            R.string.perm_menu_print_settings, R.string.perm_menu_net_settings, R.string.perm_menu_exp,
            R.string.perm_menu_scan_settings, R.string.perm_menu_store_temporary_show,
            R.string.perm_mx_edit, R.string.perm_zl_edit, R.string.perm_gys_edit, R.string.perm_store_edit,
            R.string.perm_kh_edit, R.string.perm_kc_edit, R.string.perm_clear
    };

    private ListView lv_yg;
    /**
     * Opened writable in onCreate only after the administrator check passes, and used by every
     * later read and write on this screen.
     */
    private SQLiteDatabase db;
    /**
     * 列表中每行的 YGBH、YGXM、YGMM
     */
    private List<String[]> ygList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zhgl);

        // A non-administrator is turned away before the database is opened. The return matters
        // because finish() only schedules closing, so without it the rest of onCreate would still
        // run.
        if (!SysApplication.getInstance().getYG().equals("01")) {
            Toast.makeText(this, R.string.no_permission, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        db = LoginOpenHelper.getInstance(this, Constants.DB_NAME).getWritableDatabase();

        findViewById(R.id.ibtn_back).setOnClickListener(this);
        findViewById(R.id.btn_add).setOnClickListener(this);
        lv_yg = findViewById(R.id.lv_yg);
        lv_yg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes ygList directly, which holds because loadList fills ygList and
                // the adapter's items in the same loop.
                showEditDialog(ygList.get(position));
            }
        });
        lv_yg.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                delete(ygList.get(position));
                // Returning true consumes the long press so it is not also treated as a normal tap
                // that would open the edit dialog.
                return true;
            }
        });

        loadList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_back:
                finish();
                break;
            case R.id.btn_add:
                showEditDialog(null);
                break;
            default:
                break;
        }
    }

    private void loadList() {
        ygList.clear();
        List<String> items = new ArrayList<>();
        Cursor cursor = db.query("YGZL", new String[]{"YGBH", "YGXM", "YGMM"}, null, null, null, null, "YGBH");
        while (cursor.moveToNext()) {
            String[] yg = {cursor.getString(0), cursor.getString(1), cursor.getString(2)};
            ygList.add(yg);
            // A null name shows as empty, so the row reads "02  " rather than "02  null".
            items.add(yg[0] + "  " + (yg[1] == null ? "" : yg[1]));
        }
        cursor.close();
        lv_yg.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, items));
    }

    /**
     * 添加（yg 为 null）或修改员工
     */
    private void showEditDialog(final String[] yg) {
        View view = getLayoutInflater().inflate(R.layout.dialog_zhgl, null);
        final EditText et_ygbh = view.findViewById(R.id.et_ygbh);
        final EditText et_ygxm = view.findViewById(R.id.et_ygxm);
        final EditText et_ygmm = view.findViewById(R.id.et_ygmm);
        LinearLayout ll_permissions = view.findViewById(R.id.ll_permissions);

        Set<String> owned = new HashSet<>();
        if (yg != null) {
            et_ygbh.setText(yg[0]);
            // The employee number is the key for the update and the permissions, so it is locked
            // while editing and the save handler updates the row with the same number.
            et_ygbh.setEnabled(false);
            et_ygxm.setText(yg[1]);
            et_ygmm.setText(yg[2]);
            // Existing permissions pre-check the boxes below. For a new employee, owned stays
            // empty and every box starts unchecked.
            owned = MenuUtil.getPermissions(yg[0]);
        }

        // One checkbox is made per MenuUtil.ALL entry and labelled by the same index in LABELS, so
        // LABELS must have at least as many entries as MenuUtil.ALL or the loop throws.
        final CheckBox[] boxes = new CheckBox[MenuUtil.ALL.length];
        for (int i = 0; i < boxes.length; i++) {
            boxes[i] = new CheckBox(this);
            boxes[i].setText(LABELS[i]);
            boxes[i].setChecked(owned.contains(MenuUtil.ALL[i]));
            ll_permissions.addView(boxes[i]);
        }
        //管理员拥有全部权限，不需分配
        if (yg != null && yg[0].equals("01")) {
            // The boxes are still built but hidden, and the save handler skips permissions for 01,
            // so these boxes are never read.
            view.findViewById(R.id.tv_permissions).setVisibility(View.GONE);
            ll_permissions.setVisibility(View.GONE);
        }

        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(yg == null ? R.string.zhgl_add : R.string.zhgl_edit)
                .setView(view)
                .setPositiveButton(R.string.S, null)
                .setNegativeButton(R.string.N, null)
                .create();
        // getButton returns null before show(), so the real listener below can only be attached
        // after it. Set this way, it replaces the builder's automatic dismiss, and the dialog
        // closes only through dialog.dismiss() on success.
        dialog.show();
        // 校验不通过时对话框保持打开
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String ygbh = et_ygbh.getText().toString().trim();
                String ygxm = et_ygxm.getText().toString().trim();
                String ygmm = et_ygmm.getText().toString().trim();
                if (ygbh.length() == 0) {
                    Toast.makeText(zhgl.this, R.string.zhgl_error_ygbh, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (ygmm.length() == 0) {
                    Toast.makeText(zhgl.this, R.string.Check_PWNull, Toast.LENGTH_SHORT).show();
                    return;
                }
                ContentValues values = new ContentValues();
                values.put("YGXM", ygxm);
                values.put("YGMM", ygmm);
                if (yg == null) {
                    // A new number that already exists is rejected before the insert. For example,
                    // adding 02 while row 02 is present shows the exists message and keeps the
                    // dialog open.
                    if (DatabaseUtils.queryNumEntries(db, "YGZL", "YGBH = ?", new String[]{ygbh}) > 0) {
                        Toast.makeText(zhgl.this, R.string.zhgl_error_exist, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    values.put("YGBH", ygbh);
                    db.insert("YGZL", null, values);
                } else {
                    // With the number field locked, ygbh equals yg[0] here, so the edited row is
                    // the one updated.
                    db.update("YGZL", values, "YGBH = ?", new String[]{ygbh});
                }
                // The administrator's permissions are never written. For anyone else the checked
                // boxes are passed as the whole set, so unchecking every box passes an empty set.
                if (!ygbh.equals("01")) {
                    Set<String> permissions = new HashSet<>();
                    for (int i = 0; i < boxes.length; i++) {
                        if (boxes[i].isChecked()) {
                            permissions.add(MenuUtil.ALL[i]);
                        }
                    }
                    MenuUtil.setPermissions(ygbh, permissions);
                }
                Toast.makeText(zhgl.this, R.string.scan_save_succese, Toast.LENGTH_SHORT).show();
                dialog.dismiss();
                loadList();
            }
        });
    }

    private void delete(final String[] yg) {
        // The administrator row cannot be removed, so an account able to open this screen always
        // remains.
        if (yg[0].equals("01")) {
            Toast.makeText(this, R.string.zhgl_error_delete_admin, Toast.LENGTH_SHORT).show();
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.sys_prompt)
                .setMessage(getString(R.string.manage_zl_ask_delete) + "\n" + yg[0] + "  " + (yg[1] == null ? "" : yg[1]))
                .setPositiveButton(R.string.S, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The row and its stored permissions are removed together, then the list
                        // is reloaded so ygList and the view drop the deleted entry.
                        db.delete("YGZL", "YGBH = ?", new String[]{yg[0]});
                        MenuUtil.removePermissions(yg[0]);
                        Toast.makeText(zhgl.this, R.string.scan_delete_succese, Toast.LENGTH_SHORT).show();
                        loadList();
                    }
                })
                .setNegativeButton(R.string.N, null)
                .show();
    }
}
