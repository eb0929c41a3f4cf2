/*
 * Keeps one ebook record in public string fields and moves it between those fields and DBAdapter.
 * Reads turn each Ebook's toString text back into the fields through divideData, and writes copy
 * the fields into the shared Ebook through SetData before insert or update. Only the Context
 * constructor creates the Ebook and adapter and opens the database, so the other methods need it.
 * Each parse overwrites the fields, so after a loop they hold the last record parsed.
 */
package com.symetor.jinyong.ebookreader;

import android.content.Context;
import android.util.Log;

import com.symetor.jinyong.R;

public class Database {

	public int book_length=0;
	public String bookTitle  ="";
	public String bookName ="";
	public String bookDate ="";
	public String bookTime ="";
	public String bookMsg ="";
	public String bookPos ="";
	public String bookUrl ="";
	public String bookId ="";
	String[] elements;
	public int id = -1;
	Ebook book; // 資料項目
	public DBAdapter dbAdapter;    // 資料庫控制物件
	Context context;
	/**
	 * Leaves book, dbAdapter and context null; the data methods below need the Context
	 * constructor.
	 */
	public Database(){
		
	}
	public Database(Context context){
		this.context = context;
		book = new Ebook();
		// 取得資料庫控制物件
		dbAdapter = new DBAdapter(context);
        
		// 開啟資料庫
		dbAdapter.open();
	}
 
	/**
	 * Must run before insert or update, since the adapter is handed only the Ebook, not these
	 * fields; book.ID is not set here and keeps its value.
	 */
	public void SetData(){
		book.BookTitle=bookTitle;
		book.BookName=bookName;
		book.BookDate=bookDate;
		book.BookTime=bookTime;
		book.BookMsg=bookMsg;
		book.BookPos=bookPos;
		book.BookUrl=bookUrl;
	}
	
	/**
	 * Looks only at the first record returned: if its BookName equals the autoSave string
	 * resource, its ID is parsed, stored in id and returned, otherwise -1. No records also gives
	 * -1.
	 */
	public int checkAutosave(){
		
		// 取得所有記錄
        Ebook[] allData = dbAdapter.queryAllData();
        
        // 如果所有記錄是空的
        if(allData == null){
        	return -1;
        }
        divideData(allData[0].toString());
        if(bookName.equals(context.getString(R.string.autoSave))){
        	id = Integer.parseInt(bookId);
        	
        } else {
        	id = -1;
        }
        
        return id;
	}
	
	public void checkUrl() {
		// 取得所有記錄
        Ebook[] allData = dbAdapter.queryAllData();
        
        // 如果所有記錄是空的
        if(allData == null){
        	return;
        }
        
        book_length=allData.length;
        
        // 逐筆刪除自動存檔的記錄
        for(int i=0; i < allData.length; i++){
        	// Pre-decrement walks the records from last to first: with 3 records the indexes are
        	// 2, 1, 0, leaving book_length at 0.
        	String data =  allData[--book_length].toString();
        	divideData(data);
        	// Records whose BookMsg ends with "autosave" are deleted by their parsed ID.
        	if(bookMsg.endsWith("autosave")){
        		IdDelete(Integer.parseInt(bookId));
        	} 
        	
        }
	}
	// 開啟資料庫
    public void open(){
    	dbAdapter.open();
    }
    // 關閉資料庫
    public void close(){
    	dbAdapter.close();
    }
    // 新增一筆記錄
    public void DataAdd(){
    	
    	SetData();
    	dbAdapter.insert(book);
    	
    }
    /**
     * Adds a new record from the current fields, whatever id is given.
     */
    public void CheckId(int id){
    	DataAdd();
    }
    // 讀取全部記錄
    public void DataShowAll(){
	
    	// 取得所有記錄
        Ebook[] allData = dbAdapter.queryAllData();
        
        // 如果所有記錄是空的
        if(allData == null){
        	return;
        }
        
	    // 如果所有記錄不是空的
        if(allData != null){
        	book_length=allData.length;
            
            // 逐筆顯示每筆記錄
            for(int i=0; i < allData.length; i++){
            	// Same last-to-first walk as checkUrl; each record is parsed into the fields and
            	// logged.
            	String data =  allData[--book_length].toString();
            	divideData(data);
            	Log.v("result:", data+"");
        	}
        }
        
    }
    /**
     * Splits on "," and then at the first ":", so a value keeps its colons but is cut at a comma.
     * For example, "BookPos:12:5" gives bookPos "12:5". Keys that are missing leave their field
     * unchanged.
     */
    public void divideData(String data){
    	//ID,BookName,BookDate,BookTime, BookTitle,BookMsg,BookPos,BookUrl
    	String[] elements = data.split(",");
    	for (int i =0 ; i < elements.length ; i++){
    		// Limit 2 keeps later colons in the value; a piece with no colon gives one part and is
    		// skipped.
    		String[] temp = elements[i].split(":", 2);
    		if(temp.length > 1){
    			if (temp[0].startsWith("ID")){
    				bookId = temp[1];
    			} else if (temp[0].startsWith("BookName")){
    				bookName = temp[1];
    			} else if (temp[0].startsWith("BookDate")){
    				bookDate = temp[1];
    			} else if (temp[0].startsWith("BookTime")){
    				bookTime = temp[1];	
    			} else if (temp[0].startsWith("BookTitle")){
    				bookTitle = temp[1];	
    			} else if (temp[0].startsWith("BookMsg")){
    				bookMsg = temp[1];	
    			} else if (temp[0].startsWith("BookPos")){
    				bookPos = temp[1];
    			} else if (temp[0].startsWith("BookUrl")){
    				bookUrl = temp[1];
    			}
    		}
    	}

    }
    public void DataDeleteAll(){
    	// 取得所有記錄
        Ebook[] allData = dbAdapter.queryAllData();
        
        // 如果有記錄
        if(allData != null){
        	dbAdapter.deleteAllData();
        }
    }
    
    public void IdDelete(int id){
    	dbAdapter.deleteOneData(id);
    }
    // 讀取指定編號的記錄
    public void readId(int id){
		// Only the first record returned is parsed; a null result leaves the fields unchanged.
		Ebook[] oneData = dbAdapter.queryOneData(id);
		if(oneData != null){
			Log.v("readId:", oneData[0].toString());
			divideData(oneData[0].toString());
		}
		
    }
    // 更新一筆記錄
    public void IdUpdate(int id){
    	
		SetData();
	
		// 更新該筆記錄
		dbAdapter.updateOneData(id, book);
        	        	
    }
}
