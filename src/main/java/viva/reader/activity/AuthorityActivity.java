/*
 * Collects an application form: a spinner picks a count and a text field holds a reason of up to
 * 200 characters. Typing updates a live counter and marks the submit button selected only when
 * text is present. A click on a selected submit runs HttpTask, which posts both values through
 * HttpHelper.submitAuth and closes the screen on success.
 */
package viva.reader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import viva.reader.R;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;
import viva.reader.util.AppUtil;
import viva.reader.widget.ToastUtils;

public class AuthorityActivity extends BaseFragmentActivity implements View.OnClickListener, TextWatcher {
    private TextView authority_submit;
    private TextView authority_input_count;
    private EditText authority_reason;
    private Spinner authority_spinner;
    private static final int MAX_TEXT_LENGTH = 200;
    /**
     * Current reason length; it is static, so onCreate resets it to 0 before the layout is set.
     */
    private static int COUNT = 0;
    /**
     * The last option is not numeric, and HttpTask sends it as -1.
     */
    private String[] options = {"5", "10", "20", "50", "无限制"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        COUNT = 0;
        setContentView(R.layout.activity_authority);
        findViewById(R.id.authority_back).setOnClickListener(this);
        authority_submit = (TextView) findViewById(R.id.authority_submit);
        findViewById(R.id.authority_layout).setOnClickListener(this);
        authority_input_count = (TextView) findViewById(R.id.authority_input_count);
        authority_input_count.setText(0 + " / " + MAX_TEXT_LENGTH);
        authority_reason = (EditText) findViewById(R.id.authority_reason);
        authority_reason.addTextChangedListener(this);
        authority_submit.setOnClickListener(this);
        // The selected state serves as the enabled flag for submit and is checked in onClick.
        authority_submit.setSelected(false);
        authority_spinner = (Spinner) findViewById(R.id.authority_spinner);
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.fragment_vote_spinner_text, options);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        authority_spinner.setAdapter(adapter);
    }
    public static void invoke(Context context) {
        Intent intent = new Intent(context, AuthorityActivity.class);
        context.startActivity(intent);
    }

    /**
     * 点击相应事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.authority_submit:
                if (authority_submit.isSelected()) {
                    AppUtil.startTask(new HttpTask());
                }
                break;
            // Tapping anywhere on the row opens the spinner drop-down.
            case R.id.authority_layout:
                authority_spinner.performClick();
                break;
            case R.id.authority_back:
                finish();
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Length of the current text.
        COUNT = s.length();
        authority_input_count.setText(COUNT + " / " + MAX_TEXT_LENGTH);
        // At 200 characters or more only a toast is shown; the text itself is not cut here.
        if (COUNT >= 200) {
            ToastUtils.instance().showTextToast(this, R.string.apply_input_out_of_max);
        }
        if (COUNT > 0) {
            authority_submit.setSelected(true);

        } else if (COUNT <= 0) {
            authority_submit.setSelected(false);

        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
    /**
     * onPreExecute reads the widgets on the UI thread, doInBackground sends the request off that
     * thread, and onPostExecute reacts on the UI thread again.
     */
    class HttpTask extends AsyncTask<Void, Void, Result<Void>> {
        StringBuilder params;
        @Override
        protected void onPreExecute() {
            params = new StringBuilder();
            String count = authority_spinner.getSelectedItem().toString();
            if (count.equals("无限制")) {
                count = "-1";
            }
            // For example, count 10 and reason "hi there" give count=10&reason=hi+there, since
            // URLEncoder turns spaces into plus signs.
            params.append("count=");
            params.append(count);
            params.append("&reason=");
            try {
                params.append(URLEncoder.encode(authority_reason.getText().toString(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                params.append(authority_reason.getText().toString());
            }
        }

        @Override
        protected Result<Void> doInBackground(Void... params) {
            HttpHelper helper = new HttpHelper();
            // this.params names the builder field, because the varargs parameter here is also
            // called params.
            return helper.submitAuth(this.params.toString());
        }

        @Override
        protected void onPostExecute(Result<Void> result) {
            // Any code other than 0 counts as a failure and keeps the form open, so the user can
            // submit again.
            if (result.getCode() != 0) {
                ToastUtils.instance().showTextToast(R.string.apply_submit_fail);
            } else {
                ToastUtils.instance().showTextToast(R.string.apply_submit_success);
                finish();
            }
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
