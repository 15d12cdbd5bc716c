/*
 * Manages two attachment lists on one screen: local files queued for upload (mData, shown in xzlv)
 * and attachments already on the server (tbShowFJModelList, shown in yylv). The add button opens
 * an action sheet for camera, gallery or file chooser. Each choice comes back through
 * onActivityResult into addAttachFile, which checks the file and appends a name/path/length map to
 * the queue. The upload button sends a snapshot of the queue through MOAAttachUploadTask. Its
 * refresh callback clears the queue and reloads the server list with MOATBShowFJListTask. Leaving
 * the screen returns whatever is still queued to the caller under "selectedAttach".
 */
package com.quaralia.ztb.hbct.tbbm;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaralia.androidmobile.core.control.ToastUtil;
import com.quaralia.androidmobile.core.date.DateUtil;
import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.frame.core.controls.EpointToast;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.frame.core.utils.PhotoSelector;
import com.quaralia.ztb.hbct.tbbm.action.MOAAttachUploadAction;
import com.quaralia.ztb.hbct.tbbm.action.MOADownLoadAction;
import com.quaralia.ztb.hbct.tbbm.action.MOANetDiskAction;
import com.quaralia.ztb.hbct.tbbm.action.MOATBShowFJListAction;
import com.quaralia.ztb.hbct.tbbm.custom.ActionSheet;
import com.quaralia.ztb.hbct.tbbm.model.HBCT_TBShowFJModel;
import com.quaralia.ztb.hbct.tbbm.swipemenulistview.SwipeMenu;
import com.quaralia.ztb.hbct.tbbm.swipemenulistview.SwipeMenuCreator;
import com.quaralia.ztb.hbct.tbbm.swipemenulistview.SwipeMenuItem;
import com.quaralia.ztb.hbct.tbbm.swipemenulistview.SwipeMenuListView;
import com.quaralia.ztb.hbct.tbbm.task.MOAAttachUploadTask;
import com.quaralia.ztb.hbct.tbbm.task.MOATBShowFJListTask;
import com.quaralia.ztb.ui.superview.SuperPhonePage;
import com.quaralia.ztbhb.R;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Implements three callbacks: action sheet item clicks (onItemClick), background task completion
 * (refresh) and the download action's loading hooks (showLoading, hideLoading).
 */
public class MOAAttachUploadActivity extends SuperPhonePage implements
		ActionSheet.MenuItemClickListener,BaseTask.BaseTaskCallBack,MOADownLoadAction.loadingInterface{
	/**
	 * Holds the camera's target file between onItemClick and onActivityResult case 0, so nothing
	 * may replace it while the camera is open; addAttachFile overwrites it and then resets it.
	 */
	private File attachFile;
	private SwipeMenuListView xzlv;// newly added attachments
	private SwipeMenuListView yylv;// already uploaded attachments
	private AttachAdapter mAdapter;
	private YYAttachAdapter yyAttachAdapter;
	/**
	 * Each entry has keys "name", "path" and "length", where "length" is a formatted size string;
	 * AttachAdapter and back() both rely on these keys.
	 */
	private List<HashMap<String, Object>> mData;
	private List<HBCT_TBShowFJModel> tbShowFJModelList;
	private Button scButton;
	
	private MOANetDiskAction netDiskAction;
	private PhotoSelector photoSelector;
	private final String CHOOSE_FILE_TAG_MAIL = "CHOOSE_FILE_TAG_MAIL";
	private String TAG = "ddd";
	private Button btRight;
	/**
	 * The two task ids let refresh tell an upload completion from a list reload.
	 */
	private static final int UploadAttchTask_ID = 1;
	private static final int YYAttchTask_ID = 2;
	private String BiaoDuanGuid = "";
	private String LeiXing = "";
	private String UserGuid = "";
	private String url = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentViewAndTitle(R.layout.moa_email_addattach_layout, "附件");
		// getStringExtra returns null when the caller omits an extra, replacing the "" defaults;
		// these values are passed unchanged to both tasks.
		BiaoDuanGuid = getIntent().getStringExtra("BiaoDuanGuid");
		LeiXing = getIntent().getStringExtra("LeiXing");
		UserGuid = getIntent().getStringExtra("UserGuid");
		xzlv = (SwipeMenuListView) findViewById(R.id.xzlv);
		yylv = (SwipeMenuListView) findViewById(R.id.yylv);
		scButton = (Button) findViewById(R.id.scButton);
		
		btRight = (Button) findViewById(R.id.btRight);
		btRight.setVisibility(View.VISIBLE);
		btRight.setText("增加");
		
		netDiskAction = new MOANetDiskAction(this);
		
		photoSelector = new PhotoSelector();
		photoSelector.setDirPath(AppUtil.getStoragePath()+"/upload/");
		
		initView();
		setListeners();
		
		// Created before getFjListTask starts, so the list and its adapter already exist when
		// refresh delivers the server data.
		tbShowFJModelList = new ArrayList<HBCT_TBShowFJModel>();
		yyAttachAdapter = new YYAttachAdapter();
		yylv.setAdapter(yyAttachAdapter);
		getFjListTask();
		
	}
	
	private void setListeners() {
		btRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				ActionSheet menuView = new ActionSheet(MOAAttachUploadActivity.this);
				menuView.setCancelButtonTitle("取消");
				menuView.addItems("拍照", "相册", "本地文件");
				menuView.setItemClickListener(MOAAttachUploadActivity.this);
				menuView.setCancelableOnTouchMenuOutside(true);
				menuView.showMenu();
			}
		});
		
		scButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uploading only starts when at least one new file is queued.
				if (mData.size() > 0) {
					uploadAttchTask();
				} else {
					ToastUtil.toastShort(MOAAttachUploadActivity.this, "无新增上传附件");
				}

			}
		});
		
		yylv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MOADownLoadAction downLoadAction = new MOADownLoadAction(
						MOAAttachUploadActivity.this);
				downLoadAction.setlInterface(MOAAttachUploadActivity.this);
				String downloadUrl = tbShowFJModelList.get(position).FilePath;
				if (downloadUrl != null && downloadUrl.startsWith("http://")) {
					downLoadAction
							.download(downloadUrl,
									tbShowFJModelList.get(position).AttachFileName,"fj",false);
				} else
					ToastUtil.toastShort(MOAAttachUploadActivity.this, "下载地址出错");
			}
		});
		
	}

	private void initView() {

		// Each row gets a single red delete item, so it is always index 0 in onMenuItemClick.
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(
						0xF9, 0x3F, 0x25)));
				// Converts 90 dp to pixels for the current screen density.
				deleteItem.setWidth(MOANetDiskAction.dp2px(90,
						getContext()));
				deleteItem.setIcon(R.drawable.ic_delete);
				menu.addMenuItem(deleteItem);
			}
		};
		xzlv.setMenuCreator(creator);
		
		xzlv.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu,
					int index) {
				switch (index) {
				case 0:
					// Removes only the local queue entry; server attachments cannot be swiped
					// because yylv has no menu creator.
					mData.remove(position);
					mAdapter.notifyDataSetChanged();
					break;
				}
			}
		});
		// Restores files queued earlier when the caller passes them under the same key that back()
		// uses; without this extra the queue starts empty.
		mData = (List<HashMap<String, Object>>) getIntent()
				.getSerializableExtra("selectedAttach");
		if (mData == null) {
			mData = new ArrayList<HashMap<String, Object>>();
		}
		mAdapter = new AttachAdapter();
		xzlv.setAdapter(mAdapter);
	}

	@Override
	public void onItemClick(int itemPosition) {
		switch (itemPosition) {
		case 0:
			// Named from the current time down to the second, so two photos taken within the same
			// second get the same file name.
			attachFile = new File(AppUtil.getStoragePath()
					+ "/upload", DateUtil.convertDate(new Date(), "yyyyMMddHHmmss")+".jpg");
			// The camera writes into attachFile, and onActivityResult case 0 reads its path, so
			// the field must still point there when the result arrives.
			MOAAttachUploadAction.openCamera(this, attachFile);
			
			break;
		case 1:
			MOAAttachUploadAction.openPic(this);
			break;
		case 2:
			FileChooseActivity.goFileChooseActivity(this, 2);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// 拍照
		case 0:
			// A cancelled pick adds nothing.
			if (resultCode == RESULT_OK) {
				addAttachFile(attachFile.getAbsolutePath());
			}
			break;
		// 相册选择
		case 1:
			if (resultCode == RESULT_OK) {
				// Reads every column of the first row into a map and treats the "_data" column as
				// a filesystem path; if the query returns null, nothing is added and no message is
				// shown.
				Uri uri = data.getData();
				Cursor cursor = getContentResolver().query(uri, null, null, null,
						null);
				if (cursor != null) {
					cursor.moveToFirst();
					HashMap<String, String> map = new HashMap<String, String>();
					for (int i = 0; i < cursor.getColumnCount(); i++) {
						map.put(cursor.getColumnName(i), cursor.getString(i));
					}
					cursor.close();
					String filepaht = map.get("_data");
					// A missing "_data" column or a file that no longer exists both lead to the
					// "image does not exist" toast.
					if (filepaht != null && new File(filepaht).exists()) {
						addAttachFile(filepaht);
					} else {
						EpointToast.showShort(getContext(),
								"您选择的图片不存在");
					}
				}
			}
			break;
		case 2:
			if (resultCode == RESULT_OK && data != null) {
				// The file chooser returns the chosen file's path in the "path" extra;
				// addAttachFile then checks that the file exists.
				String path = data.getStringExtra("path");
				addAttachFile(path);
			}
			break;
		default:
			break;
		}
	}

	private void addAttachFile(String path) {
		attachFile = new File(path);
		if (attachFile.exists()) {
			long fileSize = MOAAttachUploadAction.getFileSize(attachFile);
			// The limit is 5 × 1024 × 1024 = 5,242,880 bytes; a file of exactly that size is
			// accepted, and one byte more is rejected with a toast.
			if (fileSize <= (1024 * 1024 * 5)) {
				HashMap<String, Object> model = new HashMap<String, Object>();
				model.put("name", attachFile.getName());
				model.put("path", path);
				model.put("length", MOANetDiskAction.FormetFileSize(fileSize));

				mData.add(model);
				mAdapter.notifyDataSetChanged();
			} else {
				EpointToast.showShort(getContext(),
						"请选择小于5M的文件!");
			}
		} else {
			EpointToast.showShort(getContext(),
					"您选择的文件不存在!");
		}
		// Resets the field after every add, whether it succeeded or not, so a later camera result
		// cannot reuse this path.
		attachFile = new File("");
	}

	@Override
	public void onBackPressed() {
		back();
	}
	
	/**
	 * Copies the queue into a new list, so later additions to or removals from mData do not change
	 * the list the task holds; the maps themselves are shared.
	 */
	public void uploadAttchTask(){
		showDialogMiddle("上传附件中...");
		List<HashMap<String, Object>> uploadAttchList = new ArrayList<HashMap<String, Object>>();
		uploadAttchList.addAll(mData);
		
		MOAAttachUploadTask task = new MOAAttachUploadTask(UploadAttchTask_ID, this);
		task.attches = uploadAttchList;
		task.BiaoDuanGuid = this.BiaoDuanGuid;
		task.LeiXing = this.LeiXing;
		task.UserGuid = this.UserGuid;
		task.context = this;
		task.start();
	}
	/**
	 * Fetches the server-side attachments; refresh with YYAttchTask_ID replaces the list contents.
	 */
	public void getFjListTask(){
		showDialogMiddle("");
		MOATBShowFJListTask task = new MOATBShowFJListTask(YYAttchTask_ID, this);
		task.LeiXing = this.LeiXing;
		task.BiaoDuanGuid = this.BiaoDuanGuid;
		task.UserGuid = this.UserGuid;
		task.start();
	}

	@Override
	public void onClick(View v) {
		if(v == getIvLeft()){
			back();
		}
	}
	
	/**
	 * Used by both the back key and the left title icon; it returns the still-queued files with
	 * RESULT_OK, which is an empty list after a successful upload.
	 */
	public void back(){
		Intent intent = new Intent(MOAAttachUploadActivity.this,HBCT_TBBMDetailActivity.class);
		intent.putExtra("selectedAttach", (Serializable) mData);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void refresh(int taskid, Object obj) {
		hideDialogMiddle();
		switch (taskid) {
		case UploadAttchTask_ID:
			mData.clear();
			mAdapter.notifyDataSetChanged();
			getFjListTask();
			break;
		case YYAttchTask_ID:
			tbShowFJModelList.clear();
			// Refills the same list object in place because yyAttachAdapter reads this field
			// directly.
			tbShowFJModelList.addAll(MOATBShowFJListAction.getFJListInfo(obj));
			yyAttachAdapter.notifyDataSetChanged();
			yylv.setSelection(0);// 在任何情况下都显示第一行
			break;
		}
	}
	
	/**
	 * Binds queue entries to rows; the holder is created only when a row is first inflated and is
	 * then read back from the tag when a row is recycled.
	 */
	class AttachAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public HashMap<String, Object> getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(MOAAttachUploadActivity.this,
						R.layout.moa_email_addattach_adapter, null);
				// The ViewHolder constructor stores itself as the view's tag, so the new instance
				// needs no variable.
				new ViewHolder(convertView);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			HashMap<String, Object> model = getItem(position);
			// The icon is chosen from the file name alone, and the "name" and "length" keys must
			// be present or toString throws.
			holder.iv_icon.setImageBitmap(netDiskAction.getImgByFileName(
					model.get("name").toString()));
			holder.tv_name.setText(model.get("name").toString());
			holder.tv_length.setText(model.get("length").toString());
			return convertView;
		}

		class ViewHolder {
			ImageView iv_icon;
			TextView tv_name;
			TextView tv_length;

			public ViewHolder(View view) {

				iv_icon = (ImageView) view.findViewById(R.id.ivAttachIcon);
				tv_name = (TextView) view.findViewById(R.id.tvFileName);
				tv_length = (TextView) view.findViewById(R.id.tvFileLength);

				view.setTag(this);
			}
		}
	}
	/**
	 * Uses the same row layout as AttachAdapter but never sets tv_length, so that field keeps the
	 * layout's own text.
	 */
	class YYAttachAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			return tbShowFJModelList.size();
		}

		@Override
		public HBCT_TBShowFJModel getItem(int position) {
			return tbShowFJModelList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(MOAAttachUploadActivity.this,
						R.layout.moa_email_addattach_adapter, null);
				new ViewHolder(convertView);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			HBCT_TBShowFJModel model = getItem(position);
			holder.iv_icon.setImageBitmap(netDiskAction.getImgByFileName(model.AttachFileName));
			holder.tv_name.setText(model.AttachFileName);
			return convertView;
		}

		class ViewHolder {
			ImageView iv_icon;
			TextView tv_name;
			TextView tv_length;

			public ViewHolder(View view) {

				iv_icon = (ImageView) view.findViewById(R.id.ivAttachIcon);
				tv_name = (TextView) view.findViewById(R.id.tvFileName);
				tv_length = (TextView) view.findViewById(R.id.tvFileLength);

				view.setTag(this);
			}
		}
	}
	
	@Override
	public void showLoading() {
		// Posted to the UI thread so the dialog can be shown no matter which thread the download
		// action calls from.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showDialogMiddle("下载文件中");
			}
		});
	}

	@Override
	public void hideLoading() {
		hideDialogMiddle();
	}
	
}
