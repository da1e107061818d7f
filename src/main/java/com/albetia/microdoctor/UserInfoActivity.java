/*
 * Shows and edits the user's profile. The screen loads user info from the server on start and on
 * retry, caches it through UserInfoUtils, and fills in the avatar, nickname, phone and sex icon.
 * From here the user can upload a new avatar, toggle sex, open the nickname, phone or password
 * screens, or log out. Background threads report through the Handler using the same message and
 * response-code pattern as the other screens. The model field is written by the load thread and
 * later read on the main thread. Results from the nickname and phone screens refresh their text in
 * onActivityResult.
 */
package com.albetia.microdoctor;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.albetia.hhbaseutils.HHImageUtils;
import com.albetia.microdoctor.constant.ConstantParam;
import com.albetia.microdoctor.data.JsonParse;
import com.albetia.microdoctor.data.UserDataManger;
import com.albetia.microdoctor.imp.OnOptionDialogClickListener;
import com.albetia.microdoctor.model.UserInfoModel;
import com.albetia.microdoctor.utils.CommonUtils;
import com.albetia.microdoctor.utils.DialogUtils;
import com.albetia.microdoctor.utils.UserInfoUtils;
import com.albetia.utils.tools.ActivityUtils;
import com.albetia.utils.tools.ModelUtils;
import com.albetia.utils.ui.BaseImageActivity;
import com.albetia.utils.view.CircleImageView;

/**
 * 个人信息界面
 */
public class UserInfoActivity extends BaseImageActivity implements View.OnClickListener {
	
	private CircleImageView imageView;
	private TextView nickNameTextView,telTextView,sexTextView,updatePswTextView,existTextView;
	/**
	 * GET_USER_INFO, UPDATE_USER_IMG and UPDATE_USER_SEX are sent as message types.
	 * UPDATE_NICK_NAME and UPDATE_PHONE serve as request codes for startActivityForResult.
	 */
	private static final int GET_USER_INFO=0,UPDATE_USER_IMG=1,UPDATE_NICK_NAME=2,UPDATE_PHONE=3,UPDATE_USER_SEX=4;
	/**
	 * The load thread assigns this before posting GET_USER_INFO, so the handler sees the parsed
	 * model when it handles that message.
	 */
	private UserInfoModel model;
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dismissProgressDialog();
			switch (msg.what) {
			case GET_USER_INFO:
				// A reply of -1 shows the failed-load state and 100 shows the data; any other code
				// is treated as no data.
				switch (msg.arg1) {
				case -1:
					onFirstLoadDataFailed();
					break;
				case 100:
					onFirstLoadSuccess();
					UserInfoUtils.saveUserInfo(context, model);
					setUserInfo();
					break;
				default:
					onFirstLoadNoData();
					break;
				}
				break;
			case UPDATE_USER_IMG:
				switch (msg.arg1) {
				case -1:
					showToast(R.string.net_error);
					break;
				case 100:
					showToast(R.string.update_success);
					// msg.obj carries the local path of the uploaded image, so the new avatar is
					// shown from that path and stored under "HEAD_IMG".
					HHImageUtils.getInstance(ConstantParam.IMAGE_SAVE_CACHE).loadImage(R.drawable.wyj_default_image, (String) msg.obj,imageView);
					UserInfoUtils.saveUserInfo(context, "HEAD_IMG", (String) msg.obj);
					break;
				default:
					showToast(R.string.update_failed);
					break;
				}
				break;
				
			case UPDATE_USER_SEX:
				switch (msg.arg1) {
				case -1:
					showToast(R.string.net_error);
					break;
				case 100:
					showToast(R.string.update_success);
					// The server was sent the opposite of the current value, so on success the
					// model is flipped to match. For example, if sex is "1", then "2" is sent, and
					// on a reply of 100 the model becomes "2" and the woman icon is shown.
					if ("1".equals(model.getSex())) {
						model.setSex("2");
						sexTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sex_woman, 0);
					}else if ("2".equals(model.getSex())) {
						model.setSex("1");
						sexTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sex_man, 0);
					}
					break;
				default:
					showToast(R.string.update_failed);
					break;
				}
				break;
			
			default:
				break;
			}
		};
	};
	@Override
	protected void initView() {
		View view=View.inflate(context, R.layout.activity_user_info, null);
		imageView=getView(view, R.id.img_user);
		nickNameTextView=getView(view, R.id.tv_user_nick_name);
		telTextView=getView(view, R.id.tv_user_tel);
		sexTextView=getView(view, R.id.tv_user_sex);
		updatePswTextView=getView(view, R.id.tv_user_update_psw);
		existTextView=getView(view, R.id.tv_user_exist);
		addViewToContainer(view);
		
	}
	@Override
	protected void initValues() {
		titleBaseTextView.setText(R.string.person_info);
		getUserInfo();
	}
	@Override
	protected void initListeners() {
		existTextView.setOnClickListener(this);
		imageView.setOnClickListener(this);
		nickNameTextView.setOnClickListener(this);
		telTextView.setOnClickListener(this);
		sexTextView.setOnClickListener(this);
		updatePswTextView.setOnClickListener(this);
	}
	
	@Override
	protected void onLoad() {
		// A retry after a failed first load reruns the same request.
		super.onLoad();
		getUserInfo();
	}
	@Override
	protected void onImageSelectFinish(final String imagePath, Intent data) {
		final String userId = UserInfoUtils.getUserInfo(context, "user_id");
		showProgressDialog(R.string.updating);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = UserDataManger.updateUserImg(imagePath, userId);
				int code = JsonParse.getResponceCode(result);
				Message msg=handler.obtainMessage();
				msg.arg1=code;
				msg.obj=imagePath;
				msg.what=UPDATE_USER_IMG;
				handler.sendMessage(msg);
			}
		}).start();
		
	}
	/***
	 * 获取用户信息
	 */
	private void getUserInfo(){
		final String userId = UserInfoUtils.getUserInfo(context, "user_id");
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = UserDataManger.getUserInfo(userId);
				int code = JsonParse.getResponceCode(result);
				// The model is parsed from the same response as the code, before the message is
				// posted.
				model = ModelUtils.getModel("code", "result", UserInfoModel.class, result, true);
				Message msg = handler.obtainMessage();
				msg.arg1=code;
				msg.what=GET_USER_INFO;
				handler.sendMessage(msg);
			}
		}).start();
	}
	/**
	 * 初始化界面
	 */
	private void setUserInfo() {
		HHImageUtils.getInstance(ConstantParam.IMAGE_SAVE_CACHE).loadImage(R.drawable.wyj_default_image, model.getHead_img(),imageView);
		telTextView.setText(model.getUser_tel());
		nickNameTextView.setText(model.getNick_name());
		if ("1".equals(model.getSex())) {
			sexTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sex_man, 0);
		}else if ("2".equals(model.getSex())) {
			sexTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sex_woman, 0);
		}
		
	}
	/**
	 * 编辑用户性别
	 */
	private void editUserSex(){
		final String userId = UserInfoUtils.getUserInfo(context, "user_id");
		// The default is "1" and switches to "2" only when the current value is "1", which toggles
		// between the two.
		String newSex="1";
		if ("1".equals(model.getSex())) {
			newSex="2";
		}
		showProgressDialog(R.string.updating);
		final String sex=newSex;
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = UserDataManger.userInfoEdit(userId, sex, "2");
				int code = JsonParse.getResponceCode(result);
				Message msg=handler.obtainMessage();
				msg.arg1=code;
				msg.what=UPDATE_USER_SEX;
				handler.sendMessage(msg);
			}
		}).start();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results are handled. The nickname is read back from stored user info,
		// while the phone number comes from the "phone" extra that UpdatePhoneActivity sets.
		if (resultCode==RESULT_OK) {
			switch (requestCode) {
			case UPDATE_NICK_NAME:
				nickNameTextView.setText(UserInfoUtils.getUserInfo(context, "nick_name"));
				break;
			case UPDATE_PHONE:
				telTextView.setText(data.getStringExtra("phone"));
				break;
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_user:
			// savePath is inherited from the base class; the timestamp gives each pick its own
			// file name under the cache directory.
			savePath = ConstantParam.IMAGE_SAVE_CACHE +System.currentTimeMillis()+ ".jpg";
			showSelectPhotoWindow(false);
			break;
			
		case R.id.tv_user_nick_name:
			Intent intent=new Intent(context, EditNickNameActivity.class);
			startActivityForResult(intent, UPDATE_NICK_NAME);	
			break;
		case R.id.tv_user_sex:
			editUserSex();
			break;
			
		case R.id.tv_user_tel:
			Intent intent2=new Intent(context, UpdatePhoneActivity.class);
			// Passes the stored number as "user_tel", which UpdatePhoneActivity shows and
			// verifies.
			intent2.putExtra("user_tel", UserInfoUtils.getUserInfo(context, "user_tel"));
			startActivityForResult(intent2, UPDATE_PHONE);
			break;
			
		case R.id.tv_user_update_psw:
			Intent intent3 = new Intent(context,UpdatePwdActivity.class);
			// This is started without a result because nothing on this screen changes after a
			// password update.
			startActivity(intent3);
			break;
			
		case R.id.tv_user_exist:
		DialogUtils.showOptionDialog(context,
				getString(R.string.sure_exist_login),
				new OnOptionDialogClickListener() {
					
					@Override
					public void onClick(Dialog dialog, View view) {
						// On logout the dialog closes, stored user info is cleared, the
						// alive-activity list is emptied, and the exit request is sent before this
						// screen finishes.
						dialog.dismiss();
						UserInfoUtils.resetUserInfo(context);
						ActivityUtils.getInstance().getAliveActivity().clear();
						UserInfoUtils.resetUserInfo(context);
						exit();
						finish();
					}
				}, new OnOptionDialogClickListener() {

					@Override
					public void onClick(Dialog dialog, View view) {
						dialog.dismiss();
					}
				}, true);
		break;
		}
		
	}
	
	/**
	 * The exit request is sent without waiting for a reply and its result is only logged. It
	 * identifies the device by CommonUtils.getIMEI rather than by stored user info, so it still
	 * works after the reset.
	 */
	private void exit() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String token = CommonUtils.getIMEI(context);
				String result = UserDataManger.exit(token);
				Log.i("cyb", "退出登录result==" + result);
			}
		}).start();
	}
}
