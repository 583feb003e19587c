/*
 * Checks whether the two local images of a double-picture page still exist, and stores per page in
 * shared preferences whether both are missing and whether exactly one is missing.
 */
package viva.reader.fragment.magshow.template;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

import viva.reader.util.SharedPreferencesUtil;

/**
 * magshow双图文本地图片缺失检测
 */
public class MagDoublePicChecker {
	
	private static MagDoublePicChecker checker;
	
	private MagDoublePicChecker(){}
	
	/**
	 * The single instance is created lazily on the first call and reused afterwards.
	 */
	public static MagDoublePicChecker getInstance(){
		if(checker==null){
			checker = new MagDoublePicChecker();
		}
		return checker;
	}
	
    /**
     * 双图文检测本地两张图片是否存在
     * @param context
     */
	public void checkIsDoubleLose(int pageNum,Context context,String photoPath1,String photoPath2){
		// Both flags are rewritten on every call. Example: one existing path and one empty path
		// sets the double flag to false and the single flag to true.
		if(!checkFileExists(photoPath1)&&!checkFileExists(photoPath2)){
			SharedPreferencesUtil.setMagTempIsDoubleLosePic(context,pageNum, true);
		}else{
			SharedPreferencesUtil.setMagTempIsDoubleLosePic(context,pageNum, false);
		}
		if((checkFileExists(photoPath1)&&!checkFileExists(photoPath2))||(!checkFileExists(photoPath1)&&checkFileExists(photoPath2))){
			SharedPreferencesUtil.setMagTempIsSingleLosePic(context, pageNum,true);
		}else{
			SharedPreferencesUtil.setMagTempIsSingleLosePic(context, pageNum, false);
		}
	}

	private boolean checkFileExists(String path) {
		 // A null or empty path counts as a missing file.
		 if(TextUtils.isEmpty(path)) return false;
		   File file = new File(path);
	        if(file.exists()) {
	            return true;
	        }
		return false;
	}
}
