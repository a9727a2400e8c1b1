/*
 * Lists document numbers from the DHCX table whose Flag is PD and whose DH contains the typed
 * text, ten per page, and opens PDYKActivity for a tapped number. Quite recomputes the total and
 * the page count and shows page 1; it runs on every resume and after every edit of the search box.
 * The rewind and forward buttons move pageNo within 1..pageNoMax and rerun the same filtered query
 * with a LIMIT offset. dhArray holds the rows of the page on screen, and the item listener indexes
 * it by position.
 */
package com.example.jxc.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.jxc.R;
import com.example.jxc.base.BaseActivity;
import com.example.jxc.constant.Constants;

import java.util.ArrayList;
import java.util.List;

public class PDYKSummarizeActivity extends BaseActivity {
	
	Context mContext;
	TextView title;
    ImageButton back;
    EditText pdyk_dh;
    ListView pdyk_dhList;
    ArrayAdapter<String> dhSSAdapter;
    String[] dhArray;
    //模式
    Spinner mode;
    
    /**
     * This is the page size. It sets both the page count and the LIMIT offset in every paged
     * query.
     */
    int limit=10;//每页条数
    int pageNo=1;//页码
    /**
     * Recomputed only in Quite, so the paging buttons use the count from the last search.
     */
    int pageNoMax=1;//页码最大
    TextView tv_page,tv_sum;//页码，总条数
    ImageButton ibtn_rewind,ibtn_forward;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pd_summarize);
		mContext=this;
        init();
        initData();
    }
    
	
	private void init(){
		
		title=(TextView)findViewById(R.id.pd_summarize_title);
		tv_page=(TextView)findViewById(R.id.tv_page);
		tv_sum=(TextView)findViewById(R.id.tv_sum);
		
		back=(ImageButton)findViewById(R.id.pd_summarize_back);
        back.setOnClickListener(backOnClickListener);
        
        ibtn_rewind=(ImageButton)findViewById(R.id.ibtn_rewind);
        ibtn_rewind.setOnClickListener(rewindOnClickListener);
        
        ibtn_forward=(ImageButton)findViewById(R.id.ibtn_forward);
        ibtn_forward.setOnClickListener(forwardOnClickListener);
        
        mode=(Spinner)findViewById(R.id.pdyk_searchMode);
        pdyk_dh=(EditText)findViewById(R.id.pdyk_dhET);
        pdyk_dh.addTextChangedListener(ssTextWatcher);
        
        pdyk_dhList=(ListView)findViewById(R.id.pdyk_dhXZ);
        
        
    }
	
	private void initData(){
		// This empty adapter is only a placeholder; Quite, run from onResume, replaces it with one
		// built from the query.
		dhSSAdapter=new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1);
        pdyk_dhList.setAdapter(dhSSAdapter);
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    // Querying again on each resume refreshes the list and resets it to page 1, for example
	    // after returning from PDYKActivity.
	    Quite();
	}
	
	
	private void Quite(){
        // A new helper is opened for each search and closed once both cursors are done.
        DBHelper dbHelper=new DBHelper(mContext,Constants.DB_NAME,null,2);
        SQLiteDatabase db= dbHelper.getReadableDatabase();
        //查询表 根据表达得到一个游标 ，查询表达里面的LIKE 模糊查询；游标为空时，搜索为空，条件不成立
        Cursor cursor=db.query("DHCX",new String[]{"DH","Flag"},"DH LIKE ? AND Flag = ?",new String[]{"%"+pdyk_dh.getText().toString().trim()+"%","PD"},null,null,null);//根据条件得到数据
        //数据放置集合
        List<String> Arr_List=new ArrayList<String>();
        //判断页码
        if (cursor.getCount()%limit>0){
    		// Rounds the row count up to whole pages: 25 rows give 25/10+1 = 3 pages, and 20 rows
    		// give exactly 2. With no rows, pageNoMax is 0 and the label reads 1/0.
    		pageNoMax=cursor.getCount()/limit+1;
    	}else{
    		pageNoMax=cursor.getCount()/limit;
    	}
        tv_sum.setText("搜索结果:"+cursor.getCount()+"个");
        // This first query only supplies the count. Its cursor is closed, and a second, paged
        // query fetches the rows.
        cursor.close();
    	pageNo=1;//刷新页码为1
    	tv_page.setText(pageNo+"/"+pageNoMax+"页");
    	
      //此处增加分页条件
        cursor=db.query("DHCX",new String[]{"DH","Flag"},"DH LIKE ? AND Flag = ?",new String[]{"%"+pdyk_dh.getText().toString().trim()+"%","PD"},null,null,null,limit*(pageNo-1)+","+limit);//根据条件得到数据
        // The paged query above passes its limit as offset,count, so page 1 uses "0,10" and page 3
        // would use "20,10".
        while (cursor.moveToNext()){
        	//搜索数据库 单号
            String valueBH= cursor.getString(cursor.getColumnIndex("DH"));
            Arr_List.add(valueBH);
        }
        cursor.close();
        dbHelper.close();
        //数组赋值给适配器
        dhArray=new String[Arr_List.size()];
        Arr_List.toArray(dhArray);
        //数据放置
        dhSSAdapter=new ArrayAdapter<String>(mContext,android.R.layout.simple_list_item_1,dhArray);
        pdyk_dhList.setAdapter(dhSSAdapter);
        
        //添加搜索监听 响应事件
        pdyk_dhList.setOnItemClickListener(dhItemClickListener);
	}
    private TextWatcher ssTextWatcher=new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable editable) {

            // Each edit reruns the full search, so paging restarts at page 1 with a fresh total.
            Quite();
		}
	};
	//响应
	private AdapterView.OnItemClickListener dhItemClickListener=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,int position,long id) {

			// position indexes dhArray, which holds only the current page, so the tapped row
			// matches the number shown.
			String dhId = dhArray[position];
		
            Intent intentToPDYK = new Intent();
            intentToPDYK.putExtra("DH",dhId);//把单号传递到盘点页面 然后条件查询
            intentToPDYK.setClass(mContext,PDYKActivity.class);
            startActivity(intentToPDYK);
		}
	} ;
	//返回
	private View.OnClickListener backOnClickListener= new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };
    
    //上一页
    private View.OnClickListener rewindOnClickListener= new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	// On page 1 the page stays the same, but it is still queried and redrawn.
        	if(pageNo>1){
        		pageNo--;
            }
        	
            DBHelper dbHelper=new DBHelper(mContext,Constants.DB_NAME,null,2);
            SQLiteDatabase db= dbHelper.getReadableDatabase();
            //查询表 根据表达得到一个游标 ，查询表达里面的LIKE 模糊查询；游标为空时，搜索为空，条件不成立
            Cursor cursor=db.query("DHCX",new String[]{"DH","Flag"},"DH LIKE ? AND Flag = ?",new String[]{"%"+pdyk_dh.getText().toString().trim()+"%","PD"},null,null,null,limit*(pageNo-1)+","+limit);//根据条件得到数据

            //数据放置集合
            List<String> Arr_List=new ArrayList<String>();
           
            // pageNoMax is not recomputed here, so the label shows the total from the last Quite.
            tv_page.setText(pageNo+"/"+pageNoMax+"页");
            while (cursor.moveToNext()){
                //搜索数据库 单号
                String valueBH= cursor.getString(cursor.getColumnIndex("DH"));
                Arr_List.add(valueBH);
            }
            cursor.close();
            dbHelper.close();
            //数组赋值给适配器
            dhArray=new String[Arr_List.size()];
            Arr_List.toArray(dhArray);
            //数据放置
            dhSSAdapter=new ArrayAdapter<String>(mContext,android.R.layout.simple_list_item_1,dhArray);
            pdyk_dhList.setAdapter(dhSSAdapter);
            
            //添加搜索监听 响应事件
            pdyk_dhList.setOnItemClickListener(dhItemClickListener);
            
            
        }
    };
    
    //下一页
    private View.OnClickListener forwardOnClickListener= new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	// Stops at pageNoMax, so on the last page a click just reloads it. With pageNoMax at
        	// 0, pageNo never moves.
        	if(pageNo<pageNoMax){
        		pageNo++;
            }
            DBHelper dbHelper=new DBHelper(mContext,Constants.DB_NAME,null,2);
            SQLiteDatabase db= dbHelper.getReadableDatabase();
            //查询表 根据表达得到一个游标 ，查询表达里面的LIKE 模糊查询；游标为空时，搜索为空，条件不成立
            Cursor cursor=db.query("DHCX",new String[]{"DH","Flag"},"DH LIKE ? AND Flag = ?",new String[]{"%"+pdyk_dh.getText().toString().trim()+"%","PD"},null,null,null,limit*(pageNo-1)+","+limit);//根据条件得到数据
           
            //数据放置集合
            List<String> Arr_List=new ArrayList<String>();
            
            tv_page.setText(pageNo+"/"+pageNoMax+"页");
            
            while (cursor.moveToNext()){
                //搜索数据库 单号
                String valueBH= cursor.getString(cursor.getColumnIndex("DH"));
                Arr_List.add(valueBH);
            }
            cursor.close();
            dbHelper.close();
            //数组赋值给适配器
            dhArray=new String[Arr_List.size()];
            Arr_List.toArray(dhArray);
            //数据放置
            dhSSAdapter=new ArrayAdapter<String>(mContext,android.R.layout.simple_list_item_1,dhArray);
            pdyk_dhList.setAdapter(dhSSAdapter);
            
            //添加搜索监听 响应事件
            pdyk_dhList.setOnItemClickListener(dhItemClickListener);
            
        }
    };
	
	/**
	 * Opens Constants.DB_NAME at version 2 without defining any schema, because onCreate and
	 * onUpgrade do nothing. The queries therefore depend on the DHCX table already existing in
	 * that database.
	 */
	public static class DBHelper extends SQLiteOpenHelper {

		public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}
	}
	

}
