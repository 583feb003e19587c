/*
 * Lists the device's image folders and passes the chosen folder's photos on to a picker screen.
 * onCreateView reads the arguments, wires up the back button and the list, then starts a
 * background media-store query that groups images by bucket name into mAlbumList. onPostExecute
 * then shows that list through the adapter. Tapping a folder copies its photos into the app-wide
 * photoList and starts either the magshow photo screen or, in topic mode, the topic picker with
 * the pick limit and the already-picked paths. Topic mode is set only by getInstance, and it also
 * decides the back button's label and action.
 */
package viva.reader.fragment.magshow;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import viva.reader.R;
import viva.reader.activity.MagshowPhotoActivity;
import viva.reader.adapter.PhotoFolderAdapter;
import viva.reader.app.VivaApplication;
import viva.reader.bean.AlbumInfo;
import viva.reader.bean.PhotoInfo;
import viva.reader.fragment.BaseFragment;
import viva.reader.home.TopicPhotoPickActivity;

public class PhotoFolderFragment extends BaseFragment implements View.OnClickListener,AdapterView.OnItemClickListener
{
	private ListView mPhotoFolderListView;
	private PhotoFolderAdapter mAdapter;
	private ContentResolver mPhotoResolver;
	private Button mBtnBack;
	private List<AlbumInfo> mAlbumList = new ArrayList<AlbumInfo>();
	/**
	 * Stays -1 when the fragment has no arguments, which sends every mode check down the non-topic
	 * branch.
	 */
	private int mFromWhere = -1;
	private int mMaxPickNum = -1;
	public static int FROM_TOPIC = 101;//来自主题
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_photofolder, null);
		// Must run before initView, which reads mFromWhere to label the back button.
		getPassData();
		initView(view);
		// Cleared before each load because the task appends to this list, so a recreated view
		// would otherwise list the folders twice.
		mAlbumList.clear();
		new LocalPhotosGetTask().execute();
		return view;
	}
	
	public static PhotoFolderFragment getInstance(int maxPickNum,ArrayList<String> photoList){
		PhotoFolderFragment fragment = new PhotoFolderFragment();
		Bundle args = new Bundle();
		args.putInt("from_where", FROM_TOPIC);
		args.putInt("max_pick_num",maxPickNum);
		args.putStringArrayList("photo_list", photoList);
		fragment.setArguments(args);
		return fragment;
	}
	
	private void getPassData(){
		Bundle args = getArguments();
		if(args!=null){
			mFromWhere = args.getInt("from_where");
			mMaxPickNum = args.getInt("max_pick_num");
		}
	}

	/**
	 * 初始化view及相关监听器
	 * @param view
	 */
	private void initView(View view)
	{
		mPhotoFolderListView = (ListView) view.findViewById(R.id.photo_folder_list);
		mBtnBack = (Button) view.findViewById(R.id.back);
		if(mFromWhere == FROM_TOPIC){
			mBtnBack.setText("相册");
		}else{
			mBtnBack.setText("选择照片");
		}
		mBtnBack.setOnClickListener(this);
		mPhotoFolderListView.setOnItemClickListener(this);
		mPhotoResolver = getActivity().getContentResolver();
	}
	
	private class LocalPhotosGetTask extends AsyncTask<Void, Void, Object>{

		@Override
		protected Object doInBackground(Void... params)
		{
			// Rows come newest first, so each folder's first photo and cover path is its most
			// recently modified image, and folders appear in the order of their newest image.
			// Example: a (Camera), b (Screenshots), c (Camera) gives [Camera{a, c},
			// Screenshots{b}] with cover a for Camera.
			Cursor cursor = mPhotoResolver.query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null,
					MediaStore.Images.Media.DATE_MODIFIED + " DESC");
			Map<String, AlbumInfo> albumMap = new HashMap<String, AlbumInfo>();
			if(cursor!=null&&cursor.moveToFirst()){
				do{
					String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
					String folderName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
					final ArrayList<PhotoInfo> tempList = new ArrayList<PhotoInfo>();
					PhotoInfo tempPhoto = new PhotoInfo();
					// For a folder already seen, the same AlbumInfo object sits in both the map
					// and mAlbumList, so the new photo is appended to it in place.
					if(albumMap.containsKey(folderName)){
						AlbumInfo tempAlbum = albumMap.remove(folderName);
						int position = 0;
						if(mAlbumList.contains(tempAlbum)){
							position = mAlbumList.indexOf(tempAlbum);
						}
						tempPhoto.setPath_absolute(path);
						tempAlbum.getList().add(tempPhoto);
						mAlbumList.set(position, tempAlbum);
						albumMap.put(folderName, tempAlbum);
					}else{
						AlbumInfo tempAlbum = new AlbumInfo();
						tempList.clear();
						tempPhoto.setPath_absolute(path);
						tempList.add(tempPhoto);
						tempAlbum.setPath_absolute(path);
						tempAlbum.setName_album(folderName);
						tempAlbum.setList(tempList);
						mAlbumList.add(tempAlbum);
						albumMap.put(folderName, tempAlbum);
					}
				}while(cursor.moveToNext());
			}
			if(cursor!=null){
				cursor.close();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result)
		{
			super.onPostExecute(result);
			// The fragment may have been detached while the query ran, and without an activity
			// there is nothing to build the adapter with.
			if(getActivity()==null){
				return;
			}
			mPhotoFolderListView.setVisibility(View.VISIBLE);
			mAdapter = new PhotoFolderAdapter(getActivity(), mAlbumList);
			mPhotoFolderListView.setAdapter(mAdapter);
		}
		
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.back:
				// Topic mode owns the whole activity, so it closes it and drops the shared
				// selected-path list; otherwise this fragment sits on the back stack and is
				// popped.
				if(mFromWhere == FROM_TOPIC){
					getActivity().finish();
					VivaApplication.config.mPhotoPathList.clear();
				}else{
					getActivity().getSupportFragmentManager().popBackStack();
				}
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		final ArrayList<PhotoInfo> mPhotoList = mAlbumList.get(position).getList();
		// The app-wide list is replaced, not merged, so the next screen sees only this folder's
		// photos.
		VivaApplication.config.photoList.clear();
		VivaApplication.config.photoList.addAll(mPhotoList);
		if(mFromWhere != FROM_TOPIC){
			Intent mIntent = new Intent(getActivity(),MagshowPhotoActivity.class);
			getActivity().startActivity(mIntent);
		}else{
			Intent intent = new Intent(getActivity(),TopicPhotoPickActivity.class);
			intent.putExtra("album_name", mAlbumList.get(position).getName_album());
			intent.putExtra("max_pick_num", mMaxPickNum);
			// getArguments is non-null here because topic mode is only ever set from the arguments
			// built by getInstance.
			intent.putStringArrayListExtra("photo_list", getArguments().getStringArrayList("photo_list"));
			getActivity().startActivityForResult(intent,12306);
		}	
	}
	
	/**
	 * Clears the shared selected paths on the back key and reports every key as handled, whatever
	 * its code.
	 */
	public static boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			VivaApplication.config.mPhotoPathList.clear();
		}
		return true;
	}

}
