/*
 * Builds one community square feed entry from a JSON object by splitting it into five parts: the
 * commented object, the posting user with their goods, the like info with its liker list, the
 * comment info with its comment list, and a reply comment. The JSON constructor reads the sections
 * in that fixed order. It fetches each section object and each nested array with getJSONObject or
 * getJSONArray, which throw when the key is absent. Leaf fields use opt reads, which fall back to
 * an empty string, 0 or false. The no-argument constructor leaves all five parts null for callers
 * that fill them through the setters.
 */
package viva.reader.meta.community;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommunitySquareAllModel implements Serializable {
    /**
     * Each part stays null until the JSON constructor reaches its section or a setter assigns it.
     */
    CommentObjectModel commentObject;
    CommunityUserModel communityUser;

    public CommentObjectModel getCommentObject() {
        return commentObject;
    }

    public void setCommentObject(CommentObjectModel commentObject) {
        this.commentObject = commentObject;
    }

    public CommunityUserModel getCommunityUser() {
        return communityUser;
    }

    public void setCommunityUser(CommunityUserModel communityUser) {
        this.communityUser = communityUser;
    }


    public LikeInfo getLikeInfo() {
        return likeInfo;
    }

    public void setLikeInfo(LikeInfo likeInfo) {
        this.likeInfo = likeInfo;
    }

    public CommunityCommentInfo getCommunityCommentInfo() {
        return communityCommentInfo;
    }

    public void setCommunityCommentInfo(CommunityCommentInfo communityCommentInfo) {
        this.communityCommentInfo = communityCommentInfo;
    }

    public CommentReplyCommentVo getCommentReplyCommentVo() {
        return commentReplyCommentVo;
    }

    public void setCommentReplyCommentVo(CommentReplyCommentVo commentReplyCommentVo) {
        this.commentReplyCommentVo = commentReplyCommentVo;
    }

    /**
     * These fields are declared after the accessors but work like the fields above. Each stays
     * null when its section is absent or an earlier section failed.
     */
    LikeInfo likeInfo;
    CommunityCommentInfo communityCommentInfo;
    CommentReplyCommentVo commentReplyCommentVo;

    /**
     * Any JSONException, such as a missing section object or array, stops parsing at that point,
     * and the exception is only printed. Sections already set are kept and later ones stay null,
     * so callers must null-check each part. For example, if likeInfo is absent, commentObject and
     * communityUser are set, while likeInfo, communityCommentInfo and commentReplyCommentVo stay
     * null.
     */
    public CommunitySquareAllModel(JSONObject jsonObject) {
        try {
            // commentObject itself is mandatory. Its fields use opt reads, so a missing field
            // becomes "" or 0 rather than failing.
            JSONObject mCommentObject = jsonObject.getJSONObject("commentObject");
            CommentObjectModel mCommentObjectModel = new CommentObjectModel();
            mCommentObjectModel.setCommunityMessageId(mCommentObject.optString("communityMessageId"));
            mCommentObjectModel.setTemplate(mCommentObject.optInt("template"));
            mCommentObjectModel.setObjectType(mCommentObject.optInt("objectType"));
            mCommentObjectModel.setContent(mCommentObject.optString("content"));
            mCommentObjectModel.setObjectId(mCommentObject.optString("objectId"));
            mCommentObjectModel.setObjectTitle(mCommentObject.optString("objectTitle"));
            mCommentObjectModel.setObjectImg(mCommentObject.optString("objectImg"));
            mCommentObjectModel.setMagId(mCommentObject.optInt("magId"));
            mCommentObjectModel.setPageNum(mCommentObject.optInt("pageNum"));
            // Both times are read as long with optLong, so an absent time becomes 0.
            mCommentObjectModel.setCreateTime(mCommentObject.optLong("createTime"));
            mCommentObjectModel.setIssueTime(mCommentObject.optLong("issueTime"));
            mCommentObjectModel.setStatus(mCommentObject.optInt("status"));
            mCommentObjectModel.setTagId(mCommentObject.optString("tagId"));
            mCommentObjectModel.setLinkId(mCommentObject.optString("linkId"));
            mCommentObjectModel.setStamp(mCommentObject.optInt("stamp"));
            mCommentObjectModel.setVideoId(mCommentObject.optString("videoId"));
            mCommentObjectModel.setVideoType(mCommentObject.optInt("videoType"));
            mCommentObjectModel.setVideoDuration(mCommentObject.optInt("videoDuration"));
            setCommentObject(mCommentObjectModel);

            JSONObject user = jsonObject.getJSONObject("communityUser");
            CommunityUserModel mCommunityUserModel = new CommunityUserModel();
            mCommunityUserModel.setHeadIcon(user.optString("headIcon"));
            mCommunityUserModel.setLvl(user.optInt("lvl"));
            mCommunityUserModel.setNickName(user.optString("nickName"));
            mCommunityUserModel.setUid(user.optInt("uid"));
            mCommunityUserModel.setStatus(user.optInt("status"));
            mCommunityUserModel.setTitle(user.optString("title"));
            // The goods array is required. If it is absent, the exception comes before
            // setCommunityUser, leaving communityUser and every later section null.
            JSONArray goods = user.getJSONArray("goods");
            // An empty goods array yields an empty list, not null.
            List<Goods> goodsList = new ArrayList<>();
            for (int index = 0; index < goods.length(); index++) {
                Goods goods1 = new Goods();
                // The element is looked up again for each field, and every element is expected to
                // be a JSON object.
                goods1.setImg(goods.optJSONObject(index).optString("img"));
                goods1.setId(goods.optJSONObject(index).optInt("id"));
                goods1.setType(goods.optJSONObject(index).optInt("type"));
                goods1.setStatus(goods.optJSONObject(index).optInt("status"));
                goodsList.add(goods1);
            }
            mCommunityUserModel.setGoods(goodsList);
            setCommunityUser(mCommunityUserModel);

            JSONObject likeInfo = jsonObject.getJSONObject("likeInfo");
            LikeInfo mLikeInfo = new LikeInfo();
            // The liker list is created up front but attached only after the loop. liked defaults
            // to false when the key is missing.
            List<LikeUser> likeUserList = new ArrayList<>();
            mLikeInfo.setLikeCount(likeInfo.optInt("likeCount"));
            mLikeInfo.setLiked(likeInfo.optBoolean("liked"));
            // The likeUserList array is required. If it is missing, likeInfo stays null even
            // though its count and flag were already read into the local object.
            JSONArray likeUser = likeInfo.getJSONArray("likeUserList");
            for (int index = 0; index < likeUser.length(); index++) {
                LikeUser users = new LikeUser();
                users.setUid(likeUser.optJSONObject(index).optInt("uid"));
                users.setHeadIcon(likeUser.optJSONObject(index).optString("headIcon"));
                users.setStatus(likeUser.optJSONObject(index).optInt("status"));
                likeUserList.add(users);
            }
            mLikeInfo.setLikeUser(likeUserList);
            setLikeInfo(mLikeInfo);

            // commentCount is read from the JSON, not taken from the list length, so the two
            // values are kept independently of each other.
            JSONObject commentInfo = jsonObject.getJSONObject("communityCommentInfo");
            CommunityCommentInfo mCommunityCommentInfo = new CommunityCommentInfo();
            // An empty commentList array yields an empty list and leaves commentCount as read.
            List<CommentList> comments = new ArrayList<>();
            mCommunityCommentInfo.setCommentCount(commentInfo.optInt("commentCount"));
            JSONArray commentList = commentInfo.getJSONArray("commentList");
            for (int index = 0; index < commentList.length(); index++) {
                CommentList mCommentList = new CommentList();
                mCommentList.setCommentContent(commentList.optJSONObject(index).optString("commentContent"));
                mCommentList.setCommunityCommentId(commentList.optJSONObject(index).optString("communityCommentId"));
                mCommentList.setUid(commentList.optJSONObject(index).optInt("uid"));
                mCommentList.setNickName(commentList.optJSONObject(index).optString("nickName"));
                mCommentList.setReplyUid(commentList.optJSONObject(index).optInt("replyUid"));
                mCommentList.setReplyName(commentList.optJSONObject(index).optString("replyName"));
                mCommentList.setGrade(commentList.optJSONObject(index).optInt("grade"));
                comments.add(mCommentList);
            }
            mCommunityCommentInfo.setCommentList(comments);
            setCommunityCommentInfo(mCommunityCommentInfo);

            // The reply section is read last, so it is lost whenever any earlier section fails, as
            // well as when its own key is absent.
            JSONObject replyCommentVo = jsonObject.getJSONObject("replyCommentVo");
            CommentReplyCommentVo mCommentReplyCommentVo = new CommentReplyCommentVo();
            mCommentReplyCommentVo.setCommunityCommentId(replyCommentVo.optString("communityCommentId"));
            mCommentReplyCommentVo.setUid(replyCommentVo.optInt("uid"));
            mCommentReplyCommentVo.setNickName(replyCommentVo.optString("nickName"));
            mCommentReplyCommentVo.setHeadIcon(replyCommentVo.optString("headicon"));
            mCommentReplyCommentVo.setCommentContent(replyCommentVo.optString("commentContent"));
            mCommentReplyCommentVo.setReplyId(replyCommentVo.optInt("replyId"));
            mCommentReplyCommentVo.setReplyUid(replyCommentVo.optInt("replyUid"));
            mCommentReplyCommentVo.setReplyName(replyCommentVo.optString("replyName"));
            mCommentReplyCommentVo.setGrade(replyCommentVo.optInt("grade"));
            // createdAt is read as a long and becomes 0 when absent.
            mCommentReplyCommentVo.setCreatedAt(replyCommentVo.optLong("createdAt"));
            setCommentReplyCommentVo(mCommentReplyCommentVo);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaves every part null. Callers using this constructor must assign the parts through the
     * setters before reading them.
     */
    public CommunitySquareAllModel() {
    }

}
