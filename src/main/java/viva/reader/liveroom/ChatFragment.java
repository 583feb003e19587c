/*
 * Shows one tab of a live room, either the live feed or the chat, in a list fed from two sources.
 * One source is pages of history fetched through WebSocketManager, and the other is room events
 * relayed by LiveDetailActivity through the handler. Both paths end in addMessage, which places
 * each message by its stick order and id, so the list order does not depend on arrival order.
 * History is paged backwards from the last list item each time the list is scrolled to its end.
 * Room events other than new messages edit a message already in the list.
 */
package viva.reader.liveroom;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.solnorix.websocket.callbacks.OnMessageRequestListener;
import com.solnorix.websocket.callbacks.RequestStatus;
import com.solnorix.websocket.manager.WebSocketManager;
import com.solnorix.websocket.model.Message;

import java.util.ArrayList;
import java.util.List;

import viva.reader.R;
import viva.reader.widget.ToastUtils;

/**
 * 直播间的直播或聊天页（参数 type 为 LiveDetailActivity.LIVE 或 CHAT）。
 * 列表置顶消息在最上，其余按消息 id 从新到旧；滑到底部加载更早的消息。
 * LiveDetailActivity 通过 getmHandler 发来：0 房间消息，1 点击直播标签，2 聊天室登录失败，3 发出评论。
 */
public class ChatFragment extends Fragment {

    /**
     * Messages per request; a reply shorter than this ends paging.
     */
    private static final int PAGE_SIZE = 20;

    private int mType;
    private int mRoomId;
    private LiveDetailActivity mActivity;
    private ArrayList<Message> mList = new ArrayList<Message>();
    private ChatAdapter mAdapter;
    private ListView mListView;
    private boolean mLoading = false;
    private boolean mNoMore = false;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    onRoomMessage((Message) msg.obj);
                    break;
                case 1:
                case 3:
                    // 回到最新消息
                    if (mListView != null) {
                        // Position 0 is the top, where stuck messages and then the newest messages
                        // sit.
                        mListView.setSelection(0);
                    }
                    break;
                case 2:
                    // 登录失败时历史消息多半也没取到，重取一次
                    if (mList.isEmpty()) {
                        loadMessages(0);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public Handler getmHandler() {
        return mHandler;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Both stay 0 when there are no arguments.
            mType = bundle.getInt("type");
            mRoomId = bundle.getInt("roomId");
        }
        // The cast means the fragment must be hosted by LiveDetailActivity.
        mActivity = (LiveDetailActivity) getActivity();
        mAdapter = new ChatAdapter(mList, mActivity, mType, this, mActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live_chat, container, false);
        mListView = (ListView) view.findViewById(R.id.live_chat_list);
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // This fires on every scroll callback while the last row is visible, so mLoading
                // in loadMessages keeps it to one request; the last item's id is the paging
                // cursor.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && !mNoMore) {
                    loadMessages(mList.get(mList.size() - 1).id);
                }
            }
        });
        // Fetches the newest page only for the first view, so a view rebuilt after the list has
        // filled keeps its messages.
        if (mList.isEmpty()) {
            loadMessages(0);
        }
        return view;
    }

    /**
     * 取 lastId 之前的一页消息，lastId 为 0 时取最新一页
     */
    private void loadMessages(int lastId) {
        // Skips the call while a request is running or when the fragment has no host.
        if (mLoading || mActivity == null) {
            return;
        }
        mLoading = true;
        // Any type other than LIVE asks for chat messages.
        WebSocketManager.getInstance(mActivity.getApplicationContext()).requestMessageList(mActivity, mRoomId,
                mType == LiveDetailActivity.LIVE ? "LIVE" : "CHAT", lastId, PAGE_SIZE, false, new OnMessageRequestListener() {

                    @Override
                    public void onSuccess(List<Message> messages) {
                        mLoading = false;
                        // Deleted messages are skipped below but still count here: 20 returned
                        // with 3 deleted still allows another page, while 12 returned ends paging.
                        mNoMore = messages.size() < PAGE_SIZE;
                        for (Message message : messages) {
                            if (!message.deleted) {
                                addMessage(message);
                            }
                        }
                    }

                    @Override
                    public void onFail(RequestStatus requestStatus) {
                        mLoading = false;
                        // An EMPTY status means there are no older messages; other failures leave
                        // paging on, so a later scroll retries.
                        if (requestStatus == RequestStatus.EMPTY) {
                            mNoMore = true;
                        }
                    }
                });
    }

    private void onRoomMessage(Message message) {
        if (message == null || mAdapter == null) {
            return;
        }
        // 重连后清空旧列表，重新取最新消息
        if (mType == LiveDetailActivity.LIVE ? mActivity.isClearLiveMessageList : mActivity.isClearChatMessageList) {
            if (mType == LiveDetailActivity.LIVE) {
                mActivity.isClearLiveMessageList = false;
            } else {
                mActivity.isClearChatMessageList = false;
            }
            mAdapter.clearData();
            mNoMore = false;
            loadMessages(0);
        }
        if ("MESSAGE".equals(message.type)) {
            addMessage(message);
            return;
        }
        // 其余事件指向列表中已有的消息
        Message target = findMessage(message.messageId != 0 ? message.messageId : message.id);
        if (target == null) {
            return;
        }
        if ("DELETE".equals(message.type)) {
            mAdapter.removeAdDataPositionSimpleData(target);
        } else if ("STAMP".equals(message.type) || "UNSTAMP".equals(message.type)) {
            target.stamp = "STAMP".equals(message.type) ? message.stamp : null;
            mAdapter.notifyDataSetChanged();
        } else if ("STICK".equals(message.type) || "UNSTICK".equals(message.type)) {
            // The message is removed before it is added back because addMessage skips messages
            // already in the list; UNSTICK sets order to 0, so the message returns to its place by
            // id.
            mList.remove(target);
            target.order = "STICK".equals(message.type) ? message.order : 0;
            addMessage(target);
        }
    }

    /**
     * 置顶消息放在最上，其余按 id 从新到旧插入；已有的消息不重复加入
     */
    private void addMessage(Message message) {
        // Compared with equals, so a history page that overlaps live messages does not add them
        // twice.
        if (mList.contains(message)) {
            return;
        }
        int position = 0;
        // A stuck message (order not 0) always goes to position 0, so the one added last sits
        // first.
        if (message.order == 0) {
            // Skips every stuck message and every newer one: for [stuck, 9, 7, 3], a message with
            // id 8 stops at position 2 because 7 is not greater, giving [stuck, 9, 8, 7, 3].
            while (position < mList.size() && (mList.get(position).order != 0 || mList.get(position).id > message.id)) {
                position++;
            }
        }
        mAdapter.addDataPositionSimpleData(message, position);
    }

    private Message findMessage(int id) {
        for (Message message : mList) {
            if (message.id == id) {
                return message;
            }
        }
        return null;
    }

    /**
     * 点击消息：复制内容，或回复别人的消息
     */
    public void copyUserComment(int position, boolean isSelf) {
        if (position >= mList.size()) {
            return;
        }
        final Message message = mList.get(position);
        if (mActivity.mArticleCommentBar != null) {
            mActivity.mArticleCommentBar.HideInputManager();
        }
        final String[] items = isSelf ? new String[]{"复制"} : new String[]{"复制", "回复"};
        new AlertDialog.Builder(mActivity).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Item 0 copies in both dialogs; item 1 exists only for other users' messages and
                // opens the reply input.
                if (which == 0) {
                    ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setPrimaryClip(ClipData.newPlainText("simple text", message.content == null ? "" : message.content));
                    ToastUtils.instance().showTextToast(R.string.copy_line);
                } else {
                    mActivity.showInput(message);
                }
            }
        }).show();
    }
}
