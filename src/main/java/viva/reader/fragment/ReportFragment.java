/*
 * Lets the user choose one of four report reasons and submit a report against a topic, comment or
 * second-level comment, using ids read from the host ReportActivity in onCreate. The four radio
 * buttons are handled by hand: each click unchecks them all, checks one, recolors them, and
 * records a reason code from 1 to 4 in curSelected, which starts at -1. Submitting requires a
 * reason and a network connection. It then builds a GET URL from the shared public parameters, the
 * target ids and the reason, sends it through VivaGeneralUtil, and finishes the activity right
 * away. The response callback posts success or failure toasts to the main looper using the
 * application context, which still works after the activity is gone.
 */
package viva.reader.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import viva.reader.R;
import viva.reader.activity.ReportActivity;
import viva.reader.app.VivaApplication;
import viva.reader.network.HttpHelper;
import viva.reader.network.HttpReq;
import viva.reader.network.NetworkUtil;
import viva.reader.network.VivaHttpRequest;
import viva.reader.network.VivaHttpResponse;
import viva.reader.util.Log;
import viva.reader.util.VivaGeneralUtil;

public class ReportFragment extends BaseFragment implements View.OnClickListener
{

    /**
     * The three target ids; submitReport uses the most specific one that is non-empty.
     */
    private String             topicId;
    private String             commentId;
    private String             secCommentId;

    /**
     * -1 means no reason chosen; 1 to 4 match the sex, fraud, abuse and violence buttons in that
     * order.
     */
    private int    curSelected;

    private RadioButton rbReportSex;
    private RadioButton rbReportFraud;
    private RadioButton rbReportAbuse;
    private RadioButton rbReportViolence;

    /**
     * Read once when the view is built and used again whenever the text colors are reset.
     */
    private boolean isNight = false;


    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Requires a ReportActivity host; the ids are copied once, so later changes in the
        // activity are not seen.
        topicId = ((ReportActivity) getActivity()).topicId;
        commentId = ((ReportActivity) getActivity()).commentId;
        secCommentId = ((ReportActivity) getActivity()).secCommentId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return initView(inflater, container, savedInstanceState);
    }

    private View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rv = inflater.inflate(R.layout.fragment_report, null);

        rv.findViewById(R.id.report_submit).setOnClickListener(this);
        rv.findViewById(R.id.back).setOnClickListener(this);

        rbReportSex = (RadioButton)rv.findViewById(R.id.report_sex_rb);
        rbReportFraud = (RadioButton)rv.findViewById(R.id.report_fraud_rb);
        rbReportAbuse = (RadioButton)rv.findViewById(R.id.report_abuse_rb);
        rbReportViolence = (RadioButton)rv.findViewById(R.id.report_violence_rb);
        rbReportSex.setOnClickListener(this);
        rbReportFraud.setOnClickListener(this);
        rbReportAbuse.setOnClickListener(this);
        rbReportViolence.setOnClickListener(this);

        // Every newly built view starts with no reason selected, so submit is refused until one is
        // clicked.
        curSelected = -1;
        rbReportSex.setChecked(false);
        isNight = VivaApplication.config.isNightMode();
        // Night mode starts all four labels in the light text color used by setViewTextColor.
        if(isNight){
            rbReportSex.setTextColor(Color.parseColor("#dddddd"));
            rbReportFraud.setTextColor(Color.parseColor("#dddddd"));
            rbReportAbuse.setTextColor(Color.parseColor("#dddddd"));
            rbReportViolence.setTextColor(Color.parseColor("#dddddd"));
        }

        return rv;
    }

    @Override
    public void onClick(View v)
    {

        switch (v.getId()){
            case R.id.report_sex_rb:
                setViewState(rbReportSex);
                curSelected = 1;
                break;
            case R.id.report_fraud_rb:
                setViewState(rbReportFraud);
                curSelected = 2;
                break;
            case R.id.report_abuse_rb:
                setViewState(rbReportAbuse);
                curSelected = 3;
                break;
            case R.id.report_violence_rb:
                setViewState(rbReportViolence);
                curSelected = 4;
                break;

            case R.id.back:
                getActivity().finish();
                break;
            case R.id.report_submit:
                // Without a reason the user gets a toast and the screen stays open.
                if(curSelected < 0){
                    Toast toast = Toast.makeText(getActivity(), getResources().getString(R.string.report_reason_error), Toast.LENGTH_SHORT);
                    toast.show();
                    return;
                }
                // When offline, the user gets a toast and stays on the screen, with the chosen
                // reason kept.
                if(!NetworkUtil.isNetConnected(getActivity())){
                    Toast toast = Toast.makeText(getActivity(), getResources().getString(R.string.network_not_available), Toast.LENGTH_SHORT);
                    toast.show();
                    return;
                }else{
                    // The activity closes right after the request is queued and does not wait for
                    // the reply; the outcome appears only as a toast.
                    submitReport();
                    getActivity().finish();
                }
                break;
        }
    }

    /**
     * Unchecks all four before checking the clicked one, so exactly one stays checked.
     */
    private void setViewState(RadioButton rb){
        rbReportSex.setChecked(false);
        rbReportFraud.setChecked(false);
        rbReportAbuse.setChecked(false);
        rbReportViolence.setChecked(false);
        rb.setChecked(true);
        setViewTextColor(rb);
    }

    /**
     * Resets every label to the base color for the current mode, then highlights only the selected
     * one.
     */
    private void setViewTextColor(RadioButton rb){
        if(isNight){
            rbReportSex.setTextColor(Color.parseColor("#dddddd"));
            rbReportFraud.setTextColor(Color.parseColor("#dddddd"));
            rbReportAbuse.setTextColor(Color.parseColor("#dddddd"));
            rbReportViolence.setTextColor(Color.parseColor("#dddddd"));
        } else {
            rbReportSex.setTextColor(Color.parseColor("#333333"));
            rbReportFraud.setTextColor(Color.parseColor("#333333"));
            rbReportAbuse.setTextColor(Color.parseColor("#333333"));
            rbReportViolence.setTextColor(Color.parseColor("#333333"));
        }
        rb.setTextColor(Color.parseColor("#f03637"));
    }

    /**
     * Precedence: with a second-level comment id it sends type=3 with both comment ids; else with
     * a comment id, type=2; else with a topic id, type=1 as objectId. With no id it returns
     * without a request, and the caller still finishes the activity. For example, commentId "c1",
     * no second id and reason 3 give "&type=2&commentId=c1&reason=3".
     */
    private void submitReport()
    {
        StringBuilder builder = new StringBuilder();
        builder.append(HttpHelper.URL_TOPIC_REPORT);
        builder.append(HttpReq.buildPublicParams(VivaApplication.getAppContext(), null, false));
        if (!TextUtils.isEmpty(secCommentId))
        {
            builder.append("&type=3");
            builder.append("&commentId=");
            builder.append(commentId);
            builder.append("&secondCommentId=");
            builder.append(secCommentId);
        }
        else if (!TextUtils.isEmpty(commentId))
        {
            builder.append("&type=2");
            builder.append("&commentId=");
            builder.append(commentId);

        }
        else if (!TextUtils.isEmpty(topicId))
        {
            builder.append("&type=1");
            builder.append("&objectId=");
            builder.append(topicId);
        }
        else
        {
            return;
        }

        builder.append("&reason=" + curSelected);

        String url = builder.toString();
        Log.d("ReportFragment", "getMessagesStatus---url" + url);
        // Sent as GET, with everything carried in the query string.
        VivaHttpRequest req = new VivaHttpRequest(url, VivaHttpRequest.GET);
        req.setOnHttpResponse(new VivaHttpRequest.OnHttpCallback()
        {
            @Override
            public void OnHttpCallback(VivaHttpResponse response)
            {
                // Every outcome's toast is posted to the main looper, so it shows on the UI thread
                // whichever thread runs this callback.
                if (response.getResponseCode() == 200)
                {
                    // The body bytes are decoded with the platform default charset.
                    String result = new String(response.getBytes());
                    if (TextUtils.isEmpty(result))
                    {
                        new Handler(Looper.getMainLooper()).post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                Toast.makeText(VivaApplication.getAppContext(), R.string.topic_report_fail, Toast.LENGTH_SHORT).show();
                            }
                        });
                        return;
                    }
                    try
                    {
                        JSONObject json = new JSONObject(result);
                        // optInt returns 0 when "code" is missing, so a JSON body without that key
                        // counts as success.
                        int code = json.optInt("code");
                        if (code == 0)
                        {
                            new Handler(Looper.getMainLooper()).post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    Toast.makeText(VivaApplication.getAppContext(), R.string.topic_report_succeed, Toast.LENGTH_SHORT).show();
                                }
                            });
                            return;
                        }
                    }
                    catch (JSONException e)
                    {
                        // A reply that is not JSON, or has a non-zero code, falls through to the
                        // failure toast below.
                        e.printStackTrace();
                    }
                    new Handler(Looper.getMainLooper()).post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            Toast.makeText(VivaApplication.getAppContext(), R.string.topic_report_fail, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                else
                {
                    // Any status other than 200 is reported as a failure without reading the body.
                    new Handler(Looper.getMainLooper()).post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            Toast.makeText(VivaApplication.getAppContext(), R.string.topic_report_fail, Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }
            }
        });

        // Uses the application context, so the request does not depend on the activity that is
        // about to finish.
        VivaGeneralUtil.sendHttpRequest(VivaApplication.getAppContext(), req);
    }

}
