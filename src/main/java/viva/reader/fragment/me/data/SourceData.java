/*
 * Builds the list of entries for a menu on the "me" screen and routes a tap on one of them to its
 * screen. getData calls getCount, which calls listData to fill nameArr, then pairs each name with
 * getId, its 1-based position in ALL_ITEM_NAME_NEW. ItemClickedRep switches on that id. Most
 * branches check the network first, show a toast when offline, and send a pingback record. Cases 2
 * and 5 send users whose stored type needs a login to the login screen instead.
 */
package viva.reader.fragment.me.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import viva.reader.R;
import viva.reader.activity.LuckyguyActicity;
import viva.reader.activity.MagzineShowActivity;
import viva.reader.activity.MeHandleFragmentActivity;
import viva.reader.activity.ReflashListActivity;
import viva.reader.activity.TaskAcitvity;
import viva.reader.activity.UserLoginActivityNew;
import viva.reader.activity.VShoppingActivity;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.fragment.me.MeFragmentNew;
import viva.reader.meta.Login;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.network.NetworkUtil;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackUtil;
import viva.reader.widget.ToastUtils;

public class SourceData {
	
    public static final String[] ALL_ITEM_NAME = {"我的主页","道具商店","我的下载","V币商城","幸运转盘","每日任务","精彩活动","我的意见","杂志秀"};
    /**
     * A name's position here plus one is the id that getId returns and ItemClickedRep switches on,
     * so reordering this array changes which screen each entry opens.
     */
    public static final String[] ALL_ITEM_NAME_NEW = {"我的杂志秀","我的任务","道具商店","幸运转盘","V币商城","精彩活动"};
    /**
     * When null or empty, listData falls back to DEFAULT_ITEM_NAME_NEW; otherwise each value picks
     * a name for its slot through the switch in listData.
     */
    private int[] ids;
    public static final String[] DEFAULT_ITEM_NAME = {"我的主页","道具商店","我的下载","V币商城","幸运转盘","每日任务","精彩活动","我的意见","杂志秀"};
    public static final String[] DEFAULT_ITEM_NAME_NEW = {"我的杂志秀","我的任务","道具商店","幸运转盘","V币商城","精彩活动"};

    /**
     * Rebuilt by every listData call; getData indexes it right after getCount, so it must not be
     * read before getCount or listData has run.
     */
    String[] nameArr;


    
    
    /**
     * 点击事件
     */
    public void ItemClickedRep(Handler handler, Context context, SourceDataBean bean, FragmentManager fragmentManager) {
    	// Ids 1 to 6 match getId's positions; 0 from an unknown name, or any other id, falls to
    	// default and does nothing. Cases 2 and 5 cast context to Activity for the login screen,
    	// so callers must pass an Activity there.
    	switch (bean.id) {
		case 1:
			MagzineShowActivity.invoke(context);
			PingBackUtil.JsonToString(new PingBackBean("011090020", "", "01109", "01185"), context);
			break;
		case 2:
			// The network check wraps only the navigation: the pingback after the if/else is sent
			// online or offline, but not when the login redirect returns early.
			if(NetworkUtil.isNetConnected(context)){

				// count is set before the user check, so it is 1 whether the task screen or the
				// login screen opens.
				VivaApplication.config.count = 1;
				UserInfoModel userInfo = DAOFactory.getUserDAO().getUser(Login.getLoginId(context));

				// user types 1, -1 and 0 must log in first
				if(userInfo.getUser_type() == 1 || userInfo.getUser_type() == -1 || userInfo.getUser_type() == 0){
					UserLoginActivityNew.invoke((Activity) context);
					return;
				}
				TaskAcitvity.invoke(context);
			}else{
				ToastUtils.instance().showTextToast(R.string.network_not_available);
			}

			PingBackUtil.JsonToString(new PingBackBean("011090019", "", "01109", ""), context);
			
			break;
		case 3:
			if(NetworkUtil.isNetConnected(context)){	
				MeFragmentNew.isGetUserInfo=true;
				PingBackUtil.JsonToString(new PingBackBean("011090014", "", "01109", ""), context);
				MeHandleFragmentActivity.invoke(context,3);
			}else{
				ToastUtils.instance().showTextToast(R.string.network_not_available);
			}
			break;
        case 4:
            if(NetworkUtil.isNetConnected(context)){

            	context.startActivity(new Intent(context,LuckyguyActicity.class));
            }else{
                ToastUtils.instance().showTextToast(R.string.network_not_available);
            }

			// Logged on every tap, even when only the offline toast was shown.
			PingBackUtil.JsonToString(new PingBackBean("011090015", "", "01109", ""), context);

			break;
		case 5:
			
			if(NetworkUtil.isNetConnected(context)){	

				MeFragmentNew.isGetUserInfo=true;

				UserInfoModel userInfo = DAOFactory.getUserDAO().getUser(Login.getLoginId(context));
				if(userInfo.getUser_type() == 1 || userInfo.getUser_type() == -1 || userInfo.getUser_type() == 0){
					// Unlike case 2, count is set only on the login path, and the pingback below
					// is sent only once the shop has opened.
					VivaApplication.config.count = 1;
					UserLoginActivityNew.invoke((Activity) context);
					return;
				}
				Intent intent = new Intent(context,VShoppingActivity.class);
				context.startActivity(intent);

				PingBackUtil.JsonToString(new PingBackBean("011090013", "", "01109", ""), context);
				
			}else{
				ToastUtils.instance().showTextToast(R.string.network_not_available);
			}
			break;
		case 6:
			if(NetworkUtil.isNetConnected(context)){
			   UserInfoModel userInfo = DAOFactory.getUserDAO().getUser(Login.getLoginId(context));
			   // When saveMeItemState returns true, the need-show flag is cleared for this user, a
			   // broadcast goes out and message 175 is sent to handler; the list screen opens with
			   // 105 either way.
			   boolean saveMeItemState = VivaApplication.config.saveMeItemState(userInfo);
			   if(saveMeItemState){
				   VivaApplication.config.setNeedShow(userInfo, false);
					VivaApplication.getInstance().sendMineBroadCast(false, "viva.reader.mine_broadcast_final");
				handler.sendEmptyMessage(175);
			   }
				VivaApplication.config.count = 1;
				PingBackUtil.JsonToString(new PingBackBean("011090007", "", "01109", "01118"), context);
				ReflashListActivity.invoke(context, 105, "", false, "");
			}else{
				ToastUtils.instance().showTextToast(R.string.network_not_available);
			}
			break;
        default:
            break;

        }
	}
    public int getCount(){
        // listData runs on every call, so the count follows the current ids; with ids null or
        // empty it is 6, the length of the default list.
        listData();
        if (nameArr.length >0) {
            return nameArr.length;
        }else {
            return 0;
        }

    }
    public void listData() {


        if (ids == null || ids.length == 0) {

            nameArr = DEFAULT_ITEM_NAME_NEW;
        }else {
            // Ids outside 1 to 6 match no case and leave their slot null, which getId later maps
            // to 0.
            nameArr = new String[ids.length];
            for (int i = 0; i < ids.length; i++) {
                switch (ids[i]){
                    case 1:
                        nameArr[i] = ALL_ITEM_NAME_NEW[0];
                        break;
                    case 2:
                        nameArr[i] = ALL_ITEM_NAME_NEW[1];
                        break;
                    case 3:
                        nameArr[i] = ALL_ITEM_NAME_NEW[2];
                        break;
                    case 4:
                        nameArr[i] = ALL_ITEM_NAME_NEW[3];
                        break;
                    case 5:
                        nameArr[i] = "v币商城";
                        break;
                    case 6:
                        nameArr[i] = ALL_ITEM_NAME_NEW[5];
                        break;

                }

            }
        }

    }
    /**
     * Linear search that returns the 1-based position, e.g. the third name gives 3; a name not in
     * the array, or null, gives 0.
     */
    private int getId(String name){
        for (int j =0;j<ALL_ITEM_NAME_NEW.length;j++){
            if (ALL_ITEM_NAME_NEW[j].equals(name)){
                return j+1;
            }
        }
        return 0;

    }
    public List<SourceDataBean> getData(){
        List<SourceDataBean> listData = new ArrayList<SourceDataBean>();
        // getCount must run first: it refills nameArr, which the loop then indexes.
        int count = getCount();
        for (int i = 0; i < count; i++) {
            SourceDataBean sourceDataBeanTmp = new SourceDataBean();
            sourceDataBeanTmp.name = nameArr[i];
            sourceDataBeanTmp.id = getId(nameArr[i]);
            listData.add(sourceDataBeanTmp);
        }

        return listData;
    }

}
