/*
 * Shows a channel whose details arrive as extras on the launching Intent and lets the user edit
 * them and post them, with a logo file, to the server, or switch the channel between open and
 * closed with a separate request. onCreate injects the views and then runs these steps in order.
 * initView fills the fixed option lists, getData copies the extras into the views and finds or
 * downloads the logo, and getLab starts the label request, wires the three popup pickers and locks
 * the inputs. Three fields are shared state: isSaveBoolean tracks edit mode, status holds the last
 * confirmed channel state and decides whether editing may start, and picturePath names the logo
 * file that the save request uploads. Gallery and city picks come back through onActivityResult
 * and overwrite picturePath or the city text.
 */
package com.zenvoria.bjdkj.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.evbenex.tp.ActivityControl;
import com.evbenex.tp.R;
import com.priralix.wt.untils.MyCallBack;
import com.priralix.wt.untils.MyXutils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zenvoria.bjdkj.cityPicker.CityActivity;
import com.zenvoria.bjdkj.commen.CommenUrl;
import com.zenvoria.bjdkj.ctl.SpinnerListAdapter;
import com.zenvoria.bjdkj.ctl.SpinnerMapAdapter;
import com.zenvoria.bjdkj.utils.BitmapUtils;
import com.zenvoria.bjdkj.utils.DataUtil;
import com.zenvoria.bjdkj.weight.Loadding;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MyChannelDetailActivity extends Activity {

	@ViewInject(R.id.save)
	TextView mSave;

	@ViewInject(R.id.et_channel_name)
	EditText mChannelName;

	@ViewInject(R.id.tv_channel_lab_spinner)
	TextView mLabSpinner;

	@ViewInject(R.id.tv_channel_attribute_spinner)
	TextView mAttributeSpinner;

	@ViewInject(R.id.et_channel_describe)
	EditText mChannelDescribe;

	@ViewInject(R.id.et_channel_city)
	TextView mCity;

	@ViewInject(R.id.et_channel_person)
	EditText mPerson;

	@ViewInject(R.id.et_channel_tel)
	EditText mTel;

	@ViewInject(R.id.iv_photo)
	ImageView mImageView;

	@ViewInject(R.id.tv_save)
	TextView msaveTextView;

	@ViewInject(R.id.tv_title)
	TextView mtitleTextView;

	@ViewInject(R.id.tv_id)
	TextView mId;

	@ViewInject(R.id.tv_channel_state)
	TextView mChannelStateSpinner;

	@ViewInject(R.id.ll_9)
	LinearLayout mstate;

	@ViewInject(R.id.tv_up_photo)
	TextView mupPhoto;

	/**
	 * Hold the Intent values from the most recent getData call. A cancelled edit reloads them from
	 * the Intent, not from these fields.
	 */
	String labelname, description, name;

	Loadding loadding;

	PopupWindow popupWindow;

	/**
	 * Raw Intent integers. An attribute of 1 maps to personal ("1") and any other value maps to
	 * organisation ("2").
	 */
	int attribute, label;

	/**
	 * Sent as "type" by UpData. It is only ever "1" or "2", set by getData or by the attribute
	 * popup.
	 */
	private String attributeSelectedItemId;

	/**
	 * Sent as "label" by UpData. It comes from the Intent's "label" extra (a missing extra gives
	 * "-1") or from the "id" of the chosen labList entry.
	 */
	private String labSelectedItemId;

	/**
	 * True while the screen is in edit mode. It starts false, so initData locks every input at
	 * startup.
	 */
	private Boolean isSaveBoolean = false;



	/**
	 * Each map holds "id" and "name", taken from a label entry's dicid and dicname. The list stays
	 * empty until getLab's reply arrives, so the label popup has no rows before then.
	 */
	private List<Map<String, String>> labList = new ArrayList<Map<String, String>>();
	/**
	 * The order of this list matters, because the attribute popup maps row 0 to "1" and any other
	 * row to "2".
	 */
	private List<String> attributeList = new ArrayList<>();
	/**
	 * The order of this list matters, because the status popup maps row 0 to closed and row 1 to
	 * open.
	 */
	private List<String> statusList = new ArrayList<>();



	/**
	 * Local logo file. getData points it at the cached copy of the remote logo, and a gallery pick
	 * replaces it with the compressed image path.
	 */
	String picturePath = null;

	/**
	 * Last channel state the server accepted. It starts at 3 and is overwritten from the Intent
	 * and by successful saveStatus replies.
	 */
	int status = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mychannel_details);
		// Injection must come before initView and getData, which write to the injected views.
		x.view().inject(this);
		ActivityControl.addActivity(this);
		initView();
		getData();
		// getLab also wires the pickers and disables the inputs, so the screen opens read-only.
		getLab();
	}


	@Event(value = {
			R.id.iv_back,
			R.id.et_channel_city,
			R.id.tv_save,
			2131231248,
			2131231247,
			R.id.iv_photo,
			R.id.save,
			R.id.tv_up_photo
	},
			type = View.OnClickListener.class)
	private void onButtonClick(View v) {
		Intent intent;
		switch (v.getId()) {
			case R.id.save:
				// Save needs a name of at least two characters, every other field non-empty and a
				// logo path. For example, the name "A" is refused with a toast.
				if (mChannelName.getText().toString().length() > 1 &&
						attributeSelectedItemId.length() > 0 &&
						labSelectedItemId.length() > 0 &&
						mChannelDescribe.getText().toString().length() > 0 &&
						mCity.getText().toString().length() > 0 &&
						mTel.getText().toString().length() > 0 &&
						mPerson.getText().toString().length() > 0 &&
						!TextUtils.isEmpty(picturePath)) {
					UpData();
				} else {
					Toast.makeText(MyChannelDetailActivity.this, "数据不能为空", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.et_channel_city:
				// Request code 1 is read by the city branch of onActivityResult.
				intent = new Intent(this,CityActivity.class);
				startActivityForResult(intent,1);
				break;
			case R.id.iv_back:
				finish();
				break;
			case R.id.tv_up_photo:
				// Request code 0 is read by the gallery branch of onActivityResult.
				Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(pickIntent, 0);
				break;
			case R.id.tv_save:
				// editing is only allowed while the channel is closed
				if(status==5){
					// Pressing the button while in edit mode cancels the edit.
					if (isSaveBoolean)
					{
						isSaveBoolean=false;
						msaveTextView.setText("编辑");
						mSave.setVisibility(View.GONE);
						mstate.setVisibility(View.VISIBLE);
						mupPhoto.setVisibility(View.GONE);
						Enabled(isSaveBoolean);
						mtitleTextView.setText("我的频道");

						// Reloading from the Intent throws away unsaved edits, including a newly
						// picked logo, because picturePath goes back to the cached file.
						getData();
					} else {
						isSaveBoolean=true;
						msaveTextView.setText("取消");
						mupPhoto.setVisibility(View.VISIBLE);
						mstate.setVisibility(View.GONE);
						Enabled(isSaveBoolean);
						mSave.setVisibility(View.VISIBLE);
						mtitleTextView.setText("编辑频道");
					}
				}else{
					Toast.makeText(this,"请先关闭频道在进行操作",Toast.LENGTH_SHORT).show();
				}

			break;
			case R.id.iv_photo:
				Intent pickIntent1 = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(pickIntent1, 0);
				break;

			default:
				break;
		}
	}


	private void UpData(){
		// The loading dialog is closed in both onSuccess and onError.
		loadding.show("正在上传...");
		RequestParams params = new RequestParams(CommenUrl
				.getEditMyChannel());
		// "mid" carries the value of DataUtil.getUser().
		params.addBodyParameter("mid", new DataUtil(
				MyChannelDetailActivity.this).getUser());
		params.addBodyParameter("name", mChannelName.getText().toString());
		params.addBodyParameter("type", attributeSelectedItemId);
		params.addBodyParameter("label", labSelectedItemId);
		Log.i("----------------------",""+labSelectedItemId);
		params.addBodyParameter("description",
				mChannelDescribe.getText().toString());
		params.addBodyParameter("city",
				mCity.getText().toString());
		params.addBodyParameter("contact", mPerson.getText().toString());
		params.addBodyParameter("phone", mTel.getText().toString());
		// The save check already requires a path, but this guard still leaves the logo part out
		// when picturePath is null.
		if (picturePath != null) {
			params.addBodyParameter("logoPic", new File(picturePath));

		}

		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.getInt( "code");
					Log.e("code", Integer.toString(code));
					String msg=jsonObject.getString("message");
					// Code 1 means success. The screen leaves edit mode like a cancel, but without
					// reloading the Intent, so the edited values stay on screen. The server
					// message is toasted whatever the code.
					if (code == 1)
					{
						isSaveBoolean=false;
						msaveTextView.setText("编辑");
						mSave.setVisibility(View.GONE);
						mstate.setVisibility(View.VISIBLE);
						mupPhoto.setVisibility(View.GONE);
						Enabled(isSaveBoolean);
						mtitleTextView.setText("我的频道");
					}
					Toast.makeText(MyChannelDetailActivity.this, msg, Toast.LENGTH_LONG).show();
				} catch (JSONException e) {
					// On a parse failure the screen stays in edit mode and shows no toast. The
					// loading dialog is still closed below.
					e.printStackTrace();
				}
				loadding.close();
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				loadding.close();
				Toast.makeText(MyChannelDetailActivity.this, "服务器连接失败，请检查网络", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onCancelled(CancelledException cex) {

			}

			@Override
			public void onFinished() {

			}
		});
	}



	/**
	 * Switches all editable fields and the save button together.
	 */
	private void Enabled(Boolean isenabled) {
		if (!isenabled) {
			mImageView.setEnabled(false);
			mChannelName.setEnabled(false);
			mLabSpinner.setEnabled(false);
			mAttributeSpinner.setEnabled(false);
			mChannelDescribe.setEnabled(false);
			mSave.setEnabled(false);
			mCity.setEnabled(false);
			mPerson.setEnabled(false);
			mTel.setEnabled(false);
		} else {
			mImageView.setEnabled(true);
			mChannelName.setEnabled(true);
			mLabSpinner.setEnabled(true);
			mAttributeSpinner.setEnabled(true);
			mChannelDescribe.setEnabled(true);
			mCity.setEnabled(true);
			mPerson.setEnabled(true);
			mTel.setEnabled(true);
			mSave.setEnabled(true);
		}
	}

	/**
	 * Must run before UpData can be called, because it creates the loading dialog used there.
	 */
	private void initView(){
		mtitleTextView.setText("我的频道");
		attributeList.add("个人");
		attributeList.add("机构");

		statusList.add("关闭");
		statusList.add("开放");
		loadding = new Loadding(this);
	}

	/**
	 * Expects a "loadPath" extra, because split on a null string throws. A missing "attribute"
	 * extra defaults to 1, "label" to -1 and "status" to 3.
	 */
	private void getData() {
		Intent intent = getIntent();
		name = intent.getStringExtra("name");
		mChannelName.setText(name);
		// Initialises the shared loader again on each call, including the reload after a cancelled
		// edit.
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration
				.createDefault(getApplicationContext()));
		String loadPath = intent.getStringExtra("loadPath");
		// The last path segment names the cached file. For example, ".../img/a.png" gives "a.png"
		// inside the folder formed by rootpath plus getMid().
		String[] segments = loadPath.split("/");

		// the logo is cached locally under the file name of its remote path
		File filePic = new File(CommenUrl.rootpath + new DataUtil(MyChannelDetailActivity.this).getMid(), segments[segments.length - 1]);
		picturePath = filePic.toString();
		if (filePic.exists())
		{
			imageLoader.displayImage("file://" + picturePath, mImageView);
		} else
		{
			downloadFile(loadPath);
		}
		attribute = intent.getIntExtra("attribute", 1);
		if (attribute == 1) {
			mAttributeSpinner.setText("个人");
			attributeSelectedItemId = "1";
		} else {
			mAttributeSpinner.setText("机构");
			attributeSelectedItemId = "2";
		}
		label = intent.getIntExtra("label",-1);
		labSelectedItemId=Integer.toString(label);
		labelname=intent.getStringExtra("labelName");
		mLabSpinner.setText(labelname);
		description = intent.getStringExtra("description");
		mChannelDescribe.setText(description);
		mId.setText(intent.getStringExtra("cid"));
		mCity.setText(intent.getStringExtra("city"));
		mPerson.setText(intent.getStringExtra("contact"));
		mTel.setText(intent.getStringExtra("phone"));

		// A status other than 3 or 5 leaves the state text as it is and keeps editing locked.
		status = getIntent().getIntExtra("status",3);
		if (status==3)
		{
			mChannelStateSpinner.setText("开放");
		}else if(status==5)
		{
			mChannelStateSpinner.setText("关闭");
		}
	}

	/**
	 * Downloads the logo into picturePath and shows it once stored. On error the exception text is
	 * toasted.
	 */
	private void downloadFile(String urlPath) {
		MyXutils.DownLoadFile(urlPath, picturePath, new MyCallBack<File>() {
			@Override
			public void onSuccess(File result) {
				super.onSuccess(result);
				ImageLoader imageLoader = ImageLoader.getInstance();
				imageLoader
						.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
				imageLoader.displayImage(
						"file://" + picturePath,
						mImageView);
			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				super.onError(ex, isOnCallback);
				Toast.makeText(MyChannelDetailActivity.this, ex.toString(),
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Called from getLab as soon as the label request is queued, not when it is answered.
	 */
	private void setSpinner() {
		mLabSpinner.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view) {
				showLabPopupWindow(view);

			}
		});

		mAttributeSpinner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showAttributePopupWindow(view);
			}
		});

		mChannelStateSpinner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showStatusPopupWindow(view);
			}
		});

	}

	/**
	 * Builds a fresh popup on each click and stores it in popupWindow, so the item handler
	 * dismisses the one now shown.
	 */
	private void showLabPopupWindow(View view) {
		View contentView = LayoutInflater.from(this).inflate(R.layout.spinner_popwindow, null);
		ListView lv = contentView.findViewById(R.id.popwindow);
		SpinnerMapAdapter adapter = new SpinnerMapAdapter(labList,MyChannelDetailActivity.this);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// The name and the id are read from the same map, so the text shown and the id
				// sent stay in step.
				mLabSpinner.setText(labList.get(i).get("name"));
				labSelectedItemId = labList.get(i).get("id");
				Log.i("labSelectedItemId", labSelectedItemId);
				popupWindow.dismiss();
			}
		});
		popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				true);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_popwindow));
		popupWindow.setTouchable(true);
		popupWindow.showAsDropDown(view);
	}

	private void showAttributePopupWindow(View view) {
		View contentView = LayoutInflater.from(this).inflate(R.layout.spinner_popwindow, null);
		ListView lv = contentView.findViewById(R.id.popwindow);
		SpinnerListAdapter adapter = new SpinnerListAdapter(attributeList,MyChannelDetailActivity.this);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// Row 0 becomes personal ("1") and any other row becomes organisation ("2").
				if (i == 0)
				{
					mAttributeSpinner.setText("个人");
					attributeSelectedItemId = "1";

				} else {
					mAttributeSpinner.setText("机构");
					attributeSelectedItemId = "2";

				}
				popupWindow.dismiss();
			}
		});
		popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				true);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_popwindow));
		popupWindow.setTouchable(true);
		popupWindow.showAsDropDown(view);
	}

	private void showStatusPopupWindow(View view) {
		View contentView = LayoutInflater.from(this).inflate(R.layout.spinner_popwindow, null);
		ListView lv = contentView.findViewById(R.id.popwindow);
		SpinnerListAdapter adapter = new SpinnerListAdapter(statusList,MyChannelDetailActivity.this);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// The text changes at once. saveStatus rewrites it from status when the server
				// replies or the request fails.
				mChannelStateSpinner.setText(statusList.get(i));
				// status 3 means open, 5 means closed
				if (i == 1)
				{
					saveStatus(3);
				} else if (i == 0) {
					saveStatus(5);
				}
				popupWindow.dismiss();
			}
		});
		popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				true);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_popwindow));
		popupWindow.setTouchable(true);
		popupWindow.showAsDropDown(view);
	}

	/**
	 * Runs while isSaveBoolean is still false, so all inputs start disabled.
	 */
	private void initData()
	{
		Enabled(isSaveBoolean);
	}

	/**
	 * GET request with "mid" and the new state. status changes only when the reply code is 1, but
	 * the text is then rewritten from status either way. For example, if status is 5 and the user
	 * picks open but the server answers code 0, the message is toasted, status stays 5 and the
	 * text goes back to closed.
	 */
	private void saveStatus(int state) {
		RequestParams params = new RequestParams(
				CommenUrl.getChannelState());
		params.addBodyParameter("mid", new DataUtil(MyChannelDetailActivity.this)
				.getUser());
		// Sends "3" or "5" as text.
		params.addBodyParameter("status", state + "");

		x.http().get(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				Log.e("success", "success");
				try {
					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.getInt( "code");
					Log.e("code", Integer.toString(code));
					if (code == 1)
					{
						status = state;
					} else {
						Toast.makeText(MyChannelDetailActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
					}
					if (status == 3)
					{
						mChannelStateSpinner.setText("开放");
					}else if(status==5){
						mChannelStateSpinner.setText("关闭");
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Toast.makeText(MyChannelDetailActivity.this, "服务器连接失败，请检查网络", Toast.LENGTH_SHORT).show();
				if (status == 3)
				{
					mChannelStateSpinner.setText("开放");
				}else if(status==5){
					mChannelStateSpinner.setText("关闭");
				}
			}

			@Override
			public void onCancelled(CancelledException cex) {

			}

			@Override
			public void onFinished() {

			}
		});
	}



	/**
	 * Fetches the label options asynchronously. The two calls after the request run at once,
	 * without waiting for the reply.
	 */
	private void getLab() {
		RequestParams params = new RequestParams(CommenUrl.getChannelLab());

		x.http().get(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.getInt( "code");
					Log.e("code2", Integer.toString(code));
					if (code == 1) {

						// Each data entry becomes one map. Entries are appended to labList, and
						// getLab is only called from onCreate.
						JSONArray jsonArray = jsonObject.getJSONArray( "data");
						for (int i = 0; i < jsonArray.length(); i++)
						{
							Log.e("dicname", jsonArray.getJSONObject(i).getString("dicname"));
							Log.e("dicname id", jsonArray.getJSONObject(i).getString("dicid"));
							Map<String, String> map = new HashMap<String, String>();
							map.put("id", jsonArray.getJSONObject(i).getString("dicid"));
							map.put("name", jsonArray.getJSONObject(i).getString("dicname"));
							labList.add(map);
						}

					} else {
						Toast.makeText(MyChannelDetailActivity.this, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
					}

				} catch (JSONException e) {
					// If one entry fails to parse, the entries added before it stay in labList.
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Toast.makeText(MyChannelDetailActivity.this, "服务器连接失败，请检查网络", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onCancelled(CancelledException cex) {

			}

			@Override
			public void onFinished() {

			}
		});

		setSpinner();
		initData();
	}


	/**
	 * Handles two request codes: 0 for the gallery pick and 1 for the city picker.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && null != data && requestCode == 0) {
			Uri selectedImage = data.getData();
			Log.i("Uri---", selectedImage.toString());
			// Reads the picked image's file path from the MediaStore DATA column. The path
			// returned by BitmapUtils.compressBitmap then replaces picturePath, so UpData uploads
			// that file.
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
			cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			picturePath = cursor.getString(columnIndex);
			picturePath = BitmapUtils.compressBitmap(picturePath);
			Uri uri = Uri.parse(picturePath);
			mImageView.setImageURI(uri);
			Log.e("picturePath", picturePath);
			cursor.close();
		}
		if (resultCode == 0 && requestCode == 1 && data!=null)
		{
			// The city picker returns its choice in the "name" extra.
			String name = data.getStringExtra("name");
			Log.i("city name",name);
			mCity.setText(name);
		}

	}

	@Override
	public void onBackPressed() {
		finish();
	}
}
