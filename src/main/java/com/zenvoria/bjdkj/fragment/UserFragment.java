/*
 * Shows the signed-in user's profile page. On each resume it shows a loading indicator, fetches
 * the user's record by the stored id to fill in name, ID and avatar, and separately asks the
 * server whether a newer app version exists. The version answer sets tvUpdate's visibility and the
 * ifUpdate flag, which is handed to the settings screen when rl_9 is tapped. Twelve clickable rows
 * open other screens, and rl_10 opens a confirmation dialog whose OK button clears stored data and
 * opens the login screen. Views must be injected in onCreateView before onResume touches them.
 */
package com.zenvoria.bjdkj.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evbenex.tp.R;
import com.priralix.wt.ui.MyCommentActivity;
import com.priralix.wt.ui.MyFinanceActivity;
import com.priralix.wt.untils.UpdateSoftware;
import com.zenvoria.bjdkj.commen.CommenUrl;
import com.zenvoria.bjdkj.ui.ContactUsActivity;
import com.zenvoria.bjdkj.ui.HistoryActivity;
import com.zenvoria.bjdkj.ui.InviteActivity;
import com.zenvoria.bjdkj.ui.LoginActivity;
import com.zenvoria.bjdkj.ui.MyChannelActivity;
import com.zenvoria.bjdkj.ui.MyLectureActivity;
import com.zenvoria.bjdkj.ui.MyProductActivity;
import com.zenvoria.bjdkj.ui.SelectInformationActivity;
import com.zenvoria.bjdkj.ui.SetActivity;
import com.zenvoria.bjdkj.ui.SubscribeActivity;
import com.zenvoria.bjdkj.utils.DataUtil;
import com.zenvoria.bjdkj.weight.Loadding;

import java.io.File;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class UserFragment extends Fragment {
	View view;
	String id;
	@ViewInject(R.id.tv_id)
	TextView midTextView;
	@ViewInject(R.id.tv_name)
	TextView mnameTextView;
	@ViewInject(R.id.my_iv_top_bg)
	ImageView mPhotoImageView;
	Activity mActivity;
	AlertDialog dialog;
	Loadding loadding;
	@ViewInject(R.id.tvUpdate)
	TextView tvUpdate;

	private UpdateSoftware mUpdateManager;
	private String editionId;
	private boolean ifUpdate = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_user, null);
		// Binds the @ViewInject fields and the @Event click handler to this inflated view; until
		// this runs, the TextView and ImageView fields are null.
		x.view().inject(this, view);
		mActivity = getActivity();
		// Both helpers are built once per view here, and onResume uses loadding, so onCreateView
		// must have run before the first resume.
		mUpdateManager = new UpdateSoftware(mActivity);
		loadding = new Loadding(getActivity());
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Only getData's onFinished closes this indicator; the version check never touches it.
		loadding.show("正在加载");
		getData();
		getIfUpdate();

	}

	private void getIfUpdate() {
		try {
			// If the package lookup fails, editionId keeps its earlier value (null on the first
			// run) and getUpdate is still called.
			PackageManager pm = mActivity.getPackageManager();
			PackageInfo pinfo = pm.getPackageInfo(mActivity.getPackageName(),
					PackageManager.GET_CONFIGURATIONS);
			editionId = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {

		}
		getUpdate();
	}

	private void getUpdate() {
		// Posts a fixed id "1" and the version with a "v" prefix, e.g. versionName "2.3" is sent
		// as "v2.3".
		RequestParams params = new RequestParams(CommenUrl.getVersion());
		params.addBodyParameter("id", "1");
		params.addBodyParameter("Number", "v" + editionId);
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("code");
					// Code 1 means a newer version exists. ifUpdate is only ever set to true, so
					// once an update is seen it stays true for this fragment's lifetime.
					if (code == 1) {
						tvUpdate.setVisibility(View.VISIBLE);
						ifUpdate = true;
					} else {
						tvUpdate.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// Only HTTP errors are logged. Other failures and a failed check show nothing to
				// the user and leave tvUpdate as it was.
				if (ex instanceof HttpException) { // 网络错误
					HttpException httpEx = (HttpException) ex;
					int responseCode = httpEx.getCode();
					String responseMsg = httpEx.getMessage();
					String errorResult = httpEx.getResult();
					Log.e("aa", "code\n" + responseCode + "\n" + responseMsg
							+ "\n" + errorResult);
				}
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}

			@Override
			public void onFinished() {

			}
		});
	}

	@Event(value = { R.id.rl_1, R.id.rl_2, R.id.rl_3, R.id.rl_4, R.id.rl_5,
			R.id.rl_6, R.id.rl_7, R.id.rl_8, R.id.rl_9, R.id.rl_10, R.id.rl_11,
			R.id.rl_12 }, type = View.OnClickListener.class)
	private void onButtonClick(View v) {
		// One Intent is reused by the setClass cases; each case fills in its own target before
		// starting it.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.rl_1:
			intent.setClass(mActivity, SelectInformationActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_2:
			intent.setClass(mActivity, SubscribeActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_3:
			intent.setClass(mActivity, MyChannelActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_4:
			intent.setClass(mActivity, MyLectureActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_5:
			intent.setClass(mActivity, MyProductActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_6:
			intent.setClass(mActivity, MyCommentActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_7:
			intent.setClass(mActivity, HistoryActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_8:
			intent.setClass(mActivity, InviteActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_9:
			// Passes the result of the last completed version check; if the check has not returned
			// yet, false is sent.
			startActivity(new Intent(getActivity(), SetActivity.class)
					.putExtra("ifUpdate", ifUpdate));
			break;
		case R.id.rl_10:
			showDialog("您确定要退出吗？");
			break;
		case R.id.rl_11:
			startActivity(new Intent(getActivity(), MyFinanceActivity.class));
			break;
		case R.id.rl_12:
			startActivity(new Intent(getActivity(), ContactUsActivity.class));
			break;
		default:
			break;
		}
	}

	private void getData() {
		RequestParams params = new RequestParams(CommenUrl.getDakaInfo());
		// The user id is read again on every load, so a login made after exit() is picked up on
		// the next resume.
		id = new DataUtil(getActivity()).getUser();
		// Because this is a GET request, the id is sent as the "mid" parameter of the request.
		params.addBodyParameter("mid", id);
		x.http().get(params, new Callback.CommonCallback<String>() {

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Toast.makeText(getActivity(), "服务器连接失败，请检查网络",
						Toast.LENGTH_LONG).show();
				Log.e("error", ex.toString() + "");
			}

			@Override
			public void onCancelled(CancelledException cex) {

			}

			@Override
			public void onFinished() {
				// onFinished runs after success, error or cancel alike, so the loading indicator
				// closes in every case.
				loadding.close();
			}

			@Override
			public void onSuccess(String result) {
				Log.i("userdata", result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("code");
					// Any code other than 1 leaves the name, ID and avatar showing their previous
					// values.
					if (code == 1) {
						JSONObject jsonObject2 = jsonObject
								.getJSONObject("data");
						// name and logo are optional, but tid is read with getString. A record
						// without tid throws here and the catch below skips the remaining updates,
						// leaving already-set views changed.
						if (jsonObject2.has("name")) {
							mnameTextView.setText(jsonObject2
									.getString("name"));
						}
						if (jsonObject2.has("logo")) {
							ImageOptions imageOptions = new ImageOptions.Builder()
									.setCrop(true)
									.setImageScaleType(
											ImageView.ScaleType.CENTER_CROP)
									.setLoadingDrawableId(
											R.drawable.ic_touxiang)
									.setFailureDrawableId(
											R.drawable.ic_touxiang).build();
							// A logo starting with "http" is used as a full URL. Any other value
							// is a server path that is cached locally.
							if (jsonObject2.getString("logo").startsWith("http")) {
								x.image().bind(
										mPhotoImageView,
										jsonObject2.getString("logo"), imageOptions);
							} else {
								// The last path segment becomes the cache file name, e.g.
								// "/upload/a/b.jpg" gives "b.jpg", stored under external storage
								// at Topspeaker/<tid>/b.jpg.
								String url[] = jsonObject2
										.getString("logo")
										.split("/");
								String picName = url[url.length - 1];
								File file = new File(
										Environment
												.getExternalStorageDirectory()
												+ "/Topspeaker/"
												+ jsonObject2
														.getString("tid"),
										picName);
								File dir = new File(
										Environment
												.getExternalStorageDirectory()
												+ "/Topspeaker/"
												+ jsonObject2
														.getString("tid"));
								// The per-user directory is created before any image is saved into
								// it.
								if (!dir.exists()) {
									dir.mkdirs();
								}
								// A cached file is shown directly. Otherwise the server path is
								// prefixed with the site host, shown, and handed to imageDownload
								// with the same tid and file name that this check looks for next
								// time.
								if (file.exists()) {
									String logoUrl = file.toString();
									x.image().bind(mPhotoImageView, logoUrl,
											imageOptions);
								} else {
									String logoUrl = "http://www.evbenex.com"
											+ jsonObject2.getString("logo");
									x.image().bind(mPhotoImageView, logoUrl,
											imageOptions);
									mUpdateManager.imageDownload(logoUrl,
											jsonObject2.getString("tid"),
											picName);
								}
							}
						} else {
							// Without a logo, the default avatar is set as the background and the
							// image source is left alone.
							mPhotoImageView
									.setBackgroundResource(R.drawable.ic_touxiang);
						}
						// For example, tid "1024" is shown as "ID:1024".
						midTextView.setText("ID:" + jsonObject2.getString("tid"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void showDialog(String message) {
		// The dialog is kept in a field so both button listeners can dismiss it. Its custom
		// content is attached only at the end, after show().
		dialog = new AlertDialog.Builder(getActivity()).create();
		dialog.show();
		View view = View.inflate(getActivity(), R.layout.view_dialog_exist,
				null);
		TextView tvTitle = view.findViewById(R.id.tvTitle);
		tvTitle.setText(message);

		Button ok = view.findViewById(R.id.bt_ok);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is dismissed before exit() opens the login screen, so it is not left
				// open behind that screen.
				dialog.dismiss();
				exit();
			}
		});
		Button cancel = view.findViewById(R.id.bt_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.addContentView(view, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	private void exit() {
		// Clears DataUtil's stored data, which holds the user id that getData reads on the next
		// resume.
		new DataUtil(getActivity()).removeAll();
		Intent intent = new Intent(getActivity(), LoginActivity.class);
		// The login screen opens on top of this fragment's activity. When the user comes back,
		// onResume reloads the profile with whatever id is stored then.
		startActivityForResult(intent, 0);
	}

}
