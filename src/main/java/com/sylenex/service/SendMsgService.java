/*
 * Posts a new group topic or a reply to the group API, first uploading any attached images to
 * Qiniu. onStartCommand copies the intent extras into fields and calls publishMSG() or replyMSG().
 * Those reset the shared upload state and either post at once or go through sendPic2QiNiu(), whose
 * upload callbacks fill jsonArray and send the post once every picture has succeeded. Every
 * outcome is reported only through broadcasts (send_msg_*, reply_msg_*, send_image_num) and the
 * occasional toast.
 */
package com.sylenex.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.Base64;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.sylenex.bean.Pictrue;
import com.sylenex.util.FileUtil;
import com.sylenex.util.Util;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送消息的Service
 */
public class SendMsgService extends Service {

	/**
	 * Log tag.
	 */
	public static final String TAG = "SendMsgService";
	private String gid;
	private String content;
	private String title;
	private int notifyId;
	private String id;
	private int forumid = 1;
	private int from = 0;// 0没有 1 发表话题 2 回帖
	private ArrayList<String> pictures;
	/**
	 * Set by any failed image upload; the upload loop checks it and starts no further uploads for
	 * the current send.
	 */
	private boolean hasError = false;
	/**
	 * Counts successful uploads; the post is sent when it equals pictures.size().
	 */
	private int successPicCount = 0;
	/**
	 * Upload responses stored by picture position, so the post lists images in the order they were
	 * picked even if uploads finish out of order.
	 */
	private JSONArray jsonArray;
	private int width;
	private String tid;
	private int isweb=0;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// A restarted service can be handed a null intent; in that case no send starts.
		if (intent != null) {
			WindowManager wm = (WindowManager) getApplicationContext()
					.getSystemService(Context.WINDOW_SERVICE);
			width = wm.getDefaultDisplay().getWidth();

			// 得到话题标题和正文
			from = intent.getIntExtra("from", 0);
			// from selects the flow: 1 publishes a topic under gid, 2 replies to thread tid, and
			// any other value does nothing.
			if (from == 1) {
				gid = intent.getStringExtra("gid");
				title = intent.getStringExtra("title");
				content = intent.getStringExtra("content");
				pictures = intent.getStringArrayListExtra("pictures");
				publishMSG();
			} else if(from == 2){
				tid = intent.getStringExtra("tid");
				content = intent.getStringExtra("content");
				pictures = intent.getStringArrayListExtra("pictures");
				isweb = intent.getIntExtra("isweb", 0);
				replyMSG();
			} 
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not offered; the service is driven only through start intents.
		return null;
	}


	/**
	 * 发表话题
	 */
	public void publishMSG() {
		jsonArray =new JSONArray();
		successPicCount = 0;
		hasError = false;
		// Without pictures the topic is posted at once with a null image list, and no token
		// request is made.
		if (pictures.size() > 0) {
			sendPic2QiNiu();
		} else {
			publishMSG(null);
		}

	}

	/**
	 * 回复话题
	 */
	public void replyMSG() {
		jsonArray =new JSONArray();
		successPicCount = 0;
		hasError = false;
		// Unlike publishMSG(), a reply always goes through the upload step, and the reply itself
		// is posted from an upload callback.
		sendPic2QiNiu();
	}

	/**
	 * 回复话题网络访问
	 */
	private void replyMSG(final JSONArray picJson) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.setContentEncoding("UTF-8");
		params.put("tid", tid);
		params.put("uid", Util.getUid(this));
		params.put("siteid", Util.getSiteId(this));
		params.put("content", content);
		params.put("source", "2");
		params.put("isweb", isweb);

		Log.d("xxx", "picJson--------------"+picJson.toString());
		
		// The images parameter is left out entirely when no upload response was collected.
		if(picJson.length()>0){
			params.put("images", picJson);
		}
		
		client.post("http://api.example/port.php/Group/setPostInsert", params,
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						try {
							JSONObject jsonObject = new JSONObject(
									responseString);
							// Code arrives as a string; 100 means success, and a non-numeric Code
							// ends in the NumberFormatException branch, which also broadcasts
							// failure.
							if (Integer.parseInt(jsonObject.getString("Code")) == 100) {
								JSONObject dataJSONObject = jsonObject
										.getJSONObject("Data");
								// Listeners receive the new post's fields as separate extras, plus
								// the whole Data object as a string under data.
								Intent intent = new Intent(
										"reply_msg_success");
								intent.putExtra("tid", dataJSONObject.getString("tid"));
								intent.putExtra("content", dataJSONObject.getString("content"));
								intent.putExtra("unickname", dataJSONObject.getString("unickname"));
								intent.putExtra("avatar", dataJSONObject.getString("uavatar"));
								intent.putExtra("addtime", dataJSONObject.getString("addtime"));
								intent.putExtra("pid", dataJSONObject.getString("pmid"));
								intent.putExtra("uid", dataJSONObject.getString("uid"));
								intent.putExtra("data", dataJSONObject.toString());
								
								JSONArray dataArray = dataJSONObject.getJSONArray("Attachment");
								
								// Attachment entries become Pictrue objects (width, height, url)
								// in server order; with no attachments the pictures extra is not
								// added.
								if(dataArray.length()>0){
									ArrayList<Pictrue> pictrues = new ArrayList<Pictrue>();
									for(int j =0;j<dataArray.length();j++){
										JSONObject pictrueJsonObject = dataArray.getJSONObject(j);
										Pictrue pictrue = new Pictrue();
										pictrue.setH(pictrueJsonObject.getInt("height"));
										pictrue.setW(pictrueJsonObject.getInt("width"));
										pictrue.setUrl(pictrueJsonObject.getString("url"));
										pictrues.add(pictrue);
									}
									intent.putExtra("pictures", pictrues);
								}
								

								getApplicationContext().sendBroadcast(intent);
							} else {
								getApplicationContext().sendBroadcast(
										new Intent("reply_msg_failed"));
								// 只获取返回的错误提示
								Toast.makeText(getApplicationContext(),
										jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
							}

						} catch (NumberFormatException e) {
							getApplicationContext().sendBroadcast(
									new Intent("reply_msg_failed"));
							e.printStackTrace();
						} catch (JSONException e) {
							getApplicationContext().sendBroadcast(
									new Intent("reply_msg_failed"));
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						getApplicationContext().sendBroadcast(
								new Intent("reply_msg_failed"));
					}
				});
	}

	/**
	 * 发表话题网络访问
	 */
	private void publishMSG(final JSONArray picJson) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.setContentEncoding("UTF-8");
		params.put("gid", gid);
		params.put("uid", Util.getUid(this));
		params.put("content", content);
		params.put("source", "2");
		params.put("siteid", Util.getSiteId(this));
		// Unlike replies, images is always set here, and it is null when the topic has no
		// pictures.
		params.put("images", picJson);

		client.post("http://api.example/port.php/Group/setThreadInsert", params,
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						try {
							JSONObject jsonObject = new JSONObject(
									responseString);
							if (Integer.parseInt(jsonObject.getString("Code")) == 100) {
								JSONObject dataJSONObject = jsonObject
										.getJSONObject("Data");
								// The new thread id is kept in the id field and also sent with
								// send_msg_success.
								id = dataJSONObject.getString("tid");
								Intent intent = new Intent(
										"send_msg_success");
								intent.putExtra("tid", id);
								getApplicationContext().sendBroadcast(intent);
							} else {
								getApplicationContext().sendBroadcast(
										new Intent("send_msg_failed"));
								// 只获取返回的错误提示
								Toast.makeText(getApplicationContext(),
										jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
							}

						} catch (NumberFormatException e) {
							getApplicationContext().sendBroadcast(
									new Intent("send_msg_failed"));
							e.printStackTrace();
						} catch (JSONException e) {
							getApplicationContext().sendBroadcast(
									new Intent("send_msg_failed"));
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						getApplicationContext().sendBroadcast(
								new Intent("send_msg_failed"));
					}
				});
	}

	/**
	 * 上传图片到七牛
	 */
	private void sendPic2QiNiu() {
		// Util.getQiNiuKey returns one comma-separated key per picture; the same string is sent to
		// fetch tokens and is split again below, so key i, token i and picture i must line up. For
		// example, with keys "a,b,c", picture 1 uploads as "b" with token 1.
		final String key = Util.getQiNiuKey("topic", pictures.size());
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.setContentEncoding("UTF-8");
		params.put("filekey", key);

		client.post("http://api.example/port.php/MemberCenter/getQiniuUpToken", params,
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						try {
							JSONObject jsonObject = new JSONObject(
									responseString);

							if (Integer.parseInt(jsonObject.getString("Code")) == 100) {
								JSONArray tokenJsonArray = jsonObject
										.getJSONArray("Data");

								// The loop length follows the token count, not pictures.size();
								// one upload is started per token.
								for (int i = 0; i < tokenJsonArray.length(); i++) {
									// Copied into a final local so each callback writes into its
									// own picture's slot.
									final int picIndex = i;
									// Once an earlier upload has reported failure, the remaining
									// uploads are not started.
									if (hasError) {
										return;
									}
									UploadManager uploadManager = new UploadManager();
									uploadManager.put(FileUtil.getloadImage(pictures
											.get(i)),
											key.split(",")[i],
											tokenJsonArray.getString(i),
											new UpCompletionHandler() {
												@Override
												public void complete(
														String key,
														ResponseInfo info,
														JSONObject response) {

													if (info.isOK()) {
														try {
															Log.d("xxx",picIndex+"------------"+response);
															// Put at picIndex rather than appended, so positions
															// match pictures even when uploads complete out of
															// order.
															jsonArray.put(picIndex, response);
														} catch (JSONException e) {
															e.printStackTrace();
														}

														successPicCount++;

														// Progress is broadcast as text; for example, after
														// two of three pictures succeed, num is "2/3".
														Intent intent = new Intent(
																"send_image_num");
														intent.putExtra(
																"num",
																successPicCount
																		+ "/"
																		+ pictures.size());
														getApplicationContext()
																.sendBroadcast(
																		intent);

													} else {
														// With one upload failed, the success count cannot
														// reach pictures.size(), so no post is sent for this
														// attempt.
														hasError = true;
														if (from == 1) {
															getApplicationContext()
																	.sendBroadcast(
																			new Intent(
																					"send_msg_failed"));
														}else if (from == 2) {
															getApplicationContext()
																	.sendBroadcast(
																			new Intent(
																					"reply_msg_failed"));
														}
													}

													// Only the callback that brings the count up to
													// pictures.size() sends the post, passing the filled
													// jsonArray.
													if (successPicCount == pictures.size()) {
														if (from == 1) {
															publishMSG(jsonArray);
														}else if (from == 2) {
															replyMSG(jsonArray);
														}
													}

												}
											}, null);
								}
							} else {
								// A non-100 Code for the token request fails the send before any
								// upload starts and shows the server's Message.
								if (from == 1) {
									getApplicationContext().sendBroadcast(
											new Intent("send_msg_failed"));
								} else if (from == 2) {
									getApplicationContext().sendBroadcast(
											new Intent("reply_msg_failed"));
								}
								// 只获取返回的错误提示
								Toast.makeText(getApplicationContext(),
										jsonObject.getString("Message"), Toast.LENGTH_SHORT)
										.show();
							}

						} catch (NumberFormatException e) {
							// Parse errors in the token response are only logged here; no failure
							// broadcast is sent from these branches.
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// A network or HTTP failure of the token request maps to the failure
						// broadcast of the current flow.
						if (from == 1) {
							getApplicationContext()
									.sendBroadcast(
											new Intent(
													"send_msg_failed"));
						}else if (from == 2) {
							getApplicationContext()
									.sendBroadcast(
											new Intent(
													"reply_msg_failed"));
						}
						
					}
				});

	}

	/**
	 * Encodes the given bytes as Base64 text using the DEFAULT flags.
	 */
	public String Bitmap2StrByBase64(byte[] bit) {
		return Base64.encodeToString(bit, Base64.DEFAULT);
	}

	/**
	 * Binder that hands the caller this running service instance.
	 */
	public class ServiceBinder extends Binder {
		public SendMsgService getService() {
			return SendMsgService.this;
		}
	}
}
