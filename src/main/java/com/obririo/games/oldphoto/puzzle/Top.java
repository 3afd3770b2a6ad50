/*
 * Shows a leaderboard of exactly TOP_MEMBERS_NUM rows built from the local database, then brings
 * it in line with a score server on a background thread. The loader first uploads local records
 * not yet marked as synchronized, then downloads the server's record list and stores it locally.
 * Whether or not that succeeds, it messages the handler, which rereads the database, rewrites the
 * name and score cells that showTop created, and dismisses the progress dialog. Every server
 * request carries a key: the hex MD5 of the request URL with the salt appended.
 */
package com.obririo.games.oldphoto.puzzle;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.SQLException;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.InputStream;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Top extends Activity {
	/**
	 * Row count of the table; rows without a record show "---", and records past this count are
	 * never shown.
	 */
	public final static int TOP_MEMBERS_NUM= 50;
	/**
	 * Milliseconds, i.e. 10 seconds; getResponse applies it as the socket read timeout only.
	 */
	public final static int TIMEOUT = 10*1000;
	
	/**
	 * Shown in onCreate and dismissed only by the handler, after the loader has finished.
	 */
	ProgressDialog dialog;
	
	int text_color= Color.WHITE;
	/**
	 * Alpha 50 of 255, so the table background shows through; odd rows use the dark shade and even
	 * rows the light one.
	 */
	int bg_color_dark= Color.argb(50, 239, 152, 49);
	int bg_color_light= Color.argb(50, 244, 187, 121);
	/**
	 * Created by showTop with TOP_MEMBERS_NUM cells each and later rewritten by the handler; index
	 * k holds row k+1.
	 */
	TextView[] names;
	TextView[] scores;
	private String salt= "SALT_PLACEHOLDER";
	protected volatile boolean loadStatus= false;
	protected synchronized boolean getLoadStatus() { return loadStatus; }
	protected synchronized void setLoadStatus() { loadStatus= true; }

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.top);
        
		// Must run before the loader starts, because the handler writes into the names and scores
		// arrays created here.
		showTop();

		// Indeterminate and not cancelable, so the table stays covered until the handler dismisses
		// it.
		dialog= ProgressDialog.show(this, getResources().getString(R.string.app_name), getResources().getString(R.string.top_synchronizing_mesage), true, false);
		TopLoader loader= new TopLoader();
		Thread thread= new Thread(loader);
		thread.start();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	protected class GoBackListner implements View.OnClickListener {
		Top owner;
		public GoBackListner(Top top) {
			owner= top;
		}
		public void onClick(View v) {
			owner.finish();
		}
	}
	
	/**
	 * Colour follows the row number's parity: row 3 gives 3%2==1 and is dark, while row 4 is
	 * light.
	 */
	protected TextView getTextView(String text, int number) {
		TextView tv= new TextView(this);
		tv.setTextColor(text_color);
		tv.setBackgroundColor((number%2)==1?bg_color_dark:bg_color_light);
		tv.setText(text.toCharArray(), 0, text.length());
		
		return tv;
	}
	
	/**
	 * Returns an empty cell with default colours, which sits at each end of every row.
	 */
	protected TextView getTextView(int column) {
		TextView tv= new TextView(this);
		tv.setText(new String("").toCharArray(), 0, 0);
		
		return tv;
	}

	/**
	 * Built during activity construction on the UI thread, so handleMessage runs there and may
	 * touch views. It rereads the database instead of using the downloaded data directly, so the
	 * rows show the merged local and server records.
	 */
	private Handler handler= new Handler() {
		public void handleMessage(Message msg) {
			WrapperDB.TopData[] top_data= null;
			try {
				top_data= Globals.db.getTop();
			} catch (SQLException e) {
				Log.e("PUZZLE", "Can not get top data: " + e);
				top_data= new WrapperDB.TopData[0];
			}
			Log.d("PUZZLE", "REWRITING TOP DATA");

			int i= 0;
			for(; i<top_data.length && i<TOP_MEMBERS_NUM; i++) {
				Log.d("PUZZLE", i + ")" + top_data[i].getName() + " : " + top_data[i].getScores());
				names[i].setText(top_data[i].getName());
				scores[i].setText(""+top_data[i].getScores());
			}
			
			// Continues from where the first loop stopped; with 12 records, indices 12 to 49 get
			// "---".
			for(; i<TOP_MEMBERS_NUM; i++) {
				Log.d("PUZZLE", i + ") --- : ---");
				names[i].setText("---");
				scores[i].setText("---");
			}
			
			// Reached after every loader run, because the message is sent from a finally block.
			dialog.dismiss();
		}
	};
	
	/**
	 * Upload comes before download; an exception at any step skips the remaining steps, but the
	 * handler is still notified.
	 */
	protected class TopLoader implements Runnable {
		public TopLoader () {
			super();
		}

		public void run() {
			try {
				Log.d("PUZZLE", "Start to synchrinze data!");
				synshInNet();
				Log.d("PUZZLE", "Sending request to server to get records");
				// The key is computed over the URL before the key parameter is added, so the
				// server hashes the same string.
				String url= getResources().getString(R.string.top_server_url) + "?action=get";
				InputStream is= getResponse(url + "&key=" + generateSequreKey(url));
				Log.d("PUZZLE", "Parse server response");
				Element root= parseResponse(is);
				// Downloaded records are stored only when the response status is exactly "OK".
				if(ifHttpRequestSuccess(root)) saveNetTop(root);
	
				Log.d("PUZZLE", "Synchronization complete!");
			} catch (Exception e) {
				Log.e("PUZZLE", "Error acqured while synchronizing data: " + e);
			} finally {
				handler.sendEmptyMessage(0);
			}
		}
	}
	
	/**
	 * The loop counter is the 1-based row number and arrays use i-1. With 3 records, rows 1 to 3
	 * are filled, the first loop exits with i=4, and rows 4 to 50 get placeholders. Each row holds
	 * a spacer, the number, the name, the score and a spacer.
	 */
	protected void showTop() {
		TableLayout tl= (TableLayout)findViewById(R.id.top_table);
		
		TextView id_col= (TextView)findViewById(R.id.top_id_column);
		id_col.setBackgroundColor(bg_color_light);
		
		TextView name_col= (TextView)findViewById(R.id.top_name_column);
		name_col.setBackgroundColor(bg_color_light);
		
		TextView scores_col= (TextView)findViewById(R.id.top_scores_column);
		scores_col.setBackgroundColor(bg_color_light);
		
		
		WrapperDB.TopData[] top_data= null;
		try {
			top_data= Globals.db.getTop();
		} catch (SQLException e) {
			Log.e("PUZZLE", "Can not get top data: " + e);
			top_data= new WrapperDB.TopData[0];
		}
		
		names= new TextView[TOP_MEMBERS_NUM];
		scores= new TextView[TOP_MEMBERS_NUM];
		int i= 1;
		for(; i<=top_data.length && i<=TOP_MEMBERS_NUM; i++) {
			TableRow tr= new TableRow(this);
			ViewGroup.LayoutParams tlp= new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			tr.setLayoutParams(tlp);
			Log.i("PUZZLE", "INDEX: " + i);
			tr.addView(getTextView(1));
			tr.addView(getTextView(i + ".", i));
			names[i-1]= getTextView(top_data[i-1].getName(), i);
			tr.addView(names[i-1]);
			scores[i-1]= getTextView(""+top_data[i-1].getScores(), i);
			tr.addView(scores[i-1]);
			tr.addView(getTextView(5));

			tl.addView(tr, new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
		}
		
		for(; i<=TOP_MEMBERS_NUM; i++) {
			Log.i("PUZZLE", i + ".  ");
			TableRow tr= new TableRow(this);
			ViewGroup.LayoutParams tlp= new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			tr.setLayoutParams(tlp);
			tr.addView(getTextView(1));
			tr.addView(getTextView(i + ".", i));
			names[i-1]= getTextView("---", i);
			tr.addView(names[i-1]);
			scores[i-1]= getTextView("---", i);
			tr.addView(scores[i-1]);
			tr.addView(getTextView(5));
			
			tl.addView(tr, new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
		}
		
		

	}
	
	
	/**
	 * Any status other than 200 throws. The returned stream must be closed by the caller;
	 * parseResponse does this.
	 */
	protected InputStream getResponse(String url) throws Exception {
		HttpGet httpGet= new HttpGet(url);
		HttpParams httpParameters= new BasicHttpParams();
		HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT);
		DefaultHttpClient httpClient= new DefaultHttpClient(httpParameters);
		HttpResponse response= httpClient.execute(httpGet);
		
		if(response.getStatusLine().getStatusCode() != 200) 
			throw new Exception("Can not get response: " + response.getStatusLine().getReasonPhrase());

		return response.getEntity().getContent();
	}
	
	/**
	 * Closes the stream in the finally block, so it is released even when parsing throws.
	 */
	protected Element parseResponse(InputStream is) throws Exception {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is).getDocumentElement();
		} finally {
			is.close();
		}
	}
	
	/**
	 * Returns true only when the root is non-null and has exactly one status element whose first
	 * child's text equals "OK".
	 */
	protected boolean ifHttpRequestSuccess(Element root) {
		boolean successFlag= false;
		if(root!=null) {
			NodeList status_set= root.getElementsByTagName("status");
			if(status_set.getLength()==1) {
				Node s= status_set.item(0);
				if(s.getFirstChild().getNodeValue().compareTo("OK")==0) {
					successFlag= true;
				}
			}
		}
		return successFlag;
	}
	
	/**
	 * Collects every record whose synch flag is not 1 into the front of dd, so dd holds i such
	 * records followed by nulls, sends them to the server in one request and, when it answers
	 * success, marks each of them as synchronized.
	 */
	protected void synshInNet() throws Exception {
		Log.d("PUZZLE", "Generating url to synch server data!");
		int i= 0;
		//Get record from db
		WrapperDB.TopData[] d= Globals.db.getTop();
		// Sized to all records, so every unsynchronized record fits.
		WrapperDB.TopData[] dd= new WrapperDB.TopData[d.length];
		
		for(WrapperDB.TopData td: d) {
			if(td.getSynch() != 1) {
				dd[i]= td;
				i++;
			}
		}
		
		// With no unsynchronized records, nothing is sent or marked.
		if(i!=0) {
			String url= getResources().getString(R.string.top_server_url) + "?action=add";
			for(int k=0; k<i; k++) {
				// Appends one name, scores and time triple per record, with the name URL-encoded
				// as UTF-8; two records give two triples in one query.
				url+= "&name=" + URLEncoder.encode(dd[k].getName(), "UTF-8") + "&scores=" + dd[k].getScores() + "&time=" + dd[k].getTime();
			}
			// Records are marked only when the server reports success.
			if(!ifHttpRequestSuccess(parseResponse(getResponse(url + "&key=" + generateSequreKey(url))))) return;
		//Mark as synchronized
			for(WrapperDB.TopData td: dd) {
				// only the first i entries are filled
				if(td == null) break;
				Log.d("PUZZLE", "Mark record as synchrinzed: " + td.getId());
				Globals.db.markAsSynch(td.getId());
			}
		}
	}
	
	/**
	 * The BigInteger is built with sign 1 so the digest reads as positive, and toString(16) drops
	 * leading zeros, so the key can be shorter than 32 hex digits.
	 */
	protected String generateSequreKey(String url) throws Exception {

		url= url + salt;
		MessageDigest md= MessageDigest.getInstance("MD5");
		md.reset();
		md.update(url.getBytes("UTF-8"));
		byte[] digest= md.digest();
		
		return new BigInteger(1, digest).toString(16);
	}
	
	protected void saveNetTop(Element root) {
		// Only the first "records" element is read, and within it each "record" element's name,
		// scores and time children.
		NodeList records_set= ((Element)root.getElementsByTagName("records").item(0)).getElementsByTagName("record");
		if(records_set != null) {
			WrapperDB.TopData[] t= new WrapperDB.TopData[records_set.getLength()];
			String tmp_name= ""; int tmp_scores= 0; long tmp_time= 0;

			for(int i=0; i<t.length; i++) {
				NodeList fields= records_set.item(i).getChildNodes();
				for(int j=0; j<fields.getLength(); j++) {
					Node n= fields.item(j);
					Log.i("PUZZLE", "FOUNDED NODE: " + n.getNodeName());
						if(n.getNodeName().compareTo("name") == 0) {
							try {
								tmp_name= new String(n.getFirstChild().getNodeValue().getBytes("UTF-8"), "UTF-8");
							} catch (Exception e) {
								Log.e("PUZZLE", "PARSE DATA: " + e.toString());
							}
						} else if(n.getNodeName().compareTo("scores") == 0) {
							// A non-numeric value throws out of this method, so none of the
							// downloaded records are stored.
							tmp_scores= Integer.parseInt(n.getFirstChild().getNodeValue());
						} else if(n.getNodeName().compareTo("time") == 0) {
							tmp_time= Long.parseLong(n.getFirstChild().getNodeValue());
						}
				}
				Log.i("PUZZLE", "PARSE DATA: " + tmp_name + ";" + tmp_scores + ";" + tmp_time); 
				// Stored with synch flag 1, so synshInNet never uploads these records again.
				t[i]= new WrapperDB.TopData(tmp_name, tmp_scores, 1, tmp_time);
			}
			// All parsed records are handed to the database in one call.
			Globals.db.addNetRecords(t);
		}
	}		
}
