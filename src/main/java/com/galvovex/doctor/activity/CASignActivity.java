/*
 * Runs one BJCA SDK signing request for a single uniqueId and clientId taken from the launching
 * intent, inside a 1x1-pixel window pinned to the top-left corner. onCreate shrinks the window,
 * reads the extras and calls signRequest. The SDK callback parses its JSON result with Gson, shows
 * a toast and finishes the activity.
 */
package com.galvovex.doctor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import cn.org.bjca.sdk.core.bean.ResultBean;
import cn.org.bjca.sdk.core.kit.BJCASDK;
import cn.org.bjca.sdk.core.kit.YWXListener;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;

public class CASignActivity extends Activity {
	List<String> mListUniqueId;
	private String mClientId;
	private Toast mToast;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		// 设置Activity大小
		Window window = getWindow();
		window.setGravity(Gravity.LEFT | Gravity.TOP); // 设置窗口在整个屏幕中的位置，这里设置左上角
		WindowManager.LayoutParams params = window.getAttributes();
		params.x = 0;// 处于位置的X坐标
		params.y = 0;// 处于位置的Y坐标
		params.height = 1;// 窗口高度
		params.width = 1;// 窗口宽度
		// The attributes must be written back with setAttributes for the new position and size to
		// take effect.
		window.setAttributes(params);
		try {
			mListUniqueId = new ArrayList<String>();
			String uniqueId = getIntent().getStringExtra("uniqueId");
			mClientId = getIntent().getStringExtra("clientId");
			// A missing uniqueId extra adds null, so the list sent to the SDK holds exactly one
			// entry.
			mListUniqueId.add(uniqueId);
			signRequest();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void signRequest() {
		BJCASDK.getInstance().sign(this, mClientId, mListUniqueId, new YWXListener() {
			@Override
			public void callback(String resultBeanJson) {
				ResultBean resultBean;
				try {
					resultBean = new Gson().fromJson(resultBeanJson, ResultBean.class);
					// Only status "0" counts as success; any other status, or a null parse result,
					// goes to the failure branch, where status and message print as null.
					if (resultBean != null && TextUtils.equals(resultBean.getStatus(), "0")) {
						Log.e("测试-----:", resultBeanJson);
						resultBean.getUniqueIds().size();
						StringBuffer resultDes = new StringBuffer();
						resultDes.append("批量签名成功！\n状态码：");
						resultDes.append(resultBean.getStatus());
						resultDes.append("\n共接收了[");
						resultDes.append(resultBean.getUniqueIds().size());
						resultDes.append("]条待签数据");
						resultDes.append("\n其中签名失败的数量为：");
						if (resultBean.getFailUniqueIds() != null) {
							resultDes.append(resultBean.getFailUniqueIds().size());
							resultDes.append("\n签名失败的uniqueId列表如下：");
							resultDes.append(resultBean.getFailUniqueIds().toString());
						} else {
							resultDes.append(0);
						}
						showMessage(resultBean.getMessage());
						finish();
					} else {
						//签名失败！
						String status = resultBean != null ? resultBean.getStatus() : null;
						String message = resultBean != null ? resultBean.getMessage() : null;
						showMessage("签名失败!\n错误码：" + status + "\n错误提示：" + message);
						finish();
					}
				} catch (JsonSyntaxException e) {
					showMessage(e.toString());
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * The first call creates the Toast; later calls reuse it and only replace the text, so a new
	 * message replaces the one on screen.
	 */
	protected synchronized void showMessage(String msg) {
		try {
			if (mToast == null) {
				mToast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
				mToast.setDuration(Toast.LENGTH_LONG);
			}
			mToast.setText(msg);
			mToast.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
