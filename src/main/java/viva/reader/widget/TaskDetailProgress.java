/*
 * Shows a task's completion progress next to a reward button with a gold-coin count. On
 * construction it inflates a day or night layout, chosen once from the app config, and keeps
 * references to the bar, label, coin icon, coin count and button container. The setData overloads
 * that take a daily or reward task copy its target, statuses and coin count, set the bar, then
 * call setState to pick the label, coin visibility and button background. The int overload only
 * stores values and sets the bar's maximum, leaving the display unchanged.
 */
package viva.reader.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.fragment.me.data.TaskBean;

public class TaskDetailProgress extends RelativeLayout {
    /**
     * Static, so the last maximum written by any instance is shared by all of them.
     */
    private static float PROGRESS_MAX;
    private RelativeLayout rl = null;
    private ProgressBar mProgressBar = null;
    private TextView goldFlag = null;
    private TextView goldNumber = null;
    private ImageView goldImg = null;
    private LinearLayout front ;
    /**
     * Read by setState: status 1 marks the task complete and awardStatus 1 marks the reward as
     * collected.
     */
    private int awardStatus = 0;
    private int status = 0;
    private int awardCount = 0;

    public TaskDetailProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initProgressBar(context);
    }

    public TaskDetailProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        initProgressBar(context);
    }

    public TaskDetailProgress(Context context) {
        super(context);
        initProgressBar(context);
    }

    @SuppressLint("InflateParams")
    private void initProgressBar(Context context) {
        LayoutInflater factory = LayoutInflater.from(context);

        View view;
        if (VivaApplication.config.isNightMode()) {
            // Inflated without a parent, so the layout root's own layout params are ignored and
            // addView gives it default ones.
            view = factory.inflate(R.layout.task_progress_for_detail_night, null);
        }else{
            view = factory.inflate(R.layout.task_progress_for_detail_day, null);
        }


        rl = (RelativeLayout) view.findViewById(R.id.task_progress_for_detail_layout);

        mProgressBar = (ProgressBar) view.findViewById
                (R.id.task_downloadProgressId_detail);

        goldFlag = (TextView) view.findViewById
                (R.id.task_progress_for_detail_left);

        goldImg = (ImageView) view.findViewById(R.id.task_progress_for_detail_gold_img);

        goldNumber = (TextView) view.findViewById(R.id.task_progress_for_detail_gold_number);

        front = (LinearLayout) view.findViewById(R.id
                .task_press_btn);

        addView(view);
    }

    /**
     * 设置进度条数据
     *
     * @param progress
     * @param awardStatus
     * @param status
     * @param awardCount
     */
    public void setData(int progress, int awardStatus, int status, int awardCount){
        PROGRESS_MAX = progress;
        mProgressBar.setMax(progress);
        this.awardStatus = awardStatus;
        this.status = status;
        this.awardCount = awardCount;
    }

    /**
     * 设置完整数据
     *
     * @param dailyTask
     */
    public synchronized void setData(TaskBean.EveryDayTask dailyTask) {
        PROGRESS_MAX = dailyTask.completeCondition;
        mProgressBar.setMax(dailyTask.completeCondition);
        this.awardStatus = dailyTask.awardStatus;
        this.status = dailyTask.status;
        this.awardCount = dailyTask.awardCount;
        // Progress has to be set before setState, because a collected reward resets the bar to 0
        // there and a later setProgress would undo that.
        mProgressBar.setProgress(dailyTask.completeCount);
        setState();
    }

    /**
     * 设置完整数据
     *
     * @param rewardTask
     */
    public synchronized void setData(TaskBean.RewardTask rewardTask) {
        PROGRESS_MAX = rewardTask.completeCondition;
        mProgressBar.setMax(rewardTask.completeCondition);
        this.awardStatus = rewardTask.awardStatus;
        this.status = rewardTask.status;
        this.awardCount = rewardTask.awardCount;
        mProgressBar.setProgress(rewardTask.completeCount);
        setState();
    }

    private synchronized void setState(){
        // Example: status 1, awardStatus 0 and awardCount 20 show the finish background with label
        // 领取 and coin count 20. Status 1 with awardStatus 1 hides the coins and empties the bar.
        // Any other status shows 领取 and the count on the normal background.
        if(status == 1){
            if(awardStatus == 1){
                goldFlag.setText("已领取");
                mProgressBar.setProgress(0);
                goldImg.setVisibility(GONE);
                goldNumber.setVisibility(GONE);
                front.setBackgroundResource(R.drawable.task_progress_bg_nor);
            }else {
                front.setBackgroundResource(R.drawable.task_finish_selector);
                goldFlag.setText("领取");
                goldImg.setVisibility(VISIBLE);
                goldNumber.setVisibility(VISIBLE);
                String value = String.valueOf(awardCount);
                goldNumber.setText(""+value);
            }
        }else {
            goldFlag.setText("领取");
            front.setBackgroundResource(R.drawable.task_progress_bg_nor);
            goldImg.setVisibility(VISIBLE);
            goldNumber.setVisibility(VISIBLE);
            String value = String.valueOf(awardCount);
            goldNumber.setText(""+value);
        }
    }
}
